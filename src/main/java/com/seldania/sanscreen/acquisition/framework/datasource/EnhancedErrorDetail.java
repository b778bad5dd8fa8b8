/*
 * Builds error-panel text from a template read from "errors/" on the context class path, or from a
 * supplied reader, by replacing ${name} tokens with values given through addParam. The outer
 * object holds display fields such as the device name, the title and a short description. It also
 * caches the detailed message and the GUI title, computing each one from the nested converter the
 * first time it is asked for. The converter reads the template once at construction and records
 * the token names it finds. Each time a message is built, it gives unset tokens a blank value,
 * adds a link parameter when a package is set, and substitutes the values. If loading fails, the
 * error flag makes both the message and the title empty strings.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Enriches error details using template files. Templates are loaded from the
 * "errors" directory on the class path and are used to create polling errors
 * for the Error Panel.
 */
public class EnhancedErrorDetail implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Shared with the nested converter, which logs through this same logger.
     */
    private static final Logger logger = Logger.getLogger(EnhancedErrorDetail.class);

    /**
     * Assigned by every constructor; it owns the template text and all substitution parameters.
     */
    private final TemplateConverter templateConverter;

    /**
     * When this is null, getGuiMessage takes the template title once and keeps it; the
     * four-argument constructor or the setter can preset it.
     */
    private String guiMessage;

    /**
     * Null means not built yet; getMessage fills it once and then returns the stored text.
     */
    private String detailedMessage;

    /**
     * No constructor assigns this field, not even the ones that take a messageTitle argument; that
     * argument goes to guiMessage instead.
     */
    private String messageTitle;

    private String deviceName;

    private String shortDescription;

    /**
     * The first file name is tried first, and the default template is read when that name is null
     * or yields no data. No fixed title is passed, so the title comes from the template.
     */
    public EnhancedErrorDetail(final String errorFileName, final String defaultErrorFileName) {
        this.templateConverter = new TemplateConverter(errorFileName, defaultErrorFileName);
    }

    /**
     * The messageTitle becomes both the GUI message and the converter's fixed title, so the
     * template's own title element is never parsed for this object.
     */
    public EnhancedErrorDetail(final String errorFileName, final String deviceName, final String messageTitle,
        final String shortDescription) {
        this.guiMessage = messageTitle;
        this.deviceName = deviceName;
        this.shortDescription = shortDescription;
        this.templateConverter = new TemplateConverter(errorFileName, null, messageTitle);
    }

    public EnhancedErrorDetail(final String errorFileName, final String deviceName, final String messageTitle) {
        // The title doubles as the short description.
        this(errorFileName, deviceName, messageTitle, messageTitle);
    }

    @Deprecated
    public EnhancedErrorDetail(final String errorFileName) {
        // Only the single named file is tried; no default file is used.
        this.templateConverter = new TemplateConverter(errorFileName);
    }

    public EnhancedErrorDetail(final BufferedReader reader) {
        // The reader is read to its end and is not closed here.
        this.templateConverter = new TemplateConverter(reader);
    }

    public void addParam(final String paramName, final String paramValue) {
        // Reusing a name overwrites its earlier value. A null value is substituted as an empty
        // string.
        this.templateConverter.addParam(paramName, paramValue);
    }

    protected TemplateConverter getTemplateConverter() {
        return this.templateConverter;
    }

    /**
     * Returns message that was created using template file.
     *
     * @return
     */
    public final String getMessage() {
        // Parameters added after the first call do not change the text returned later, because the
        // cached value is reused.
        if (this.detailedMessage == null) {
            this.detailedMessage = this.templateConverter.getMessage();
        }
        return this.detailedMessage;
    }

    /**
     * Returns title of the message that was created using template file.
     *
     * @return
     */
    public final String getGuiMessage() {
        // A title set by a constructor or by the setter wins; otherwise the template title is
        // parsed once and kept.
        if (this.guiMessage == null) {
            this.guiMessage = this.templateConverter.getTitle();
        }
        return this.guiMessage;
    }

    public String getMessageTitle() {
        return this.messageTitle;
    }

    public void setMessageTitle(final String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Passing null makes the next getGuiMessage call fall back to the template title.
     */
    public void setGuiMessage(final String guiMessage) {
        this.guiMessage = guiMessage;
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public void setShortDescription(final String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * Holds the raw template and a map of parameters. Each getMessage call or title parse re-runs
     * the substitution over the unchanged template text.
     */
    static class TemplateConverter implements Serializable
    {
        /**
         * Used to size the read buffers at 3 KB initially.
         */
        private static final int ONE_KB = 1024;

        private static final String LEFT_MARK_REGEX = ".*\\$\\{";

        private static final String RIGHT_MARK_REGEX = "\\}.*";

        /**
         * A token named x appears in a template as ${x}.
         */
        private static final String LEFT_MARK = "${";

        private static final String RIGHT_MARK = "}";

        /**
         * Besides caller values, this map also ends up holding blank fillers for unset tokens plus
         * the link and err.msg entries added while building. All of these stay in the map between
         * calls.
         */
        private final Map<String, String> parameters = new HashMap<>();

        /**
         * Token names found once by scanTokens when the template is loaded.
         */
        private Set<String> tokens = new HashSet<>();

        /**
         * The template text with "\n" after every line; it stays null if loading failed.
         */
        private String dataFile;

        private String fileName;

        /**
         * When set, every message and title request returns "".
         */
        private boolean hasErrors;

        /**
         * Keeps the last title found, so a later parse that finds nothing returns this earlier
         * value.
         */
        private String title;

        /**
         * When non-null, every message build adds the knowledge-base link parameter.
         */
        private PollingPackage thePackage;

        /**
         * A fixed title that makes getTitle skip template parsing.
         */
        private String guiMessage;

        public TemplateConverter(final String errorFile) {
            if (errorFile == null) {
                EnhancedErrorDetail.logger
                    .error("Impossible create an Enhanced Error Message.  Template file's name is null");
                return;
            }

            this.fileName = errorFile;

            initData(getFileData(errorFile));

        }

        public TemplateConverter(final String errorFile, final String defaultErrorFile, final String messageTitle) {
            if ((errorFile == null) && (defaultErrorFile == null)) {
                EnhancedErrorDetail.logger
                    .error("Impossible create an Enhanced Error Message.  Template file's name is null");
                return;
            }

            this.guiMessage = messageTitle;
            this.fileName = errorFile;
            // The default template is read only when the primary name is null or its read produced
            // no data.
            String fileData = null;
            if (errorFile != null) {
                fileData = getFileData(errorFile);
            }
            if (fileData == null) {
                fileData = getFileData(defaultErrorFile);
            }

            initData(fileData);

        }

        public TemplateConverter(final String errorFile, final String defaultErrorFile) {
            if ((errorFile == null) && (defaultErrorFile == null)) {
                EnhancedErrorDetail.logger
                    .error("Impossible create an Enhanced Error Message.  Template file's name is null");
                return;
            }

            this.fileName = errorFile;
            String fileData = null;
            if (errorFile != null) {
                fileData = getFileData(errorFile);
            }
            if (fileData == null) {
                fileData = getFileData(defaultErrorFile);
            }

            initData(fileData);

        }

        public TemplateConverter(final BufferedReader reader) {
            if (reader == null) {
                EnhancedErrorDetail.logger.error("Impossible create an Enhanced Error Message.  Reaser obj. is null");
                return;
            }
            initData(getFileData(reader));
        }

        public void addParam(final String paramName, final String paramValue) {
            this.parameters.put(paramName, paramValue);
        }

        public final String getTitle() {
            // The fixed title is returned as given; parsed titles get token substitution.
            if (this.guiMessage != null) {
                return this.guiMessage;
            }
            return parseTitle();

        }

        public PollingPackage getThePackage() {
            return this.thePackage;
        }

        public void setThePackage(final PollingPackage thePackage) {
            this.thePackage = thePackage;
        }

        public final String getMessage() {
            return parseTemplate();
        }

        /**
         * The lowercase title is searched for in the already-substituted output, while the
         * uppercase fallback is searched for in the raw template and substituted afterwards.
         * Because . does not match a line break, a title must sit on one line. For example, with
         * dev=A, "<title>Disk ${dev} down</title>" yields "Disk A down".
         */
        private String parseTitle() {
            if (this.hasErrors) {
                return "";
            }

            String extractTitle = ".*\\<title\\>(.+)\\</title\\>.*";
            Pattern patternTitle = Pattern.compile(extractTitle);

            // Calling parseTemplate here also fills blank tokens and the link parameter as side
            // effects.
            String output = parseTemplate();
            Matcher matcherTitle = patternTitle.matcher(output);

            if (matcherTitle.find()) {
                this.title = matcherTitle.group(1);
            } else {
                extractTitle = ".*\\<TITLE\\>(.+)\\</TITLE\\>.*";
                patternTitle = Pattern.compile(extractTitle);
                matcherTitle = patternTitle.matcher(this.dataFile);
                if (matcherTitle.find()) {
                    this.title = matcherTitle.group(1);
                }
            }

            // If no title has ever been found, title is null and the caller gets the stack-trace
            // text built by replaceTokens.
            return replaceTokens(this.title, this.parameters);

        }

        private String parseTemplate() {
            if (this.hasErrors) {
                return "";
            }
            // This runs before createURL, so a template that uses ${kb.link} first gets a blank
            // placeholder. The real link then overwrites it in the map.
            checkParameters();

            String output = this.dataFile;
            if (this.thePackage != null) {
                createURL();
            }

            // The raw template is never modified; each call substitutes into a fresh string.
            output = replaceTokens(output, this.parameters);

            return output;
        }

        /**
         * Uses literal String.replace, not regular expressions, for each map entry. HashMap
         * iteration order is unspecified, so a value that itself contains ${other} may or may not
         * be replaced.
         */
        private String replaceTokens(final String text, final Map<String, String> parameters) {

            // A null text happens when no title was found, or when a template that never loaded is
            // used; the returned stack trace becomes the visible text.
            if (text == null) {
                EnhancedErrorDetail.logger.info("Title information not found for file:" + this.fileName);
                final String stackTrace =
                    ExceptionUtils.getStackTrace(new Exception("EnhancedErrorDetail missing title"));
                EnhancedErrorDetail.logger.warn("Data source should revisit the exception handling here - "
                    + stackTrace);
                return stackTrace;
            }

            String finalText = text;
            final java.util.Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
            while (iterator.hasNext()) {
                final java.util.Map.Entry<String, String> entry = iterator.next();
                final String tokenToFind = entry.getKey();
                String valueToReplaceWith = entry.getValue();
                // This makes ${name} vanish from the output rather than throw an exception.
                if (valueToReplaceWith == null) {
                    valueToReplaceWith = "";
                }
                finalText = finalText.replace(LEFT_MARK + tokenToFind + RIGHT_MARK, valueToReplaceWith);
            }

            return finalText;
        }

        private void checkParameters() {
            // Tokens found in the template without a value are replaced by a blank
            for (final String s : this.tokens) {
                if (!this.parameters.containsKey(s)) {
                    if (EnhancedErrorDetail.logger.isDebugEnabled()) {
                        EnhancedErrorDetail.logger.debug("EnhancedErrorDetailsFactory -  Token not set. File named: ["
                            + this.fileName + "] Token: [" + s + "]");
                    }
                    // The filler is a single space. Because it stays in the map, a later addParam
                    // call with the same name replaces it.
                    this.parameters.put(s, " ");
                }
            }
        }

        private Set<String> scanTokens(final String dataFile) {
            final Set<String> listOfTokens = new HashSet<>();

            // Because . stops at a line break, each find covers the rest of one line. The greedy
            // leading .* makes the captured name the one after the last ${ on that line, so "a
            // ${x} b ${y}" records only y.
            final String extract = ".*\\$\\{(.+)\\}.*";
            final Pattern pattern = Pattern.compile(extract);
            final Matcher matcher = pattern.matcher(dataFile);

            while (matcher.find()) {
                final String match = matcher.group(1);
                listOfTokens.add(match);

            }
            return listOfTokens;

        }

        private String getFileData(final BufferedReader reader) {
            String line;

            // A null return makes initData set the error flag.
            final StringBuilder sb = new StringBuilder(3 * TemplateConverter.ONE_KB);

            try {
                while ((line = reader.readLine()) != null) {
                    // Lines are re-joined with "\n", whatever line endings the source used.
                    sb.append(line).append("\n");
                }
            } catch (final IOException e) {
                EnhancedErrorDetail.logger.error("Impossible read BufferedReader obj.", e);
                return null;
            }
            return sb.toString();
        }

        private String getFileData(final String fileName) {

            final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            try {
                // Loads through the thread's context class loader with the "errors/" prefix added.
                // A missing resource returns null, and initData then marks the error.
                try (InputStream is = classLoader.getResourceAsStream("errors/" + fileName)) {

                    if (is == null) {
                        EnhancedErrorDetail.logger
                            .error("Impossible create an Enhanced Error Message using template file named: [errors/"
                                + fileName + "] not found.");
                        return null;
                    }
                    if (EnhancedErrorDetail.logger.isDebugEnabled()) {
                        EnhancedErrorDetail.logger
                            .debug("Enhanced Error Message using template file named: [errors/" + fileName
                                + "] was loaded.");
                    }
                    final StringBuilder sb = new StringBuilder(3 * TemplateConverter.ONE_KB);

                    // The template is decoded as UTF-8.
                    try (InputStreamReader isr = new InputStreamReader(is, "utf-8");
                        BufferedReader in = new BufferedReader(isr)) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        return sb.toString();
                    } catch (final UnsupportedEncodingException e) {
                        EnhancedErrorDetail.logger.error("EnhancedErrorDetailsFactory - UnsupportedEncodingException",
                            e);
                        // Read failures set the error flag directly as well as returning null.
                        this.hasErrors = true;
                        return null;
                    } catch (final IOException e) {
                        EnhancedErrorDetail.logger.error("EnhancedErrorDetailsFactory -  IOException", e);
                        this.hasErrors = true;
                        return null;
                    }
                }
            } catch (final IOException e) {
                // If closing throws after a successful read, that exception replaces the return,
                // so the text already read is discarded and null comes back.
                EnhancedErrorDetail.logger.error("Unable to close jar input stream", e);
            }
            return null;
        }

        private void initData(final String data) {
            if (data == null) {
                this.hasErrors = true;
                return;
            }
            this.dataFile = data;

            // Tokens are scanned only here, so they reflect the template as loaded.
            this.tokens = scanTokens(this.dataFile);
        }

        /**
         * Builds a knowledge base search link from the package and message
         * keywords and stores it as the "kb.link" parameter.
         */
        private void createURL() {
            final String urlBase =
                "http://support.vendor.example/search?access=a&output=xml_no_dtd&site=gs&client=gs&proxystylesheet=gs&getfields=*&filter=p&num=50";

            final StringBuilder nowSiteURL = new StringBuilder(urlBase);

            final List<String> packageKeyWords = new ArrayList<>();
            // Requires the package's configuration, its metadata and its data source metadata to
            // be non-null.
            final PackageConfiguration configuration = this.thePackage.getConfiguration();
            // Keywords come in this order: the data source type name split on whitespace, then the
            // package name, then the words of the fixed title.
            packageKeyWords.addAll(Arrays.asList(configuration.getMetaData().getDataSourceMetaData().getName()
                .split("\\s")));
            packageKeyWords.add(this.thePackage.getPackageName());

            if (this.guiMessage != null) {
                packageKeyWords.addAll(Arrays.asList(this.guiMessage.split("\\s")));
                // This overrides any err.msg value supplied by the caller. Without a fixed title,
                // a template that uses ${err.msg} gets the blank filler instead.
                addParam("err.msg", this.guiMessage);
            }

            // Keywords are joined with "+" without URL encoding. For example, type "Array One",
            // package "perf" and title "Disk down" append the fixed term followed by
            // +Array+One+perf+Disk+down.
            nowSiteURL.append("&q=sanscreen");
            for (final String keyword : packageKeyWords) {
                nowSiteURL.append("+").append(keyword);
            }
            // This overwrites any blank placeholder that checkParameters stored for this name.
            this.parameters.put("kb.link", "<a href=\"" + nowSiteURL.toString()
                + "\">More information on the NOW Knowledge Base</a>");

        }

    }

}
