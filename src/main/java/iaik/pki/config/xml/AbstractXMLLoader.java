package iaik.pki.config.xml;

import iaik.pki.config.ParserException;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base class of loaders that read a schema validated XML document.
 */
public abstract class AbstractXMLLoader {

    /**
     * Parses the stream namespace aware and validates it against the schema named by
     * schemaLocation, a "namespace location" pair.
     */
    protected Document readDocument(InputStream inputStream, String schemaLocation) throws ParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                    XMLConstants.W3C_XML_SCHEMA_NS_URI);
            factory.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation", schemaLocation);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Validation errors reach error() and would otherwise not stop the parse. Rethrowing
            // turns any schema violation into the ParserException below.
            builder.setErrorHandler(new DefaultHandler() {
                public void error(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            return builder.parse(inputStream);
        } catch (Exception e) {
            throw new ParserException("Error while parsing XML document: " + e.getMessage(), e,
                    "AbstractXMLLoader:0");
        }
    }

    /** Reads an xs:boolean: "true" or "1" is true, anything else false. */
    protected boolean readBoolean(String value) {
        // The match is exact, so "TRUE" or " true" read as false.
        return "true".equals(value) || "1".equals(value);
    }

    /** Reads an integer; the empty string gives the default value. */
    protected int readInt(String value, int defaultValue) throws ParserException {
        // Only the empty string gives the default. Null goes on to parseInt, which throws, so it
        // ends as a ParserException.
        if ("".equals(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ParserException("Not a number: " + value, e, "AbstractXMLLoader:1");
        }
    }
}
