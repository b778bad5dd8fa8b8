/*
 * Value object that adds three update ids to the time held by TimeContext. equals and hashCode
 * combine the superclass state with all three ids, and toString appends them to the superclass
 * text.
 */
package com.seldania.sanscreen.server.dataobject;

public class ViolationsContext extends TimeContext {

    private static final long serialVersionUID = 1L;

    private long taskUpdateId;
    private long annotationUpdateId;
    private long userRegistrationUpdateId;

    public ViolationsContext(long time, long taskUpdateId, long annotationUpdateId, long userRegistrationUpdateId) {
        super(time);
        this.taskUpdateId = taskUpdateId;
        this.annotationUpdateId = annotationUpdateId;
        this.userRegistrationUpdateId = userRegistrationUpdateId;
    }

    /**
     * Leaves all three ids at 0 and relies on TimeContext's no-arg constructor for the time.
     */
    private ViolationsContext() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof ViolationsContext)) return false;
        // Checking super.equals first means the TimeContext state must also match before the ids
        // are compared.
        if (!super.equals(o)) return false;

        ViolationsContext violationsContext = (ViolationsContext) o;

        if (annotationUpdateId != violationsContext.annotationUpdateId) return false;
        if (taskUpdateId != violationsContext.taskUpdateId) return false;
        if (userRegistrationUpdateId != violationsContext.userRegistrationUpdateId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low 32 bits, then mixed in with
        // multiplier 29; the fields used are exactly those compared in equals.
        int result = super.hashCode();
        result = 29 * result + (int) (taskUpdateId ^ (taskUpdateId >>> 32));
        result = 29 * result + (int) (annotationUpdateId ^ (annotationUpdateId >>> 32));
        result = 29 * result + (int) (userRegistrationUpdateId ^ (userRegistrationUpdateId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                " ViolationsContext{ " +
                "taskUpdateId=" + taskUpdateId +
                " , annotationUpdateId=" + annotationUpdateId +
                " , userRegistrationUpdateId=" + userRegistrationUpdateId +
                "}";
    }
}
