/*
 * Maps the member-type code to its single constant, pwwnVsan (code 1), through a linear
 * valueOf(int).
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

/**
 * IvrZoneMemberType IVR zone member is identified by pwwn-vsan - 1.
 */
public enum IvrZoneMemberType {
        pwwnVsan(1),
        ;
        @SuppressWarnings("unused")
        private final int value;

        IvrZoneMemberType(int value) {
            this.value = value;
        }

        public static IvrZoneMemberType valueOf(int value) {
            for (IvrZoneMemberType item : values()) {
                if (item.value == value)
                    return item;
            }
            // Any code but 1 returns null rather than throwing, so callers must check the result
            // for null.
            return null;
        }
    }
