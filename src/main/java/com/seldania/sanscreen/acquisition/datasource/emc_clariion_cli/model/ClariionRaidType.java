/*
 * Lists RAID types, maps text to a constant, gives display names, and for data-bearing types gives
 * the ratio of raw disk capacity to usable capacity for a disk count.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

public enum ClariionRaidType  {
    /**
     * Only R0, DISK, R1, R10, R3, R5 and R6 override the ratio; HOTSPARE, UNBOUND and UNKNOWN use
     * the base method, which throws.
     */
    R0 {
        @Override
        public float getRawToUsableCapacity(int numberOfDisks) {
            return 1F;
        }
    },
    DISK {
        @Override
        public float getRawToUsableCapacity(int numberOfDisks) {
            return 1F;
        }
    },
    R1 {
        @Override
        public float getRawToUsableCapacity(int numberOfDisks) {
            return 2F;
        }
    },
    R10 {
        @Override
        public float getRawToUsableCapacity(int numberOfDisks) {
            return 2F;
        }
    },
    R3 {
        @Override
        public float getRawToUsableCapacity(int numberOfDisks) {
            // Fewer than two disks returns 1 instead of dividing by zero or by a negative count.
            if (numberOfDisks < 2) {
                return 1F;
            } else {
                // One disk's worth holds parity, e.g. 5 disks give 5 / 4 = 1.25.
                return (float) numberOfDisks / (numberOfDisks - 1);
            }
        }
    },
    R5 {
        @Override
        public float getRawToUsableCapacity(int numberOfDisks) {
            if (numberOfDisks < 2) {
                return 1F;
            } else {
                return (float) numberOfDisks / (numberOfDisks - 1);
            }
        }
    },
    R6 {
        @Override
        public float getRawToUsableCapacity(int numberOfDisks) {
            if (numberOfDisks < 3) {
                return 1F;
            } else {
                // Two disks' worth hold parity, e.g. 6 disks give 6 / 4 = 1.5; fewer than three
                // disks return 1.
                return (float) numberOfDisks / (numberOfDisks - 2);
            }
        }
    }, 
    HOTSPARE, 
    UNBOUND, 
    UNKNOWN;
    
    public static ClariionRaidType getValue(String value) {
        try {
            // Underscores are removed and case folded, e.g. "r_10" becomes R10; any exception,
            // including null input, yields UNKNOWN.
            return ClariionRaidType.valueOf(value.replace("_", "").toUpperCase());
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
    
    public static String getDisplayValue(ClariionRaidType raidType) {
        String result = null;
        // Null is shown as the UNKNOWN name rather than causing the switch to throw.
        if (raidType == null) {
            return UNKNOWN.name();
        }
        switch (raidType) {
            case R0:
                result = "RAID 0";
                break;
                case R1:
                result = "RAID 1";
                break;  
                case R10:
                result = "RAID 10";
                break;  
                case R3:
                result = "RAID 3";
                break;  
                case R5:
                result = "RAID 5";
                break;  
                case R6:
                result = "RAID 6";
                break;  
                case UNKNOWN:
                case DISK:
                case HOTSPARE:
                case UNBOUND:
                    result = raidType.name();
                    break;
        }
        return result;
    }

    public float getRawToUsableCapacity(int numberOfDisks) {
        throw new UnsupportedOperationException("getRawToUsableCapacity can not be called for enum:" + name());
    }
}
