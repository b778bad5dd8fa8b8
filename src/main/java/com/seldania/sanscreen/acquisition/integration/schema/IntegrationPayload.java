/*
 * Holds a list of integration entries together with the agent token, pack name and type id they
 * belong to, and streams the entries as one JSON array. Payloads come from the nested Builder or
 * from subclasses calling the protected constructors. The Builder rejects a missing token or type
 * id and supplies an empty list when none is given. Entries are added after construction with
 * addEntry or addAllEntries, and getRecordingKey joins the type id with an optional suffix.
 */
package com.seldania.sanscreen.acquisition.integration.schema;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONStreamAware;

public class IntegrationPayload<ENTRY extends IntegrationEntry> implements Iterable<ENTRY>, JSONStreamAware {

    private final String integrationAgentToken;
    private final String integrationPackName;
    private final String integrationTypeId;
    private final List<ENTRY> entries;
    /**
     * Optional: when not blank it is appended to the type id to form the recording key.
     */
    private final String keySuffix;

    protected IntegrationPayload(String integrationAgentToken, String integrationPackName, String integrationTypeId) {
        this(integrationAgentToken, integrationPackName, integrationTypeId, new ArrayList<ENTRY>(4096), null);
    }

    protected IntegrationPayload(String integrationAgentToken, String integrationPackName, String integrationTypeId, List<ENTRY> entries, String keySuffix) {
        this.integrationAgentToken = Objects.requireNonNull(integrationAgentToken);
        this.integrationPackName = integrationPackName;
        this.integrationTypeId = Objects.requireNonNull(integrationTypeId);
        // The list is kept as given, not copied, so later changes by whoever passed it in show up
        // in this payload.
        this.entries = Objects.requireNonNull(entries);
        this.keySuffix = keySuffix;
    }

    public String getIntegrationAgentToken() {
        return integrationAgentToken;
    }

    public String getIntegrationPackName() {
        return integrationPackName;
    }

    public String getIntegrationTypeId() {
        return integrationTypeId;
    }

    /**
     * Gives the type id alone, or the type id, a hyphen and the suffix: type id "volume" with
     * suffix "daily" gives "volume-daily", while a null or whitespace-only suffix leaves just
     * "volume".
     */
    public String getRecordingKey() {
        StringBuilder buf = new StringBuilder(integrationTypeId);
        if (StringUtils.isNotBlank(keySuffix)) {
            buf.append('-').append(keySuffix);
        }
        return buf.toString();
    }

    public void addEntry(ENTRY entry) {
        entries.add(entry);
    }

    public void addAllEntries(List<ENTRY> entries) {
        this.entries.addAll(entries);
    }

    /**
     * Returns the live backing list, so callers can change the payload's entries through it.
     */
    public List<ENTRY> getEntries() {
        return entries;
    }

    @Override
    public Iterator<ENTRY> iterator() {
        return entries.iterator();
    }

    @Override
    public void writeJSONString(Writer out) throws IOException {
        // json-simple writes each entry through the entry's own writeJSONString, since every entry
        // is JSONStreamAware.
        JSONArray.writeJSONString(getEntries(), out);
    }

    public static class Builder<ENTRY extends IntegrationEntry> {

        private String integrationAgentToken = null;
        private String integrationPackName = null;
        private String integrationTypeId = null;
        private List<ENTRY> entries = null;
        private String keySuffix = null;

        public Builder<ENTRY> setIntegrationAgentToken(String integrationAgentToken) {
            this.integrationAgentToken = integrationAgentToken;
            return this;
        }

        public Builder<ENTRY> setIntegrationPackName(String integrationPackName) {
            this.integrationPackName = integrationPackName;
            return this;
        }

        public Builder<ENTRY> setIntegrationTypeId(String integrationTypeId) {
            this.integrationTypeId = integrationTypeId;
            return this;
        }

        public Builder<ENTRY> setEntries(List<ENTRY> entries) {
            this.entries = entries;
            return this;
        }

        public Builder<ENTRY> setKeySuffix(String keySuffix) {
            this.keySuffix = keySuffix;
            return this;
        }

        public IntegrationPayload<ENTRY> build() {

            // isEmpty rejects only null and "", so a whitespace-only token or type id still
            // builds.
            if (StringUtils.isEmpty(integrationAgentToken)) {
                throw new IllegalArgumentException("Missing integrationAgentToken");
            }

            if (StringUtils.isEmpty(integrationTypeId)) {
                throw new IllegalArgumentException("Missing integrationTypeId");
            }

            // Without a list from setEntries, a fresh empty list is created so that entries can be
            // added afterwards.
            if (entries == null) {
                entries = new ArrayList<>(4096);
            }

            return new IntegrationPayload<>(
                    integrationAgentToken,
                    integrationPackName,
                    integrationTypeId,
                    entries,
                    keySuffix
            );
        }
    }
}
