/*
 * Holds syslog settings (enabled flag, host and facility) that load from and save to the sessions
 * node of ServerPrefs. The no-argument constructor reads the stored values, and the three-argument
 * constructor takes them directly without reading anything. Setters change only this object until
 * persist writes all three keys back. equals and hashCode use all three fields, so two
 * configurations match only when every field does.
 */
package com.soltevo.sanscreen.server.framework.notification.syslog;

import com.seldania.util.prefs.ServerPrefs;

public class SyslogConfiguration {

		public static final String SYSLOG_HOST_PARAM = "SYSLOG_HOST";
		public static final String SYSLOG_FACILITY_PARAM = "SYSLOG_FACILITY";
		public static final String SYSLOG_ENABLED_PARAM = "SYSLOG_ENABLED";

		private boolean syslogEnabled;
		private String syslogHost;
		private String facility;

		public SyslogConfiguration(){
			// When a key is missing the defaults apply: disabled, host "localhost" and facility
			// "LOCAL0".
			syslogEnabled = ServerPrefs.getSessions().getBoolean(SYSLOG_ENABLED_PARAM, false);
			syslogHost = ServerPrefs.getSessions().get(SYSLOG_HOST_PARAM, "localhost");
			facility = ServerPrefs.getSessions().get(SYSLOG_FACILITY_PARAM, "LOCAL0");
		}

		/**
		 * The arguments come in the order facility, host, enabled, which reverses the field order,
		 * so callers must not swap the two strings.
		 */
		public SyslogConfiguration(String facility, String syslogHost, boolean syslogEnabled) {
			this.syslogEnabled = syslogEnabled;
			this.syslogHost = syslogHost;
			this.facility = facility;
		}


		public void persist(){
			// This writes all three keys in one call, replacing whatever was stored, whether or
			// not each field changed.
			ServerPrefs.getSessions().putBoolean(SYSLOG_ENABLED_PARAM, syslogEnabled);
			ServerPrefs.getSessions().put(SYSLOG_HOST_PARAM, syslogHost);
			ServerPrefs.getSessions().put(SYSLOG_FACILITY_PARAM, facility);

		}

		public boolean isSyslogEnabled() {
            return syslogEnabled;
        }

        public void setSyslogEnabled(boolean syslogEnabled) {
            this.syslogEnabled = syslogEnabled;
        }

        public String getSyslogHost() {
            return syslogHost;
        }

        public void setSyslogHost(String syslogHost) {
            this.syslogHost = syslogHost;
        }

        public String getFacility() {
            return facility;
        }

        public void setFacility(String facility) {
            this.facility = facility;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyslogConfiguration that = (SyslogConfiguration) o;

            if (syslogEnabled != that.syslogEnabled) return false;
            // This is a null-safe comparison: two null hosts count as equal, and a null against a
            // non-null does not.
            if (syslogHost != null ? !syslogHost.equals(that.syslogHost) : that.syslogHost != null) return false;
            return !(facility != null ? !facility.equals(that.facility) : that.facility != null);
        }

        @Override
        public int hashCode() {
            // The hash folds in the same three fields that equals compares, with multiplier 31, so
            // equal configurations get equal hashes.
            int result = (syslogEnabled ? 1 : 0);
            result = 31 * result + (syslogHost != null ? syslogHost.hashCode() : 0);
            result = 31 * result + (facility != null ? facility.hashCode() : 0);
            return result;
        }

    }
