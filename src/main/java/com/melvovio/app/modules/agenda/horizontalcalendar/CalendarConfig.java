package com.melvovio.app.modules.agenda.horizontalcalendar;

import android.graphics.Color;

import com.melvovio.app.modules.agenda.horizontalcalendar.model.CalendarDisplayConfig;

/**
 * Collects the look of the day cells for a HorizontalCalendar.Builder; toBuilder hands the
 * finished configuration back to that builder.
 */
public class CalendarConfig {
    private final HorizontalCalendar.Builder builder;
    private String weekdayFormat = "EEE";
    private String dayFormat = "dd";
    private String monthFormat = "MMM";
    private boolean showTopText = true;
    private boolean showBottomText = true;
    private float topTextSize = 14f;
    private float middleTextSize = 24f;
    private int textColor = Color.LTGRAY;
    private int selectedTextColor = Color.BLACK;
    private Integer selectedColor;

    CalendarConfig(HorizontalCalendar.Builder builder) {
        this.builder = builder;
    }

    /** Pattern of the top text (the weekday), e.g. "EEE". */
    public CalendarConfig setWeekdayFormat(String format) {
        this.weekdayFormat = format;
        return this;
    }

    /** Pattern of the middle text (the day number), e.g. "d". */
    public CalendarConfig setDayFormat(String format) {
        this.dayFormat = format;
        return this;
    }

    /** Pattern of the bottom text; the day cell has no bottom line, so it is shown only when the top text is off. */
    public CalendarConfig setMonthFormat(String format) {
        this.monthFormat = format;
        return this;
    }

    public CalendarConfig setShowTopText(boolean show) {
        this.showTopText = show;
        return this;
    }

    public CalendarConfig setShowBottomText(boolean show) {
        this.showBottomText = show;
        return this;
    }

    /** Text colour of ordinary days and of the selected day. */
    public CalendarConfig setTextColors(int normal, int selected) {
        this.textColor = normal;
        this.selectedTextColor = selected;
        return this;
    }

    /** Colour of the selected day's bar. */
    public CalendarConfig setSelectedColor(int color) {
        this.selectedColor = color;
        return this;
    }

    /** Text colour of the selected day; overrides the second colour of setTextColors. */
    public CalendarConfig setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        return this;
    }

    public HorizontalCalendar.Builder toBuilder() {
        boolean secondary = showTopText || showBottomText;
        String secondaryPattern = showTopText ? weekdayFormat : monthFormat;
        builder.displayConfig = new CalendarDisplayConfig(dayFormat, middleTextSize, secondary,
                secondaryPattern, topTextSize, textColor, selectedTextColor, selectedColor);
        return builder;
    }
}
