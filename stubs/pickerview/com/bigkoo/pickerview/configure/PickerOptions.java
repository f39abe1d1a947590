/* Stand-in for Android-PickerView's PickerOptions (Android-PickerView is not served here): what the
 * builders collect for the picker views. */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public final class PickerOptions {

    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;

    /** Year, month, day, hour, minute, second: which wheels a time picker shows. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;

    public Integer cancelColor;
    public Integer submitColor;
    public Integer titleBgColor;
    public Integer bgColor;
    /** In sp. */
    public int contentTextSize = 18;
    /** Size of the confirm and cancel texts, in sp. */
    public int subCalSize = 17;
    public int itemVisibleCount = 9;
    public float lineSpacingMultiplier = 1.6f;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
