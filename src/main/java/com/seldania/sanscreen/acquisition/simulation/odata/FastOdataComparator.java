/*
 * Decides whether two OData XML files match by streaming both with StAX in lockstep and throwing
 * on the first difference. compare opens the two readers and, once the walk ends, checks that
 * neither has input left. traverse pulls paired structural events through nextEvent, which gathers
 * trimmed text between tags into one buffer per side. At a start tag compareElements checks the
 * names and attributes and the text buffers are reset; at an end tag compareText checks the
 * gathered text. The content of the header elements listed in isOdataHeaderElement is ignored,
 * though their names and positions must still match.
 */
package com.seldania.sanscreen.acquisition.simulation.odata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * StAX-based comparator for OData files.
 *
 * It iterates over two XMLs simultaneously, comparing every node it meets and
 * stop as soon as first difference found.
 *
 * It does almost nothing to find difference. Node names, node attribute values,
 * node text are compared almost as-is.
 *
 * However, "Originator", "OriginatorType" and "Info" nodes content is ignored.
 */
public class FastOdataComparator implements OdataComparator {

    @Override
    public void compare(File newOdataFile, File oldOdataFile) throws OdataComparisonException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // External entities are not resolved, so only the two files' own content is read.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        InputStream oldIn = null;
        InputStream newIn = null;

        try {
            // The streams are assigned inside the calls so that the finally block can close
            // whichever one was opened, even when the second open fails.
            XMLStreamReader oldReader = factory.createXMLStreamReader(oldIn = new FileInputStream(oldOdataFile), StandardCharsets.UTF_8.name());
            XMLStreamReader newReader = factory.createXMLStreamReader(newIn = new FileInputStream(newOdataFile), StandardCharsets.UTF_8.name());

            traverse(newReader, oldReader);

            // traverse stops as soon as either side runs out, so leftover input on one side means
            // that file has extra content.
            if (newReader.hasNext()) {
                throw new OdataComparisonException("New XML contains more elements");
            } else if (oldReader.hasNext()) {
                throw new OdataComparisonException("Old XML contains more elements");
            }
        } catch (IOException | XMLStreamException e) {
            throw new OdataComparisonException("Comparison failed: " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(oldIn);
            IOUtils.closeQuietly(newIn);
        }
    }

    private void traverse(XMLStreamReader newReader, XMLStreamReader oldReader) throws IOException, XMLStreamException, OdataComparisonException {
        StringBuilder newText = new StringBuilder();
        StringBuilder oldText = new StringBuilder();
        // These buffers and maps are reused for every pair of events; getAttributes and clear
        // empty them in place.
        Map<String, String> newAttributes = new LinkedHashMap<>();
        Map<String, String> oldAttributes = new LinkedHashMap<>();

        while (newReader.hasNext() && oldReader.hasNext()) {
            int newEvent = nextEvent(newReader, newText);
            int oldEvent = nextEvent(oldReader, oldText);

            // Different event kinds mean the structure differs, for example one file opens a child
            // where the other closes the parent, or one file ends while the other still has an
            // element.
            if (newEvent != oldEvent) {
                throw new OdataComparisonException("Difference found");
            } else if (newEvent < 0) {
                return;
            }

            switch (newEvent) {
                case XMLStreamConstants.START_ELEMENT:
                    compareElements(
                            newReader.getLocalName(), getAttributes(newReader, newAttributes),
                            oldReader.getLocalName(), getAttributes(oldReader, oldAttributes)
                    );
                    // Text is reset at a start tag and after a header element. With mixed content,
                    // text after a child is appended to that child's text. For example,
                    // <a>x<b>y</b>z</a> compares "y" at </b> and "yz" at </a>.
                    clear(newText);
                    clear(oldText);
                    break;

                case XMLStreamConstants.END_ELEMENT:
                    compareText(newReader.getLocalName(), newText, oldReader.getLocalName(), oldText);
                    break;

                // nextEvent returns only a start tag, an end tag or -1, and -1 has already
                // returned above.
                default:
                    throw new IllegalStateException("Unexpected event: " + newEvent);
            }
        }
    }

    private int nextEvent(XMLStreamReader reader, StringBuilder text) throws XMLStreamException {
        while (reader.hasNext()) {
            int event = reader.next();
            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                case XMLStreamConstants.END_ELEMENT:
                    return event;

                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.CDATA:
                    // Each text or CDATA chunk is trimmed and then appended with no separator, so
                    // the text x followed by a CDATA y becomes xy. Comments, processing
                    // instructions and other events add nothing.
                    text.append(reader.getText().trim());
                    break;

                default:
                    // Other events are skipped
            }
        }
        // -1 means the input ended with no further element event; traverse treats this as a normal
        // finish when both sides return it.
        return -1;
    }

    private void compareText(String newName, StringBuilder newText, String oldName, StringBuilder oldText) throws OdataComparisonException {
        if (!StringUtils.equals(newName, oldName)) {
            throw new IllegalStateException("Different XML node names: " + newName + " != " + oldName);
        } else if (isOdataHeaderElement(newName)) {
            clear(newText);
            clear(oldText);
            return;
        } else if (newText.length() == 0 && oldText.length() == 0) {
            return;
        }

        String newString = newText.toString().trim();
        String oldString = oldText.toString().trim();

        if (!newString.equals(oldString)) {
            throw new OdataComparisonException("Different node texts: " + newString + " != " + oldString);
        }
    }

    private Map<String, String> getAttributes(XMLStreamReader reader, Map<String, String> result) {
        result.clear();
        int attributeCount = reader.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            // Attributes are keyed by local name, so namespace prefixes are ignored, and two
            // attributes that share a local name keep only the later value.
            result.put(reader.getAttributeLocalName(i).trim(), reader.getAttributeValue(i).trim());
        }
        return result;
    }

    private void compareElements(String newName, Map<String, String> newAtrributes, String oldName, Map<String, String> oldAtrributes) throws OdataComparisonException {
        if (!StringUtils.equals(newName, oldName)) {
            throw new OdataComparisonException("Different XML node names: " + newName + " != " + oldName);
        } else if (isOdataHeaderElement(newName)) {
            return;
        }

        if (newAtrributes.size() != oldAtrributes.size()) {
            // Names present on both sides are removed from both scratch maps, so the message lists
            // only the unmatched names: new {a, b, c} against old {a, b} reports {c=...} != {}.
            Iterator<String> i = newAtrributes.keySet().iterator();
            while (i.hasNext()) {
                String name = i.next();
                if (oldAtrributes.containsKey(name)) {
                    oldAtrributes.remove(name);
                    i.remove();
                }
            }
            String message = "Different set of attributes for element " + newName + ": " + newAtrributes + " != " + oldAtrributes;
            throw new OdataComparisonException(message);
        } else {
            for (String name : newAtrributes.keySet()) {
                String newValue = newAtrributes.get(name);
                String oldValue = oldAtrributes.get(name);
                // When the counts are equal but the names differ, oldValue is null, so the
                // mismatch shows up here with null as the old value.
                if (!newValue.equals(oldValue)) {
                    throw new OdataComparisonException("Different attribute values for " + newName + "." + name + ": " + newValue + " != " + oldValue);
                }
            }
        }
    }

    private static void clear(StringBuilder buf) {
        // The builder is emptied in place so that traverse keeps using the same object.
        if (buf.length() > 0) {
            buf.delete(0, buf.length());
        }
    }

    private static boolean isOdataHeaderElement(String elementName) {
        // Names are matched exactly and case-sensitively against the element's local name.
        return "Originator".equals(elementName)
                || "OriginatorType".equals(elementName)
                || "Info".equals(elementName);
    }
}
