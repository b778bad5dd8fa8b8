/*
 * Holds one difference between an old and a new path of JDOM elements, each path running from a
 * root down to the element that differs. A null old path marks an added element, a null new path a
 * removed one, and when both are given the last elements differ in their attributes. The code that
 * builds the diff creates it with the paths and then reports attribute additions, removals and
 * value changes into three sorted maps; these reports are only accepted when both paths are
 * present. getSignature and toOdataDiff then read the same state: for a changed diff, the elements
 * before the last come from the new path, and the last element lists the attribute names of both
 * versions, each tagged with its change.
 */
package com.seldania.sanscreen.acquisition.simulation.odata;

import com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Diff between two odata element paths
 * 
 * If a child was added or removed it includes the entire subtree below.
 * 
 */
public class OdataFullDiff {

    private final Element[] oldPath;
    private final Element[] newPath;

    /**
     * Keyed by attribute name and sorted by it. Each map holds the value from the element that has
     * the attribute, or the old and new pair; reporting the same name twice keeps only the last
     * value.
     */
    private final Map<String, String> addedAttributes = new TreeMap<>();
    private final Map<String, String> removedAttributes = new TreeMap<>();
    private final Map<String, ChangedAttributePair> changedAttributes = new TreeMap<>();

    /**
     * @param oldPath old path or null if the element was added
     * @param newPath new path or null if the element was removed
     */
    OdataFullDiff(Element[] oldPath, Element[] newPath) {
        // Rejecting two null paths means exactly one of isAdded, isRemoved and isChanged is true
        // for every instance.
        if (oldPath == null && newPath == null) {
            throw new IllegalArgumentException("Either old path or new path must be specified");
        }
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    void reportAddedAttribute(String addedAttributeName, Attribute attribute) {
        // Attribute changes only make sense when both the old and the new element exist, so added
        // and removed diffs refuse them.
        if (this.oldPath == null || this.newPath == null) {
            throw new RuntimeException("Cannot report a new attribute without setting the old and new elements.");
        }
        this.addedAttributes.put(addedAttributeName, attribute.getValue());
    }

    void reportRemovedAttribute(String removedAttributeName, Attribute attribute) {
        if (this.oldPath == null || this.newPath == null) {
            throw new RuntimeException(
                    "Cannot report a removed attribute without setting the old and new elements.");
        }
        this.removedAttributes.put(removedAttributeName, attribute.getValue());
    }

    void reportChangedAttributeValue(String attributeName, Attribute oldAttribute, Attribute newAttribute) {
        if (this.oldPath == null || this.newPath == null) {
            throw new RuntimeException(
                    "Cannot report changed attribute value without setting the old and new elements.");
        }
        this.changedAttributes.put(attributeName, new ChangedAttributePair(oldAttribute.getValue(),
                                                                           newAttribute.getValue()));
    }

    // Public

    public Element[] getOldPath() {
        return oldPath;
    }

    public Element[] getNewPath() {
        return newPath;
    }

    public Element getOldElement() {
        // Returns the deepest element of the path, or null when the path is null or empty.
        return ArrayUtils.isEmpty(oldPath) ? null : oldPath[oldPath.length - 1];
    }

    public Element getNewElement() {
        return ArrayUtils.isEmpty(newPath) ? null : newPath[newPath.length - 1];
    }

    public String getPath() {
        // The old path is preferred; only element names are joined, for example
        // "root.Switch.Port", without attributes.
        if (oldPath != null) {
            return getFullPath(oldPath);
        }
        if (newPath != null) {
            return getFullPath(newPath);
        }
        throw new RuntimeException("An odata difference must have at least one old or new element");
    }

    private String getFullPath(Element[] path) {
        StringBuilder buffer = new StringBuilder();
        String separator = "";
        for (Element element : path) {
            buffer.append(separator).append(element.getName());
            separator = ".";
        }
        return buffer.toString();
    }

    /**
     * Old and new value of one attribute, printed as "old->new", for example "1->2".
     */
    class ChangedAttributePair {
        private final String newValue;
        private final String oldValue;

        public ChangedAttributePair(String oldValue, String newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public String toString() {
            return oldValue + "->" + newValue;
        }
    }

    // Convenience methods

    public boolean isAdded() {
        return oldPath == null;
    }

    public boolean isRemoved() {
        return newPath == null;
    }

    public boolean isChanged() {
        return oldPath != null && newPath != null;
    }

    public boolean hasAttributeChange() {
        return !addedAttributes.isEmpty() || !removedAttributes.isEmpty() || !changedAttributes.isEmpty();
    }

    // Signature

    /**
     * Returns the signature of this diff.
     * <p/>
     * Added or removed elements are shown as + or - followed by the path, each element with its sorted
     * attribute names:
     * 
     * <pre>
     * +a(x).b(y, z)
     * -a(x).b(y, z)
     * </pre>
     * 
     * Changed elements are shown as ! followed by the path, where the last element lists the attribute names of
     * both the old and the new element. Each changed attribute is prefixed by +, - or ! depending on whether it
     * was added, removed or changed:
     * 
     * <pre>
     * !a(x).b(+y, z)
     * </pre>
     * 
     */
    public String getSignature() {
        StringBuilder buffer = new StringBuilder(256);
        if (isAdded()) {
            buffer.append("+");
            appendPath(buffer, newPath);
        } else if (isRemoved()) {
            buffer.append("-");
            appendPath(buffer, oldPath);
        } else if (isChanged()) {

            // The old and new paths must have the same length, because the last index of the new
            // path is also used on the old path; both must be non-empty, or the index is -1 and
            // throws.
            validatePaths();

            buffer.append("!");

            int lastIndex = newPath.length - 1;

            // The elements before the last are taken from the new path only, each with its sorted
            // attribute names.
            for (int i = 0; i < lastIndex; ++i) {
                appendElement(buffer, newPath[i]);
                buffer.append('.');
            }

            buffer.append(newPath[lastIndex].getName());
            buffer.append('(');
            String separator = "";

            // Names from both versions are merged and sorted, then tagged by checking the added,
            // removed and changed maps in that order. Example: old b(x, z) and new b(y, z), with x
            // reported removed and y added, give "!a(...).b(-x, +y, z)".
            for (String attributeName : mergeAttributeNames(newPath[lastIndex], oldPath[lastIndex])) {
                buffer.append(separator);

                if (addedAttributes.containsKey(attributeName)) {
                    buffer.append('+');
                } else if (removedAttributes.containsKey(attributeName)) {
                    buffer.append('-');
                } else if (changedAttributes.containsKey(attributeName)) {
                    buffer.append('!');
                }
                buffer.append(attributeName);
                separator = ", ";
            }

            buffer.append(')');
        }
        return buffer.toString();
    }

    private void validatePaths() {
        // Only checks lengths when both paths are present; added and removed diffs pass without a
        // check.
        if (oldPath != null && newPath != null && oldPath.length != newPath.length) {
            throw new IllegalArgumentException("Invalid path lengths detected: "
                    + oldPath.length + " != " + newPath.length);
        }
    }

    private static void appendPath(StringBuilder buffer, Element[] path) {
        String elementSeparator = "";
        for (Element element : path) {
            buffer.append(elementSeparator);
            appendElement(buffer, element);
            elementSeparator = ".";
        }
    }

    private static void appendElement(StringBuilder buffer, Element element) {
        buffer.append(element.getName());
        buffer.append('(');
        String separator = "";
        for (String attributeName : getSortedAttributeNames(element)) {
            buffer.append(separator);
            buffer.append(attributeName);
            separator = ", ";
        }
        buffer.append(')');
    }

    // Conversion

    public OdataDiff toOdataDiff() {

        // Builds the same classification as the signature, and the signature string is attached to
        // the result.
        DiffType diffType;
        List<OdataElement> path;

        if (isAdded()) {
            diffType = DiffType.ADDED;
            path = toOdataElementPath(newPath);
        } else if (isRemoved()) {
            diffType = DiffType.REMOVED;
            path = toOdataElementPath(oldPath);
        } else if (isChanged()) {
            diffType = DiffType.CHANGED;
            path = toOdataElementPath(oldPath, newPath);
        } else {
            throw new IllegalStateException("Unknown diff type");
        }

        return OdataDiff.newBuilder()
                .setSignature(getSignature())
                .setDiffType(diffType)
                .setPath(path).build();
    }

    private static List<OdataElement> toOdataElementPath(Element[] path) {
        List<OdataElement> odataElementPath = new ArrayList<>(path.length);
        for (Element element : path) {
            odataElementPath.add(toOdataElement(element));
        }
        return odataElementPath;
    }

    private static OdataElement toOdataElement(Element element) {
        final String[] sortedAttributeNames = getSortedAttributeNames(element);

        final List<OdataAttribute> attributes = new ArrayList<>(sortedAttributeNames.length);
        for (String attributeName : sortedAttributeNames) {
            attributes.add(OdataAttribute.newBuilder().setName(attributeName).build());
        }

        return OdataElement.newBuilder()
                .setName(element.getName())
                .setAttributes(attributes).build();
    }

    /**
     * Unlike the one-path overload, this reads the instance's attribute maps, so it cannot be
     * static. The elements before the last come from the new path; the last element gets the
     * merged attribute names, each tagged ADDED, REMOVED or CHANGED, or null when unchanged.
     */
    private List<OdataElement> toOdataElementPath(Element[] oldPath, Element[] newPath) {

        validatePaths();

        final List<OdataElement> odataElementPath = new ArrayList<>(newPath.length);

        int lastIndex = newPath.length - 1;

        for (int i = 0; i < lastIndex; ++i) {
            odataElementPath.add(toOdataElement(newPath[i]));
        }

        String[] mergedAttributeNames = mergeAttributeNames(oldPath[lastIndex], newPath[lastIndex]);

        final List<OdataAttribute> attributes = new ArrayList<>(mergedAttributeNames.length);
        for (String attributeName : mergedAttributeNames) {
            final DiffType diffType;
            if (addedAttributes.containsKey(attributeName)) {
                diffType = DiffType.ADDED;
            } else if (removedAttributes.containsKey(attributeName)) {
                diffType = DiffType.REMOVED;
            } else if (changedAttributes.containsKey(attributeName)) {
                diffType = DiffType.CHANGED;
            } else {
                diffType = null;
            }
            attributes.add(OdataAttribute.newBuilder()
                    .setName(attributeName)
                    .setDiffType(diffType)
                    .build());
        }

        odataElementPath.add(OdataElement.newBuilder()
                .setName(newPath[lastIndex].getName())
                .setAttributes(attributes).build());

        return odataElementPath;
    }

    // Utilities

    private static String[] getSortedAttributeNames(Element element) {
        // The JDOM Element API returns a raw List, hence the unchecked suppression. An element
        // with no attributes gives the shared empty array instead of a new one.
        @SuppressWarnings("unchecked")
        List<Attribute> attributeList = element.getAttributes();
        if (attributeList.isEmpty()) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        String[] attributeNames = new String[attributeList.size()];
        int index = 0;
        for (Attribute attribute : attributeList) {
            attributeNames[index++] = attribute.getName();
        }
        Arrays.sort(attributeNames);
        return attributeNames;
    }

    private static String[] mergeAttributeNames(Element element1, Element element2) {
        // The set drops names found on both elements, and the sort after it makes the result
        // independent of the argument order, which the two callers pass differently.
        Set<String> mergedAttributeNames = new HashSet<String>(element1.getAttributes().size() +
                element2.getAttributes().size());
        addAllAttributeNames(element1, mergedAttributeNames);
        addAllAttributeNames(element2, mergedAttributeNames);
        String[] sortedAttributeNames = new String[mergedAttributeNames.size()];
        mergedAttributeNames.toArray(sortedAttributeNames);
        Arrays.sort(sortedAttributeNames);
        return sortedAttributeNames;
    }

    private static void addAllAttributeNames(Element element, Collection<String> target) {
        @SuppressWarnings("unchecked")
        List<Attribute> attributeList = element.getAttributes();
        for (Attribute attribute : attributeList) {
            target.add(attribute.getName());
        }
    }

}
