/* Stand-in for Android-PickerView's picker views (Android-PickerView is not served here): show()
 * opens an android.app.AlertDialog whose content is a row of android.widget.NumberPicker wheels,
 * with the buttons 取消 (cancel) and 确定 (confirm); 确定 closes the dialog and hands the chosen
 * values to the builder's listener.
 *
 * How a test confirms a choice: take the dialog shown last
 * (ShadowAlertDialog.getLatestAlertDialog() under Robolectric), find a wheel by its tag with
 * dialog.getWindow().getDecorView().findViewWithTag(tag) - "year", "month" (1..12), "day", "hour",
 * "minute", "second" for a time picker, "options1", "options2", "options3" (indexes into the
 * lists) for an options picker - set its value, then
 * dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(). */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {

    protected final PickerOptions options;

    BasePickerView(PickerOptions options) {
        this.options = options;
    }

    /** Adds the wheels (and their labels) to the dialog's row. */
    abstract void addWheels(LinearLayout row);

    /** Reads the wheels and calls the listener; {@code v} is the confirm button. */
    abstract void onSubmit(View v);

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                options.context.getResources().getDisplayMetrics());
    }

    NumberPicker createWheel(String tag, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setTag(tag);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(sp(options.contentTextSize));
        }
        return wheel;
    }

    void addWheel(LinearLayout row, NumberPicker wheel, String label) {
        int height = (int) (options.itemVisibleCount * sp(options.contentTextSize) * options.lineSpacingMultiplier);
        row.addView(wheel, new LinearLayout.LayoutParams(0, height, 1f));
        if (label != null) {
            TextView text = new TextView(options.context);
            text.setText(label);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize);
            row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        LinearLayout row = new LinearLayout(options.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        if (options.bgColor != null) {
            row.setBackgroundColor(options.bgColor);
        }
        addWheels(row);
        final AlertDialog dialog = new AlertDialog.Builder(options.context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize);
        if (options.cancelColor != null) {
            cancel.setTextColor(options.cancelColor);
        }
        if (options.submitColor != null) {
            submit.setTextColor(options.submitColor);
        }
        if (options.titleBgColor != null && submit.getParent() instanceof View) {
            ((View) submit.getParent()).setBackgroundColor(options.titleBgColor);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit(v);
            }
        });
    }
}
