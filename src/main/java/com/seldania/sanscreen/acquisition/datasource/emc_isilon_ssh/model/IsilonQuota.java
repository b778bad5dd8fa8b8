/*
 * Models one quota as an XML node under a cluster. A key made from the quota type, the
 * user-or-group name and the path identifies it, and the setters fill in usage, thresholds, file
 * count and an overhead flag. getTarget picks the key part that names what the quota applies to:
 * the path for directory quotas, or the user or group name otherwise. When marshalled, the base
 * class's attributes are written first, then the key parts and every stored value as attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents a single Isilon quota.
 */
public class IsilonQuota extends XMLNode<IsilonCluster> {
    /**
     * Fixed at construction and returned by getKey, so it is the only thing that tells two quotas
     * apart.
     */
    private final IsilonQuotaKey key;
    /**
     * All measurements are boxed and stay null until their setter is called.
     */
    private Long hardThresholdBytes;
    private Long softThresholdBytes;
    private Long advisoryThresholdBytes;
    private Long usageBytesWithOverhead;
    private Long usageBytesWithoutOverhead;
    private Long fileCount;
    /**
     * Kept as the text passed to the setter, not parsed into a boolean, and written out unchanged.
     */
    private String thresholdsIncludeOverhead;

    IsilonQuota(IsilonCluster parent, IsilonQuotaType type, String userOrGroup, String path) {
        super(parent, IsilonQuota.class.getSimpleName());
        this.key = new IsilonQuotaKey(type, userOrGroup, path);
    }

    /**
     * Directory quotas are named by their path; user, group and both default kinds are named by
     * the user-or-group part. For example, a DIRECTORY quota keyed on path "/ifs/data" returns
     * "/ifs/data". UNMAPPED falls to the default branch.
     */
    public String getTarget() throws DataSourceErrorException {
        switch (key.getType()) {
            case DIRECTORY:
                return key.getPath();
            case USER:
            case GROUP:
            case DEFAULT_USER:
            case DEFAULT_GROUP:
                return key.getUserOrGroup();
            default:
                // The same message, holding the type's name, is passed as both texts of the
                // internal-error exception.
                StringBuilder error = new StringBuilder();
                error.append("Unknown quota type [").append(key.getType().toString()).append("]");
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, error.toString(), error.toString());
        }
    }


    public Long getUsageBytesWithOverhead() {
        return usageBytesWithOverhead;
    }

    public void setUsageBytesWithOverhead(Long usageBytesWithOverhead) {
        this.usageBytesWithOverhead = usageBytesWithOverhead;
    }

    public Long getUsageBytesWithoutOverhead() {
        return usageBytesWithoutOverhead;
    }

    public void setUsageBytesWithoutOverhead(Long usageBytesWithoutOverhead) {
        this.usageBytesWithoutOverhead = usageBytesWithoutOverhead;
    }


    public Long getHardThresholdBytes() {
        return hardThresholdBytes;
    }

    public void setHardThresholdBytes(Long hardThresholdBytes) {
        this.hardThresholdBytes = hardThresholdBytes;
    }

    public Long getSoftThresholdBytes() {
        return softThresholdBytes;
    }

    public void setSoftThresholdBytes(Long softThresholdBytes) {
        this.softThresholdBytes = softThresholdBytes;
    }

    public Long getAdvisoryThresholdBytes() {
        return advisoryThresholdBytes;
    }

    public void setAdvisoryThresholdBytes(Long advisoryThresholdBytes) {
        this.advisoryThresholdBytes = advisoryThresholdBytes;
    }

    public Long getFileCount() {
        return fileCount;
    }

    public void setFileCount(Long fileCount) {
        this.fileCount = fileCount;
    }

    public String getThresholdsIncludeOverhead() {
        return thresholdsIncludeOverhead;
    }

    public void setThresholdsIncludeOverhead(String thresholdsIncludeOverhead) {
        this.thresholdsIncludeOverhead = thresholdsIncludeOverhead;
    }

    /**
     * Declaration order matters, because key comparison looks at type first, so enum order
     * (UNMAPPED first) is the primary sort order.
     */
    public enum IsilonQuotaType {
        UNMAPPED, DIRECTORY, USER, GROUP, DEFAULT_USER, DEFAULT_GROUP;
    }

    @Override
    public IsilonQuotaKey getKey() {
        return key;
    }

    /**
     * Isilon quota key.
     */
    public static final class IsilonQuotaKey implements Key<IsilonQuotaKey> {
        private final String userOrGroup;
        private final String path;
        private final IsilonQuotaType type;

        /**
         * compareTo, hashCode and equals dereference all three parts, so each must be non-null
         * before the key is compared or hashed.
         */
        public IsilonQuotaKey(IsilonQuotaType type, String userOrGroup, String path) {
            this.type = type;
            this.userOrGroup = userOrGroup;
            this.path = path;
        }

        public String getUserOrGroup() {
            return userOrGroup;
        }

        public String getPath() {
            return path;
        }

        public IsilonQuotaType getType() {
            return type;
        }

        @Override
        public int compareTo(IsilonQuotaKey o) {
            // Keys are ordered by type, then user-or-group, then path. For example, two USER
            // quotas for the same user are ordered by their paths.
            int result = type.compareTo(o.type);
            if (0 != result) {
                return result;
            }

            result = userOrGroup.compareTo(o.userOrGroup);
            if (0 != result) {
                return result;
            }

            return path.compareTo(o.path);
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals checks, using the usual multiply-by-31
            // step, so equal keys always get equal hash codes.
            int hashCode = type.hashCode();
            hashCode = 31 * hashCode + userOrGroup.hashCode();
            hashCode = 31 * hashCode + path.hashCode();
            return hashCode;

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // An exact class match is required, so no other Key type can ever equal this one.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            IsilonQuotaKey isilonQuotaKey = (IsilonQuotaKey) o;

            if (!type.equals(isilonQuotaKey.type)) {
                return false;
            }

            if (!userOrGroup.equals(isilonQuotaKey.userOrGroup)) {
                return false;
            }

            if (!path.equals(isilonQuotaKey.path)) {
                return false;
            }

            return true;
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // Type is written from the enum value, and Target comes straight from the key's
        // user-or-group part, with Path written next to it.
        addAttribute(writer, "Type", key.getType());
        addAttribute(writer, "Target", key.getUserOrGroup());
        addAttribute(writer, "Path", key.getPath());
        addAttribute(writer, "UsageBytesWithOverhead", usageBytesWithOverhead);
        addAttribute(writer, "UsageBytesWithoutOverhead", usageBytesWithoutOverhead);
        addAttribute(writer, "HardThreshold", hardThresholdBytes);
        addAttribute(writer, "SoftThreshold", softThresholdBytes);
        addAttribute(writer, "AdvisoryThreshold", advisoryThresholdBytes);
        addAttribute(writer, "FileCount", fileCount);
        addAttribute(writer, "thresholdsIncludeOverhead", thresholdsIncludeOverhead);
    }
}
