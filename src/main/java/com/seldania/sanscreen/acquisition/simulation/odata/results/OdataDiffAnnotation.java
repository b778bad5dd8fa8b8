/*
 * Mutable holder for one diff annotation: signature and description are fixed by the constructor,
 * and every other field starts as null or false and changes only through its plain setter, which
 * checks nothing.
 */
package com.seldania.sanscreen.acquisition.simulation.odata.results;

/**
 * A reviewer's note on one ODATA diff, identified by the diff's signature: whether the diff is
 * expected, the issue it belongs to, and who made and changed the note when. Publish marks the
 * notes that are written back to the annotations file.
 */
public class OdataDiffAnnotation {

    /**
     * The annotation's identifying value; equals is not overridden, so two annotations with the
     * same signature are still distinct objects.
     */
    private final String signature;

    private final String description;

    /**
     * Unset until a caller supplies it; nothing here derives it from signature.
     */
    private String shortSignature;

    private String issueId;

    private boolean expected;

    /**
     * False by default, so a new annotation is not published until setPublish(true) is called.
     */
    private boolean publish;

    private String notes;

    /**
     * Version, times and users are plain text, stored unparsed and unchecked.
     */
    private String ociVersion;

    private String createdTime;

    private String createdUser;

    private String lastModifiedTime;

    private String lastModifiedUser;

    public OdataDiffAnnotation(final String signature, final String description) {
        this.signature = signature;
        this.description = description;
    }

    public String getSignature() {
        return signature;
    }

    public String getDescription() {
        return description;
    }

    public String getShortSignature() {
        return shortSignature;
    }

    public void setShortSignature(final String shortSignature) {
        this.shortSignature = shortSignature;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(final String issueId) {
        this.issueId = issueId;
    }

    public boolean isExpected() {
        return expected;
    }

    public void setExpected(final boolean expected) {
        this.expected = expected;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(final boolean publish) {
        this.publish = publish;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public String getOciVersion() {
        return ociVersion;
    }

    public void setOciVersion(final String ociVersion) {
        this.ociVersion = ociVersion;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(final String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(final String createdUser) {
        this.createdUser = createdUser;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(final String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getLastModifiedUser() {
        return lastModifiedUser;
    }

    public void setLastModifiedUser(final String lastModifiedUser) {
        this.lastModifiedUser = lastModifiedUser;
    }
}
