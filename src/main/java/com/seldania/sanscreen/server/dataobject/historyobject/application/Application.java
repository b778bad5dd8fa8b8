/*
 * An application record carrying a name, description, priority and ignore-sharing flag on top of
 * the history fields. Its identity key is built from the name alone, while equals additionally
 * requires HistoryObject equality, the exact class, and matching attributes via equalsAttributes.
 * toInfo converts it into an ApplicationInfo using the priority's database value.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.application;

import com.soltevo.ci.foundation.errand.data.ApplicationInfo;
import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationKey;
import com.seldania.sanscreen.types.Priority;

import java.util.Collection;
import java.util.Objects;

public class Application extends HistoryObject {

    private String name;
    private String description;
    private Priority priority;
    private boolean ignoreSharing;

    public Application(Long id, String name, String description, boolean ignoreSharing,
            Priority priority, int changeId, long startTime, long endTime, long createTime,
            boolean isCreate, boolean isTerminate) {

        super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.name = name;
        this.description = description;
        this.priority = priority;
        this.ignoreSharing = ignoreSharing;
    }

    public Application(Long id, String name, String description, boolean ignoreSharing,
            Priority priority) {

        super(id);
        this.name = name;
        this.description = description;
        this.priority = priority;
        this.ignoreSharing = ignoreSharing;
    }

    public Application(String name, String description, boolean ignoreSharing, Priority priority) {
        // Uses CommonConstant.LONG_NULL_ID as the id when none is given.
        this(CommonConstant.LONG_NULL_ID, name, description, ignoreSharing, priority);
    }

    public Application(String name, String description) {
        // Defaults ignoreSharing to false and priority to HIGH.
        this(CommonConstant.LONG_NULL_ID, name, description, false, Priority.HIGH);
    }

    public Application(Application other) {
        // Carries over the id and stored history fields, but the new object's state is CREATED
        // because the HistoryObject constructor sets it, whatever the source's state.
        this(other.getId(), other.getName(), other.getDescription(), other.isIgnoreSharing(),
                other.getPriority(), other.getChangeId(), other.getStartTime(), other.getEndTime(),
                other.getCreateTime(), other.isCreateRecord(), other.isTerminateRecord());
    }

    @Override
    public ApplicationKey getKey() {
        // A new key is built on each call from the name only, so renaming changes the key and two
        // applications with the same name share one.
        return new ApplicationKey(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIgnoreSharing(boolean ignoreSharing) {
        this.ignoreSharing = ignoreSharing;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public boolean isIgnoreSharing() {
        return ignoreSharing;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public static boolean isAllowSharing(Collection<Application> applications) {
        // Returns true as soon as one application has ignoreSharing set; null or an empty
        // collection gives false.
        if (applications == null) {
            return false;
        }
        for (Application application : applications) {
            if (application.isIgnoreSharing()) {
                return true;
            }
        }
        return false;
    }

    public ApplicationInfo toInfo() {
        // priority must be non-null here since getDbValue is called on it.
        return new ApplicationInfo(getId(), name, priority.getDbValue(), ignoreSharing);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a plain Application.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        Application that = (Application) o;

        return equalsAttributes(that);
    }

    /**
     * Compares only the four application fields, with null-tolerant checks for the two strings and
     * identity for the priority enum; id and history fields are not consulted.
     */
    public boolean equalsAttributes(Application that) {
        if (ignoreSharing != that.ignoreSharing) {
            return false;
        }
        if (!Objects.equals(description, that.description)) {
            return false;
        }
        if (!Objects.equals(name, that.name)) {
            return false;
        }
        return priority == that.priority;
    }

    @Override
    public int hashCode() {
        // Starts from the HistoryObject hash and folds in each field with the usual 31 multiplier,
        // using 0 for nulls.
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (priority != null ? priority.hashCode() : 0);
        result = 31 * result + (ignoreSharing ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Omits the id and history fields.
        return "Application{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", priority=" + priority +
                ", ignoreSharing=" + ignoreSharing +
                '}';
    }
}
