/*
 * Static helpers for XML text and DOM trees. The two escapers go through the text one character at
 * a time and replace markup characters with entity references. parseXml builds a DOM with a new
 * default factory. The list helpers turn a NodeList into a List<Element> that skips non-element
 * nodes. The single-element variants build the whole list and take its head, or null when it is
 * empty.
 */
package com.seldania.sanscreen.acquisition.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helpers for escaping XML text and for reading DOM documents.
 */
public final class XmlUtils {

	/**
	 * Only static helpers, so instances are prevented.
	 */
	private XmlUtils() {
	}

	/**
	 * Escapes text for use inside a double- or single-quoted attribute value.
	 */
	public static String escapeAttribute(String text) {
		if (text == null) {
			return null;
		}
		// Sixteen spare characters leave room for a few entity expansions before the builder has
		// to grow.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			// Each input character is looked at once, so text that is already escaped is escaped
			// again: "&lt;" gives "&amp;lt;". For example a<"b gives a&lt;&quot;b.
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes text for use as element content.
	 */
	public static String escapeContent(String text) {
		// Null gives null, as in escapeAttribute.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Quotes stay as they are, since element content needs no quote escaping. For example
			// a&"b gives a&amp;"b.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Parses an XML file; a parser error is reported as an IOException naming the file.
	 */
	public static Document parseXml(File file) throws IOException {
		try {
			// A new factory with default settings is made on every call, so the parse is not
			// namespace aware.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException | SAXException e) {
			// An IOException from reading the file passes through unchanged. Only configuration
			// and SAX errors are wrapped here.
			throw new IOException("Error parsing " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @return the elements of the node list, in document order
	 */
	public static List<Element> elements(NodeList nodes) {
		// Sized for the full list, but text, comment and other non-element nodes are skipped, so
		// the result may be shorter.
		List<Element> result = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * @return all descendant elements of the document with the tag name
	 */
	public static List<Element> getElementsByTagName(Document doc, String tagName) {
		// DOM's getElementsByTagName walks all descendants in document order, so nested matches
		// are included.
		return elements(doc.getElementsByTagName(tagName));
	}

	/**
	 * @return all descendant elements of the element with the tag name
	 */
	public static List<Element> getElementsByTagName(Element element, String tagName) {
		return elements(element.getElementsByTagName(tagName));
	}

	/**
	 * @return the first element of the document with the tag name, or null
	 */
	public static Element getElementByTagName(Document doc, String tagName) {
		return first(getElementsByTagName(doc, tagName));
	}

	/**
	 * @return the first descendant element with the tag name, or null
	 */
	public static Element getElementByTagName(Element element, String tagName) {
		return first(getElementsByTagName(element, tagName));
	}

	/**
	 * @return the direct child elements with the tag name, in document order
	 */
	public static List<Element> getChildrenByTagName(Element element, String tagName) {
		List<Element> result = new ArrayList<>();
		// getChildNodes gives direct children only, unlike the descendant searches above.
		for (Element child : elements(element.getChildNodes())) {
			// The name is compared against the qualified tag name, prefix included. A null tagName
			// throws NullPointerException here.
			if (tagName.equals(child.getTagName())) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * @return the first direct child element with the tag name, or null
	 */
	public static Element getChildByTagName(Element element, String tagName) {
		// Builds the full list of matching children just to take the first.
		return first(getChildrenByTagName(element, tagName));
	}

	private static Element first(List<Element> elements) {
		// An empty list gives null, not an exception.
		return elements.isEmpty() ? null : elements.get(0);
	}
}
