/*
 * Models an anomaly on one object, identified by the type and id held in BaseObject, over a
 * start-to-end window. The anomaly carries a score summary (AnomalyData) and related objects
 * grouped by type. Each related AnomalyObject lists AnomalyFields that give actual and typical
 * values with their scores. addObject builds the grouping on demand, and setObject feeds a whole
 * collection through addObject. toString renders the whole tree as JSON-like text.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Anomaly extends BaseObject {

    private long start;
    private long end;
    private AnomalyData data;
    /**
     * Stays null until the first addObject. Within each type the objects keep insertion order
     * through LinkedList, while the order of the types themselves follows HashMap and is
     * unspecified.
     */
    private Map<ObjectType, Collection<AnomalyObject>> objects;

    public Anomaly() {
    }

    public Anomaly(ObjectType objectType, long objectId, long start, long end) {
        super(objectType, objectId);
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public AnomalyData getData() {
        return data;
    }

    public void setData(AnomalyData data) {
        this.data = data;
    }

    public Map<ObjectType, Collection<AnomalyObject>> getObjects() {
        return objects;
    }

    /**
     * Creates the map and the per-type list on demand. For example, adding two storage objects and
     * one volume yields two keys, with the storage list holding two entries. Returns this so calls
     * can be chained.
     */
    public Anomaly addObject(AnomalyObject object) {
        if (objects == null) {
            objects = new HashMap<>();
        }

        Collection<AnomalyObject> objs = objects.get(object.getObjectType());
        if (objs == null) {
            objs = new LinkedList<>();
            objects.put(object.getObjectType(), objs);
        }
        objs.add(object);

        return this;
    }

    /**
     * Appends to any objects already present rather than replacing them, because every item goes
     * through addObject.
     */
    Anomaly setObject(Collection<AnomalyObject> objects) {
        for (AnomalyObject object : objects) {
            addObject(object);
        }
        return this;
    }

    /**
     * Needs data to be set, since data.toString() is called unconditionally. Keys are unquoted and
     * each list element is followed by a comma, so the output is readable text rather than strict
     * JSON.
     */
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("{");

        s.append("objectType:").append(getObjectType()).append(",");
        s.append("objectId:").append(getObjectId()).append(",");
        s.append("start:").append(start).append(",");
        s.append("end:").append(end).append(",");
        s.append("data:").append(data.toString()).append(",");
        s.append("objects:").append("{");
        if (objects != null) {
            for (ObjectType objectType : objects.keySet()) {
                s.append(objectType.getName()).append(":").append("[");

                for (AnomalyObject object : objects.get(objectType)) {
                    s.append(object.toString()).append(",");
                }

                s.append("]").append(",");
            }
        }
        s.append("}");


        s.append("}");
        return s.toString();
    }

    public static class AnomalyData implements Serializable {
        private double anomalyScore;
        private boolean hasAnomaly;

        public AnomalyData() {
        }

        /**
         * Passing a score also marks hasAnomaly true; the no-argument constructor leaves the score
         * at 0.0 and the flag false.
         */
        public AnomalyData(double anomalyScore) {
            this.anomalyScore = anomalyScore;
            this.hasAnomaly = true;
        }

        public void setHasAnomaly(boolean hasAnomaly) {
            this.hasAnomaly = hasAnomaly;
        }

        public double getAnomalyScore() {
            return anomalyScore;
        }

        public boolean hasAnomaly() {
            return this.hasAnomaly;
        }

        @Override
        public String toString() {
            return "{anomalyScore:" + anomalyScore + "}";
        }
    }

    public static class AnomalyObject extends BaseObject {
        private Collection<AnomalyField> fields;

        public AnomalyObject() {
        }

        public AnomalyObject(ObjectType objectType, long objectId) {
            super(objectType, objectId);
        }

        public Collection<AnomalyField> getFields() {
            return fields;
        }

        /**
         * Replaces the field collection outright, unlike addField, which appends to it.
         */
        public AnomalyObject setFields(Collection<AnomalyField> fields) {
            this.fields = fields;
            return this;
        }

        /**
         * Creates the list on first use, so fields can be added to an object built without
         * setFields.
         */
        public AnomalyObject addField(AnomalyField field) {
            if (fields == null) {
                fields = new LinkedList<>();
            }
            this.fields.add(field);
            return this;
        }

        /**
         * Prints only the fields, not the object's type or id, and needs fields to be non-null, so
         * setFields or addField must have run first.
         */
        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("{");

            for (AnomalyField field : fields) {
                s.append(field.toString()).append(",");
            }

            s.append("}");
            return s.toString();
        }
    }

    /**
     * One measured field of an anomalous object: its actual value against the typical value, plus
     * the anomaly score and normalized probability for that field.
     */
    public static class AnomalyField implements Serializable {
        private String name;
        private double anomalyScore;
        private double actualValue;
        private double typicalValue;
        private double normalizedProbability;

        public AnomalyField() {
        }

        public AnomalyField(String name, double actualValue, double typicalValue, double anomalyScore, double normalizedProbability) {
            this.name = name;
            this.actualValue = actualValue;
            this.typicalValue = typicalValue;
            this.anomalyScore = anomalyScore;
            this.normalizedProbability = normalizedProbability;
        }

        public String getName() {
            return this.name;
        }

        public double getActualValue() {
            return actualValue;
        }

        public double getTypicalValue() {
            return typicalValue;
        }

        public double getAnomalyScore() {
            return anomalyScore;
        }

        public double getNormalizedProbability() {
            return normalizedProbability;
        }

        @Override
        public String toString() {
            return "{" +
                    "name:\"" + name + "\"" +
                    ",actualValue:" + actualValue +
                    ",typicalValue:" + typicalValue +
                    ",anomalyScore:" + anomalyScore +
                    ",normalizedProbability:" + normalizedProbability +
                    "}";
        }
    }

}
