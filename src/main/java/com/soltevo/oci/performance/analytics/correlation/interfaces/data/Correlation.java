/*
 * Records how one source object correlates with one target object over a time window, as a set of
 * source-field and target-field pairs that each carry a score. getMaxFieldsScore returns whatever
 * element the set's iterator yields first. That is the highest score only when the set is ordered
 * by FieldScore.compareTo, as a TreeSet would be; with an unordered set the pick is arbitrary.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.data;

import java.io.Serializable;
import java.util.Set;

public class Correlation implements Serializable {
    private static final long serialVersionUID = 1l;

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

    private Correlation() {
    }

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
     * Returns null for both a missing set and an empty set, so callers must check for null before
     * reading a score.
     */
    public FieldScore getMaxFieldsScore() {
        if (this.fieldScores == null || this.fieldScores.isEmpty()) {
            return null;
        } else {
            return this.fieldScores.iterator().next();
        }
    }

    public static class FieldScore implements Serializable, Comparable<FieldScore> {
        private static final long serialVersionUID = 1l;

        private String sourceField;
        private String targetField;
        private Double score;

        private FieldScore() {

        }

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

        /**
         * Changing the score of a pair that already sits in a sorted set does not move it, so the
         * set's order and getMaxFieldsScore can go stale.
         */
        public void setScore(Double score) {
            this.score = score;
        }

        /**
         * Orders by descending score, then by descending source field, then by descending target
         * field. For example, (a,x,0.8) comes before (b,y,0.5), and with two 0.5 scores, source
         * "b" comes before "a". In a sorted set, two pairs that compare equal in all three keys
         * collapse into one entry.
         */
        @Override
        public int compareTo(FieldScore o) {
            int i = o.score.compareTo(this.score);
            if (i != 0) {
                return i;
            }
            int i1 = o.sourceField.compareTo(this.sourceField);
            if (i1 != 0) {
                return i1;
            }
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
}
