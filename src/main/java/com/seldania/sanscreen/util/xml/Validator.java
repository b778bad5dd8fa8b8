/*
 * Checks an XML string against a schema by running a validating SAX parse, and reports any problem
 * as a message instead of an exception.
 */
package com.seldania.sanscreen.util.xml;

import com.seldania.commons.util.FileUtils;
import com.seldania.sanscreen.util.Schema;

import java.io.File;
import java.io.IOException;

public class Validator
{
	/**
	 * Returns null when the parse raises nothing; otherwise returns the error text, including for
	 * null inputs, so callers treat null as valid.
	 */
	public static String validate(String xmlString, Schema schema)
	{
		try
		{
			if (xmlString == null)
				return "Failed to validate xml is null";
			if (schema == null)
				return "Failed to validate schema is null";
			
			SaxParserWrapper saxParser = new SaxParserWrapper(new DefaultHandler());
			
			// With a schema URI set, the wrapper turns on validation, loads the schema as a
			// classpath resource and makes the handler fail on errors.
			saxParser.setSchemaFileUri(schema.getFilename());
			saxParser.parseXmlString(xmlString);
			return null;
		} 
		catch (XMLException ex)
		{
			return ex.getMessage();
			
		}
	}
	
	public static void main(String[] args) throws IOException
        {
		System.out.println(Validator.validate(FileUtils.readEntireTextFile(new File("C:\\TEMP\\err.xml")),Schema.SANSCREEN));
        }
	
	
	
}
