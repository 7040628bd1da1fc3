package com.Galmelio.Yilaidan.Bean;

/** 一条通话记录：名字、号码、通话时长、类型（已接通/未接通…）、日期 */
public class Number {
    private final String name, number, duration, type, date;

    public Number(String name, String number, String duration, String type, String date) {
        this.name = name;
        this.number = number;
        this.duration = duration;
        this.type = type;
        this.date = date;
    }

    public String getName() { return name; }
    public String getNumber() { return number; }
    public String getDuration() { return duration; }
    public String getType() { return type; }
    public String getDate() { return date; }
}
