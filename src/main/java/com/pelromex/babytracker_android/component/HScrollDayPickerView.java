/*
 * A date picker bar that combines a Today button with a scrolling strip of earlier days. It holds
 * one selected date and reports user changes to a listener. Strip taps arrive through DayChanged
 * as a count of days back, are turned into a date relative to today, and pass through
 * setSelectedDayWithEvent, which repaints via showSelectedDay and then notifies the listener.
 * setSelectedDay and setToday change state from outside without firing the listener. Both dates
 * are compared by calendar day, so a new time on the same day is ignored.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class HScrollDayPickerView extends LinearLayout implements HorizontalScrollViewForDayPicker.HorizontalScrollViewForDayPickerDayChangeListener {
    static final XLogger log = XLoggerFactory.getXLogger(HScrollDayPickerView.class);

    public HScrollDayPickerView(Context context) {
        super(context);
        init();
    }

    public HScrollDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        log.entry("init");
        View rootView = inflate(getContext(), R.layout.day_picker, this);
        // Starts with today selected, so tapping Today before any other choice fires no event
        // because the day is unchanged.
        selectedDay = getToday();

        HorizontalScrollViewForDayPicker dayPickerItemBG = rootView.findViewById(R.id.DayPickerItemBG);
        dayPickerItemBG.setListener(this);

        Button todayBG = rootView.findViewById(R.id.DayPickerToday);
        todayBG.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedDayWithEvent(getToday());
            }
        });
    }

    @Override
    public void DayChanged(int daysBefore) {
        log.entry("DayChanged");
        // A count of days back becomes a date at the same time of day as today; for example
        // daysBefore 3 gives the date three days before today.
        Date selectedDay = BTDateTime.nextdaySameTime(getToday(), -daysBefore);
        setSelectedDayWithEvent(selectedDay);
    }


    /**
     * Created lazily on first read and then held, so the picker's today does not move past
     * midnight unless setToday is called.
     */
    private Date today;
    public Date getToday() {
        log.entry("getToday");
        if(this.today == null) {
            this.today = new Date();
        }
        return this.today;
    }
    public void setToday(Date today) {
        log.entry("setToday");
        // Besides storing the new day, this relabels the strip and repaints, because the offset
        // between the selection and today has changed.
        if(!BTDateTime.isSameDay(today, this.today)) {
            this.today = today;
            ((HorizontalScrollViewForDayPicker) findViewById(R.id.DayPickerItemBG)).setToday(today);
            showSelectedDay();
        }
    }

    private Date selectedDay;
    public Date getSelectedDay() {
        return selectedDay;
    }
    /**
     * Programmatic selection repaints but never calls the listener, unlike
     * setSelectedDayWithEvent.
     */
    public void setSelectedDay(Date day) {
        log.entry("setSelectedDay");
        if(!BTDateTime.isSameDay(day, selectedDay)) {
            selectedDay = day;
            showSelectedDay();
        }
    }

    private void setSelectedDayWithEvent(Date day) {
        log.entry("setSelectedDayWithEvent");
        if(!BTDateTime.isSameDay(day, selectedDay)) {
            selectedDay = day;
            showSelectedDay();
            if(listener != null) {
                listener.DayChanged(day);
            }
        }
    }


    private void showSelectedDay() {
        log.entry("showSelectedDay");
        HorizontalScrollViewForDayPicker dayPickerItemBG = findViewById(R.id.DayPickerItemBG);
        if(getSelectedDay() == null) {
            showTodaySelected(false);
            dayPickerItemBG.resetSelection();
            return;
        }

        // The day count goes to the strip as days back. A positive value highlights that strip
        // item, zero lights the Today button, and a negative count, like a null selection,
        // highlights nothing and scrolls the strip back to its right end.
        int diff = BTDateTime.daysBetween(getSelectedDay(), getToday());
        if(diff < 0) {
            showTodaySelected(false);
            dayPickerItemBG.resetSelection();
            return;
        } else if(diff == 0) {
            showTodaySelected(true);
            dayPickerItemBG.resetSelection();
            return;
        } else {
            showTodaySelected(false);
            dayPickerItemBG.selectDay(diff);
        }
    }

    private void showTodaySelected(boolean selected) {
        log.entry("showTodaySelected");
        Button todayBG = findViewById(R.id.DayPickerToday);
        View checkBG = findViewById(R.id.DayPickerTodayCheck);
        int selectedColor = Utility.getAttributeColor(R.attr.text_purple, getContext());
        int normalColor = Utility.getAttributeColor(R.attr.text_gray, getContext());

        if(selected) {
            todayBG.setTextColor(selectedColor);
            checkBG.setVisibility(View.VISIBLE);
        } else {
            todayBG.setTextColor(normalColor);
            checkBG.setVisibility(View.GONE);
        }
    }

    public interface DayPickerDayChangeListener {
        void DayChanged(Date selectedDay);
    }
    private DayPickerDayChangeListener listener;
    public DayPickerDayChangeListener getListener() {
        return this.listener;
    }
    public void setListener(DayPickerDayChangeListener listener) {
        this.listener = listener;
    }
}
