/*
 * Measures the distance between two instants as a non-negative millisecond count and expresses it
 * in seconds, minutes, hours, days, months and years, with string getters for each that are tagged
 * with TaskerVariable names. Each unit getter is derived from the next smaller one (years from
 * days, months from years) and is cached in a field the first time it is read. The "Cumulative"
 * getters truncate a unit and wrap it into a clock-style part, for example the seconds left after
 * removing whole minutes. All string output goes through one DecimalFormat built from the
 * requested number of decimals.
 */
package com.fenvolia.common;

import android.annotation.SuppressLint;
import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common8.Api;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;

public class TimeSpan {
	/**
	 * milisDifference is the absolute gap, so swapping the two instants gives the same span.
	 */
	private long milis1, milis2, milisDifference;
	/**
	 * -1 marks a unit as not yet computed; a real value is never negative because the gap is
	 * absolute.
	 */
	private double seconds = -1, minutes = -1, hours = -1, days = -1, months = -1, years = -1;
	DecimalFormat twoDForm;

	@SuppressLint("NewApi")
	public TimeSpan(long milis1, long milis2, int decimals) {
		this.milis1 = milis1;
		this.milis2 = milis2;
		milisDifference = Math.abs(milis1-milis2);
		// For decimals = 2 the pattern becomes "#.##", so 1.239 prints as "1.23" when rounding
		// down and as "1.24" with DecimalFormat's default HALF_EVEN; decimals = 0 gives "#", which
		// prints whole numbers only.
		String format = "#.";
		if (decimals==0) format = "#";
		for (int i = 0; i < decimals; i++) {
			format+="#";
		}
		twoDForm = new DecimalFormat(format);
		// The rounding mode is changed only when Api.isMin reports at least the Gingerbread level;
		// otherwise the format keeps its default rounding.
		if (Api.isMin(Api.GINGERBREAD)) {
            twoDForm.setRoundingMode(RoundingMode.DOWN);
		}
	}
	
	public TimeSpan(Date date1, Date date2, int decimals) {
		this(date1.getTime(), date2.getTime(), decimals);
	}
	
    public TimeSpan(Time time1, Time time2, int decimals) {
		this(time1.toMillis(false), time2.toMillis(false), decimals);
	}

	public long getMillis() {
		return milisDifference;
	}

    @TaskerVariable(Label = "Miliseconds to next alarm", Name = "milis")
    public String getMillisString() {
        return Long.toString(getMillis());
    }

    public double getSeconds() {
		// Caching is valid for the object's whole life because milisDifference is set once in the
		// constructor.
		if (seconds==-1) {
			seconds = getMillis() / 1000.0;
		}
		return seconds;
	}

    @TaskerVariable(Label = "Seconds to next alarm", Name = "seconds")
    public String getSecondsString() {
        return twoDForm.format(getSeconds());
    }

    public double getMinutes() {
		if (minutes==-1) {
			minutes = getSeconds() / 60.0;
		}
		return minutes;
	}

    @TaskerVariable(Label = "Minutes to next alarm", Name = "minutes")
    public String getMinutesString() {
        return twoDForm.format(getMinutes());
    }

    public double getHours() {
		if (hours==-1) {
			hours = getMinutes() / 60.0;
		}
		return hours;
	}

    @TaskerVariable(Label = "Hours to next alarm", Name = "hours")
    public String getHoursString() {
        return twoDForm.format(getHours());
    }

    public double getDays() {
		if (days==-1) {
			days = getHours() / 24.0;
		}
		return days;
	}
	
	@TaskerVariable(Label = "Days to next alarm", Name = "days")
    public String getDaysString() {
        return twoDForm.format(getDays());
    }

    public double getMonths() {
        if (months==-1) {
            // Months come from years rather than days, so a month here is one twelfth of a
            // 365.2425-day year, about 30.44 days.
            months = getYears()*12;
        }
        return months;
    }

    @TaskerVariable(Label = "Months to next alarm", Name = "months")
    public String getMonthsString() {
        return twoDForm.format(getMonths());
    }

    public double getYears() {
        if (years==-1) {
            // 365.2425 is the mean Gregorian year length in days.
            years = getDays() / 365.2425;
        }
        return years;
    }

    @TaskerVariable(Label = "Years to next alarm", Name = "years")
    public String getYearsString() {
        return twoDForm.format(getYears());
    }

    public double getSecondsCumulative() {
		// Example: 90061000 ms is 90061 seconds, and 90061 % 60 leaves 1, the seconds part of 1
		// day 1 h 1 min 1 s.
		double secondsToalarm = (int) getSeconds();
		if (secondsToalarm>=60) secondsToalarm = secondsToalarm%60;
		return secondsToalarm;
	}

    @TaskerVariable(Label = "Cumulative Seconds to next alarm", Name = "secondsc")
    public String getSecondsCumulativeString() {
        return twoDForm.format(getSecondsCumulative());
    }

    public double getMinutesCumulative() {
		double minutes = (int) getMinutes();
		// Same example: 1501.0166 minutes truncates to 1501, and 1501 % 60 gives 1.
		if (minutes>=60) minutes = minutes%60;
		return minutes;
	}

    @TaskerVariable(Label = "Cumulative Minutes to next alarm", Name = "minutesc")
    public String getMinutesCumulativeString() {
        return twoDForm.format(getMinutesCumulative());
    }

    public double getHoursCumulative() {
		double hours = (int) getHours();
		// Same example: 25.0169 hours truncates to 25, and 25 % 24 gives 1.
		if (hours>=24) hours = hours%24;
		return hours;
	}

    @TaskerVariable(Label = "Cumulative Hours to next alarm", Name = "hoursc")
    public String getHoursCumulativeString() {
        return twoDForm.format(getHoursCumulative());
    }

    public double getDaysCumulative() {
		int days = (int) getDays();
		// Days wrap at a fixed 30, so 45 days reports 15 even though getMonths uses about 30.44
		// days per month.
		if (days>=30) days = days%30;
		return days;
	}

    @TaskerVariable(Label = "Cumulative Days to next alarm", Name = "daysc")
    public String getDaysCumulativeString() {
        return twoDForm.format(getDaysCumulative());
    }

    public double getMonthsCumulative() {
		int months = (int) getMonths();
		if (months >= 12) months = months % 12;
		return months;
	}

    @TaskerVariable(Label = "Cumulative Months to next alarm", Name = "monthsc")
    public String getMonthsCumulativeString() {
        return twoDForm.format(getMonthsCumulative());
    }

    @TaskerVariable(Label = "Cumulative Years to next alarm", Name = "yearsc")
    public String getYearsCumulativeString() {
        // Years have no larger unit to wrap into, so they are only truncated, never taken modulo.
        return Integer.toString((int)getYears());
    }

}
