/*
 * One name and value parameter row tied to a report subscription id; the list constructor of
 * UserReportSubscribe copies its param and value into a sorted map. Fields are set only through
 * the constructors.
 */
package com.seldania.sanscreen.server.reportsubscribe;

import org.apache.log4j.Logger;

public class ReportSubscribeParam {

    static final transient Logger logger = Logger
            .getLogger("com.seldania.sanscreen.server.reportsubscribe");

    private Long reportsubscribeid;

    private String param;

    private String value;

    public ReportSubscribeParam(Long reportsubscribeid, String param,
                                String value) {
        this.reportsubscribeid = reportsubscribeid;
        this.param = param;
        this.value = value;
    }

    /**
     * Private no-argument constructor, reachable only inside the class or by reflection; it leaves
     * all fields null.
     */
    private ReportSubscribeParam() {
    }

    public Long getReportsubscribeid() {
        return reportsubscribeid;
    }

    public String getParam() {
        return param;
    }

    public String getValue() {
        return value;
    }

}
