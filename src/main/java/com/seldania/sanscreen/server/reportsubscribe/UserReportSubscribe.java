/*
 * Pairs a ReportSubscribe with an optional User and a sorted parameter map. Most getters delegate
 * to the ReportSubscribe, so it must be non-null before they are called. The three constructors
 * build params from parameter rows, from a copy of a map, or from a set where each name maps to
 * itself. The map and set constructors leave the user null, which makes getUserName and getEmail
 * return null and makes toString show the user id.
 */
package com.seldania.sanscreen.server.reportsubscribe;

import com.seldania.commons.types.Period;
import com.seldania.sanscreen.usermanager.interfaces.data.User;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class UserReportSubscribe implements Serializable {

    private static final long serialVersionUID = 1L;

    static final transient Logger logger = Logger
            .getLogger("com.seldania.sanscreen.server.reportsubscribe");

    /**
     * Pattern gives month/day/two-digit year and a 12-hour clock with an AM/PM marker.
     * ReportSubscribe's convenience constructor also uses this instance.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");

    private User user;
    private ReportSubscribe reportSubscribe;
    /**
     * TreeMap keeps parameter names sorted, and a repeated name keeps only the last value put.
     */
    private TreeMap<String, String> params = new TreeMap<String, String>();

	public UserReportSubscribe(User user,
			ReportSubscribe reportSubscribe,
			List<ReportSubscribeParam> reportSubscribeParams) {
		this.user = user;
		this.reportSubscribe = reportSubscribe;
		// The list must be non-null; only each row's param and value are kept, and its
		// subscription id is dropped.
		for (ReportSubscribeParam reportSubscribeParam: reportSubscribeParams) {
			params.put(reportSubscribeParam.getParam(), reportSubscribeParam.getValue());
		}
	}

    /**
     * The entries are copied, so later changes to the caller's map do not show here; a null map
     * leaves params empty.
     */
    public UserReportSubscribe(ReportSubscribe reportSubscribe, Map<String, String> params) {
        this.reportSubscribe = reportSubscribe;
        if (params != null) {
            this.params.putAll(params);
        }
        user = null;
    }

    public UserReportSubscribe(ReportSubscribe reportSubscribe, Set<String> params) {
        this.reportSubscribe = reportSubscribe;
        this.params = new TreeMap<String, String>();
        user = null;
        if (params != null) {
            for (String param : params) {
                // Each name becomes both key and value, so a set holding "a" yields the entry a=a.
                this.params.put(param, param);
            }
        }
    }

    private UserReportSubscribe() {
    }

    public String getReportType() {
        return reportSubscribe.getReportType();
    }

    public boolean isAttached() {
        return reportSubscribe.isAttached();
    }

    public String getReportName() {
        return reportSubscribe.getReportName();
    }

    public void setLastSent(long time) {
        reportSubscribe.setLastSentTime(time);
    }

    public long getLastSentTime() {
        return reportSubscribe.getLastSentTime();
    }

    public long getSubscribeTime() {
        return reportSubscribe.getSubscribeTime();
    }

    public void setSubscribeTime(long time) {
        reportSubscribe.setSubscribeTime(time);
    }

    public String getLastSentTimeFormat() {
        // Zero, the value a new subscription starts with, or any negative time shows as "Never".
        if (getLastSentTime() <= 0) {
            return "Never";
        }
        return UserReportSubscribe.dateFormat.format(new Date(getLastSentTime()));
    }

    public Long getUserId() {
        return reportSubscribe.getUserId();
    }

    public Long getReportId() {
        return reportSubscribe.getId();
    }

    public Period getPeriod() {
        return reportSubscribe.getPeriod();
    }

    public boolean isSchedule(long time) {
        return reportSubscribe.isSchedule(time);
    }

    public boolean isOnChange() {
        return reportSubscribe.isOnChange();
    }

    public String getSchedule() {
        return reportSubscribe.getSchedule();
    }

    public String getUserName() {
        return user == null ? null : user.getUserName();
    }

    public String getEmail() {
        return user == null ? null : user.getEmail();
    }

    public User getUser() {
        return user;
    }

    public ReportSubscribe getReportSubscribe() {
        return reportSubscribe;
    }

    /**
     * Returns the live TreeMap, so changes made by the caller affect this object.
     */
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("UserReportSubscribe{");

        res.append("Type=").append(reportSubscribe.getReportType());
        res.append(" Name=").append(reportSubscribe.getReportName());
        // Without a User, the numeric user id from the subscription is shown instead of a user
        // name.
        res.append(" User=").append(user == null ? "" + reportSubscribe.getUserId() : user.getUserName());
        res.append(" Schedule=").append(reportSubscribe.getSchedule());
        res.append(" Compress Threshhold=").append(reportSubscribe.getCompressThreshold());

        res.append('}');
        return res.toString();
    }

}
