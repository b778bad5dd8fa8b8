/*
 * Parses an XML file into a model by keeping a stack of builders that mirrors the open elements.
 * On each start tag the handler picks a builder and pushes and starts it: the root factory for the
 * root element name, otherwise the top builder's active factory for that name, otherwise an
 * EmptyBuilder. On each end tag it hands the collected text to the top builder and pops it.
 * Reaching the root end tag marks the parse complete, which parseData requires before it returns
 * the model.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.BadXmlFilterReader;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class RootModelXMLHandler<T extends BaseModelRoot> extends DefaultHandler
{
    private final static Logger logger = org.apache.log4j.Logger.getLogger(RootModelXMLHandler.class);

    private final String logPrefix;

    private final Stack<ModelBuilder<T>> builders = new Stack<ModelBuilder<T>>();

    private final String rootElementName;

    /**
     * Set only when the root element's end tag is processed; parseData uses it to accept or reject
     * the result.
     */
    private boolean complete = false;

    /**
     * One buffer shared by all elements and cleared only at start tags, so for <a>x<b>y</b>z</a>
     * element b ends with y and element a ends with yz.
     */
    private final StringBuilder nodeText = new StringBuilder();

    private T model;

    protected RootModelXMLHandler(String rootElementName, T model, String logPrefix)
    {
        super();
        this.rootElementName = rootElementName;
        this.model = model;
        this.logPrefix = logPrefix;
    }

    @Override
    public void error(SAXParseException e) throws SAXException
    {
        logger.error("Parse error at line " + e.getLineNumber() + " and column " + e.getColumnNumber() + ": "
                + e.getMessage());
        // DefaultHandler ignores recoverable errors, so after logging the parse continues.
        super.error(e);
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException
    {
        // Content after the root element's end tag is logged only as a warning, and parseData
        // still returns the model when the root was closed.
        if (e.getMessage().contains("Content is not allowed in trailing section."))
        {
            warning(e);
        }
        else
        {
            logger.error("Fatal parse error at line " + e.getLineNumber() + " and column " + e.getColumnNumber() + ": "
                    + e.getMessage());
            // DefaultHandler rethrows fatal errors, which stops the parse.
            super.fatalError(e);
        }
    }

    @Override
    public void warning(SAXParseException e) throws SAXException
    {
        logger.warn(e.getMessage());
        super.warning(e);
    }

    public String getCurrentNodeText()
    {
        return this.nodeText.toString();
    }

    public T getModel()
    {
        return model;
    }

    public void cleanUp()
    {
        // parseData calls this in its finally block, so getModel returns null once a parse has
        // finished.
        this.model = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (qName.length() == 0)
        {
            throw new SAXException("Invalid XML (empty element name)");
        }
        this.nodeText.delete(0, this.nodeText.length());
        try
        {
            ModelBuilder<T> parent;
            try
            {
                // Stack.peek throws on an empty stack, which happens at the first element, so
                // parent becomes null there.
                parent = builders.peek();
            }
            catch (Exception e)
            {
                parent = null;
            }
          
            ModelBuilder<T> builder;
            
            if (qName.equals(rootElementName))
            {
                builder = getRootModelBuilderFactory().create(null, builders, model);
            }
            else
            {
                
                final Map<String, ModelBuilderFactory<T>> factoryMap = parent != null ? 
                                                                 parent.getModelSubBuilders() : null;
                                                                 
                final ModelBuilderFactory<T> factory = (factoryMap != null) ? factoryMap.get(qName) : null;
                // A switched-off child gets an EmptyBuilder even when a factory exists, so its own
                // factory is skipped while its children are still looked up in the enclosing
                // builder's map.
                final boolean builderActive = parent != null && parent.isSubBuilderActive(qName);
                
                if (factory != null && builderActive)
                {
                    builder = factory.create(parent, builders, model);
                }
                else
                {
                  builder = new BaseModelBuilder.EmptyBuilder<T>(qName, model, parent, builders);
                }
            }
            // Pushed before starting, so during startBuilder the new builder is already the top of
            // the shared stack.
            builders.push(builder);
            builder.startBuilder(qName, attributes);
        }
        catch (DataSourceErrorException e)
        {
            logger.error(getLogPrefix() + " - Exception while parsing", e);
            throw new SAXException("Failed to parse device data", e);
        }
        catch (SchemaException e)
        {
            logger.error(getLogPrefix() + " - Exception while parsing", e);
            throw new SAXException("Failed to parse device data", e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        try
        {
            // The top builder checks the end tag name and receives the buffered text; it is popped
            // only after endBuilder returns normally.
            builders.peek().endBuilder(qName, this.nodeText.toString());
            builders.pop();
            if (qName.equals(rootElementName))
            {
                complete = true;
            }
        }
        catch (DataSourceErrorException e)
        {
            logger.error(getLogPrefix() + " - " + e.getLogMessage(), e);
            throw new SAXException("Failed to parse device data", e);
        }
        catch (SchemaException e)
        {
            logger.error(getLogPrefix() + " - Exception while parsing", e);
            throw new SAXException("Failed to parse device data", e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // SAX may deliver one text run in several calls, so the chunks are appended.
        nodeText.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
    }

    public boolean isComplete()
    {
        return complete;
    }

    public String getLogPrefix()
    {
        return logPrefix;
    }

    /**
     * Supplies the factory for the root element, whose builder is created with a null parent.
     */
    public abstract ModelBuilderFactory<T> getRootModelBuilderFactory();

    public T parseData(SAXParser parser, File outputFile) throws DataSourceErrorException
    {
        InputStreamReader fileReader = null;
        try
        {
            // InputStreamReader without a charset uses the platform default encoding, and the text
            // is passed through BadXmlFilterReader before parsing.
            fileReader = new InputStreamReader(new FileInputStream(outputFile));
            InputSource is = new InputSource(new BadXmlFilterReader(fileReader));
            parser.parse(is, this);

            // A parse that ends without the root end tag counts as a failure.
            if (!isComplete())
            {
                throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                        "Failed to complete parsing", "Failed to complete parsing");
            }
            return model;
        }
        catch (SAXException e)
        {
            // Errors raised after the root element closed, such as trailing content, still yield
            // the finished model.
            if (isComplete())
            {
                return model;
            }
            final DataSourceErrorException dse;
            // Builder exceptions wrapped by startElement or endElement are unwrapped here:
            // data-source errors are rethrown as they are, schema errors become INTERNAL_ERROR and
            // anything else becomes UNEXPECTED_DATA_FROM_DEVICE.
            if (e.getException() instanceof DataSourceErrorException)
            {
                dse = (DataSourceErrorException) e.getException();
            }
            else if (e.getException() instanceof SchemaException)
            {
                dse = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, null, e.getMessage(), e);
            }
            else
            {
                dse = new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Parsing error for "
                        + rootElementName, "Parsing error for " + rootElementName + " - " + e.getMessage(), e);
            }
            throw dse;
        }
        catch (IOException e)
        {
            // Failures to open or read the file are reported as RETRIEVE_DATA_FROM_DEVICE.
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, null, e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (fileReader != null)
                {
                    fileReader.close();
                }
            }
            catch (IOException e)
            {
                // don't care
            }
            // The return value is taken before this finally block runs, so the caller still
            // receives the model even though cleanUp clears the field.
            cleanUp();
        }
    }
}
