/*
 * Parses XML from a file name, an InputStream or a String through SAX into a caller-supplied
 * handler, and can validate against a W3C XML Schema loaded from the classpath. The file, stream
 * and string entry points each wrap their input and pass it to run(InputSource), which builds a
 * namespace-aware factory on every call with external general and parameter entities turned off.
 * The handler and schema URI are instance state that must be set before run is called. Each
 * SAXException, IOException and ParserConfigurationException is rethrown as XMLException, and
 * parse errors carry their line and column.
 */
package com.seldania.sanscreen.util.xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*
 * Our xml Sax parser wrapper
 */
public class SaxParserWrapper {
    /**
     * Receives the SAX events; run(InputSource) refuses to parse while it is null.
     */
    private DefaultHandler handler;

    /**
     * set the file containing the schema definition This feature will enable Schema validation
     */
    private String schemaFileUri;

    /**
     * JAXP property names and the XML Schema language value; run sets the language before the
     * source, because JAXP rejects a schema source that has no schema language.
     */
    static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

    /**
     * Leaves the handler null, so setSaxHandler must be called before any run.
     */
    public SaxParserWrapper() {
    }

    public SaxParserWrapper(DefaultHandler handler) {
        setSaxHandler(handler);
    }

    /**
     * set the file containing the schema definition This feature will enable Schema validation
     */
    public void setSchemaFileUri(String schemaFileUri) {
        this.schemaFileUri = schemaFileUri;
    }

    /**
     * set the Sax handler to parser the data stream
     */
    public void setSaxHandler(DefaultHandler handler) {
        this.handler = handler;
    }

    /**
     * Opens the named file and parses it; a missing or unreadable file becomes an XMLException
     * with the original cause attached.
     */
    public void run(String fileName) throws XMLException {
        InputStream is;
        try {
            is = new FileInputStream(fileName);
            run(is);
        } catch (FileNotFoundException e) {
            throw new XMLException("Fail create FileInputStream from " + fileName, e);
        }

    }

    /**
     * run the parsing process in the data stream
     */
    public void run(InputStream is) throws XMLException {
        // Sax parser needs an InputStream
        if (is == null) {
            throw new XMLException("Fail parse, input stream is is null");
        }
        run(new InputSource(is));
    }

    /*
     * Parse the input source and prepare the SaxHandler
     */
    public void run(InputSource is) throws XMLException {
        // The handler is checked before the input, so a null handler is reported even when the
        // input is also null.
        if (handler == null) {
            throw new XMLException("Fail parse input stream SaxHandler = null");
        }
        if (is == null) {
            throw new XMLException("Fail parse, input stream is is null");
        }
        try {
            // A new factory is built on each call, so a change to schemaFileUri between runs takes
            // effect on the next run.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // set the Validation
            if (schemaFileUri != null) {
                // Validating together with the schema-language property set below makes the parser
                // check against the XML Schema rather than a DTD.
                factory.setValidating(true);
            }

            SAXParser parser = factory.newSAXParser();
            if (schemaFileUri != null) {
                parser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
                // Class.getResourceAsStream resolves a path without a leading '/' against this
                // class's package.
                InputStream resourceAsStream = getClass().getResourceAsStream(schemaFileUri);
                if (resourceAsStream == null) {
                    throw new XMLException("Failed to load resource " + schemaFileUri);
                }
                parser.setProperty(JAXP_SCHEMA_SOURCE, resourceAsStream);
                // The handler is put into its fail-on-error mode only when a schema is in use.
                handler.setFailOnError(true);
            }

            // Exceptions that the handler raises as SAXException during the callbacks land in the
            // catch below.
            parser.parse(is, handler);
        } catch (SAXException e) {
            // SAX Exception,check if SAX Parse exception

            // Throw exception
            if (e instanceof SAXParseException) {
                // Gives a message such as "Error while parsing XML - line:3, column:7", then CRLF,
                // then the parser's own message.
                SAXParseException saxParseException = (SAXParseException) e;
                StringBuilder message = new StringBuilder();
                message.append("Error while parsing XML - line:").append(saxParseException.getLineNumber())
                        .append(", ");
                message.append("column:").append(saxParseException.getColumnNumber()).append("\r\n")
                        .append(e.getMessage());

                throw new XMLException(message.toString(), e);
            }

            // Other SAX exceptions keep the parser's message unchanged.
            throw new XMLException(e.getMessage(), e);

        } catch (IOException e) {
            throw new XMLException("Got Error while parsing the xml", e);
        } catch (ParserConfigurationException e) {
            throw new XMLException("Parser Configuration error, should indicate incorrect version xml parser\\n use JAXP "
                    + "2.1 supported parser", e);
        }

    }

    /**
     * Parses XML held in memory; a null string fails in the StringReader constructor with
     * NullPointerException before any XMLException check.
     */
    public void parseXmlString(String xml) throws XMLException {
        run(new InputSource(new StringReader(xml)));

    }

}
