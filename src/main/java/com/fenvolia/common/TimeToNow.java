/*
 * Describes a target Time relative to the moment the object is created, exposing its calendar
 * fields as numbers and locale-formatted names. The constructor builds a TimeSpan between the
 * current time and the target once; later reads of getTimespan return that fixed span, not a fresh
 * one. The calendar getters all read through getTime, so replacing the time with setTime changes
 * them but leaves the stored span as it was.
 */
package com.fenvolia.common;

import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeToNow {
	private TimeSpan timespan;
	private Time time;
	
	public TimeToNow(Time time) {
		this.time = time;
		Time now = new Time();
		now.setToNow();
		// Two decimals are used for all of this span's string output.
		timespan = new TimeSpan(now, time, 2);
	}

    public Date getDate(){
        return new Date(getTime().toMillis(false));
    }

    public int getDay(){
        return getTime().monthDay;
    }

    @TaskerVariable(Label = "Day of the month alarm will go off", Name = "day")
    public String getDayString(){
        return Integer.toString(getDay());
    }

    public int getMonth(){
        // Time.month counts from 0, so 1 is added to give 1 for January through 12 for December.
        return getTime().month+1;
    }

    public String getMonthName() {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        // Month names come from the default locale's symbols; a number outside 1 to 12 leaves the
        // placeholder "wrong".
        String[] months = dfs.getMonths();
        int num = getMonth();
        if (num >= 1 && num <= 12)
        {
            month = months[num - 1];
        }
        return month;
    }
    @TaskerVariable(Label = "Month alarm will go off", Name = "month")
    public String getMonthString(){
        return Integer.toString(getMonth());
    }
    public int getYear(){
        return getTime().year;
    }
    @TaskerVariable(Label = "Year alarm will go off", Name = "year")
    public String getYearString(){
        return Integer.toString(getYear());
    }

    public int getHour(){
        return getTime().hour;
    }
    @TaskerVariable(Label = "Hour alarm will go off", Name = "hour")
    public String getHourString(){
        return Integer.toString(getHour());
    }

    public int getMinute(){
        return getTime().minute;
    }
    @TaskerVariable(Label = "Minute alarm will go off", Name = "minute")
    public String getMinuteString(){
        return Integer.toString(getMinute());
    }

    public int getSecond(){
        return getTime().second;
    }
    @TaskerVariable(Label = "Second alarm will go off", Name = "second")
    public String getSecondString(){
        return Integer.toString(getSecond());
    }

    @TaskerVariable(Label = "Name of the day the alarm will go off", Name = "dayname")
    public String getDayName(){
        // "EEEE" gives the full weekday name and "EEE" below the abbreviated one, both in the
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE",getLocale());
        return dateFormat.format(getDate());
    }

    private Locale getLocale() {
        return Locale.getDefault();
    }

    @TaskerVariable(Label = "Short Name of the day the alarm will go off", Name = "shortdayname")
    public String getDayShortName(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE",getLocale());
        return dateFormat.format(getDate());
    }

    @TaskerVariable(Label = "Day of the Week", Name = "dayweek")
    public String getDayOfTheWeek() {
        Calendar c = Calendar.getInstance();
        c.setTime(getDate());

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Monday target yields
        // "2".
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        return Integer.toString(dayOfWeek);
    }
	
	
	
	public TimeSpan getTimespan() {
		return timespan;
	}
	public void setTimespan(TimeSpan timespan) {
		this.timespan = timespan;
	}
	public Time getTime() {
		return time;
	}
	public void setTime(Time time) {
		// Only the target is replaced here; to keep the span consistent with it, setTimespan has
		// to be called as well.
		this.time = time;
	}
}
