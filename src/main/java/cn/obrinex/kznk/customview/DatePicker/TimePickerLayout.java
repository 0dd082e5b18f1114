/*
 * Builds three NumberPicker wheels in code, all the same width. fitDays keeps the day wheel's
 * maximum in step with the chosen year and month; it runs on every year or month change and after
 * each setter. Month values are 1-based, as the user sees them.
 */
package cn.obrinex.kznk.customview.DatePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Birthday picker: year, month and day wheels side by side. The day wheel follows the month's
 * length (February of a leap year has 29 days).
 */
public class TimePickerLayout extends LinearLayout {

    private final NumberPicker year, month, day;

    public TimePickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Years run from 1900 to the current year, starting at 1990.
        year = addWheel(context, 1900, Calendar.getInstance().get(Calendar.YEAR), 1990);
        month = addWheel(context, 1, 12, 1);
        // The day wheel starts at 1 to 31, which fits the starting January; fitDays first runs on
        // a change or a setter.
        day = addWheel(context, 1, 31, 1);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);
    }

    private NumberPicker addWheel(Context context, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        // Width 0 with weight 1 shares the row equally among the three wheels.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void fitDays() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the time fields and any leftover day, so the set below names exactly the
        // first of the month; Calendar months are 0-based, hence the -1. For year 2000 and month
        // 2, set(2000, 1, 1) gives a maximum of 29, and for 1900 it gives 28.
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        // NumberPicker lowers its current value when the maximum drops below it, so day 31 becomes
        // 30 on a switch to April.
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setDefaultYear(String value) {
        // parseInt throws NumberFormatException on text that is not a number, including an empty
        // string.
        year.setValue(Integer.parseInt(value.trim()));
        fitDays();
    }

    public void setDefaultMonth(String value) {
        month.setValue(Integer.parseInt(value.trim()));
        fitDays();
    }

    public void setDefaultDay(String monthValue, String value) {
        // The month is set and the days fitted before the day is set, so 31 is not cut short by
        // the previous month's length.
        month.setValue(Integer.parseInt(monthValue.trim()));
        fitDays();
        day.setValue(Integer.parseInt(value.trim()));
    }

    public int getYear() {
        return year.getValue();
    }

    public int getMonth() {
        return month.getValue();
    }

    public int getDay() {
        return day.getValue();
    }
}
