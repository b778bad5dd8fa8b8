/*
 * Describes one user's subscription to a report, holding the report type and name, an attachment
 * flag, a Period with day and hour, a compression threshold, and the last sent time and status.
 * getSchedule turns the period, day and hour into readable text. isSchedule decides whether the
 * report is due at a given instant by comparing calendar fields of lastSentTime with those of that
 * instant. A null period means the report is sent on change, which makes isSchedule always true.
 */
package com.seldania.sanscreen.server.reportsubscribe;

import com.seldania.commons.types.Period;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReportSubscribe implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final float DEFAULT_COMPRESS_THRESHOLD = 10;

    private Long id;

    private Long userId;

    private String reportType;

    private String reportName;
    /**
     * Milliseconds since the epoch; the convenience constructor sets it to 0, so a new scheduled
     * subscription passes the one-hour guard on its first check.
     */
    private long lastSentTime;
    private long subscribeTime;

    private boolean attached;
    private Period period;
    private String lastStatus;
    private float compressThreshold;

    // 1-30 for monthly (above 30 - last day of month)
    // 1-7 for weekly (Sunday is 1)
    // not used for Daily and on change
    private int day;
    // 0-24 (24 is shown as 12AM)
    private int hour;

    /**
     * Index 0 is blank so that Calendar DAY_OF_WEEK values, with Sunday as 1 and Saturday as 7,
     * index directly; a weekly day outside 0 to 7 makes getSchedule throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] DAYS = {"", "Sun", "Mon", "Tue", "Wed", "Thur",
            "Fri", "Sat"};

    public ReportSubscribe(final long userid, final String reportType,
                           final String reportName, final boolean isAttachment, final Period period,
                           final int day, final int hour, final float compressThreshold) {
        // Uses id -1 and zero sent and subscribe times, and records a "Created" status formatted
        // with UserReportSubscribe's shared date format.
        this(-1, userid, reportType, reportName, 0, 0, isAttachment, period,
                day, hour, compressThreshold,
                "Created " + UserReportSubscribe.dateFormat.format(new Date(
                        System.currentTimeMillis())));
    }

    public ReportSubscribe(final long id, final long userId,
                           final String reportType, final String reportName,
                           final long lastSentTime, final long subscribeSentTime,
                           final boolean isAttachment, final Period period, final int day,
                           final int hour, final float compressThreshold,
                           final String lastStatus) {
        this.id = id;
        this.userId = userId;
        this.reportType = reportType;
        this.reportName = reportName;
        this.lastSentTime = lastSentTime;
        this.subscribeTime = subscribeSentTime;
        this.attached = isAttachment;
        this.period = period;
        this.day = day;
        this.hour = hour;
        this.compressThreshold = compressThreshold;
        this.lastStatus = lastStatus;
    }

    private ReportSubscribe() {
    }

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setLastSentTime(long lastSentTime) {
        this.lastSentTime = lastSentTime;
    }

    public long getLastSentTime() {
        return lastSentTime;
    }

    public long getSubscribeTime() {
        return subscribeTime;
    }

    public void setSubscribeTime(long subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public String getReportType() {
        return reportType;
    }

    public boolean isAttached() {
        return attached;
    }

    public String getReportName() {
        return reportName;
    }

    public Period getPeriod() {
        return period;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public float getCompressThreshold() {
        return compressThreshold;
    }


    /**
     * Examples: hour 24 gives "At 12:00AM", 13 gives "At 1:00PM", 12 gives "At 12:00PM", and 0
     * gives "At 0:00AM". A non-null period other than DAY, WEEK or MONTH gets only the time part.
     */
    public String getSchedule() {
        if (period == null) {
            return "On change";
        }

        StringBuilder res = new StringBuilder();
        res.append("At ");
        if (hour == 24) {
            res.append(hour - 12).append(":00AM");
        } else if (hour > 12) {
            res.append(hour - 12).append(":00PM");
        } else if (hour == 12) {
            res.append(12).append(":00PM");
        } else {
            res.append(hour).append(":00AM");
        }

        // Daily
        if (Period.DAY.equals(period)) {
            res.append(" every Day");
        }
        // Weekly
        else if (Period.WEEK.equals(period)) {
            res.append(" on every ").append(ReportSubscribe.DAYS[day])
                    .append(" of every Week");
        }
        // Monthly
        else if (Period.MONTH.equals(period)) {
            // Day 31 or more reads as the last day of the month, while 1 to 30 prints the number
            // as given.
            if (day > 30) {
                res.append(" on the last day of every Month");
            } else {
                res.append(" on day ").append(day).append(" of every Month");
            }
        }

        return res.toString();
    }

    public boolean isOnChange() {
        return period == null;
    }

    public boolean isSchedule(long time) {

        if (isOnChange()) {
            return true;
        }

        // Don't send 2 times in an hour for schedule reports
        if (lastSentTime + Period.HOUR.milliseconds() > time) {
            return false;
        }

        // Instant from the prev sent
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(lastSentTime));
        // Years are compared only for monthly subscriptions, together with the month number.
        int lastSentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int lastSentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        int lastSentMonth = calendar.get(Calendar.MONTH);
        int lastSentYear = calendar.get(Calendar.YEAR);

        // Instant from the current
        calendar.setTime(new Date(time));
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int currentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        // Daily
        if (Period.DAY.equals(period)
                && (currentDayOfYear != lastSentDayOfYear) && (currentHour >= hour % 24)) {
            return true;
        }

        // Weekly
        if (Period.WEEK.equals(period)
                && (currentWeekOfYear != lastSentWeekOfYear)
                && (currentDayOfWeek == day) && (currentHour >= hour % 24)) {
            return true;
        }

        // Monthly
        if (Period.MONTH.equals(period)
                && (currentMonth != lastSentMonth || currentYear != lastSentYear)) {
            // The calendar now holds the current time, so this is the length of the current month.
            // With day 31 in a 30-day month, min(31, 30) is 30, so the report fires on the 30th;
            // day 30 in a 31-day month fires on the 30th, not the last day.
            int thisMonthDaysCount = calendar
                    .getActualMaximum(Calendar.DAY_OF_MONTH);
            if ((currentDayOfMonth == Math.min(day, thisMonthDaysCount))
                    && (currentHour >= hour % 24)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "ReportSubscribe{" +
                "id=" + id +
                ", userId=" + userId +
                ", reportType='" + reportType + '\'' +
                ", reportName='" + reportName + '\'' +
                ", lastSentTime=" + lastSentTime +
                ", subscribeTime=" + subscribeTime +
                ", attached=" + attached +
                ", period=" + period +
                ", lastStatus='" + lastStatus + '\'' +
                ", compressThreshold=" + compressThreshold +
                ", day=" + day +
                ", hour=" + hour +
                '}';
    }

    public static void main(String args[]) {
        // Builds a weekly subscription for Saturday at 11 (day 7, hour 11) and prints its schedule
        // text, "At 11:00AM on every Sat of every Week", and whether it is due now.
        ReportSubscribe reportSubscribe = new ReportSubscribe(-1, "", "", false, Period.WEEK, 7, 11, 10);

        System.out.println(reportSubscribe.getSchedule());
        System.out.println(reportSubscribe.isSchedule(System.currentTimeMillis()));
    }

}
