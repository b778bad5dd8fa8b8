/*
 * Declares accessors for a QoS policy name, its raw limit text, and the limit split into boxed
 * Double IOPS and MBPS values.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

public interface QosPolicyClient {
    String getQosPolicy();

    void setQosPolicy(String qosPolicy);

    String getQosLimitRaw();

    void setQosLimitRaw(String qosLimit);

    Double getQosLimitIOPS();

    void setQosLimitIOPS(Double qosLimitIOPS);

    Double getQosLimitMBPS();

    void setQosLimitMBPS(Double qosLimitMBPS);
}
