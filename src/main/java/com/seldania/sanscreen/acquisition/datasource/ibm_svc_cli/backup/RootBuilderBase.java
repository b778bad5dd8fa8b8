package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX {@link DefaultHandler} for parsing devices of a particular format.
 * <p>
 * This class keeps a stack of builders and delegates the parsing logic to the
 * various other ConfigObjectBuilders depending on the element read.
 * </p>
 */
abstract class RootBuilderBase extends DefaultHandler implements Builder {
    private static final Logger logger = Logger.getLogger(RootBuilderBase.class);
    /**
     * The top of the stack is the builder of the innermost open element. The root builder sits at
     * the bottom.
     */
    private final Stack<Builder> builders = new Stack<Builder>();
    private final IbmSvcRoot modelRoot;
    private final String rootElementName;

    /**
     * Logs the location of an XML parse error.
     * @param e parse exception whose location is logged.
     * @throws SAXException never.
     */
    @Override
    public void error(SAXParseException e) throws SAXException {
        // DefaultHandler.error does nothing, so recoverable errors are only logged and parsing
        // continues.
        logger.error("Parse error at line " + e.getLineNumber() + " and column " + e.getColumnNumber());
        super.error(e);
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        logger.error("Parse error at line " + e.getLineNumber() + " and column " + e.getColumnNumber());
        // DefaultHandler.fatalError throws the exception, so parsing stops after this log.
        super.fatalError(e);
    }

    RootBuilderBase(IbmSvcRoot modelRoot, String rootElementName) {
        this.modelRoot = modelRoot;
        this.rootElementName = rootElementName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.length() == 0) {
            throw new SAXException("Invalid XML (empty element name)");
        }

        try {
            Builder parent;

            try {
                // Stack.peek throws EmptyStackException when the stack is empty. That happens only
                // for the first element, which then has no parent.
                parent = builders.peek();
            } catch (Exception e) {
                parent = null;
            }

            // The root element is handled by this builder; any other element by a
            // sub builder of its parent, or an empty builder if none is registered.
            Builder builder;

            if (qName.equals(rootElementName)) {
                builder = this;
            }
            else {
                // Every non-root element must appear inside an open element, so the document's
                // first element has to be the root.
                assert parent != null;
                ConfigObjectBuilderFactory configObjectBuilderFactory = parent.getSubBuilders().get(qName);

                if (configObjectBuilderFactory == null) {
                    // An unregistered element gets an empty builder, so its children still push
                    // and pop in balance.
                    builder = new ConfigObjectBuilderBase.EmptyConfigObjectBuilder(qName, parent, getModelRoot(), builders);
                }
                else {
                    builder = configObjectBuilderFactory.create(parent, getModelRoot(), builders);
                }
            }

            // The push comes before startConfigElement so that endElement pops this builder for
            // the matching end tag.
            builders.push(builder);
            builder.startConfigElement(qName, attributes);
        }
        catch (DataSourceErrorException | SchemaException e) {
            logger.error(getModelRoot().getLogPrefix() + " - Exception while parsing", e);
            throw new SAXException("Failed to parse device data", e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // The end tag is handled by the top builder, which is then popped. If it throws, the
            // pop is skipped, but parsing aborts anyway.
            builders.peek().endConfigElement(qName);
            builders.pop();
        }
        catch (DataSourceErrorException e) {
            logger.error(getModelRoot().getLogPrefix() + " - " + e.getLogMessage(), e);
            throw new SAXException("Failed to parse device data", e);
        }
        catch (SchemaException e) {
            logger.error(getModelRoot().getLogPrefix() + " - Exception while parsing", e);
            throw new SAXException("Failed to parse device data", e);
        }
    }

    @Override
    public void startConfigElement(String elementName, Attributes atts) throws DataSourceErrorException {
        if (!elementName.equals(rootElementName)) {
            throw new RuntimeException("Element '" + elementName + "' is invalid. Only 'root' element is allowed");
        }
    }

    @Override
    public void endConfigElement(String elementName) throws SAXException {
        // When the root closes, its builder must be on top. Any other builder means some element
        // was not closed.
        if (!builders.peek().equals(this)) {
            // detect XML errors e.g. tags that are not closed
            throw new SAXException("Corrupted builder stack. Expected root builder!");
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public IbmSvcRoot getModelRoot()
    {
        return modelRoot;
    }

    @Override
    public Builder getParent() {
        // The root builder is always at the bottom of the stack and has no parent.
        throw new RuntimeException("Parent should not be called for root!");
    }

    @Override
    public void setParent(Builder parent) {
        // we ignore this parent as the RootBuilderBase does not have any parent
    }
}
