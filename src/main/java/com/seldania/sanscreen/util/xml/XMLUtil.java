package com.seldania.sanscreen.util.xml;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

/**
 * Very simple string based XML encoding and value extraction helpers.
 */
public class XMLUtil {

    /**
     * Encode &gt;, &lt;, ", ' and &amp; as XML entities.
     */
    public static String encode(String value) {

        // Null and empty input are returned as given.
        if (value == null) {
            return null;
        }
        if (value.length() == 0) {
            return value;
        }
        // With returnDelims true each special character comes back as its own token and the text
        // between passes unchanged, e.g. "a<b" becomes "a&lt;b".
        StringTokenizer st = new StringTokenizer(value, "><\"\'&", true);
        StringBuilder sb = new StringBuilder();
        while (st.hasMoreTokens()) {
            String val = st.nextToken();
            if (">".equals(val)) {
                sb.append("&gt;");
            } else if ("<".equals(val)) {
                sb.append("&lt;");
            } else if ("\"".equals(val)) {
                sb.append("&quot;");
            } else if ("'".equals(val)) {
                sb.append("&apos;");
            } else if ("&".equals(val)) {
                sb.append("&amp;");
            } else {
                sb.append(val);
            }
        }
        return sb.toString();
    }

    /**
     * This method will extract the Element value from an xml string.
     * <p>
     * 
     * @param xml
     *            in a single string format
     * @param element
     *            name of the element value to extract
     * @return null if the element is absent or the element value (could be empty)
     * @throws XMLException
     *             when fail to parse out the xml, i.e xml structure is in bad format
     */
    public static String getElementVal(String xml, String element) throws XMLException {
        // Only an exact "<element>" open tag matches, so a tag carrying attributes yields null.
        // The first occurrence wins.
        int fpos = xml.indexOf("<" + element + ">");
        if (fpos >= 0) {
            int fendPos = xml.indexOf("</" + element + ">");
            if (fendPos <= 0) {
                throw new XMLException("BAD XML !!!  Fail find close element </" + element + ">    xml");
            }
            // The +2 skips "<" and ">". Example: xml "<a>5</a>", element "a" gives fpos 0, fendPos
            // 4, substring(3, 4) = "5".
            return xml.substring(fpos + element.length() + 2, fendPos);
        }
        return null;

    }

    /**
     * return the element string value as an Integer
     */
    public static Integer getIntegerElementVal(String xml, String element) throws XMLException {
        // An absent element gives null, which Integer.valueOf rejects, so it ends as XMLException
        // with value 'null'.
        String elmentVal = getElementVal(xml, element);
        try {
            return Integer.valueOf(elmentVal);
        } catch (NumberFormatException e) {
            throw new XMLException("Element <" + element + "> value '" + elmentVal  + "' is not a valid Integer format", e);
        }
    }
    
    /**
     * return the element string value as a Long
     */
    public static Long getLongElementVal(String xml, String element) throws XMLException {
        // As with Integer, an absent element ends as XMLException with value 'null'.
        String elmentVal = getElementVal(xml, element);
        try {
            return Long.valueOf(elmentVal);
        } catch (NumberFormatException e) {
            throw new XMLException("Element <" + element + "> value '" + elmentVal  + "' is not a valid Long format" , e);
        }
    }    

    /**
     * return the value of the attribute in the xml element
     * 
     * @return null if the attribute is absent field or the value of the attribute (which could
     *         empty)
     */
    public static String getElementAttributeVal(String xml, String element, String attribute) throws XMLException {
        String attributeVal = null;
        int fpos = xml.indexOf("<" + element);
        if (fpos >= 0) {
            int fendPos = xml.indexOf(">", fpos + element.length());
            if (fendPos <= 0) {
                throw new XMLException("BAD XML !!!  Fail find close element </" + element + ">    xml");
            }
            // fetch the attribute position
            fpos = xml.indexOf(attribute, fpos);
            // The attribute name must start before the first '>' after the tag name.
            if ((fpos > 0) && (fpos < fendPos)) {
                // fetch the attribute value position including the beginning and ending quotes (")
                int attrPos = fpos;
                fpos = xml.indexOf("\"", attrPos);
                int squotePos = xml.indexOf("'", attrPos);
                String quote = "\"";
                // if No quote or a ' comes first then use '
                if (fpos == -1 || (squotePos != -1 && squotePos < fpos)) {
                    fpos = squotePos;
                    quote = "'";
                }

                fendPos = xml.indexOf(quote, fpos + 1);
                // +1 for remove the quote (single or double)
                if (fpos < fendPos) {
                    // The +1 leaves the opening quote out of the value.
                    attributeVal = xml.substring(fpos + 1, fendPos);
                } else if (fpos == fendPos) {
                    // empty attribute field
                    attributeVal = "";
                }

            }
        }

        return attributeVal;
    }

    /**
     * Transform the throwable into a xml formatted that could be inserted in a ascii xml stack trace
     */
    public static String encode(Throwable throwable) {
        // The full stack trace is escaped so it can be placed inside XML text.
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        return encode(stackTrace.toString());

    }

}
