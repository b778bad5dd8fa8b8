/*
 * Fetches one issue from an issue tracker's REST API v2 and reduces it to a BugInfo holding its
 * component names and the keys of issues joined to it by a "Cloners" link. getBugInfo filters ids
 * through isBugId and calls initSsl, which installs a JVM-wide default HTTPS socket factory once.
 * It then reads the issue JSON over HttpURLConnection and walks fields.components and
 * fields.issuelinks. Unknown issues yield null, and other failures a RuntimeException.
 */
package com.seldania.sanscreen.acquisition.buildtools.util;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JiraUtils {

    /**
     * Issues are addressed as this base followed by /issue/<id>.
     */
    private static final String JIRA_API_V2_URI = "https://jira.example:8443/rest/api/2";

    /**
     * Set only after a successful initSsl; the check is not synchronized, so concurrent first
     * callers may each build a context.
     */
    private static volatile boolean sslInitialized = false;

    private JiraUtils() {
    }

    /**
     * StringUtils.startsWith returns false for null, so null is not a bug id.
     */
    public static boolean isBugId(String issueId) {
        return StringUtils.startsWith(issueId, "ICI-") ||
                StringUtils.startsWith(issueId, "IBG-");
    }

    /**
     * Returns null for ids that fail isBugId and for issues the server reports as not found. An
     * issue with no components or clone links gives a BugInfo with empty sets.
     */
    public static BugInfo getBugInfo(String bugId) {
        if (!isBugId(bugId)) {
            return null;
        }

        initSsl();

        HttpURLConnection connection = null;
        try {
            URL issueUrl = new URL(JIRA_API_V2_URI + "/issue/" + bugId);
            connection = (HttpURLConnection) issueUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.setReadTimeout(5000);
            connection.connect();

            JSONParser jsonParser = new JSONParser();
            JSONObject json;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                json = (JSONObject) jsonParser.parse(reader);
            } finally {
                IOUtils.closeQuietly(reader);
            }

            BugInfo bugInfo = new BugInfo(bugId);
            // Missing or empty components leave BugInfo's default empty set; entries with an empty
            // name are dropped.
            JSONArray components = (JSONArray) JsonUtils.get(json, "fields", "components");
            if (components != null && !components.isEmpty()) {
                Set<String> componentNames = new HashSet<>(components.size());
                for (int i = 0; i < components.size(); i++) {
                    String componentName = JsonUtils.getString((JSONObject) components.get(i), "name");
                    if (StringUtils.isNotEmpty(componentName)) {
                        componentNames.add(componentName);
                    }
                }
                bugInfo.setComponentNames(componentNames);
            }

            JSONArray issueLinks = (JSONArray) JsonUtils.get(json, "fields", "issuelinks");
            if (issueLinks != null && !issueLinks.isEmpty()) {
                Set<String> clonedBugIds = new HashSet<>(issueLinks.size());
                for (int i = 0; i < issueLinks.size(); i++) {
                    JSONObject issueLink = (JSONObject) issueLinks.get(i);
                    JSONObject type = (JSONObject) JsonUtils.get(issueLink, "type");
                    // Only links whose type name is exactly "Cloners" count. The inward issue is
                    // preferred, and the outward one is used only when it is absent. For example,
                    // a Cloners link to key ICI-12 is kept, while one to ABC-3 is dropped by
                    // isBugId.
                    if (type != null && StringUtils.equals(JsonUtils.getString(type, "name"), "Cloners")) {
                        JSONObject issue = (JSONObject) JsonUtils.get(issueLink, "inwardIssue");
                        if (issue == null) {
                            issue = (JSONObject) JsonUtils.get(issueLink, "outwardIssue");
                        }
                        if (issue != null) {
                            String clonedBugId = JsonUtils.getString(issue, "key");
                            if (isBugId(clonedBugId)) {
                                clonedBugIds.add(clonedBugId);
                            }
                        }
                    }
                }
                bugInfo.setClonedBugIds(clonedBugIds);
            }

            return bugInfo;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | ParseException | DataSourceErrorException e) {
            // Other I/O, JSON or JsonUtils failures become unchecked, keeping the cause.
            throw new RuntimeException("Get component names failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds a TLS context with the default key and trust managers (null arguments to init) and
     * installs it as the default socket factory for every later HttpsURLConnection in the JVM. On
     * failure the flag stays false, so the next call retries.
     */
    private static void initSsl() {
        if (sslInitialized) {
            return;
        }

        // Activate a TLS context backed by the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            sslInitialized = true;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException("Init SSL failed: " + e.getMessage(), e);
        }
    }


    /**
     * Both sets default to empty, and the setters store immutable copies, so later changes to the
     * caller's set are not seen and the getters never return null.
     */
    public static class BugInfo {
        private final String bugId;
        private Set<String> componentNames = Collections.emptySet();
        private Set<String> clonedBugIds = Collections.emptySet();

        public BugInfo(String bugId) {
            this.bugId = bugId;
        }

        public String getBugId() {
            return bugId;
        }

        public Set<String> getComponentNames() {
            return componentNames;
        }

        public void setComponentNames(Set<String> componentNames) {
            this.componentNames = toImmutableSet(componentNames);
        }

        public Set<String> getClonedBugIds() {
            return clonedBugIds;
        }

        public void setClonedBugIds(Set<String> clonedBugIds) {
            this.clonedBugIds = toImmutableSet(clonedBugIds);
        }

        /**
         * Null and empty input both become Collections.emptySet().
         */
        private Set<String> toImmutableSet(Set<String> elements) {
            if (elements != null && !elements.isEmpty()) {
                return ImmutableSet.copyOf(elements);
            } else {
                return Collections.emptySet();
            }
        }

    }

}
