/*
 * JDOM helpers shared by the configuration tools. They cover a UTF-8 parser for configuration
 * files that does not fetch external entities or DTDs, a lookup for attributes that must be
 * present, and a typed view of an element's children.
 */
package com.seldania.sanscreen.acquisition.buildtools.doc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DocUtils {
    public static Document parseConfFile(File confFile) throws IOException {
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(confFile), StandardCharsets.UTF_8))) {
            // Selects the Xerces SAX parser bundled with the JDK by class name; the features below
            // are set on it.
            SAXBuilder builder = new SAXBuilder("com.sun.org.apache.xerces.internal.parsers.SAXParser");
            // Do not resolve external entities or external DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return builder.build(reader);
        } catch (JDOMException e) {
            // Parse failures surface as an IOException that names the file.
            throw new IOException("Failed to parse conf file: " + confFile.getAbsolutePath(), e);
        }
    }

    /**
     * Returns the value, or throws IllegalArgumentException when the attribute is absent or only
     * whitespace.
     */
    public static String getDefinedAttributeValue(Element element, String attributeName) {
        String attributeValue = element.getAttributeValue(attributeName);
        if (StringUtils.isBlank(attributeValue)) {
            throw new IllegalArgumentException("Undefined attribute " + attributeName + ": " + element);
        }
        return attributeValue;
    }

    /**
     * JDOM returns a raw List here; children looked up by name are elements, which the unchecked
     * conversion relies on.
     */
    @SuppressWarnings("unchecked")
    public static List<Element> getChildren(Element element, String name) {
        return element.getChildren(name);
    }
}
