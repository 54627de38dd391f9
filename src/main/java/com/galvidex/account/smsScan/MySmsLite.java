package com.galvidex.account.smsScan;

import java.util.Calendar;

/**
 * The parts of a text message that the scanners read: its body and the time it arrived.
 */
public class MySmsLite {
    private long timeMillis;
    private String content;

    public MySmsLite(long timeMillis, String content) {
        this.timeMillis = timeMillis;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * A calendar set to the arrival time, for the date fields that a text leaves out.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }
}
