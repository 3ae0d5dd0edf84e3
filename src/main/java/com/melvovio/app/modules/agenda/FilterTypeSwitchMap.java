/*
 * Builds a table from each FILTER_VIEW_TYPE ordinal to a fixed number, Day 1 through MEETINGS 7,
 * so code can branch on those numbers. A constant missing at run time raises NoSuchFieldError,
 * which is caught so the rest still load; its slot and any unlisted type keep 0.
 */
package com.melvovio.app.modules.agenda;

class FilterTypeSwitchMap {
    static final int[] intData;
    static {
        int[] tmp = new int[AgendaFragment2.FILTER_VIEW_TYPE.values().length];
        try {
            tmp[AgendaFragment2.FILTER_VIEW_TYPE.Day.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            tmp[AgendaFragment2.FILTER_VIEW_TYPE.Alpha.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            tmp[AgendaFragment2.FILTER_VIEW_TYPE.Location.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            tmp[AgendaFragment2.FILTER_VIEW_TYPE.Topic.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            tmp[AgendaFragment2.FILTER_VIEW_TYPE.Track.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            tmp[AgendaFragment2.FILTER_VIEW_TYPE.TimeLine.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            tmp[AgendaFragment2.FILTER_VIEW_TYPE.MEETINGS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        intData = tmp;
    }
}
