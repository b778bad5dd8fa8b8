/*
 * Copies property labels and descriptions from a CSV into a data source's XML configuration.
 * parseCsv groups CSV rows by data source name. importProperties takes one group, finds the
 * matching property elements in that data source's configuration file by "package.name" and sets
 * their label and description attributes. It writes the result in two stages: a raw JDOM dump to a
 * ".updated" file, then a line-by-line copy to a ".new" file in which single-line property and
 * implementation start tags have their attributes spread over separate lines. The ".updated" file
 * is deleted at the end, and the configuration file itself is only read.
 */
package com.seldania.sanscreen.acquisition.buildtools.doc;

import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.util.reader.CsvFileReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CsvToXmlConfig {
    /**
     * One CSV row's values for a single property; name is the full "package.property" key used to
     * match XML elements.
     */
    private static class DataSourceProperty {
        private final String name;
        private final String label;
        private final String description;

        public DataSourceProperty(String name, String label, String description) {
            this.name = name;
            this.label = label;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return name + ", " + label + ", " + description;
        }
    }

    /**
     * Returns a map from data source name (column 0) to its properties in file order. The property
     * name is column 1, the label column 5 and the description column 6. Rows where any of these
     * four is empty or whitespace-only are skipped.
     */
    public static Map<String, List<DataSourceProperty>> parseCsv(File csvFile) throws IOException {
        Map<String, List<DataSourceProperty>> result = new HashMap<>(256);
        CsvFileReader reader = new CsvFileReader(csvFile, StandardCharsets.UTF_8);
        List<String> line = reader.getLine();
        while (reader.readLine()) {
            if (line.isEmpty() || line.get(0).isEmpty() || line.get(1).isEmpty()) {
                continue;
            }
            final String dataSourceName = line.get(0);
            final String name = line.get(1);
            final String label = line.get(5);
            final String description = line.get(6);
            if (StringUtils.isAnyBlank(dataSourceName, name, label, description)) {
                continue;
            }
            List<DataSourceProperty> properties = result.get(dataSourceName);
            if (properties == null) {
                properties = new ArrayList<>();
                result.put(dataSourceName, properties);
            }
            properties.add(new DataSourceProperty(name, label, description));
        }
        return result;
    }

    /**
     * Does nothing when the map has no properties for dataSourceName. Throws FileNotFoundException
     * when the configuration file named by DataSourceUtils is not a regular file.
     */
    public static void importProperties(String dataSourceName, Map<String, List<DataSourceProperty>> dataSourceProperties) throws IOException {
        final List<DataSourceProperty> properties = dataSourceProperties.get(dataSourceName);
        if (properties == null || properties.isEmpty()) {
            return;
        }

        DataSourceUtils.DsInfo dsInfo = DataSourceUtils.getDsInfo(dataSourceName);
        final File confFile = dsInfo.confFile;
        if (!confFile.isFile()) {
            throw new FileNotFoundException("Invalid configuration file: " + confFile.getAbsolutePath());
        }

        Document doc = DocUtils.parseConfFile(confFile);

        Element root = doc.getRootElement();

        // Populate property elements for this particular data source
        Map<String, Element> propertyElements = new HashMap<>();

        // Parse property elements
        for (Element packageElement : DocUtils.getChildren(root, "package")) {
            String packageName = packageElement.getAttributeValue("name", "");
            if (StringUtils.isEmpty(packageName)) {
                continue;
            }
            Element propertiesElement = packageElement.getChild("properties");
            if (propertiesElement == null) {
                continue;
            }
            for (Element propertyElement : DocUtils.getChildren(propertiesElement, "property")) {
                // Keys join package and property names: package "foo" with property "bar" gives
                // "foo.bar", the form matched against CSV column 1. A property without a name
                // attribute throws IllegalArgumentException, and a repeated key keeps the last
                // element.
                String propertyName = packageName + '.' + DocUtils.getDefinedAttributeValue(propertyElement, "name");
                propertyElements.put(propertyName, propertyElement);
            }
        }

        // Add label and description to the property elements
        for (DataSourceProperty property : properties) {
            // CSV names with no matching element are ignored. If two CSV rows share a name, the
            // later row's values overwrite the earlier ones.
            Element propertyElement = propertyElements.get(property.getName());
            if (null == propertyElement) {
                continue;
            }

            setAttribute(propertyElement, "label", property.getLabel());
            setAttribute(propertyElement, "description", property.getDescription());
        }

        // Output original XML document by XMLOutputter
        File updatedConfFile = new File(confFile.getParent(), confFile.getName() + ".updated");
        // Raw format keeps the document's own whitespace, so each tag stays on the line it had in
        // the source file and the line-based pass below can match it.
        XMLOutputter xmlOutputter = new XMLOutputter(Format.getRawFormat());

        try (Writer writer = createWriter(updatedConfFile)) {
            xmlOutputter.output(doc, writer);
        }

        // Now parse and write XML in nice format with one attribute per line
        File formattedConfFile = new File(confFile.getParent(), confFile.getName() + ".new");
        try (
                BufferedReader reader = createReader(updatedConfFile);
                BufferedWriter writer = createWriter(formattedConfFile)
        ) {
            String line;
            Matcher matcher;

            while ((line = reader.readLine()) != null) {
                // matches needs the whole line to be one self-closing property tag with optional
                // leading whitespace. Tags split over several lines, or sharing a line with other
                // content, fall through and are copied as they are.
                if ((matcher = PROPERTY_ELEMENT_PATTERN.matcher(line)).matches()) {
                    String indent = matcher.group(1);

                    // Parse the attributes, write them aligned under the first one
                    Map<String, String> attributes = parseAttributes(line);
                    String prefix = indent + "<property ";
                    // The first attribute follows "<property " on the start line, and each later
                    // one starts a new line padded to that width. With a four-space indent the
                    // prefix "    <property " is 14 characters, so later attributes begin after 14
                    // spaces.
                    String attributePrefix = IOUtils.LINE_SEPARATOR + StringUtils.repeat(' ', prefix.length());
                    for (Map.Entry<String, String> entry : attributes.entrySet()) {
                        writer.write(prefix);
                        writer.write(entry.getKey());
                        writer.write('=');
                        writer.write('"');
                        writer.write(entry.getValue());
                        writer.write('"');
                        prefix = attributePrefix;
                    }
                    // Values are written exactly as captured, so any escaping already in the raw
                    // output is kept.
                    writer.write("/>");
                    writer.newLine();
                    continue;
                }
                if ((matcher = IMPLEMENTATION_ELEMENT_PATTERN.matcher(line)).matches()) {
                    String indent = matcher.group(1);

                    // Write the element start, then each attribute on its own indented line
                    writer.write(indent + "<implementation");

                    Map<String, String> attributes = parseAttributes(line);

                    // Every attribute of an implementation tag, the first included, goes on its
                    // own line indented eight spaces beyond the tag.
                    String prefix = IOUtils.LINE_SEPARATOR + indent + "        ";
                    for (Map.Entry<String, String> entry : attributes.entrySet()) {
                        writer.write(prefix);
                        writer.write(entry.getKey());
                        writer.write('=');
                        writer.write('"');
                        writer.write(entry.getValue());
                        writer.write('"');
                    }
                    // The pattern also matches self-closing tags, so the original line ending
                    // decides between "/>" and ">".
                    writer.write(line.trim().endsWith("/>") ? "/>" : ">");
                    writer.newLine();
                    continue;
                }
                writer.write(line);
                writer.newLine();
            }
        }
        // Only the formatted ".new" file remains next to the configuration file.
        FileUtils.deleteQuietly(updatedConfFile);
    }

    /**
     * Blank values leave any existing attribute unchanged rather than clearing it.
     */
    private static void setAttribute(Element element, String name, String value) {
        if (StringUtils.isNotBlank(value)) {
            element.setAttribute(name, value);
        }
    }

    /**
     * Returns attributes in order of appearance; a name seen twice keeps its first position with
     * the last value. A blank line gives an empty map.
     */
    private static Map<String, String> parseAttributes(String line) {
        if (StringUtils.isBlank(line)) {
            return Collections.emptyMap();
        }
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher m = ATTRIBUTE_PATTERN.matcher(line);
        while (m.find()) {
            attributes.put(m.group(1), m.group(2));
        }
        return attributes;
    }

    private static final Pattern PROPERTY_ELEMENT_PATTERN = Pattern.compile("(\\s*)\\<property .+\\/\\>");
    private static final Pattern IMPLEMENTATION_ELEMENT_PATTERN = Pattern.compile("(\\s*)\\<implementation .+\\>");
    /**
     * Whitespace is needed before the name, so the element name itself is never taken as an
     * attribute. Names are word characters only, and each value ends at the next double quote.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("\\s+?(\\w+?)\\=\\\"(.*?)\\\"");

    private static BufferedReader createReader(File f) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
    }

    private static BufferedWriter createWriter(File f) throws IOException {
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8));
    }


    public static void main(String[] args) throws IOException {
        Map<String, List<DataSourceProperty>> dataSourceProperties = parseCsv(new File("C:\\test\\csv_conf\\import\\2016-08 - AllDataSourcesForTemplate.csv"));
        importProperties("cisco_mds_snmp", dataSourceProperties);
    }
}
