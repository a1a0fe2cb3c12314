/*
 * Computes week and month date ranges from timestamps, steps to neighbouring ranges, and supplies
 * range titles and localized weekday names for charts. A single shared instance reads the default
 * locale once when it is first built. It records whether the week starts on Sunday and fills the
 * short and full day names. The week-start maths and the day-name lookups both depend on that
 * flag. getSearchInterval and getSearchIntervalChartPager put both bounds at local midnight on the
 * first and last day, so the end marks the start of the last day, not its close.
 */
package com.selletra.pro.gui.statistics.utils;

import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Log;

import com.selletra.pro.gui.statistics.models.SearchInterval;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

public class StatisticIntervalHelper {

    /**
     * Created lazily by getInstance and then reused, so a locale change after creation is not
     * picked up.
     */
    private static StatisticIntervalHelper INSTANCE = null;

    @IntDef({INTERVAL_WEEK, INTERVAL_MONTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IntervalType {

    }

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000. Products up to 7 × this still fit in an int.
     */
    public static final int MILLIS_IN_DAY = 86400000;

    public static final int INTERVAL_WEEK = 0, INTERVAL_MONTH = 1;

    /**
     * True when the locale's week starts on Sunday; otherwise weeks are treated as starting on
     * Monday.
     */
    private boolean isSundayFirst = false;

    private StatisticIntervalHelper() {
        adjustForCurrentLocale();
    }

    /**
     * Double-checked creation under the class lock, so two threads racing on the first call build
     * only one instance.
     */
    public static StatisticIntervalHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (StatisticIntervalHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StatisticIntervalHelper();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Both arrays are indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6
     * is Saturday.
     */
    private String[] localizedDays = new String[7];
    private String[] localizedDaysFullNames = new String[7];

    private void adjustForCurrentLocale() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int dayFirst = calendar.getFirstDayOfWeek();

        // Any first day other than Sunday is handled as Monday by the week maths.
        isSundayFirst = (dayFirst == Calendar.SUNDAY);

        localizedDays = new String[7];
        Map<String, Integer> maps = calendar
                .getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                        Locale.getDefault());
        // DAY_OF_WEEK values run from 1 to 7, so subtracting 1 gives array indexes 0 to 6. If
        // several names map to the same day, the last one iterated is kept.
        for (String key : maps.keySet()) {
            int index = maps.get(key);
            localizedDays[index - 1] = capitalize(key);
        }

        // Fills the full-name array the same way, with each name capitalized.
        Map<String, Integer> fullDayNameMap = calendar.getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.LONG,
                Locale.getDefault());
        for (String key : fullDayNameMap.keySet()) {
            int index = fullDayNameMap.get(key);
            localizedDaysFullNames[index - 1] = capitalize(key);
        }

        Log.d("TAG_TAG", "adjustForCurrentLocale: " + maps);
    }

    /**
     * Returns the week or month that contains currentTime, with bounds at local midnight.
     */
    @NonNull
    public SearchInterval getSearchInterval(final long currentTime, @IntervalType int intervalType) {

        long dStart = 0L;
        long dEnd = 0L;

        final GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(currentTime);

        final int mYear = cal.get(Calendar.YEAR);
        final int mMonthOfYear = cal.get(Calendar.MONTH);
        final int mDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        // Drops the time of day, so the start is midnight of the given date.
        Calendar calendar = new GregorianCalendar(mYear, mMonthOfYear, mDayOfMonth, 0, 0, 0);

        switch (intervalType) {
            case INTERVAL_WEEK:

                int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);

                Log.d("TAG_TAG", "DAY_OF_WEEK " + calendar.get(Calendar.DAY_OF_WEEK));

                // coef is the DAY_OF_WEEK value of the first weekday: 1 for Sunday, 2 for Monday.
                int coef = isSundayFirst ? 1 : 2;

                // Sunday belongs to the end of a Monday-first week
                if (dayNumber < coef) {
                    dayNumber += 7;
                }

                // Steps back (dayNumber − coef) days. For example, Wednesday (4) in a Monday-first
                // week goes back 2 days to Monday. A Monday-first Sunday (1 becomes 8) goes back 6
                // days.
                dStart = calendar.getTimeInMillis() - (dayNumber - coef) * MILLIS_IN_DAY;

                // The end is midnight of the seventh day, six days after the start.
                dEnd = dStart + MILLIS_IN_DAY * 6;

                break;
            case INTERVAL_MONTH:
                // The month runs from midnight on day 1 to midnight on the last day, for example 1
                // February to 28 or 29 February.
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                dStart = calendar.getTimeInMillis();

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                dEnd = calendar.getTimeInMillis();

                break;
        }

        return new SearchInterval(dStart, dEnd);
    }

    /**
     * Returns the week or month just before or after the one starting at timeStart. The time of
     * day in timeStart is kept in the new bounds.
     */
    public SearchInterval getPrevOrNextSearchInterval(final long timeStart, boolean isBack, @IntervalType int intervalType) {

        long dStart = 0L;
        long dEnd = 0L;

        switch (intervalType) {
            case INTERVAL_WEEK:
                GregorianCalendar weekCalendar = new GregorianCalendar();
                weekCalendar.setTimeInMillis(timeStart);

                // Calendar addition of seven days, followed by the same six-day span that
                // getEndOfWeek uses.
                if (isBack) {
                    // Moves by seven calendar days; timeStart should be a week start.
                    weekCalendar.add(Calendar.DAY_OF_MONTH, -7);
                    dStart = weekCalendar.getTimeInMillis();

                    dEnd = getEndOfWeek(dStart);
                } else {
                    weekCalendar.add(Calendar.DAY_OF_MONTH, 7);
                    dStart = weekCalendar.getTimeInMillis();

                    dEnd = getEndOfWeek(dStart);
                }
                break;
            case INTERVAL_MONTH:

                GregorianCalendar calendar = new GregorianCalendar();
                // The month is shifted first and then the day is set to 1, so 31 January moved
                // forward lands on 1 February and not in March.
                calendar.setTimeInMillis(timeStart);

                if (isBack) {
                    calendar.add(Calendar.MONTH, -1);
                } else {
                    calendar.add(Calendar.MONTH, 1);
                }

                calendar.set(Calendar.DAY_OF_MONTH, 1);

                dStart = calendar.getTimeInMillis();

                // getActualMaximum gives the length of the shifted month, such as 30 for April.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                dEnd = calendar.getTimeInMillis();

                break;
        }

        return new SearchInterval(dStart, dEnd);
    }

    /**
     * Maps a chart pager page to a range: posMaxActual is the page for the current week or month,
     * and each page below it is one period earlier.
     */
    public SearchInterval getSearchIntervalChartPager(@IntervalType int intervalType, final int posMaxActual, final int posCurr) {
        final GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());

        final int mYear = cal.get(Calendar.YEAR);
        final int mMonthOfYear = cal.get(Calendar.MONTH);
        final int mDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        Calendar calendar = new GregorianCalendar(mYear, mMonthOfYear, mDayOfMonth, 0, 0, 0);

        long dStart = 0L;
        long dEnd = 0L;

        switch (intervalType) {
            case INTERVAL_WEEK:

                int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);

                Log.d("TAG_TAG", "DAY_OF_WEEK " + calendar.get(Calendar.DAY_OF_WEEK));

                int coef = isSundayFirst ? 1 : 2;

                // Sunday belongs to the end of a Monday-first week
                if (dayNumber < coef) {
                    dayNumber += 7;
                }

                // For example, posMaxActual 10 and posCurr 7 move back 3 weeks; a posCurr above
                // posMaxActual moves forward.
                if (posCurr != posMaxActual) {
                    // Shifting by whole weeks keeps the weekday, so the dayNumber found above
                    // still holds.
                    calendar.add(Calendar.WEEK_OF_YEAR, -(posMaxActual - posCurr));
                }

                // Moves back to the first day of that week using the same coef rule as
                // getSearchInterval.
                calendar.add(Calendar.DAY_OF_MONTH, coef - dayNumber);
                dStart = calendar.getTimeInMillis();

                dEnd = getEndOfWeek(dStart);

                break;
            case INTERVAL_MONTH:

                if (posCurr != posMaxActual) {
                    // This happens before the day is set to 1, so the month length used below
                    // belongs to the target month.
                    calendar.add(Calendar.MONTH, -(posMaxActual - posCurr));
                }

                calendar.set(Calendar.DAY_OF_MONTH, 1);

                dStart = calendar.getTimeInMillis();

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                dEnd = calendar.getTimeInMillis();

                break;
        }

        return new SearchInterval(dStart, dEnd);
    }

    /**
     * Start plus six fixed days, which is midnight of the last day when the start is a midnight.
     */
    private long getEndOfWeek(long startOfWeek) {
        return MILLIS_IN_DAY * 7 - MILLIS_IN_DAY + startOfWeek;
    }

    public boolean isSundayFirst() {
        return isSundayFirst;
    }

    public String[] getLocalizedDays() {
        return localizedDays;
    }

    /**
     * Week ranges are named by their start date in medium date format; any other type is named by
     * month and year.
     */
    public String getIntervalName(final SearchInterval interval, int intervalType) {
        String s;

        if (intervalType == INTERVAL_WEEK) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);

            Date startDate = new Date(interval.getDateStart());

            s = sdf.format(startDate);
        } else {
            String format = "MMMM yyyy";
            Locale defLoc = Locale.getDefault();
            // From API 18 on, the "MMMM yyyy" pattern is rearranged for the locale; older versions
            // use it as written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                format = DateFormat.getBestDateTimePattern(defLoc, format);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, defLoc);
            s = sdf.format(new Date(interval.getDateStart()));
        }


        return s;
    }

    public String getDayShortName(int position) {
        return getDayName(position, localizedDays);
    }

    public String getDayLongName(int position) {
        return getDayName(position, localizedDaysFullNames);
    }

    /**
     * position counts days from the locale's first weekday. Out-of-range values return an empty
     * string.
     */
    private String getDayName(int position, String[] array) {
        String dayName = "";

        // Also accepts position 7, which wraps around to the first day of the week.
        if (position >= 0 && position <= array.length) {
            // In a Monday-first week, position 0 maps to index 1 (Monday) and position 6 maps to
            // index 0 (Sunday).
            dayName = isSundayFirst ? array[position % 7] : array[(position + 1) % 7];
        }

        return dayName;
    }

    /**
     * Title-cases the first character only; null and empty strings are returned unchanged.
     */
    private String capitalize(String str) {
        // Check for null or empty string
        if (str != null && str.length() != 0) {
            return Character.toTitleCase(str.charAt(0)) + str.substring(1);
        }

        //If we are here means there is  nothing to do, return the original string as it is
        return str;
    }
}
