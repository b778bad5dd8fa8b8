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

/**
A class which contains DefaultHandler (SAXEvents handler).
This class encapsulate SAX parser operation.
<p>
If the xml should be validate should setSchemaFileUri(xmlSchemaFile) should 
be excute on the class.
 */
public  class  SaxParserWrapper
{
	/**
	 * This is this package's DefaultHandler, which has setFailOnError. It is not the SAX class.
	 */
	private DefaultHandler handler;
	private String schemaFileUri;
	/**
	 * These JAXP property names select W3C XML Schema validation and supply the schema source.
	 */
	static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
    
    public SaxParserWrapper(){}
    
    public SaxParserWrapper(DefaultHandler saxHandler)
    {
    	setSaxHandler(saxHandler);
    }
    public void setSaxHandler(DefaultHandler saxHandler)
    {
    	this.handler = saxHandler;
    }
	
   
    /**
     * parse a given input source using the init handler
     * @param  is
     * @throws XMLException
     */
    public void run(InputSource is) throws XMLException 
    {  try
    	    {
    		    // A handler must be set before any run, or nothing is parsed.
    		    if (handler == null) throw new XMLException("Fail parse input stream SaxHandler = null");
    		    if (is == null) throw new XMLException("Fail parse, input stream is is null");
                    
        		// Each call creates a new factory and parser, so settings from one run never carry
        		// over to the next.
        		SAXParserFactory factory = SAXParserFactory.newInstance();
        		
        		// Create a JAXP SAXParserFactory and configure it
                factory.setNamespaceAware(true);
                // Set namespaceAware to true to get a parser that corresponds to
                // the default SAX2 namespace feature setting.  This is necessary
                // because the default value from JAXP 1.0 was defined to be false.

                // Do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // With both external entity kinds off, the parser does not read files or URLs
                // named by entities in the document.
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                
                // Validation is on only when a schema was set. Otherwise only well-formedness is
                // checked.
                if(schemaFileUri!=null)
                {	                	
                	factory.setValidating(true);
                }
                // Create a JAXP SAXParser and produce a Schema object based
                // on a schema source
                SAXParser parser = factory.newSAXParser();
                
                // These are parser properties, so they are set after newSAXParser. schemaLanguage
                // must be set before schemaSource.
                if (schemaFileUri != null) {
                	
	                parser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
	                // The URI is a classpath resource. It resolves relative to this class's
	                // package unless it starts with '/'.
	                InputStream schemaIn = this.getClass().getResourceAsStream(schemaFileUri);
	                if (schemaIn == null)
	                	throw new XMLException("Failed to load resource " + schemaFileUri);
	                parser.setProperty(JAXP_SCHEMA_SOURCE, schemaIn);
	                // The fail-on-error flag is never reset, so it stays on the handler for later
	                // runs.
	                handler.setFailOnError(true);
                }
        	    parser.parse(is, handler);
    	    }
            catch (SAXException saxEx)
            {
                // Parse errors report their position. Example: "Error while parsing XML - line:12,
                // column:5", then the parser's text on the next line.
                if(saxEx instanceof SAXParseException)
                {
                    StringBuilder errMsg = new StringBuilder();
                    SAXParseException sae = (SAXParseException)saxEx;
                    errMsg.append("Error while parsing XML - line:").append(sae.getLineNumber()).append(", ");
                    errMsg.append("column:").append(sae.getColumnNumber()).append("\r\n").append(saxEx.getMessage());
                    throw new XMLException(errMsg.toString(),saxEx);
                }
                throw new XMLException(saxEx.getMessage(),saxEx);
            } 
            catch (IOException ioEx)
            {
                throw new XMLException("Got Error while parsing the xml", ioEx);
            } 
            catch (ParserConfigurationException pcEx)
            {
                throw new XMLException("Parser Configuration error, should indicate incorrect version xml parser\\n use JAXP 2.1 supported parser", pcEx);
            }
            
    }
    
    public void setSchemaFileUri(String file)
    {
    	
    	// Setting null turns validation off for the next run.
    	this.schemaFileUri = file;
    }
    /**
     * parse a given inputStream using the init handler
     * @param  is
     * @throws XMLException
     */
    public void run(InputStream is) throws XMLException 
    {
            // This check is needed because the InputSource built below is never null, so the other
            // overload's null check would not catch a null stream.
            if(is == null) throw new XMLException("Fail parse, input stream is is null");
    		run(new InputSource(is));
    }
    
    /**
     * parse a given file using the init handler
     * @param  filename
     * @throws XMLException
     */
    public void run(String filename) throws XMLException    
    {
    	try
    	{
	    	InputStream is = new FileInputStream(filename);
	    	run(is);
    	}
    	catch(FileNotFoundException fNF)
    	{
    		// Only a file that cannot be opened maps here. Parse failures come from run as their
    		// own XMLException.
    		throw new XMLException("Fail create FileInputStream from " + filename, fNF);
    	}
    }

    /**
     * parse a given string using the init handler
     * @param  xmlString
     * @throws XMLException
     */
    public void parseXmlString(String xmlString) throws XMLException 
    {
    	// The string is read as characters, so any encoding declared in the XML text is not used
    	// for decoding.
    	run(new InputSource(new StringReader(xmlString)));
            
    }

	public static void main(String[] args) throws XMLException
	{
		DefaultHandler h = new SaxPrintHandler();
		SaxParserWrapper parser = new SaxParserWrapper();
		parser.setSaxHandler(h);
		String filename = "C:\\Dev\\Scenario\\Attribute\\runBigScenario_2.xml";
		parser.run(filename);
	}

}
