/*
 * Holds a list of per-object, per-field scores and lets callers take a leading slice of it with
 * getTop. The list keeps the order the caller supplied, so getTop returns the best entries only if
 * the list was sorted beforehand. FieldScore's natural ordering suits that sort: higher scores
 * come first, and ties are broken by field name in reverse order.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Contribution implements Serializable {
    private static final long serialVersionUID = 1l;

    private List<FieldScore> fieldScores;

    private Contribution() {

    }

    public Contribution(List<FieldScore> fieldScores) {
        this.fieldScores = fieldScores;
    }

    /**
     * Copies entries from the head of the list until the countdown reaches zero. For example, a
     * limit of 2 on five entries returns the first two, and a limit above the size returns all of
     * them. Because the decrement happens before the check, a limit of zero or below never equals
     * zero and the whole list is returned.
     */
    public List<FieldScore> getTop(int limit) {
        List<FieldScore> result = new LinkedList<>();
        for (FieldScore fs : this.fieldScores) {
            result.add(fs);
            limit--;
            if (limit == 0) {
                break;
            }
        }
        return result;
    }

    public List<FieldScore> getFieldScores() {
        return fieldScores;
    }

    public static class FieldScore implements Serializable, Comparable<FieldScore> {
        private static final long serialVersionUID = 1l;

        private Long objId;
        private String field;
        private Double value;
        private Double score;

        private FieldScore() {

        }

        public FieldScore(Long objId, String field, Double value) {
            this.field = field;
            this.value = value;
            this.objId = objId;
            // The score starts at 0.0 rather than null so that compareTo can unbox it before
            // setScore is ever called.
            this.score = 0.0;
        }

        public Long getObjId() {
            return this.objId;
        }

        public String getField() {
            return this.field;
        }

        public void setScore(double score) {
            this.score = new Double(score);
        }

        public Double getScore() {
            return this.score;
        }

        public Double getValue() {
            return this.value;
        }

        /**
         * Sorts by descending score, then by descending field name. For example, 0.9 sorts before
         * 0.4, and at equal scores "b" sorts before "a".
         */
        @Override
        public int compareTo(FieldScore o) {
            int i = o.score.compareTo(this.score);
            if (i != 0) {
                return i;
            }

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

    @Override
    public String toString() {
        return "Contribution{" +
                "fieldScores=" + fieldScores +
                '}';
    }
}
