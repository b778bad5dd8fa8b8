/*
 * Exports every data source's XML configuration to one file, datasources.csv, in a given
 * directory. exportToCsv writes the header, then calls appendCsv for each configuration file from
 * DataSourceUtils.getAllDsInfo, all through one writer. appendCsv parses a file with DocUtils and
 * writes one row per property element under each named package's properties element, in document
 * order. Absent attributes are filled with defaults, and the nearest preceding comment is
 * attached. A property carrying an attribute outside the known set stops the export with an
 * InternalError.
 */
package com.seldania.sanscreen.acquisition.buildtools.doc;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;

public class XmlConfigToCsv {
    private static final Logger logger = Logger.getLogger(XmlConfigToCsv.class);
    /**
     * The attributes a property may carry. Any other name makes appendCsv throw InternalError
     * after that property's row is written.
     */
    private static final Set<String> EXPECTED_ATTRIBUTE_NAMES = ImmutableSet.of(
            "bulkEditable",
            "cloneable",
            "description",
            "encrypt",
            "enum",
            "label",
            "level",
            "max",
            "min",
            "name",
            "role",
            "type",
            "value"
    );


    public static void exportToCsv(File outputDir) throws IOException {
        // A null or non-directory argument throws FileNotFoundException before any file is
        // created.
        if (outputDir == null || !outputDir.isDirectory()) {
            throw new FileNotFoundException("Invalid output directory: " + outputDir);
        }
        File csvFile = new File(outputDir, "datasources.csv");
        // Closing this writer on the way out also flushes the rows already written if appendCsv
        // throws.
        try (BufferedWriter csvWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvFile), StandardCharsets.UTF_8))) {
            csvWriter.write("data source,name,type,enum values,label,description,default value,min,max,level,role,cloneable,bulk editable,encrypt,comment");
            csvWriter.newLine();
            for (DataSourceUtils.DsInfo dsInfo : DataSourceUtils.getAllDsInfo()) {
                appendCsv(dsInfo.confFile, csvWriter);
            }
        }
        System.out.println("Generated file " + csvFile.getName());
    }


    public static void appendCsv(File confFile, BufferedWriter csvWriter) throws IOException {
        if (confFile == null || !confFile.isFile()) {
            throw new FileNotFoundException("Invalid configuration file: " + confFile);
        }

        Document doc = DocUtils.parseConfFile(confFile);
        Element root = doc.getRootElement();

        Set<String> attributeNames = new HashSet<>(32);

        // Find packages
        String dataSourceName = StringUtils.substring(confFile.getName(), 0, -4); // after removal of the .xml extension
        // Packages with an empty or missing name are logged and skipped. Packages without a
        // properties element give no rows.
        for (Element pkg : DocUtils.getChildren(root, "package")) {
            String packageName = pkg.getAttributeValue("name", "");
            if (StringUtils.isEmpty(packageName)) {
                logger.warn("Invalid package: " + pkg);
                continue;
            }
            Element properties = pkg.getChild("properties");
            if (properties == null) {
                continue;
            }
            // To find property level comments
            Comment lastComment = null;
            // getDescendants walks the whole subtree in document order. Property elements nested
            // below other elements are exported too, and comments anywhere inside are counted.
            for (Iterator i = properties.getDescendants(); i.hasNext();) {
                Object descendant = i.next();
                if (descendant instanceof Comment) {
                    // Only the latest comment is kept. It is attached to the next property and
                    // then cleared, so each comment is used at most once, and an earlier comment
                    // in the same run is dropped. The variable is per package, so no comment
                    // carries into the next package.
                    lastComment = (Comment)descendant;
                    continue;
                }
                if (!(descendant instanceof Element) || !"property".equals(((Element)descendant).getName())) {
                    continue;
                }
                Element property = (Element)descendant;

                // data source,name,type,enum values,label,description,default value,min,max,level,role,cloneable,bulk editable,encrypt,comment
                csvWriter.write(StringEscapeUtils.escapeCsv(dataSourceName));
                csvWriter.write(',');
                // A property without a name attribute, or below without a label, throws
                // IllegalArgumentException partway through its row.
                csvWriter.write(StringEscapeUtils.escapeCsv(packageName + '.' + DocUtils.getDefinedAttributeValue(property, "name")));
                csvWriter.write(',');
                // An absent type counts as "string". Only "enum" rows fill the enum column, which
                // then requires an enum attribute; other rows leave an empty cell.
                String type = property.getAttributeValue("type", "string");
                csvWriter.write(StringEscapeUtils.escapeCsv(type));
                csvWriter.write(',');
                if (type.equals("enum")) {
                    csvWriter.write(StringEscapeUtils.escapeCsv(DocUtils.getDefinedAttributeValue(property, "enum")));
                }
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(DocUtils.getDefinedAttributeValue(property, "label")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("description", "")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("value", "")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("min", "")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("max", "")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("level", "ADVANCED")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("role", "optional")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("cloneable", "true")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("bulkEditable", "true")));
                csvWriter.write(',');
                csvWriter.write(StringEscapeUtils.escapeCsv(property.getAttributeValue("encrypt", "false")));
                csvWriter.write(',');
                // With no pending comment, the row ends with an empty comment cell after the
                // trailing comma.
                if (null != lastComment) {
                    csvWriter.write(StringEscapeUtils.escapeCsv(lastComment.getText()));
                    lastComment = null;
                }
                csvWriter.newLine();

                // The set is reused across properties and cleared each time, so only this
                // element's attribute names are checked.
                attributeNames.clear();
                for (Object attribute : property.getAttributes()) {
                    attributeNames.add(((Attribute) attribute).getName());
                }
                attributeNames.removeAll(EXPECTED_ATTRIBUTE_NAMES);
                if (!attributeNames.isEmpty()) {
                    throw new InternalError("Unexpected attribute names: " + attributeNames + " in file " + confFile.getAbsolutePath());
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        exportToCsv(new File("C:\\test\\csv_conf\\one_file"));
    }
}
