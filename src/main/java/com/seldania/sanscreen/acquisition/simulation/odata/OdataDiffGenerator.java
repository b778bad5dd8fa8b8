/*
 * Compares two versions of XML data element by element and reports each added element, each
 * removed element and each element whose attributes changed to a sink. The entry points take a
 * pair of zip files, a directory of "old."/"new." file pairs, two files or two streams. Each one
 * parses both sides and then runs the same recursive walk from the two root elements. At each
 * level, attributes are compared by name, children are grouped by element name, and same-named
 * children are matched across the sides by a key from OdataElementType, so sibling order does not
 * change the result. The only shared state is the per-thread parser.
 */
package com.seldania.sanscreen.acquisition.simulation.odata;

import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSet;
import com.seldania.sanscreen.acquisition.simulation.util.RecordingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class OdataDiffGenerator {

    /**
     * Each thread lazily gets its own SAXBuilder, so parseOdata can run on several threads without
     * them sharing a builder instance.
     */
    private static final ThreadLocal<SAXBuilder> SAX_BUILDER = new ThreadLocal<SAXBuilder>() {
        @Override
        protected SAXBuilder initialValue() {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities or DTDs from the parsed documents
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return builder;
        }
    };

    /**
     * Command-line entry: args[0] is the old zip and args[1] the new zip, and fewer than two
     * arguments ends in ArrayIndexOutOfBoundsException. It prints the elapsed time as hours,
     * minutes and seconds, the rule count and then the signatures.
     */
    public static void main(String[] args) throws JDOMException, IOException {
        OdataDiffSet diffs = new OdataDiffSet();
        long t0 = System.currentTimeMillis();
        findDifferencesInZips(new File(args[0]), new File(args[1]), diffs);
        System.out.println("Completed in " + DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
        System.out.println("Found " + diffs.size() + " change rule(s):");
        // The signatures are copied into a list and sorted, so the printed order does not depend
        // on the set's iteration order.
        List<String> aggregatedChangeList = new ArrayList<>(diffs.getSignatures());
        Collections.sort(aggregatedChangeList);
        for (String change : aggregatedChangeList) {
            System.out.println(change);
        }
    }

    /**
     * Returns an empty set instead of failing when given null or a path that is not a directory.
     * Otherwise it collects the diffs of every file pair into a fresh OdataDiffSet and returns its
     * signatures.
     */
    public static Set<String> findDifferencesInDir(File odataDiffDir) throws JDOMException, IOException {
        if (odataDiffDir == null || !odataDiffDir.isDirectory()) {
            return Collections.emptySet();
        }
        OdataDiffSet changeSet = new OdataDiffSet();
        findDifferencesInDir(odataDiffDir, changeSet);
        return changeSet.getSignatures();
    }

    public static void findDifferencesInDir(File odataDiffDir, OdataFullDiffSink changeSet) throws JDOMException, IOException {
        // Only files whose names start with "old." drive the pairing, so a "new.X" file with no
        // "old.X" partner is never read. listFiles returns null on an I/O error, and this method
        // then ends silently.
        File[] oldOdataFiles = odataDiffDir.listFiles((dir, name) -> name.startsWith("old."));
        if (oldOdataFiles == null) {
            return;
        }
        for (File oldOdataFile : oldOdataFiles) {
            String oldOdataFileName = oldOdataFile.getName();
            // Example: "old.array1.xml" maps to "new.array1.xml". If that partner is missing or is
            // not a regular file, the old file is skipped and nothing is reported.
            String newOdataFileName = "new." + oldOdataFileName.substring("old.".length());
            File newOdataFile = new File(odataDiffDir, newOdataFileName);
            if (newOdataFile.isFile()) {
                findDifferencesInFiles(oldOdataFile, newOdataFile, changeSet);
            }
        }
    }

    /**
     * Convenience form that collects the diffs into a new OdataDiffSet and returns it.
     */
    public static OdataDiffSet findDifferencesInFiles(File oldOdataFile, File newOdataFile) throws JDOMException, IOException {
        OdataDiffSet changeSet = new OdataDiffSet();
        findDifferencesInFiles(oldOdataFile, newOdataFile, changeSet);
        return changeSet;
    }

    public static void findDifferencesInFiles(File oldOdataFile, File newOdataFile, OdataFullDiffSink changeSet)
            throws JDOMException, IOException {
        // Both streams start as null so the finally block can close whichever one was opened;
        // IOUtils.closeQuietly accepts null.
        InputStream oldIn = null;
        InputStream newIn = null;
        try {
            // The assignments inside the argument list run left to right. If opening the new file
            // throws, oldIn is already set and is still closed in the finally block.
            findDifferences(oldIn = new FileInputStream(oldOdataFile), newIn = new FileInputStream(newOdataFile), changeSet);
        } finally {
            IOUtils.closeQuietly(oldIn);
            IOUtils.closeQuietly(newIn);
        }
    }

    /**
     * Convenience form that returns only the signatures of the collected diffs.
     */
    public static Set<String> findDifferencesInZips(File oldOdataZip, File newOdataZip) throws JDOMException, IOException {
        OdataDiffSet diffs = new OdataDiffSet();
        findDifferencesInZips(oldOdataZip, newOdataZip, diffs);
        return diffs.getSignatures();
    }

    /**
     * Entries are matched by name, driven by the old archive. Entries that exist only in the new
     * archive are never compared, and old entries with no counterpart are skipped. Each matched
     * pair is parsed as XML, so a matched entry that is not well-formed XML makes the whole run
     * fail with JDOMException.
     */
    public static void findDifferencesInZips(File oldOdataZip, File newOdataZip, OdataFullDiffSink changeSet)
            throws JDOMException, IOException {
        ZipFile oldZipFile = null;
        ZipFile newZipFile = null;
        try {
            // Both archives are opened inside the try. If the second one fails to open, the first
            // is still passed to closeQuietly in the finally block.
            oldZipFile = new ZipFile(oldOdataZip);
            newZipFile = new ZipFile(newOdataZip);
            Enumeration<? extends ZipEntry> oldEntries = oldZipFile.entries();
            while (oldEntries.hasMoreElements()) {
                ZipEntry oldEntry = oldEntries.nextElement();
                ZipEntry newEntry = newZipFile.getEntry(oldEntry.getName());
                if (newEntry == null) {
                    continue;
                }
                findDifferences(oldZipFile.getInputStream(oldEntry), newZipFile.getInputStream(newEntry), changeSet);
            }
        } finally {
            RecordingUtils.closeQuietly(oldZipFile);
            RecordingUtils.closeQuietly(newZipFile);
        }
    }

    /**
     * Parses both streams completely before comparing. Closing the streams is left to the caller,
     * which is done here by the finally blocks of findDifferencesInFiles and
     * findDifferencesInZips.
     */
    public static void findDifferences(InputStream oldInputStream, InputStream newInputStream, OdataFullDiffSink changeSet)
            throws JDOMException, IOException {
        Document oldDoc = parseOdata(oldInputStream);
        Document newDoc = parseOdata(newInputStream);
        findDifferences(oldDoc.getRootElement(), newDoc.getRootElement(), changeSet);
    }

    /**
     * Recursive core of the walk. Both elements must have the same name, which every caller in
     * this class ensures. A skip-typed element is ignored together with its whole subtree; for any
     * other type the attributes of the pair are compared first and then the children.
     */
    public static void findDifferences(Element oldElement, Element newElement, OdataFullDiffSink changeSet) {
        String elementName = oldElement.getName();
        if (!elementName.equals(newElement.getName())) {
            throw new RuntimeException("Should never call this method on different element types.");
        }
        // getType throws UnsupportedOperationException for an element name with no matching
        // constant, and that aborts the whole comparison.
        OdataElementType type = getType(oldElement);
        if (type.isSkip()) {
            return;
        }
        compareAttributes(oldElement, newElement, changeSet);
        compareChildren(oldElement, newElement, changeSet);
    }

    /**
     * Parses with the calling thread's builder from SAX_BUILDER.
     */
    public static Document parseOdata(InputStream odataInputStream) throws JDOMException, IOException {
        return SAX_BUILDER.get().build(odataInputStream);
    }

    /**
     * Produces at most one diff per element pair, and that diff holds every attribute addition,
     * removal and value change. Example: old {a="1", b="2"} against new {b="3", c="4"} reports c
     * as added, a as removed and b as changed from "2" to "3".
     */
    private static void compareAttributes(Element oldElement, Element newElement, OdataFullDiffSink changeSet) {
        Map<String, Attribute> oldAttributes = createAttributeMap(oldElement);
        Map<String, Attribute> newAttributes = createAttributeMap(newElement);
        OdataFullDiff difference = new OdataFullDiff(getPath(oldElement), getPath(newElement));
        // One name set is reused three times: first new minus old, then old minus new, then the
        // names common to both.
        Set<String> attributeNames = new HashSet<>(newAttributes.keySet());
        attributeNames.removeAll(oldAttributes.keySet());
        for (String addedAttributeName : attributeNames) {
            difference.reportAddedAttribute(addedAttributeName, newAttributes.get(addedAttributeName));
        }
        attributeNames.clear();
        attributeNames.addAll(oldAttributes.keySet());
        attributeNames.removeAll(newAttributes.keySet());
        for (String removedAttributeName : attributeNames) {
            difference.reportRemovedAttribute(removedAttributeName, oldAttributes.get(removedAttributeName));
        }
        attributeNames.clear();
        attributeNames.addAll(oldAttributes.keySet());
        attributeNames.retainAll(newAttributes.keySet());
        for (String commonAttributeName : attributeNames) {
            String oldValue = oldAttributes.get(commonAttributeName).getValue();
            String newValue = newAttributes.get(commonAttributeName).getValue();
            if (!oldValue.equals(newValue)) {
                difference.reportChangedAttributeValue(commonAttributeName,
                                                       oldAttributes.get(commonAttributeName),
                                                       newAttributes.get(commonAttributeName));
            }
        }
        // A pair with identical attributes sends nothing, so only real changes reach the sink.
        if (difference.hasAttributeChange()) {
            changeSet.receive(difference);
        }
    }

    /**
     * Names found only on the new side are reported as added subtrees, and names found only on the
     * old side as removed subtrees. Names found on both sides go to processCommonElements for
     * matching by key. Linked maps and sets keep the order in which names first appear.
     */
    private static void compareChildren(Element oldElement, Element newElement, OdataFullDiffSink changeSet) {
        List<Element> oldChildElementList = oldElement.getChildren();
        List<Element> newChildElementList = newElement.getChildren();
        Map<String, Set<Element>> oldElementNameToElements = createNameToElementMap(oldChildElementList);
        Map<String, Set<Element>> newElementNameToElements = createNameToElementMap(newChildElementList);
        Set<String> elementNames = new LinkedHashSet<>(newElementNameToElements.keySet());
        elementNames.removeAll(oldElementNameToElements.keySet());
        for (String addedElementName : elementNames) {
            processAddedElements(newElementNameToElements.get(addedElementName), changeSet);
        }
        elementNames.clear();
        elementNames.addAll(oldElementNameToElements.keySet());
        elementNames.removeAll(newElementNameToElements.keySet());
        for (String removedElementName : elementNames) {
            processRemovedElements(oldElementNameToElements.get(removedElementName), changeSet);
        }
        elementNames.clear();
        elementNames.addAll(oldElementNameToElements.keySet());
        elementNames.retainAll(newElementNameToElements.keySet());
        for (String commonElementName : elementNames) {
            processCommonElements(oldElementNameToElements.get(commonElementName),
                                  newElementNameToElements.get(commonElementName),
                                  changeSet);
        }
    }

    /**
     * Reports each element as added, with a null old path, and then recurses into its children. An
     * added element with two leaf children therefore yields three diffs, parent before children.
     */
    private static void processAddedElements(Collection<Element> addedElements, OdataFullDiffSink changeSet) {
        // The recursion stops at leaves, whose child list is empty.
        if (addedElements == null || addedElements.isEmpty()) {
            return;
        }
        for (Element addedElement : addedElements) {
            OdataFullDiff diff = new OdataFullDiff(null, getPath(addedElement));
            changeSet.receive(diff);
            // now add all items below that element, as they are, obviously, also new
            processAddedElements(addedElement.getChildren(), changeSet);
        }
    }

    /**
     * Mirror of processAddedElements with a null new path, so a removed subtree also yields one
     * diff per element.
     */
    private static void processRemovedElements(Collection<Element> removedElements, OdataFullDiffSink changeSet) {
        if (removedElements == null || removedElements.isEmpty()) {
            return;
        }
        for (Element removedElement : removedElements) {
            OdataFullDiff diff = new OdataFullDiff(getPath(removedElement), null);
            changeSet.receive(diff);
            // now add all items below that element, as they are, obviously, also removed
            processRemovedElements(removedElement.getChildren(), changeSet);
        }
    }

    /**
     * Both sets come from names shared by the two sides, so neither is empty. All their elements
     * share one name and one parent name, so any one of them fixes the type. Removed keys are
     * reported first, then added keys, and then each matched key is compared recursively.
     */
    private static void processCommonElements(Set<Element> oldElements,
                                              Set<Element> newElements,
                                              OdataFullDiffSink changeSet) {
        // get one element to find the type
        Set<Element> elements = (oldElements.isEmpty() ? newElements : oldElements);
        OdataElementType type = getType(elements.iterator().next());
        if (type.isSkip()) {
            return;
        }
        Map<String, Element> oldElementByKey = indexElementsByKey(oldElements, type);
        Map<String, Element> newElementByKey = indexElementsByKey(newElements, type);
        Set<String> elementKeys = new LinkedHashSet<>(oldElementByKey.keySet());
        elementKeys.removeAll(newElementByKey.keySet());
        // Only the unmatched element itself is reported here; its descendants are not walked,
        // unlike in processAddedElements and processRemovedElements.
        for (String removedKey : elementKeys) {
            OdataFullDiff diff = new OdataFullDiff(getPath(oldElementByKey.get(removedKey)), null);
            changeSet.receive(diff);
        }
        elementKeys.clear();
        elementKeys.addAll(newElementByKey.keySet());
        elementKeys.removeAll(oldElementByKey.keySet());
        for (String addedKey : elementKeys) {
            OdataFullDiff diff = new OdataFullDiff(null, getPath(newElementByKey.get(addedKey)));
            changeSet.receive(diff);
        }
        elementKeys.clear();
        elementKeys.addAll(oldElementByKey.keySet());
        elementKeys.retainAll(newElementByKey.keySet());
        for (String commonKey : elementKeys) {
            // this is an element in both sets. So for it both sets are non-empty so the passed sets will also be non-empty.
            findDifferences(oldElementByKey.get(commonKey), newElementByKey.get(commonKey), changeSet);
        }
    }

    /**
     * Picks the enum constant for an element. Any child of an ExtendedAttributes element is
     * GENERIC_SINGLETON whatever its own name. A Storage element becomes Storage_Cloud under a
     * Storages parent and Storage_Foundation under any other parent. Every other name must equal a
     * constant exactly.
     */
    private static OdataElementType getType(Element odataElement) {
        if ("ExtendedAttributes".equals(getParentElementName(odataElement))) {
            return OdataElementType.GENERIC_SINGLETON;
        }
        String name = odataElement.getName();
        if ("Storage".equals(name)) {
            // A Storage element needs a parent: a parentless root named Storage would throw
            // NullPointerException here.
            if ("Storages".equals(odataElement.getParentElement().getName())) {
                name = name + OdataElementType.CLOUD_SUFFIX;
            } else {
                name = name + OdataElementType.FOUNDATION_SUFFIX;
            }
        }
        try {
            return OdataElementType.valueOf(name);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedOperationException("Element " + name + " has no matching OdataElementType. " +
                                                    "Please add it along with its key element names.",
                                                    e);
        }
    }

    /**
     * Returns null for a root element; getType calls equals on the literal, so that null does no
     * harm.
     */
    private static String getParentElementName(Element element) {
        Element parent = element.getParentElement();
        return (parent == null ? null : parent.getName());
    }

    /**
     * Builds the chain from the document root down to the element in two passes. The first pass
     * counts ancestors to size the array, and the second fills the array from the end backwards.
     * Example: C inside B inside root A gives count 3 and the array [A, B, C].
     */
    private static Element[] getPath(Element element) {
        int count = 1;
        Element parentElement = element.getParentElement();
        while (parentElement != null) {
            count++;
            parentElement = parentElement.getParentElement();
        }
        Element[] path = new Element[count];
        count -= 1;
        path[count] = element;
        parentElement = element.getParentElement();
        while (parentElement != null) {
            count -= 1;
            path[count] = parentElement;
            parentElement = parentElement.getParentElement();
        }
        return path;
    }

    /**
     * Keys attributes by getName, which is the local name without namespace. Two attributes with
     * the same local name in different namespaces therefore throw IllegalArgumentException instead
     * of one silently replacing the other.
     */
    private static Map<String, Attribute> createAttributeMap(Element element) {
        List<Attribute> attributeList = element.getAttributes();
        Map<String, Attribute> attributeMap = new HashMap<>(attributeList.size());
        for (Attribute attribute : attributeList) {
            Attribute oldAttribute = attributeMap.put(attribute.getName(), attribute);
            if (oldAttribute != null) {
                throw new IllegalArgumentException("Duplicate attributes " + attribute.getName() +
                                                   " found in element " + element.getName());
            }
        }
        return attributeMap;
    }

    /**
     * Groups elements by name, with each group's LinkedHashSet keeping document order.
     */
    private static Map<String, Set<Element>> createNameToElementMap(List<Element> elementList) {
        Map<String, Set<Element>> elementNameToElements = new LinkedHashMap<>();
        for (Element element : elementList) {
            Set<Element> elementSet = elementNameToElements.get(element.getName());
            if (elementSet == null) {
                elementSet = new LinkedHashSet<>();
                elementNameToElements.put(element.getName(), elementSet);
            }
            elementSet.add(element);
        }
        return elementNameToElements;
    }

    /**
     * Empty input returns an immutable empty map, which callers only read. Two elements that
     * produce the same key throw IllegalArgumentException. For a singleton type the key is the
     * element name, so two same-named singletons under one parent fail here.
     */
    private static Map<String, Element> indexElementsByKey(Set<Element> elements, OdataElementType type) {
        if (elements.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Element> elementsByKey = new LinkedHashMap<>(elements.size());
        for (Element element : elements) {
            String elementKey = type.extractKeyFromAttributes(element);
            Element existingElement = elementsByKey.put(elementKey, element);
            if (existingElement != null) {
                throw new IllegalArgumentException("Key set " + elementKey + " is not unique for " + element.getName());
            }
        }
        return elementsByKey;
    }

}
