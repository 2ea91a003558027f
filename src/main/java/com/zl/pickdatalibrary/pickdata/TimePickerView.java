/*
 * Year, month, day, hour and minute wheels that together choose a minute-precision date and report
 * it on confirm. Changing year or month reruns updateDays so the day wheel's maximum follows that
 * month's length. setTime loads a date into the wheels, and onSubmit rebuilds a Date from them
 * with seconds and milliseconds at zero.
 */
package com.zl.pickdatalibrary.pickdata;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：年、月、日、时、分五个滚轮
 */
public class TimePickerView extends BasePickerView {

    /**
     * 显示哪些滚轮，ALL为年月日时分
     */
    public enum Type {
        /**
         * Only one value exists; the constructor always builds all five wheels.
         */
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker wvYear;
    private final NumberPicker wvMonth;
    private final NumberPicker wvDay;
    private final NumberPicker wvHours;
    private final NumberPicker wvMins;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        // Years are limited to 1900 through 2100; months are shown one-based, 1 to 12.
        wvYear = addWheel(1900, 2100);
        wvMonth = addWheel(1, 12);
        wvDay = addWheel(1, 31);
        wvHours = addWheel(0, 23);
        wvMins = addWheel(0, 59);
        // Only year and month change the month length, so only those two wheels get this listener.
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wvYear.setOnValueChangedListener(listener);
        wvMonth.setOnValueChangedListener(listener);
    }

    // 按所选年月调整日的最大值
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first removes the current time's fields so the calendar holds only the chosen
        // year and month.
        calendar.clear();
        // Calendar months are zero-based, so wheel month 2 of 2024 becomes index 1, and
        // getActualMaximum gives 29 days.
        calendar.set(wvYear.getValue(), wvMonth.getValue() - 1, 1);
        wvDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置选中时间
     */
    public void setTime(Date date) {
        // Uses the device's default time zone to split the date into fields.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        wvYear.setValue(calendar.get(Calendar.YEAR));
        wvMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        // Programmatic setValue fires no change listener, so the day range is refreshed by hand
        // before the day is set; otherwise the 31st could not land on a wheel still capped at 30.
        updateDays();
        wvDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        wvHours.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        wvMins.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onSubmit() {
        if (timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // The wheel month is turned back to a zero-based index, and the earlier clear leaves
            // seconds and milliseconds at zero.
            calendar.set(wvYear.getValue(), wvMonth.getValue() - 1, wvDay.getValue(),
                    wvHours.getValue(), wvMins.getValue());
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
    }
}
