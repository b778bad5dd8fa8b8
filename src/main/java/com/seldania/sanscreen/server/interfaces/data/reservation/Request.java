package com.seldania.sanscreen.server.interfaces.data.reservation;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * Request with its requirements and targets. Two requests are equal only when their ids match,
 * whatever their other fields hold.
 */
public class Request extends DataObject {

    private static final long  serialVersionUID    = 1L;

    private String             displayName;
    private String             description;
    private String             owner;
    private String             requester;
    private String             requesterEmail;
    private RequestState       state;
    private String             justification;
    private String             comments;

    private Date               creationDate;
    private Date               dueDate;
    private Date               completionDate;

    private GeneralRequirement generalRequirement;
    private Collection<Requirement> requirements;

    private int                errorCount;
    private int                warningCount;

    private RequestTarget.Type targetType;
    private Collection<? extends RequestTarget> requestTargets;

    private Long               dataCenterId;
    private Long               sanId;
    private Long               businessEntityId;
    private String             ticket;

    /**
     * @param id
     */
    public Request(long id) {
        // Defaults for a fresh request: state NEW and creation time now. There are no due or
        // completion dates and both counts are zero. The general requirement has id -1 and no
        // reservations. Requirements and targets start empty with target type NONE. Location ids
        // use LONG_NULL_ID. The display name stays null.
        this(id, null, "", "", "", "", RequestState.NEW, "", "", new Date(),
                null, null, 0, 0,
                new GeneralRequirement(-1L, "",
                        Collections.<Reservation> emptyList()), null, RequestTarget.Type.NONE, null,
                ServerConstant.LONG_NULL_ID, ServerConstant.LONG_NULL_ID,
                ServerConstant.LONG_NULL_ID, "");
    }

    /**
     * @param id
     * @param displayName
     * @param description
     * @param owner
     * @param requester
     * @param requesterEmail
     * @param state
     * @param justifiction
     * @param comments
     * @param creationDate
     * @param dueDate
     * @param completionDate
     * @param errorCount
     * @param warningCount
     * @param generalRequirement
     * @param targetType
     * @param requestTargets
     * @param dataCenterId
     * @param sanId
     * @param businessEntityId
     * @param ticket
     */
    public Request(
            long id,
            String displayName,
            String description,
            String owner,
            String requester,
            String requesterEmail,
            RequestState state,
            String justifiction,
            String comments,
            Date creationDate,
            Date dueDate,
            Date completionDate,
            int errorCount,
            int warningCount,
            GeneralRequirement generalRequirement,
            Collection<Requirement> requirements,
            RequestTarget.Type targetType,
            Collection<? extends RequestTarget> requestTargets,
            Long dataCenterId,
            Long sanId,
            Long businessEntityId,
            String ticket) {
        super(id);
        // Fields assigned directly keep null as given. Fields routed through setters are
        // normalised: strings to "", ids to LONG_NULL_ID, collections to empty.
        this.displayName = displayName;
        this.setOwner(owner);
        this.setRequester(requester);
        this.setRequesterEmail(requesterEmail);
        this.state = state;
        this.description = description;
        this.justification = justifiction;
        this.comments = comments;
        this.creationDate = creationDate;
        this.dueDate = dueDate;
        this.completionDate = completionDate;
        this.errorCount = errorCount;
        this.warningCount = warningCount;
        // The target type and the targets are set as one pair. The type is not checked against
        // each target's getType.
        this.setRequestTargets(targetType, requestTargets);
        this.generalRequirement = generalRequirement;
        this.setRequirements(requirements);
        this.setDataCenterId(dataCenterId);
        this.setSanId(sanId);
        this.setBusinessEntityId(businessEntityId);
        this.ticket = ticket;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the owner
     */
    public String getOwner() {
        return this.owner;
    }

    /**
     * @param owner
     *            the owner to set
     */
    public void setOwner(String owner) {
        // A null owner is stored as "", so getOwner never returns null.
        this.owner = owner == null ? "" : owner;
    }

    /**
     * @return the requester
     */
    public String getRequester() {
        return this.requester;
    }

    /**
     * @param requester
     *            the requester to set
     */
    public void setRequester(String requester) {
        this.requester = requester == null ? "" : requester;
    }

    /**
     * @return the requesterEmail
     */
    public String getRequesterEmail() {
        return this.requesterEmail;
    }

    /**
     * @param requesterEmail
     *            the requesterEmail to set
     */
    public void setRequesterEmail(String requesterEmail) {
        this.requesterEmail = requesterEmail == null ? "" : requesterEmail;
    }

    /**
     * @return the state
     */
    public RequestState getState() {
        return this.state;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(RequestState state) {
        // Any state is accepted. RequestState.getValidTransitions is not consulted here.
        this.state = state;
    }

    /**
     * @return the justification
     */
    public String getJustification() {
        return this.justification;
    }

    /**
     * @param justifiction
     *            the justification to set
     */
    public void setJustification(String justifiction) {
        this.justification = justifiction;
    }

    /**
     * @return the comments
     */
    public String getComments() {
        return this.comments;
    }

    /**
     * @param comments
     *            the comments to set
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * @return the creationDate
     */
    public Date getCreationDate() {
        return this.creationDate;
    }

    /**
     * @param creationDate
     *            the creationDate to set
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * @return the dueDate
     */
    public Date getDueDate() {
        return this.dueDate;
    }

    /**
     * @param dueDate
     *            the dueDate to set
     */
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * @return the completionDate
     */
    public Date getCompletionDate() {
        return this.completionDate;
    }

    /**
     * @param completionDate
     *            the completionDate to set
     */
    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    /**
     * @return the generalRequirement
     */
    public GeneralRequirement getGeneralRequirement() {
        return this.generalRequirement;
    }

    /**
     * @param generalRequirement
     *            the generalRequirement to set
     */
    public void setGeneralRequirement(GeneralRequirement generalRequirement) {
        this.generalRequirement = generalRequirement;
    }

    /**
     * @return the requirements
     */
    public Collection<Requirement> getRequirements() {
        return this.requirements;
    }

    /**
     * @param requirements the requirements to set
     */
    public void setRequirements(Collection<Requirement> requirements) {
        if (requirements == null) {
            // The empty list is immutable, so adding through getRequirements then throws
            // UnsupportedOperationException.
            this.requirements = Collections.emptyList();
        } else {
            // Stored by reference, not copied. getRequirements hands back this same collection.
            this.requirements = requirements;
        }
    }

    /**
     * @return the errorCount
     */
    public int getErrorCount() {
        return this.errorCount;
    }

    /**
     * @param errorCount
     *            the errorCount to set
     */
    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * @return the warningCount
     */
    public int getWarningCount() {
        return this.warningCount;
    }

    /**
     * @param warningCount
     *            the warningCount to set
     */
    public void setWarningCount(int warningCount) {
        this.warningCount = warningCount;
    }

    /**
     * @return the targetType
     */
    public RequestTarget.Type getTargetType() {
        return this.targetType;
    }

    /**
     * @return the requestTargets
     */
    public Collection<? extends RequestTarget> getRequestTargets() {
        // Read-only view over the stored collection. Changes made through the caller's original
        // collection still show through it.
        return Collections.unmodifiableCollection(requestTargets);
    }

    /**
     * @param targetType
     *            the targetType to set
     */
    public void setRequestTargets(
            RequestTarget.Type targetType,
            Collection<? extends RequestTarget> requestTargets) {
        this.targetType = targetType;
        if (requestTargets == null) {
            // A null argument becomes an immutable empty set, so getRequestTargets never returns
            // null.
            this.requestTargets = Collections.emptySet();
        } else {
            this.requestTargets = requestTargets;
        }
    }

    /**
     * @return the businessEntityId
     */
    public Long getBusinessEntityId() {
        return this.businessEntityId;
    }

    /**
     * @param businessEntityId
     *            the businessEntityId to set
     */
    public void setBusinessEntityId(Long businessEntityId) {
        // A null id becomes LONG_NULL_ID, so this getter and the two below never return null.
        this.businessEntityId = businessEntityId == null ? ServerConstant.LONG_NULL_ID
                : businessEntityId;
    }

    /**
     * @return the dataCenterId
     */
    public Long getDataCenterId() {
        return this.dataCenterId;
    }

    /**
     * @param dataCenterId
     *            the dataCenterId to set
     */
    public void setDataCenterId(Long dataCenterId) {
        this.dataCenterId = dataCenterId == null ? ServerConstant.LONG_NULL_ID
                : dataCenterId;
    }

    /**
     * @return the sanId
     */
    public Long getSanId() {
        return this.sanId;
    }

    /**
     * @param sanId
     *            the sanId to set
     */
    public void setSanId(Long sanId) {
        this.sanId = sanId == null ? ServerConstant.LONG_NULL_ID : sanId;
    }

    /**
     * @return the ticket
     */
    public String getTicket() {
        return this.ticket;
    }

    /**
     * @param ticket
     *            the ticket to set
     */
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Equality uses only the id. The getClass check means an instance of a subclass is never equal
     * to a plain Request.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Request request = (Request) o;

        if (getId() != request.getId()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, matching Long.hashCode. For example, id 4294967297
        // gives 1 ^ 1, which is 0.
        return (int) (this.getId() ^ (this.getId() >>> 32));
    }

    @Override
    public Request clone() throws CloneNotSupportedException {
        // Request's own fields are copied by reference. The clone shares its dates, requirements,
        // targets and general requirement with this request.
        return (Request) super.clone();
    }

}
