/*
 * Builds a time picker for hours, minutes and seconds from four NumberPickers laid out in a row,
 * the last one the AM/PM choice. The time lives in three int fields, with the hour always 0-23.
 * updateHourViews maps that hour onto the hour and AM/PM pickers for the current mode, and
 * readViews maps a user's turn back. The setters write the field first and then the picker. Every
 * change of a value, whether from the user or a setter, ends in onTimeChanged, which tells the
 * listener if one is set.
 */
package com.lorvilio.dguard_android.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker with hours, minutes and seconds, one NumberPicker each. In 12 hour view the hours
 * run 1 to 12 with an AM/PM picker beside them; values are always read and set as 0-23 hours.
 */
public class TimePicker extends LinearLayout {

    /**
     * Called whenever the hour, minute or second changes, by the user or by a setter.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    /**
     * Values of the AM/PM picker; they index getAmPmStrings in the same order.
     */
    private static final int AM = 0;
    private static final int PM = 1;

    /**
     * Pads to two digits with Locale.US, so 5 shows as "05".
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private final NumberPicker mSecondPicker;
    private final NumberPicker mAmPmPicker;

    // Kept as 0-23 whatever the view shows.
    private int mCurrentHour;
    private int mCurrentMinute;
    private int mCurrentSecond;
    /**
     * Starts in 24 hour mode, so the constructor's updateHourViews hides the AM/PM picker.
     */
    private boolean mIs24HourView = true;
    /**
     * Null means no one is told of changes.
     */
    private OnTimeChangedListener mOnTimeChangedListener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mHourPicker = addPicker(context);
        mMinutePicker = addPicker(context);
        mSecondPicker = addPicker(context);
        // Added last, so it sits to the right of the seconds.
        mAmPmPicker = addPicker(context);

        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setFormatter(TWO_DIGITS);
        mSecondPicker.setMinValue(0);
        mSecondPicker.setMaxValue(59);
        mSecondPicker.setFormatter(TWO_DIGITS);
        mAmPmPicker.setMinValue(AM);
        mAmPmPicker.setMaxValue(PM);
        // Labels come from the default locale's AM/PM strings.
        mAmPmPicker.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());

        // Starts at the current time, like the platform's picker.
        Calendar now = Calendar.getInstance();
        mCurrentHour = now.get(Calendar.HOUR_OF_DAY);
        mCurrentMinute = now.get(Calendar.MINUTE);
        mCurrentSecond = now.get(Calendar.SECOND);
        updateHourViews();
        // Set after the ranges above so each value falls within them.
        mMinutePicker.setValue(mCurrentMinute);
        mSecondPicker.setValue(mCurrentSecond);

        // One listener for all four pickers: any user turn re-reads all of them, so turning only
        // the AM/PM picker also moves the hour by 12, e.g. 3 AM to PM gives 15.
        NumberPicker.OnValueChangeListener userChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readViews();
            }
        };
        mHourPicker.setOnValueChangedListener(userChange);
        mMinutePicker.setOnValueChangedListener(userChange);
        mSecondPicker.setOnValueChangedListener(userChange);
        mAmPmPicker.setOnValueChangedListener(userChange);
    }

    /**
     * Each picker is sized to its content and centred vertically; the order of calls decides the
     * left-to-right order.
     */
    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(picker, params);
        return picker;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        mOnTimeChangedListener = onTimeChangedListener;
    }

    public Integer getCurrentHour() {
        return mCurrentHour;
    }

    public void setCurrentHour(Integer currentHour) {
        // Null and an unchanged hour are ignored, so the listener hears only real changes. There
        // is no range check, so the value must be 0-23.
        if (currentHour == null || currentHour == mCurrentHour)
            return;
        mCurrentHour = currentHour;
        // Goes through updateHourViews instead of a plain setValue, so 12 hour view shows the
        // converted hour, e.g. 15 as 3 PM.
        updateHourViews();
        onTimeChanged();
    }

    public Integer getCurrentMinute() {
        return mCurrentMinute;
    }

    public void setCurrentMinute(Integer currentMinute) {
        // Same rules as the hour; the value must be 0-59.
        if (currentMinute == null || currentMinute == mCurrentMinute)
            return;
        mCurrentMinute = currentMinute;
        mMinutePicker.setValue(currentMinute);
        onTimeChanged();
    }

    public Integer getCurrentSeconds() {
        return mCurrentSecond;
    }

    public void setCurrentSecond(Integer currentSecond) {
        // Same rules as the minute; the value must be 0-59.
        if (currentSecond == null || currentSecond == mCurrentSecond)
            return;
        mCurrentSecond = currentSecond;
        mSecondPicker.setValue(currentSecond);
        onTimeChanged();
    }

    public boolean is24HourView() {
        return mIs24HourView;
    }

    /**
     * Switches the hours between 0-23 and 1-12 with AM/PM; the time itself stays the same.
     */
    public void setIs24HourView(Boolean is24HourView) {
        // Only the hour and AM/PM views change, so the listener is not called.
        if (is24HourView == null || is24HourView == mIs24HourView)
            return;
        mIs24HourView = is24HourView;
        updateHourViews();
    }

    private void updateHourViews() {
        if (mIs24HourView) {
            mHourPicker.setMinValue(0);
            mHourPicker.setMaxValue(23);
            // The formatter is set for each mode: two digits in 24 hour view, plain numbers in 12
            // hour view.
            mHourPicker.setFormatter(TWO_DIGITS);
            mHourPicker.setValue(mCurrentHour);
            mAmPmPicker.setVisibility(GONE);
        } else {
            mHourPicker.setMinValue(1);
            mHourPicker.setMaxValue(12);
            mHourPicker.setFormatter(null);
            // 0 and 12 show as 12; 13-23 as 1-11 PM.
            int hour12 = mCurrentHour % 12;
            mHourPicker.setValue(hour12 == 0 ? 12 : hour12);
            // AM for 0-11 and PM for 12-23, e.g. 0 shows as 12 AM and 12 as 12 PM.
            mAmPmPicker.setValue(mCurrentHour < 12 ? AM : PM);
            mAmPmPicker.setVisibility(VISIBLE);
        }
    }

    /** Takes the values the user turned to, converting 12 hour view back to 0-23. */
    private void readViews() {
        int hour = mHourPicker.getValue();
        if (!mIs24HourView) {
            // hour % 12 turns the picker's 12 into 0 before PM adds 12: 12 AM gives 0, 12 PM gives
            // 12, 7 PM gives 19.
            hour = hour % 12 + (mAmPmPicker.getValue() == PM ? 12 : 0);
        }
        mCurrentHour = hour;
        mCurrentMinute = mMinutePicker.getValue();
        mCurrentSecond = mSecondPicker.getValue();
        onTimeChanged();
    }

    private void onTimeChanged() {
        // Reports the stored fields, so in 12 hour view the listener still gets a 0-23 hour.
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(this, mCurrentHour, mCurrentMinute, mCurrentSecond);
        }
    }
}
