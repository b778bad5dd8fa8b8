/*
 * Carries the result of correlating one source object with one target object between two time
 * bounds, together with a set of scored source-to-target field pairs. FieldScore's natural order
 * is score descending, then source field name and then target field name, each in reverse
 * alphabetical order. getMaxFieldsScore returns whichever pair the set's iterator yields first, so
 * it is the highest-scored pair only when the set iterates in that natural order, as a TreeSet of
 * FieldScore would.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.data;

import java.io.Serializable;
import java.util.Set;

/**
 * A class for the result of the correlation between source and target objects.
 */
public class Correlation implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long sourceObjId;
    private Long targetObjId;
    private Set<FieldScore> fieldScores;
    private Long fromTime;
    private Long toTime;

    public Correlation(Long sourceObjId, Long targetObjId, Set<FieldScore> fieldScores, Long fromTime, Long toTime) {
        this.sourceObjId = sourceObjId;
        this.targetObjId = targetObjId;
        this.fieldScores = fieldScores;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    @SuppressWarnings("unused")
    private Correlation() {}

    public Long getSourceObjId() {
        return sourceObjId;
    }

    public Long getTargetObjId() {
        return targetObjId;
    }

    public Set<FieldScore> getFieldScores() {
        return fieldScores;
    }

    public Long getFromTime() {
        return fromTime;
    }

    public Long getToTime() {
        return toTime;
    }

    /**
     * Returns null when the set is null or empty, so callers must check before reading the score.
     */
    public FieldScore getMaxFieldsScore() {
        return fieldScores != null && !fieldScores.isEmpty() ? fieldScores.iterator().next() : null;
    }

    @Override
    public String toString() {
        return "CorrelationResult{" +
                "sourceObjId=" + sourceObjId +
                ", targetObjId=" + targetObjId +
                ", fieldScores=" + fieldScores +
                ", fromTime=" + fromTime +
                ", toTime=" + toTime +
                '}';
    }
    
    public static class FieldScore implements Serializable, Comparable<FieldScore> {

        private static final long serialVersionUID = 1L;

        private String sourceField;
        private String targetField;
        private Double score;


        @SuppressWarnings("unused")
        private FieldScore() {}

        public FieldScore(String sourceField, String targetField, Double score) {
            this.sourceField = sourceField;
            this.targetField = targetField;
            this.score = score;
        }
    
        public String getSourceField() {
            return sourceField;
        }

        public String getTargetField() {
            return targetField;
        }
    
        public Double getScore() {
            return score;
        }
    
        public void setScore(Double score) {
            this.score = score;
        }

        @Override
        public int compareTo(FieldScore o) {
            // Reversed operands put higher scores first, so a pair scoring 0.8 comes ahead of one
            // scoring 0.3.
            int i = o.score.compareTo(this.score);
            if (i != 0)
                return i;
            // Ties on score are broken by source field and then by target field; two pairs match
            // under compareTo only when score and both names are equal, and a sorted set keeps
            // just one of them.
            i = o.sourceField.compareTo(this.sourceField);
            if (i != 0)
                return i;
            return o.targetField.compareTo(this.targetField);
        }

        @Override
        public String toString() {
            return "FieldsScore{" +
                    "sourceField='" + sourceField + '\'' +
                    ", targetField='" + targetField + '\'' +
                    ", score=" + score +
                    '}';
        }
    }
}
