package com.melvovio.app.modules.agenda.horizontalcalendar.model;

/**
 * How the day cells are drawn: text patterns, sizes and colours.
 */
public class CalendarDisplayConfig {
    private final String primaryPattern;
    private final float primaryTextSize;
    private final boolean secondaryText;
    private final String secondaryPattern;
    private final float secondaryTextSize;
    private final int textColor;
    private final int selectedTextColor;
    private final Integer selectedColor;

    public CalendarDisplayConfig(String primaryPattern, float primaryTextSize, boolean secondaryText,
                                 String secondaryPattern, float secondaryTextSize, int textColor,
                                 int selectedTextColor, Integer selectedColor) {
        this.primaryPattern = primaryPattern;
        this.primaryTextSize = primaryTextSize;
        this.secondaryText = secondaryText;
        this.secondaryPattern = secondaryPattern;
        this.secondaryTextSize = secondaryTextSize;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.selectedColor = selectedColor;
    }

    /** Colour of the selection bar, or null to keep the layout's own. */
    public Integer getSelectedColor() {
        return selectedColor;
    }

    /** Date pattern of the middle (main) text, e.g. "d". */
    public String getPrimaryPattern() {
        return primaryPattern;
    }

    /** In sp. */
    public float getPrimaryTextSize() {
        return primaryTextSize;
    }

    public boolean hasSecondaryText() {
        return secondaryText;
    }

    /** Date pattern of the top text, e.g. "EEE". */
    public String getSecondaryPattern() {
        return secondaryPattern;
    }

    /** In sp. */
    public float getSecondaryTextSize() {
        return secondaryTextSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }
}
