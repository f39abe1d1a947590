/* Stand-in for Android-PickerView's OptionsPickerView (Android-PickerView is not served here): up
 * to three independent wheels, one for each non-empty list given to setNPicker; the listener gets
 * the chosen indexes (0 for a wheel that is not shown). See BasePickerView for how a test confirms
 * a choice. */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Arrays;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private List<List<T>> items = Arrays.asList(null, null, null);
    private final NumberPicker[] wheels = new NumberPicker[3];

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        items = Arrays.asList(options1Items, options2Items, options3Items);
    }

    @Override
    void addWheels(LinearLayout row) {
        for (int i = 0; i < wheels.length; i++) {
            List<T> list = items.get(i);
            wheels[i] = null;
            if (list == null || list.isEmpty()) {
                continue;
            }
            String[] texts = new String[list.size()];
            for (int j = 0; j < texts.length; j++) {
                texts[j] = list.get(j) == null ? "" : list.get(j).toString();
            }
            wheels[i] = createWheel("options" + (i + 1), 0, texts.length - 1, 0);
            wheels[i].setDisplayedValues(texts);
            addWheel(row, wheels[i], null);
        }
    }

    @Override
    void onSubmit(View v) {
        options.optionsSelectListener.onOptionsSelect(index(0), index(1), index(2), v);
    }

    private int index(int wheel) {
        return wheels[wheel] == null ? 0 : wheels[wheel].getValue();
    }
}
