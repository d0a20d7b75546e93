package com.fentero.player.view;

/**
 * A remaining time split for display; hour, minute and second have two digits.
 */
public class RemainDateBean {
    private final String day;
    private final String hour;
    private final String minute;
    private final String second;

    public RemainDateBean(String day, String hour, String minute, String second) {
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getSecond() {
        return second;
    }
}
