/*
 * Holds a list of per-field scores and hands back a leading slice of it through getTop. FieldScore
 * pairs an object id, a field name and a measured value with a score that starts at zero and is
 * filled in later through setScore. Its natural order puts higher scores first, but getTop does
 * not sort: it keeps whatever order the list already has.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Contribution implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<FieldScore> fieldScores;

    /**
     * Private and flagged as unused, so only reflection can call it; it leaves fieldScores null.
     */
    @SuppressWarnings("unused")
    private Contribution() {}

    public Contribution(List<FieldScore> fieldScores) {
        this.fieldScores = fieldScores;
    }

    /**
     * Copies entries in list order and stops once limit have been taken, so limit 2 over five
     * entries yields the first two; because the counter is decremented before the test, a limit of
     * 0 or below never reaches zero and the whole list is copied.
     */
    public List<FieldScore> getTop(int limit) {
        List<FieldScore> result = new LinkedList<>();
        for (FieldScore score : fieldScores) {
            result.add(score);

            if (--limit == 0)
                break;
        }

        return result;
    }

    public List<FieldScore> getFieldScores() {
        return fieldScores;
    }

    @Override
    public String toString() {
        return "Contribution{" +
                "fieldScores=" + fieldScores +
                '}';
    }

    public static class FieldScore implements Serializable, Comparable<FieldScore> {
        private static final long serialVersionUID = 1L;

        private Long objId;
        private String field;
        private Double value;
        private Double score;

        @SuppressWarnings("unused")
        private FieldScore() {}

        public FieldScore(Long objId, String field, Double value) {
            this.field = field;
            this.value = value;
            this.objId = objId;
            // A new score is zero until setScore runs, so an unscored entry sorts with other
            // zero-score entries.
            this.score = 0d;
        }

        public Long getObjId() {
            return objId;
        }

        public String getField() {
            return field;
        }

        public void setScore(double score) {
            this.score = new Double(score);
        }

        public Double getScore() {
            return score;
        }

        public Double getValue() {
            return value;
        }

        @Override
        public int compareTo(FieldScore o) {
            // Operands are reversed so that higher scores come first, for example 0.9 sorts before
            // 0.4; equal scores fall back to field names in reverse alphabetical order.
            int i = o.score.compareTo(this.score);
            if (i != 0)
                return i;
            return o.field.compareTo(this.field);
        }

        @Override
        public String toString() {
            return "FieldsScore{" +
                    "field='" + field + '\'' +
                    ", objid=" + objId +
                    ", score=" + score +
                    ", value=" + value +
                    '}';
        }
    }
}
