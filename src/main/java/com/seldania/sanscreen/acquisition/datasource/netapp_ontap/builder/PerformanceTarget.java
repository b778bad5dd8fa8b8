/*
 * Holds a performance object or builder name and a job number for PerformanceQueryFunction to
 * dispatch; without equals or hashCode, sets compare targets by identity.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class PerformanceTarget {
      final String objectName;
      final int jobNum;

      public PerformanceTarget(final String objectName, final int jobNum) {
        this.objectName = objectName;
        this.jobNum = jobNum;
      }

      @Override
      public String toString() {
        return "PerformanceTarget{" +
                "objectName='" + objectName + '\'' +
                ", jobNum=" + jobNum +
                '}';
      }
    }
