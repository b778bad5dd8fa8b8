/*
 * Extends the SAX DefaultHandler so that parse problems go to log4j with their line number, and
 * lets the severity decide whether parsing goes on: warnings never stop it, errors stop it only
 * when failOnError is true, and fatal errors always do.
 */
package com.seldania.sanscreen.util.xml;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX handler base of this package: parse errors are logged, and when failOnError is set (as the
 * parser wrapper does when it validates against a schema) an error stops the parse.
 */
public class DefaultHandler extends org.xml.sax.helpers.DefaultHandler {

    private static final Logger logger = Logger.getLogger(DefaultHandler.class);

    /**
     * False by default, so without setFailOnError(true) recoverable errors are only logged.
     */
    private boolean failOnError;

    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        logger.warn("XML warning at line " + e.getLineNumber() + ": " + e.getMessage());
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        logger.error("XML error at line " + e.getLineNumber() + ": " + e.getMessage());
        if (failOnError) {
            // Throwing from the handler makes the SAX parser abort and pass this exception out of
            // parse.
            throw e;
        }
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        logger.error("XML fatal error at line " + e.getLineNumber() + ": " + e.getMessage());
        throw e;
    }
}
