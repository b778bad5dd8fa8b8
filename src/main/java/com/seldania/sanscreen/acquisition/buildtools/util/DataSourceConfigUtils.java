/*
 * Reads data-source XML configuration files and flattens chosen elements into lists of attribute
 * maps, one map per element, failing fast with Guava's VerifyException when the structure breaks a
 * rule. Each loader first checks that the file exists and parses it through XmlUtils. It then
 * walks the parent elements and copies every attribute of each child into a HashMap. Required
 * attributes and uniqueness within the parent are enforced before the map is added.
 */
package com.seldania.sanscreen.acquisition.buildtools.util;

import com.google.common.base.Verify;
import com.seldania.sanscreen.acquisition.common.XmlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DataSourceConfigUtils {

    /**
     * Returns one map per property element under each package's properties child, holding all of
     * that element's attributes. The package name is checked but not stored in the map, so callers
     * cannot tell which package a map came from. A file without package elements yields an empty
     * list.
     */
    public static List<Map<String, String>> loadPackageProperties(File confFile) throws IOException {
        if (confFile == null || !confFile.isFile()) {
            throw new FileNotFoundException("Invalid configuration file: " + confFile);
        }

        Document doc = XmlUtils.parseXml(confFile);

        List<Map<String, String>> properties = new ArrayList<>();
        for (Element packageElement : XmlUtils.getElementsByTagName(doc, "package")) {

            String packageName = packageElement.getAttribute("name");
            Verify.verify(StringUtils.isNotBlank(packageName), "Bad package name in %s", confFile.getName());

            Element propertiesElement = XmlUtils.getChildByTagName(packageElement, "properties");
            Verify.verify(propertiesElement != null, "Properties element not found in %s", confFile.getName());

            // Recreated for each package, so the duplicate check only catches a name repeated
            // inside one package; the same property name in two packages is accepted.
            Set<String> propertyNames = new HashSet<>();
            for (Element property : XmlUtils.getChildrenByTagName(propertiesElement, "property")) {

                NamedNodeMap attributes = property.getAttributes();
                int attributeCount = attributes.getLength();
                Map<String, String> propertyMap = new HashMap<>(attributeCount);

                for (int index = 0; index < attributeCount; index++) {
                    Node item = attributes.item(index);
                    propertyMap.put(item.getNodeName(), item.getNodeValue());
                }

                // An element written as a bare property tag gives an empty map and fails here,
                // before the name check.
                Verify.verify(!propertyMap.isEmpty(),
                        "Found property without attributes in %s", confFile.getName());

                Verify.verify(propertyMap.containsKey("name"),
                        "Found property without 'name' attribute in %s", confFile.getName());

                // Example: in package "p", two property elements named "x" both become "p.x", and
                // the second one fails the check below.
                String propertyName = packageName + '.' + propertyMap.get("name");
                Verify.verify(!propertyNames.contains(propertyName),
                        "Found duplicate properties '%s' in %s", propertyName, confFile.getName());
                propertyNames.add(propertyName);

                properties.add(propertyMap);
            }
        }

        return properties;
    }

    /**
     * Returns one map per model element under each vendor of the vendorsModels element, keeping
     * all of its attributes. Every model must carry id, name and brand, and id and name must be
     * unique within their vendor. Unlike loadPackageProperties, an empty result is an error.
     */
    public static List<Map<String, String>> loadVenderModels(File confFile) throws Exception {
        if (confFile == null || !confFile.isFile()) {
            throw new FileNotFoundException("Invalid configuration file: " + confFile);
        }

        Document doc = XmlUtils.parseXml(confFile);

        List<Map<String, String>> models = new ArrayList<>();

        for (Element venderElement : XmlUtils.getChildrenByTagName(
                XmlUtils.getElementByTagName(doc, "vendorsModels"), "vendor")) {

            String venderName = venderElement.getAttribute("name");
            Verify.verify(StringUtils.isNotBlank(venderName), "Bad vendor name in %s", confFile.getName());

            // Both sets are recreated for each vendor, so vendors "a" and "b" may each have a
            // model id "1" (keys "a.1" and "b.1").
            Set<String> modelIds = new HashSet<>();
            Set<String> modelNames = new HashSet<>();

            for (Element model : XmlUtils.getChildrenByTagName(venderElement, "model")) {
                NamedNodeMap attributes = model.getAttributes();
                int attributeCount = attributes.getLength();
                Map<String, String> modelMap = new HashMap<>(attributeCount);

                for (int index = 0; index < attributeCount; index++) {
                    Node item = attributes.item(index);
                    modelMap.put(item.getNodeName(), item.getNodeValue());
                }

                Verify.verify(!modelMap.isEmpty(),
                        "Found model without attributes in %s", confFile.getName());

                Verify.verify(modelMap.containsKey("id"),
                        "Found model without 'id' attribute in %s", confFile.getName());

                String modelId = venderName + '.' + modelMap.get("id");
                Verify.verify(!modelIds.contains(modelId),
                        "Found duplicate model id '%s' in %s", modelId, confFile.getName());
                modelIds.add(modelId);

                // Checks run in the order id, id uniqueness, name, name uniqueness, brand, so the
                // first broken rule decides the message.
                Verify.verify(modelMap.containsKey("name"),
                        "Found model without 'name' attribute in %s", confFile.getName());
                String modelName = venderName + '.' + modelMap.get("name");
                Verify.verify(!modelNames.contains(modelName),
                        "Found duplicate model name '%s' in %s", modelName, confFile.getName());
                modelNames.add(modelName);

                Verify.verify(modelMap.containsKey("brand"),
                        "Found model without 'brand' attribute in %s", confFile.getName());

                models.add(modelMap);
            }
        }

        // Also raised when vendorsModels has vendors but none of them has model children.
        Verify.verify(!models.isEmpty(),
                "Couldn't find vendor models in %s", confFile.getName());

        return models;
    }

}
