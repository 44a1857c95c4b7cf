// Stand-in for Android-PickerView (not served): a date/time picker with a wheel (NumberPicker) per shown field, a cancel and a confirm button; in a dialog, or over the activity's content.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Only show, getDialog and getDialogContainerLayout are public here, while the library's picker
 * also offers public setDate, dismiss and isShowing.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final FrameLayout root;
    private final LinearLayout container;
    private final Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener selectListener, OnTimeSelectChangeListener changeListener,
                          View.OnClickListener cancelListener, boolean[] type, boolean isDialog, int cancelColor, String title) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, "取消", cancelColor);
        TextView titleView = button(context, title, Color.BLACK);
        TextView submit = button(context, "确定", Color.parseColor("#057dff"));
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onClick(v);
            dismiss();
        });
        submit.setOnClickListener(v -> {
            selectListener.onTimeSelect(calendar.getTime(), v);
            dismiss();
        });

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= type.length || !type[i]) continue;
            final int index = i;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(MIN[i]);
            wheel.setMaxValue(i == 2 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : MAX[i]);
            wheel.setValue(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                set(index, newValue);
                if (changeListener != null) changeListener.onTimeSelectChanged(calendar.getTime());
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            wheelRow.addView(label);
        }

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        container.addView(bar);
        container.addView(wheelRow);
        root = new FrameLayout(context);
        root.setBackgroundColor(isDialog ? Color.TRANSPARENT : 0x60000000);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (isDialog) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
        } else {
            dialog = null;
            root.setOnClickListener(v -> dismiss());
        }
    }

    /** Sets one field, keeping the day within the month (31 January to February gives the 28th or 29th). */
    private void set(int index, int value) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(FIELDS[index], value - (index == 1 ? 1 : 0));
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, index == 2 ? value : Math.min(day, days));
        if (wheels[2] != null) {
            wheels[2].setMaxValue(days);
            wheels[2].setValue(calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    private static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(color);
        return view;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        } else if (root.getParent() == null) {
            ((ViewGroup) ((Activity) root.getContext()).findViewById(android.R.id.content)).addView(root);
        }
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    /** The dialog the picker shows in; null when it shows over the activity's content. */
    public Dialog getDialog() {
        return dialog;
    }

    /** The picker's panel, inside a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
