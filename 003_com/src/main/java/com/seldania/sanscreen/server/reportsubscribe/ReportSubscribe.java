package com.seldania.sanscreen.server.reportsubscribe;

import com.seldania.commons.types.Period;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A user's subscription to a report.
 */
public class ReportSubscribe implements Serializable
{
    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Threshold value for callers that have no compress threshold of their own.
     */
    public static final float DEFAULT_COMPRESS_THRESHOLD = 10;

    private Long id;

    private Long userId;

    private String reportType;

    private String reportName;

    private long lastSentTime;

    private long subscribeTime;

    private boolean attached;

    private Period period;

    private String lastStatus;

    private float compressThreshold;


    /**
     * For WEEK this holds a Calendar.DAY_OF_WEEK value (1 = Sunday). For MONTH it is a day of
     * month, and any value over 30 is shown as the last day.
     */
    private int day;
    private int hour;
    /**
     * Index 0 is blank because Calendar.DAY_OF_WEEK starts at 1 for Sunday, so DAYS[day] needs no
     * offset.
     */
    private static String[] DAYS = {"", "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};

    /**
     * Constructor with arguments.
     *
     * @param userId     long
     * @param reportType String
     * @param reportName String
     * @param attached   boolean
     * @param period     Period
     * @param d          int day
     * @param h          int hour
     */
    public ReportSubscribe(long userId, String reportType, String reportName, boolean attached, Period period, int d, int h, float compressThreshold)
    {
        // New subscriptions get id -1 and last-sent and subscribe times of 0. A last-sent time of
        // 0 means the one-hour guard in isSchedule never blocks the first send.
        this(-1L, userId, reportType, reportName, 0, 0, attached, period, d, h, compressThreshold, "Created " + UserReportSubscribe.dateFormat.format(new Date(System.currentTimeMillis())));
    }

    /**
     * Constructor with all fields.
     *
     * @param id               long
     * @param userId           long
     * @param reportType       String
     * @param reportName       String
     * @param initialSentTime  long
     * @param subscribeTime    long
     * @param period           Period
     * @param attached         boolean
     * @param d                int day
     * @param h                int hour
     * @param compressThreshold float
     */
    public ReportSubscribe(long id, long userId, String reportType, String reportName, long initialSentTime, long subscribeTime,
                            boolean attached, Period period, int d, int h, float compressThreshold, String lastStatus)
    {
        this.id = id;
        this.userId = userId;
        this.reportType = reportType;
        this.reportName = reportName;
        this.lastSentTime = initialSentTime;
        this.subscribeTime = subscribeTime;
        this.attached = attached;
        this.period = period;
        this.day = d;
        this.hour = h;
        this.compressThreshold = compressThreshold;
        this.lastStatus = lastStatus;
    }

    /**
     * Leaves every field at its Java default. A null period makes such an instance an on-change
     * subscription.
     */
    private ReportSubscribe()
    {
    }

    /**
     * Id of ReportSubscribe object.
     *
     * @return Long
     */
    public Long getId()
    {
        return this.id;
    }

    /**
     * Id of user.
     *
     * @return long
     */
    public Long getUserId()
    {
        return this.userId;
    }

    /**
     * Set new time checkpoint when report was sent last time
     *
     * @param lastSentTime long
     */
    public void setLastSentTime(long lastSentTime)
    {
        this.lastSentTime = lastSentTime;
    }

    /**
     * Checkpoint time when report was sent last time
     *
     * @return long
     */
    public long getLastSentTime()
    {
        return this.lastSentTime;
    }

    /**
     * Subscription start time
     *
     * @return long
     */

    public long getSubscribeTime()
    {
        return this.subscribeTime;
    }

    public void setSubscribeTime(long subscribeTime)
    {
        this.subscribeTime = subscribeTime;
    }

    /**
     * @return String
     */
    public String getReportType()
    {
        return reportType;
    }

    /**
     * Report should be send as an email attachment
     *
     * @return boolean
     */
    public boolean isAttached()
    {
        return attached;
    }

    /**
     * Name of file, or subject of Email
     *
     * @return String
     */
    public String getReportName()
    {
        return reportName;
    }

    /**
     * Schedule period of this subscription, or null for on-change subscriptions.
     *
     * @return Period
     */
    public Period getPeriod()
    {
        return period;
    }

    /**
     * @return String
     */
    public String getLastStatus()
    {
        return lastStatus;
    }

    /**
     * Day of week (1 = Sunday) for weekly schedules, or day of month for monthly schedules;
     * a day beyond the end of the month means the last day of the month.
     *
     * @return int
     */
    public int getDay()
    {
        return day;
    }

    /**
     * Hour of day
     *
     * @return int
     */
    public int getHour()
    {
        return hour;
    }

    public float getCompressThreshold()
    {
        return compressThreshold;
    }

    /**
     * Human readable schedule
     *
     * @return String
     */
    public String getSchedule()
    {
        if (period == null)
        {
            return "On change";
        }

        StringBuilder res = new StringBuilder();
        res.append("At ");

        // Hour 24 is shown as midnight: 24 - 12 gives "12:00AM".
        if (hour == 24)
        {
            res.append(hour - 12).append(":00AM");
        }
        else if (hour > 12)
        {
            // Hours 13 to 23 map to 1 to 11 PM, for example 15 gives "3:00PM".
            res.append(hour - 12).append(":00PM");
        }
        else if (hour == 12)
        {
            res.append(12).append(":00PM");
        }
        else
        {
            res.append(hour).append(":00AM");
        }

        if (Period.DAY.equals(period))
        {
            res.append(" every Day");
        }
        else if (Period.WEEK.equals(period))
        {
            res.append(" on every ").append(DAYS[day]).append(" of every Week");
        }
        else if (Period.MONTH.equals(period))
        {
            // Day 31 or higher is shown as the last day, whatever the month's length.
            if (day > 30)
            {
                res.append(" on the last day of every Month");
            }
            else
            {
                res.append(" on day ").append(day).append(" of every Month");
            }
        }

        return res.toString();
    }

    /**
     * On change subscriptions aren't calculated
     *
     * @return boolean
     */
    public boolean isOnChange()
    {
        return period == null;
    }

    /**
     * Is time to send user subscribe report
     *
     * @param time long
     * @return boolean
     */
    public boolean isSchedule(long time)
    {
        // On-change subscriptions are due on every check, with no time or calendar test.
        if (isOnChange())
        {
            return true;
        }

        // Never due again within one hour of the last send, whatever the period.
        if (lastSentTime + Period.HOUR.milliseconds() > time)
        {
            return false;
        }

        // Uses the default time zone, so the day, week and hour boundaries follow the server's
        // zone.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(lastSentTime));

        int lastSentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int lastSentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        int lastSentMonth = calendar.get(Calendar.MONTH);
        int lastSentYear = calendar.get(Calendar.YEAR);

        calendar.setTime(new Date(time));

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        @SuppressWarnings("ConstantConditions")
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int currentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        // Example: with hour 9, last sent on day 100 at 09:05, the check on day 101 at 08:00 gives
        // false, and at 09:00 gives true. Day-of-year numbers are compared without the year.
        if (Period.DAY.equals(period) && currentDayOfYear != lastSentDayOfYear && currentHour >= hour % 24)
        {
            return true;
        }
        // Needs a different week of the year, the configured weekday, and the hour to have been
        // reached. The week number follows the calendar's locale week rules.
        if (Period.WEEK.equals(period) && currentWeekOfYear != lastSentWeekOfYear && currentDayOfWeek == day && currentHour >= hour % 24)
        {
            return true;
        }
        // Months are compared together with their years, so a new subscription's last-sent time
        // of zero (January 1970) does not block a January.
        if (Period.MONTH.equals(period) && (currentMonth != lastSentMonth || currentYear != lastSentYear))
        {
            int thisMonthDaysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if ((currentDayOfMonth == day || (day > thisMonthDaysCount && currentDayOfMonth == thisMonthDaysCount)) && currentHour >= hour % 24)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString()
    {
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

    /**
     * Prints "At 11:00AM on every Sat of every Week" (day 7 is "Sat"), then whether that schedule
     * is due now with a last-sent time of 0.
     */
    public static void main(String[] args)
    {
        ReportSubscribe reportSubscribe = new ReportSubscribe(-1L, "", "", false, Period.WEEK, 7, 11, 10);
        System.out.println(reportSubscribe.getSchedule());
         System.out.println(reportSubscribe.isSchedule(System.currentTimeMillis()));
    }
}
