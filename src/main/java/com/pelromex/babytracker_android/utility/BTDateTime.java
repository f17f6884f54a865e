/*
 * Static date helpers that turn java.util.Date values into Joda-Time or Calendar objects in the
 * device's default zone, do minute, day, week and month arithmetic on them, and return new Date
 * values or text built from Android string resources and formats. The chart-period methods sit on
 * top of the smaller helpers. periodStartDay and periodEndDay, and their Prev forms, pick a
 * calendar or rolling window from a ChartPeriodType. The matching Time methods snap those days to
 * midnight bounds, except Last24Hours, which stays an exact instant. The age text form is chosen
 * from the configuration reached through SingletoneHolder, and the class holds no fields, so calls
 * need no order.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.text.format.DateFormat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.Days;
import org.joda.time.IllegalInstantException;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.MutableDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class BTDateTime {
	// DateTime calculation utility class
	public static int minutesFrom(Date d1, Date d2)
	{
		DateTime dt1 = new DateTime(d1);
		DateTime dt2 = new DateTime(d2);
		// Joda counts only whole minutes, so 90 seconds apart gives 1, and the result is negative
		// when d2 is before d1.
		Minutes m = Minutes.minutesBetween(dt1, dt2);
		
		return m.getMinutes();
	}
	
	public static int daysBetween(Date d1, Date d2)
	{
		DateTime dt1 = new DateTime(d1);
		DateTime dt2 = new DateTime(d2);
		// Both instants are snapped to midnight first, so calendar days are counted rather than
		// 24-hour spans: 23:00 on one day to 01:00 on the next gives 1.
		Days days = Days.daysBetween(dt1.withTimeAtStartOfDay(), dt2.withTimeAtStartOfDay());
		
		return days.getDays();
	}
	
	public static int monthBetween(Date d1, Date d2) {
		DateTime dt1 = new DateTime(d1);
		DateTime dt2 = new DateTime(d2);
		Months months = Months.monthsBetween(dt1, dt2);
		
		return months.getMonths();
	}
	
	public static boolean isSameDay(Date d1, Date d2) {
		// A null on either side is reported as not the same day instead of throwing.
		if(d1 == null || d2 == null)
			return false;

		DateTime dt1 = new DateTime(d1);
		DateTime dt2 = new DateTime(d2);
		// Comparing the two midnights makes the check ignore the time of day.
		return dt1.withTimeAtStartOfDay().equals(dt2.withTimeAtStartOfDay());
	}
	
	public static boolean isSameYear(Date d1, Date d2)
	{
		if(d1 != null && d2 != null)
		{
			LocalDate date1 = new LocalDate(d1);
			LocalDate date2 = new LocalDate(d2);

            return date1.getYear() == date2.getYear();
		}
		
		return false;
	}
	
	public static boolean isSameMonth(Date d1, Date d2)
	{
		if(d1 == null || d2 == null)
			return false;
		
		LocalDate date1 = new LocalDate(d1);
		LocalDate date2 = new LocalDate(d2);
		
		// Year and month must both match, so the same month in different years is not the same
		// month.
		if(date1.getYear() == date2.getYear() && date1.getMonthOfYear() == date2.getMonthOfYear())
			return true;
		
		return false;
	}
	
	public static boolean isSameWeek(Date d1, Date d2)
	{
		if(d1 == null || d2 == null)
			return false;
		
		LocalDate date1 = new LocalDate(d1);
		LocalDate date2 = new LocalDate(d2);
		
		// LocalDate uses ISO weeks starting on Monday with a week-based year, so late-December and
		// early-January days of one week compare equal; the Calendar-based week bounds further
		// down follow the locale's first day of week instead.
		if(date1.getWeekyear() == date2.getWeekyear() && date1.getWeekOfWeekyear() == date2.getWeekOfWeekyear())
			return true;
		
		return false;
	}
	
	public static Date nextdaySameTime(Date d)
	{
		DateTime dt1 = new DateTime(d);
		// plusDays adds calendar days and keeps the local clock time across a DST change rather
		// than adding exactly 24 hours.
		DateTime dt2 = dt1.plusDays(1);
		
		return dt2.toDate();
	}
	
	public static Date nextdaySameTime(Date d, int daysToAdd)
	{
		DateTime dt1 = new DateTime(d);
		// A negative daysToAdd moves back; the period methods below rely on this, for example -7
		// for the rolling week.
		DateTime dt2 = dt1.plusDays(daysToAdd);
		
		return dt2.toDate();
	}
	
	public static Date nextMonthSameTime(Date d, int monthToAdd)
	{
		DateTime dt1 = new DateTime(d);
		// plusMonths clamps to the last valid day, so one month after a 31st lands on the 30th
		// when the next month has 30 days.
		DateTime dt2 = dt1.plusMonths(monthToAdd);
		
		return dt2.toDate();
	}
	
	public static Date nextWeekSameTime(Date d, int weekToAdd)
	{
		DateTime dt1 = new DateTime(d);
		DateTime dt2 = dt1.plusWeeks(weekToAdd);
		
		return dt2.toDate();
	}
	
	public static Date startTimeOfTheDay(Date d)
	{
		DateTime dt1 = new DateTime(d);
		DateTime dt2 = dt1.withTimeAtStartOfDay();
		
		return dt2.toDate();
	}
	
	public static Date endTimeofTheDay( Date d)
	{
		DateTime dt1 = new DateTime(d);
		DateTime dt2 = dt1.plusDays(1);
		// The result is midnight of the next day, an exclusive end bound: any time on a day gives
		// the following 00:00, and the period end-time methods depend on this.
		DateTime dt3 = dt2.withTimeAtStartOfDay();
		
		return dt3.toDate();
	}
	
	public static Date timeOfTheDay(Date d, int minutesOfDay)
	{
		// Minutes become milliseconds of the day: 90 minutes gives 5,400,000 ms, which is 01:30.
		int secondsOfDay = minutesOfDay * 60 ;
		try{
			LocalTime lt = LocalTime.fromMillisOfDay(secondsOfDay * 1000);
			// The instant is built in the LocalTime overload below, so an exception from there is
			// what the catch handles; the retry passes through this method again, so the later
			// time is checked the same way.
			return timeOfTheDay(d, lt);
		}
		catch (IllegalInstantException be)
		{
			// the time does not exist on that day (DST gap), move one hour later
			return timeOfTheDay(d, minutesOfDay +  60 );
		}
	}
	
	public static Date timeOfTheDay(Date d, LocalTime t)
	{
		DateTime dt1 = new DateTime(d);
		LocalDate dd = dt1.toLocalDate();
		// The day is taken in the default zone and joined with t in that zone; a time that does
		// not exist on that day makes this call throw, which the int overload catches.
		DateTime dt2 = dd.toDateTime(t);
		
		return dt2.toDate();
	}
	
	public static String durationString(Context c, int minutes)
	{
        // Negative and zero durations both give an empty string, so callers get no text for them.
        if(minutes < 0)
            return "";

		int min = minutes % 60;
		// Example: 125 minutes gives hour 2 and min 5, formatted with x_hrs_x_min; 60 gives x_hr
		// with 1; 45 gives x_min with 45.
		int hour = minutes / 60;
		
		if(hour == 0 && min == 0)
			return "";
		
		if(hour == 0)
		{
			if(min ==1)
			{
				return String.format(c.getString(R.string.x_min), min);
			}
			else
			{
				return String.format(c.getString(R.string.x_min), min);
			}
		}
		
		// With whole hours only the hour resource is used: x_hr for exactly one hour, x_hrs for
		// more.
		if(min == 0)
		{
			if(hour ==1)
			{
				return String.format(c.getString(R.string.x_hr), hour);
			}
			else
			{
				return String.format(c.getString(R.string.x_hrs), hour);
			}
		}
		else
		{
			if(hour ==1)
			{
				if(min == 1)
				{
					return String.format(c.getString(R.string.x_hr_x_min), hour, min);
				}
				else
				{
					return String.format(c.getString(R.string.x_hr_x_min), hour, min);
				}
			}
			else
			{
				if(min ==1)
				{
					return String.format(c.getString(R.string.x_hrs_x_min), hour, min);
				}
				else
				{
					return String.format(c.getString(R.string.x_hrs_x_min), hour, min);
				}
			}
		}
	}
	
	public static String durationShortString(Context c, int minutes)
	{
        // Passing showZero false makes zero and negative durations give an empty string.
        return durationShortStringShowZero(c, minutes, false);
	}

    public static String durationShortStringShowZero(Context c, int minutes, boolean showZero)
    {
        // zeroText is returned both for negative input and for exactly zero minutes.
        String zeroText = showZero?"0":"";

        if(minutes < 0)
            return zeroText;

        int min = minutes % 60;
        // Example: 90 gives hour 1 and min 30, formatted with xhxm; 45 gives xm with 45; 120 gives
        // xh with 2.
        int hour = minutes / 60;

        if(hour == 0 && min == 0)
        {
            return zeroText;
        }
        else if(hour == 0)
        {
            if(min ==1)
            {
                return String.format(c.getString(R.string.xm), min);
            }
            else
            {
                return String.format(c.getString(R.string.xm), min);
            }
        }

        if(min == 0)
        {
            if(hour ==1)
            {
                return String.format(c.getString(R.string.xh), hour);
            }
            else
            {
                return String.format(c.getString(R.string.xh), hour);
            }
        }
        else
        {
            if(hour ==1)
            {
                if(min == 1)
                {
                    return String.format(c.getString(R.string.xhxm), hour, min);
                }
                else
                {
                    return String.format(c.getString(R.string.xhxm), hour, min);
                }
            }
            else
            {
                if(min ==1)
                {
                    return String.format(c.getString(R.string.xhxm), hour, min);
                }
                else
                {
                    return String.format(c.getString(R.string.xhxm), hour, min);
                }
            }
        }
    }

    public static String minsecString(int sec)
    {
        // Minutes are not wrapped at 60: 125 gives "02:05" and 3600 gives "60:00".
        int min = sec / 60;

        return String.format("%02d:%02d", min, (int)(sec % 60.0f));
    }

    public static String timeDeltaString(Context c, Date startTime, Date StopTime)
    {
        // minutesFrom truncates, so a gap under one minute counts as zero and shows right_now.
        int minutes = minutesFrom(startTime, StopTime);
        if(minutes <= 0)
        {
            return c.getString(R.string.right_now);
        }
        else if(minutes > 60 * 48)
        {
            // Beyond 2880 minutes (48 hours) only the generic days_ago text is shown; shorter gaps
            // put durationString's text into the ago template, for example its output for 125
            // minutes.
            return c.getString(R.string.days_ago);
        }
        else
        {
            return String.format(c.getString(R.string.ago), durationString(c, minutes));
        }
    }

	public static String shortStringForDayOnly(Date date)
	{
		DateTime dt = new DateTime(date);
		// The day of month is printed without padding, so the 5th gives "5".
		return String.format("%d", dt.getDayOfMonth());
	}
	
	public static Date thisWeekDayStartTime(int dayOfWeek)
	{
		// Starts from today at midnight in the default locale's calendar.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(new Date());
		
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.clear(java.util.Calendar.MINUTE);
		c.clear(java.util.Calendar.SECOND);
		c.clear(java.util.Calendar.MILLISECOND);

		// dayOfWeek 1 means the locale's first day of week, and the sum maps it to Calendar's
		// 1=Sunday..7=Saturday numbering, wrapping past 7: with Monday first (2), dayOfWeek 7
		// gives 7+2-1=8, then 8%7=1, Sunday.
		int indexDayOfWeek = dayOfWeek + c.getFirstDayOfWeek() - 1;
		if(indexDayOfWeek > 7)
			indexDayOfWeek = indexDayOfWeek % 7;

		// Calendar moves to that weekday inside the current week, so the result can be before or
		// after today.
		c.set(java.util.Calendar.DAY_OF_WEEK, indexDayOfWeek);
		
		return c.getTime();
	}
	
	public static String weekDayString(int dayOfWeek)
	{
		SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
		return df.format(thisWeekDayStartTime(dayOfWeek));
	}
	
	public static String weekDayString(Date d)
	{
		SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
		return df.format(d);
	}
	
	public static String shortStringForYearAndMonth(Date date)
	{
		SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
		return df.format(date);
	}

    public static String stringForYear(Date date)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.getDefault());
        return df.format(date);
    }

	public static String shortStringForMonth(Date date)
	{
		SimpleDateFormat df = new SimpleDateFormat("MMM", Locale.getDefault());
		return df.format(date);
	}
	
	public static String shortStringForMonthWithYear(Date date, Boolean withYear)
	{
        if(!withYear)
            return shortStringForMonth(date);

		// In SimpleDateFormat, '' prints a literal apostrophe, so the year appears as an
		// apostrophe and two digits.
		SimpleDateFormat df = new SimpleDateFormat("MMM, ''yy", Locale.getDefault());
		return df.format(date);
	}
	
	public static String shortStringForMonthAndDay(Date date)
	{
        SimpleDateFormat df = new SimpleDateFormat("MMM dd", Locale.getDefault());
		return df.format(date);
	}

    public static String shortStringForMonthAndDayWithYear(Date date, Boolean withYear)
    {
        if(!withYear)
            return shortStringForMonthAndDay(date);

        SimpleDateFormat df = new SimpleDateFormat("MMM dd, ''yy", Locale.getDefault());
        return df.format(date);
    }

    public static String fullStringForDateOnly(Date date)
	{
        SimpleDateFormat df = new SimpleDateFormat("EEE, MMMM dd, yyyy", Locale.getDefault());
		return df.format(date);
	}
	
	public static String shortStringForDateOnly(Context c, Date date)
	{
        // Delegates with withToday false, so the Today label is never used here.
        return shortStringForDateOnly(c, date, false);
	}

    public static String shortStringForDateOnly(Context c, Date date, boolean withToday)
    {
        if(date == null)
            return "";

        if(withToday && isSameDay(date, new Date()))
            return c.getString(R.string.Today);

        try {
            // Uses the device's short date format; if that throws, a fixed year-month-day pattern
            // in the US locale is used so the digits stay stable.
            return DateFormat.getDateFormat(c).format(date);
        }
        catch(Exception e){
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return df.format(date);
        }
    }

    public static String reviewDayString(Context c, Date date)
    {
        if(date == null)
            return "";

        // Today's calendar day gets the Today label, other dates in the current year leave out the
        // year, and older or later years add a two-digit year; these formatters use the default
        // locale implicitly.
        if(isSameDay(date, new Date()))
            return c.getString(R.string.Today);
        else if(isSameYear(date, new Date()))
        {
            SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d");
            return df.format(date);
        }
        else
        {
            SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, ''yy");
            return df.format(date);
        }
    }

	public static String shortStringForTimeOnly(Context c, Date date){
		if(date == null)
			return "";

		try
        {
            // The device's time format follows the user's 12/24-hour setting; the fallback is a
            // 24-hour pattern.
            return DateFormat.getTimeFormat(c).format(date);
        }
        catch (Exception e)
        {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            return df.format(date);
        }
	}
	
	public static String shortStringForHourOnly(Context c, Date date)
	{
        // Stays on 24-hour output when the setting cannot be read.
        boolean use24hour = true;
        try {
            use24hour = DateFormat.is24HourFormat(c);
        }catch(Exception e){
            // do nothing
        }

        // The 12-hour form puts the AM/PM marker on a second line under the zero-padded hour.
        SimpleDateFormat df = use24hour?new SimpleDateFormat("HH"):new SimpleDateFormat("hh\naa");
        return df.format(date);
	}
	
	public static String shortStringForHourOnlySingleLine(Context c, Date date)
	{
        boolean use24hour = true;
        try {
            use24hour = DateFormat.is24HourFormat(c);
        }catch(Exception e){
            // do nothing
        }

        // Same choice as shortStringForHourOnly, but the marker follows the hour after a space on
        // one line.
        SimpleDateFormat df = use24hour?new SimpleDateFormat("HH"):new SimpleDateFormat("hh aa");
        return df.format(date);
	}
	
	public static String shortStringForDateTime(Context c, Date date, boolean showTimeFirst)
	{
		if(date == null)
			return "";
		
		// The time text is built first because both return paths use it.
		String timeString = shortStringForTimeOnly(c, date);
		
		// With showTimeFirst, a date on today shows only the time; other days, or showTimeFirst
		// false, give date, comma, time.
		if(showTimeFirst && isSameDay(date, new Date()))
			return timeString;
		
		return shortStringForDateOnly(c, date) + ", " + timeString;
	}
	
	public static String shortStringForDateTimeNoComm(Context c, Date date, boolean showTimeFirst)
	{
		if(date == null)
			return "";

		String timeString = shortStringForTimeOnly(c, date);

		if(showTimeFirst && isSameDay(date, new Date()))
			return timeString;

		// Same as shortStringForDateTime, but joined with a space instead of a comma.
		return shortStringForDateOnly(c, date) + " " + timeString;
	}
	
	public static Date mergeDayandTime(Date day, Date time)
	{
		// The time of day, seconds and millis all come from time; only the date fields are
		// replaced.
		MutableDateTime mdtime = new MutableDateTime(time);
		DateTime dtday = new DateTime(day);

        int year = dtday.getYear();
        int month = dtday.getMonthOfYear();
        int day_of_the_month = dtday.getDayOfMonth();

        // Day of month is set last, so any clamping from the year or month change, such as a time
        // on the 31st moved into a shorter month, is overwritten by the final day value.
        mdtime.set(DateTimeFieldType.year(), year);
        mdtime.set(DateTimeFieldType.monthOfYear(), month);
        mdtime.set(DateTimeFieldType.dayOfMonth(), day_of_the_month);

		return mdtime.toDate();
	}
	
	public static Date removeSecPart(Date date) {
		MutableDateTime mdtime = new MutableDateTime(date);
		
		// Truncates to the minute: 10:15:42.500 becomes 10:15:00.000.
		mdtime.set(DateTimeFieldType.secondOfMinute(), 0);
		mdtime.set(DateTimeFieldType.millisOfSecond(), 0);
		
		return mdtime.toDate();
	}

    public static String ageString(Context c, Date birthday)
    {
        return ageString(c, birthday, new Date());
    }

    public static String ageString(Context c, Date birthday, Date date)
    {
        // The week-age setting is read on every call, so a changed setting applies to the next
        // string.
        if(SingletoneHolder.getInstance(c).getConfiguration().isShowWeekAge())
            return ageStringWithWeek(c, birthday, date);
        else
            return ageStringWithMonth(c, birthday, date);
    }

    public static int ageDays(Date birthday, Date date)
    {
        DateTime dtBirth = new DateTime(birthday);
        DateTime dt = new DateTime(date);
        // Unlike daysBetween above, the instants are not snapped to midnight, so only complete
        // days count: a birth at 20:00 and a date at 10:00 the next day give 0.
        Days dm = Days.daysBetween(dtBirth, dt);
        return dm.getDays();
    }

    private static String ageStringWithWeek(Context c, Date birthday, Date date)
    {
        int days = ageDays(birthday, date);
        // Example: 17 days gives 2 weeks and 3 days, joined as x_weeks and x_days; 8 gives x_week
        // with 1 and x_day with 1.
        int week_part = days / 7;
        int day_part = days % 7;

        // A date before the birthday gives a negative count; Java division and remainder then give
        // 0 and -3 for -3 days, which matches no branch until is_coming.
        if(week_part == 0 && day_part == 0)
            return c.getString(R.string.newborn);
        else if(week_part == 0 && day_part == 1)
            return String.format(c.getString(R.string.x_day), day_part);
        else if(week_part == 0 && day_part > 1)
            return String.format(c.getString(R.string.x_days), day_part);
        else if(week_part > 1 && day_part == 0)
            return String.format(c.getString(R.string.x_weeks),
                    week_part);
        else if(week_part > 1 && day_part == 1)
            return String.format(c.getString(R.string.x_weeks),
                    week_part) +
                    " " +
                    String.format(c.getString(R.string.x_day), day_part);
        else if(week_part > 1 && day_part > 1)
            return String.format(c.getString(R.string.x_weeks),
                    week_part) +
                    " " +
                    String.format(c.getString(R.string.x_days), day_part);
        else if(week_part == 1 && day_part > 1)
            return String.format(c.getString(R.string.x_week),
                    week_part) +
                    " " +
                    String.format(c.getString(R.string.x_days), day_part);
        else if(week_part == 1 && day_part == 0)
            return String.format(c.getString(R.string.x_week),
                    week_part);
        else if(week_part == 1 && day_part == 1)
            return String.format(c.getString(R.string.x_week),
                    week_part) +
                    " " +
                    String.format(c.getString(R.string.x_day), day_part);
        else if(week_part >= 0 && day_part >= 0)
            return String.format(c.getString(R.string.x_weeks),
                    week_part) +
                    " " +
                    String.format(c.getString(R.string.x_days), day_part);
        else
            return c.getString(R.string.is_coming);
    }

    private static String ageStringWithMonth(Context c, Date birthday, Date date)
    {
        DateTime dtBirth = new DateTime(birthday);
        DateTime dt = new DateTime(date);

        // The yearMonthDay period splits the span into years, months and days as a calendar does,
        // not into fixed-length months.
        Period p = new Period(dtBirth, dt, PeriodType.yearMonthDay());
        int years = p.getYears();
        int months = p.getMonths();
        int days = p.getDays();
	    // Years are folded into months so ages stay in months: 1 year 2 months 3 days becomes 14
	    // months 3 days, shown with x_months and x_days.
	    months += years * 12;

	    // As in the week form, a date before the birthday gives negative fields and ends at
	    // is_coming.
	    if(months == 0 && days == 0)
        {
            return c.getString(R.string.newborn);
        }
        else if(months == 0 && days == 1)
        {
            return String.format(c.getString(R.string.x_day),
                    days);
        }
        else if(months == 0 && days > 1)
        {
            return String.format(c.getString(R.string.x_days),
                    days);
        }
        else if(months > 1 && days == 0)
        {
            return String.format(c.getString(R.string.x_months),
                    months);
        }
        else if(months > 1 && days == 1)
        {
            return String.format(c.getString(R.string.x_months),
                    months) +
                    " " +
                    String.format(c.getString(R.string.x_day),
                            days);
        }
        else if(months > 1 && days > 1)
        {
            return String.format(c.getString(R.string.x_months),
                    months) +
                    " " +
                    String.format(c.getString(R.string.x_days),
                            days);
        }
        else if(months == 1 && days > 1)
        {
            return String.format(c.getString(R.string.x_month),
                    months) +
                    " " +
                    String.format(c.getString(R.string.x_days),
                            days);
        }
        else if(months == 1 && days == 0)
        {
            return String.format(c.getString(R.string.x_month),
                    months);
        }
        else if(months == 1 && days == 1)
        {
            return String.format(c.getString(R.string.x_month),
                    months) +
                    " " +
                    String.format(c.getString(R.string.x_day),
                            days);
        }
        else if(months >= 0 && days >= 0)
        {
            return String.format(c.getString(R.string.x_months),
                    months) +
                    " " +
                    String.format(c.getString(R.string.x_days),
                            days);
        }
        else
        {
            return c.getString(R.string.is_coming);
        }

    }

    public static String timesStringShowZero(Context c, int times)
    {
        // Exactly 1 uses the singular x_time; 0 and every other count use x_times.
        if(times == 1)
        {
            return String.format(c.getString(R.string.x_time), times);
        }
        else
        {
            return String.format(c.getString(R.string.x_times), times);
        }
    }

    public static String timesString(Context c, int times)
    {
        // Zero gives an empty string here, while timesStringShowZero would render it.
        if(times == 0)
            return "";

        return timesStringShowZero(c, times);
    }
	
	public static Date startDayOfTheDayInWeek(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		// The result is midnight on the locale's first day of the week holding date.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.clear(Calendar.MINUTE);
		c.clear(Calendar.SECOND);
		c.clear(Calendar.MILLISECOND);
		
		c.set(java.util.Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());

		return c.getTime();
	}


    public static Date endOfThisHour(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // The hour rounds up only when the minute is past zero; seconds are not checked, so
        // 10:00:30 gives 10:00:00 while 10:15 gives 11:00.
        if(c.get(Calendar.MINUTE) > 0)
            c.add(Calendar.HOUR, 1);

        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);

        return c.getTime();
    }
	
	
	public static Date endDayOfTheDayInWeek(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		c.set(Calendar.HOUR_OF_DAY, 0);
		c.clear(Calendar.MINUTE);
		c.clear(Calendar.SECOND);
		c.clear(Calendar.MILLISECOND);

		c.set(java.util.Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		// One week after the week's first day, then one day back through nextdaySameTime, gives
		// midnight of the week's last day, Sunday when weeks start on Monday.
		c.add(Calendar.WEEK_OF_YEAR, 1);
		
		return nextdaySameTime(c.getTime(),-1);
	}
	
	public static Date startDayOfTheDayInMonth(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.clear(Calendar.MINUTE);
		c.clear(Calendar.SECOND);
		c.clear(Calendar.MILLISECOND);
		
		// The result is midnight on the first of the month.
		c.set(Calendar.DAY_OF_MONTH, 1);

		return c.getTime();
	}
	
	public static Date endDayOfTheDayInMonth(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.clear(Calendar.MINUTE);
		c.clear(Calendar.SECOND);
		c.clear(Calendar.MILLISECOND);
		
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The first of the next month minus one day gives midnight of the month's last day, so
		// month lengths and leap years come from the calendar.
		c.add(Calendar.MONTH, 1);
		
		return nextdaySameTime(c.getTime(),-1);
	}
	
	public static Date periodStartDay(Date date, ChartPeriodType chartPeriodType)
	{
		switch(chartPeriodType) {
		case ChartPeriodTypeDaily:
			// Daily returns the date unchanged, time included; periodStartTime snaps it to
			// midnight.
			return date;
		case ChartPeriodTypeWeekly:
			return startDayOfTheDayInWeek(date);
		case ChartPeriodTypeMonthly:
			return startDayOfTheDayInMonth(date);
		case ChartPeriodTypeLast7Days:
			// Rolling windows start at midnight 7 or 30 days back and include the given day, so
			// Last7Days covers 8 calendar days.
			return startTimeOfTheDay(nextdaySameTime(date, -7));
		case ChartPeriodTypeLast30Days:
			return startTimeOfTheDay(nextdaySameTime(date, -30));
        case ChartPeriodTypeLast24Hours:
            // Last24Hours subtracts exactly 86,400,000 ms, so it is not snapped to a day and takes
            // no account of DST changes.
            return new Date(date.getTime() - 1000L * 3600 * 24);
		default:
			// A period type not listed gives the current instant.
			return new Date();
		}
	}

    public static Date periodStartTime(Date date, ChartPeriodType chartPeriodType)
    {
        // Every calendar period is snapped to midnight; only Last24Hours keeps the exact instant.
        if(chartPeriodType != ChartPeriodType.ChartPeriodTypeLast24Hours)
            return startTimeOfTheDay(periodStartDay(date, chartPeriodType));
        else
            return new Date(date.getTime() - 1000L * 3600 * 24);
    }

    public static Date periodPrevStartDay(Date date, ChartPeriodType chartPeriodType)
    {
        // The date is moved back one period first, and the ordinary start rule is then applied to
        // the moved date, so Weekly gives the first day of the previous week.
        switch(chartPeriodType) {
            case ChartPeriodTypeDaily:
                date = nextdaySameTime(date, -1);
                break;
            case ChartPeriodTypeWeekly:
                date = nextWeekSameTime(date, -1);
                break;
            case ChartPeriodTypeMonthly:
                date = nextMonthSameTime(date, -1);
                break;
            case ChartPeriodTypeLast7Days:
                // The rolling windows hold the given day as well (8 and 31 days), so the previous
                // one ends the day before the current one starts.
                date = nextdaySameTime(date, -8);
                break;
            case ChartPeriodTypeLast30Days:
                date = nextdaySameTime(date, -31);
                break;
            case ChartPeriodTypeLast24Hours:
                // Last24Hours steps back 24 hours, and periodStartDay subtracts 24 more, so the
                // previous window starts 48 hours before date.
                date = new Date(date.getTime() - 1000L * 3600 * 24);
                break;
            default:
                break;
        }

        return periodStartDay(date, chartPeriodType);
    }

    public static Date periodPrevStartTime(Date date, ChartPeriodType chartPeriodType)
    {
        // Mirrors periodStartTime: calendar periods go to midnight, while Last24Hours keeps the
        // instant.
        if(chartPeriodType != ChartPeriodType.ChartPeriodTypeLast24Hours)
            return startTimeOfTheDay(periodPrevStartDay(date, chartPeriodType));
        else
            return periodPrevStartDay(date, chartPeriodType);
    }

    public static Date periodEndDay(Date date, ChartPeriodType chartPeriodType)
    {
        switch (chartPeriodType) {
            case ChartPeriodTypeDaily:
                return date;
            case ChartPeriodTypeWeekly:
                return endDayOfTheDayInWeek(date);
            case ChartPeriodTypeMonthly:
                // Monthly has no return of its own; after moving date to the month's last day it
                // falls through to the shared return.
                date = endDayOfTheDayInMonth(date);
            case ChartPeriodTypeLast7Days:
            // Rolling windows end on the given day itself.
            case ChartPeriodTypeLast30Days:
                return date;
            case ChartPeriodTypeLast24Hours:
                return date;
            default:
                // A period type not listed gives the current instant.
                return new Date();
        }
    }

    public static Date periodEndTime(Date date, ChartPeriodType chartPeriodType)
    {
        // endTimeofTheDay turns the last day into the following midnight, an exclusive bound: a
        // Weekly period with Monday-first weeks ends at the next Monday 00:00.
        if(chartPeriodType != ChartPeriodType.ChartPeriodTypeLast24Hours)
            return endTimeofTheDay(periodEndDay(date, chartPeriodType));
        else
            return date;
    }

    public static Date periodPrevEndDay(Date date, ChartPeriodType chartPeriodType)
    {
        // These back-shifts match periodPrevStartDay, so both describe the same previous period:
        // for Last7Days and a given day D, it starts on D-15 and ends on D-8, the day before the
        // current window's start, D-7.
        switch(chartPeriodType) {
            case ChartPeriodTypeDaily:
                date = nextdaySameTime(date, -1);
                break;
            case ChartPeriodTypeWeekly:
                date = nextWeekSameTime(date, -1);
                break;
            case ChartPeriodTypeMonthly:
                date = nextMonthSameTime(date, -1);
                break;
            case ChartPeriodTypeLast7Days:
                date = nextdaySameTime(date, -8);
                break;
            case ChartPeriodTypeLast30Days:
                date = nextdaySameTime(date, -31);
                break;
            case ChartPeriodTypeLast24Hours:
                date = new Date(date.getTime() - 1000L * 3600 * 24);
                break;
            default:
                break;
        }

        return periodEndDay(date, chartPeriodType);
    }

    public static Date periodPrevEndTime(Date date, ChartPeriodType chartPeriodType)
    {
        if(chartPeriodType != ChartPeriodType.ChartPeriodTypeLast24Hours)
            return endTimeofTheDay(periodPrevEndDay(date, chartPeriodType));
        else
            return periodEndTime(periodPrevEndDay(date, chartPeriodType), chartPeriodType);
    }

    public static String timeStringForTime(Context c, int hour)
    {
        java.util.Calendar calen = java.util.Calendar.getInstance();
        // The hour is set on today's date with zero minutes, so only the hour shows in the
        // device's time format.
        calen.set(java.util.Calendar.HOUR_OF_DAY, hour);
        calen.clear(java.util.Calendar.MINUTE);
        calen.clear(java.util.Calendar.SECOND);
        calen.clear(java.util.Calendar.MILLISECOND);
        String s = "";
        try{
            // Any exception leaves the empty string as the result.
            s = shortStringForTimeOnly(c, calen.getTime());
        }
        catch (Exception e)
        {
            s = "";
        }

        return s;
    }
    public static int weekday(Date date)
    {
        DateTime dateTime = new DateTime(date);
        // Joda's ISO numbering runs from 1 for Monday to 7 for Sunday, unlike Calendar's 1 for
        // Sunday used in thisWeekDayStartTime.
        return dateTime.getDayOfWeek();
    }

	public static String prevPeriodString(Date date, ChartPeriodType chartPeriodType)
	{
		switch(chartPeriodType) {
        case ChartPeriodTypeDaily:
            return "";
		case ChartPeriodTypeWeekly:
		case ChartPeriodTypeLast7Days:
		case ChartPeriodTypeLast30Days:
            // Shows the previous period's first and last day as month-day labels; the end label
            // uses the inclusive last day, not the exclusive end time.
            String start = shortStringForMonthAndDay(periodPrevStartDay(date, chartPeriodType));
            String end = shortStringForMonthAndDay(periodPrevEndDay(date, chartPeriodType));
            return String.format("%s - %s", start, end);
		case ChartPeriodTypeMonthly:
            // Monthly names the month and year one month back; Daily and types not listed give an
            // empty string.
            return shortStringForYearAndMonth(nextMonthSameTime(date, -1));
		default:
			return "";
		}
	}

    public static String currentPeriodString(Date date, ChartPeriodType chartPeriodType)
    {
        switch(chartPeriodType) {
            case ChartPeriodTypeWeekly:
            case ChartPeriodTypeLast7Days:
            case ChartPeriodTypeLast30Days:
                // Labels the current window the same way; Daily and Last24Hours reach the default
                // and give an empty string.
                String start = shortStringForMonthAndDay(periodStartDay(date, chartPeriodType));
                String end = shortStringForMonthAndDay(periodEndDay(date, chartPeriodType));
                return String.format("%s - %s", start, end);
            case ChartPeriodTypeMonthly:
                return shortStringForYearAndMonth(date);
            default:
                return "";
        }
    }
}
