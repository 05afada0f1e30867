/*
 * Stand-in for florent37's SingleDateAndTimePicker (com.github.florent37.singledateandtimepicker),
 * which no registry serves: a view that picks a date and a time of day, handing on to the
 * platform's DatePicker and TimePicker in spinner form. It starts at the current date and time;
 * with a maximum date set, nothing later than it can be picked.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePicker extends LinearLayout {

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private Date mMaxDate;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The Holo theme gives both pickers their spinner form.
        Context spinners = new ContextThemeWrapper(context, android.R.style.Theme_Holo);
        mDatePicker = new DatePicker(spinners);
        mDatePicker.setCalendarViewShown(false);
        mTimePicker = new TimePicker(spinners);
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        LayoutParams centred = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centred.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mDatePicker, centred);
        addView(mTimePicker, new LayoutParams(centred));

        Calendar now = Calendar.getInstance();
        mDatePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        keepWithinMaxDate();
                    }
                });
        mTimePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                keepWithinMaxDate();
            }
        });
    }

    public void setMaxDate(Date maxDate) {
        mMaxDate = maxDate;
        mDatePicker.setMaxDate(maxDate.getTime());
        keepWithinMaxDate();
    }

    /** The picked date and time, to the minute. */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
        return calendar.getTime();
    }

    /** A pick later than the maximum date goes back to the maximum date and time. */
    private void keepWithinMaxDate() {
        if (mMaxDate == null || !getDate().after(mMaxDate))
            return;
        Calendar max = Calendar.getInstance();
        max.setTime(mMaxDate);
        mDatePicker.updateDate(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(max.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(max.get(Calendar.MINUTE));
    }
}
