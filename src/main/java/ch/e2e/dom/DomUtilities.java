/*
 * Wraps JAXP for the rest of the program: an empty document with a root element, parsing a file
 * with optional DTD or XML Schema validation, XPath evaluation and serialization. Each call builds
 * a new factory, builder, XPath or transformer, so nothing is shared between calls. All serialize
 * overloads funnel into one private method that writes UTF-8 with optional indentation.
 */
package ch.e2e.dom;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DomUtilities
{
	public static Document newDocument(String rootElementName)
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// The root element has no namespace; callers such as WSDLImport add namespaced
			// elements below it.
			document.appendChild(document.createElement(rootElementName));
			return document;
		}
		catch (ParserConfigurationException e)
		{
			// The checked exception is rethrown unchecked, so callers need no handler for it.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses the file; with validate it must be valid against its DTD, or with schemaValidation
	 * against the schema it names.
	 */
	public static Document parse(File file, boolean namespaceAware, boolean validate, boolean schemaValidation)
			throws ParserConfigurationException, SAXException, java.io.IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Schema validation needs both namespace awareness and validating mode, so it turns them
		// on even when the other two flags are false.
		factory.setNamespaceAware(namespaceAware || schemaValidation);
		factory.setValidating(validate || schemaValidation);
		if (schemaValidation)
		{
			// With this JAXP property the validating parser checks against the XML Schema named by
			// the document's schema location hints instead of a DTD.
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Recoverable errors such as validation failures now abort the parse; warnings are still
		// ignored by DefaultHandler, and fatal errors abort anyway.
		builder.setErrorHandler(new DefaultHandler()
		{
			@Override
			public void error(SAXParseException e) throws SAXException
			{
				throw e;
			}
		});
		return builder.parse(file);
	}

	public static Object evaluate(Node node, String xPath, QName returnType) throws XPathExpressionException
	{
		// The expression is compiled anew on every call; returnType fixes the result's class, e.g.
		// XPathConstants.STRING gives a String.
		return XPathFactory.newInstance().newXPath().evaluate(xPath, node, returnType);
	}

	public static void serialize(Writer writer, Document document, boolean indent) throws TransformerException
	{
		serialize(new StreamResult(writer), document, indent);
	}

	/**
	 * Writes the document to the stream and flushes it; the stream stays open.
	 */
	public static void serialize(OutputStream out, Document document, boolean indent) throws TransformerException, java.io.IOException
	{
		serialize(new StreamResult(out), document, indent);
		// Flushed because the stream is left open here and may still buffer output.
		out.flush();
	}

	public static void serialize(File file, Document document, boolean indent) throws TransformerException
	{
		// getAbsoluteFile gives a bare name like request a parent, and creating that parent first
		// lets writing into a new folder succeed.
		file.getAbsoluteFile().getParentFile().mkdirs();
		serialize(new StreamResult(file), document, indent);
	}

	private static void serialize(Result result, Document document, boolean indent) throws TransformerException
	{
		// A transformer without a stylesheet copies the document unchanged into the result.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
		transformer.transform(new DOMSource(document), result);
	}
}
