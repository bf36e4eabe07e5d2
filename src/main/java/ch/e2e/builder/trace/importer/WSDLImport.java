/*
 * Turns WSDL 1.1 files into one testcases document: each file adds a wsdl element, and each
 * operation of each SOAP-bound service port adds an operation element with a SOAP envelope
 * skeleton. createTestcasesDocument walks definitions, service, port and binding, and
 * createOperation fills in the attributes and the Body content from the portType's input message.
 * Three helpers do the lookups: children collects direct child elements by namespace and local
 * name, first takes the earliest of them, and named matches a WSDL child by the local part of a
 * qualified name.
 */
package ch.e2e.builder.trace.importer;

import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Imports WSDL 1.1 files: each operation of each SOAP binding that a service port names becomes an
 * operation element with a SOAP request.
 */
public class WSDLImport
{
  /**
   * These URIs are compared with getNamespaceURI, which gives a usable value only because
   * createTestcasesDocument parses namespace-aware.
   */
  private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
  private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
  private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
  
  /**
   * Accepts plain files whose name ends in .wsdl in any letter case, e.g. Service.WSDL; a
   * directory with that ending is rejected.
   */
  public static class WSDLFileFilter implements FileFilter
  {
    @Override
    public boolean accept(File file)
    {
      return file.isFile() && file.getName().toLowerCase().endsWith(".wsdl");
    }
  }
  
  public static class FileImportSource
  {
    /**
     * Files are handled in array order, which is the order of the wsdl elements in the result.
     */
    private final File[] wsdlFiles;
    
    public FileImportSource(File[] wsdlFiles)
    {
      this.wsdlFiles = wsdlFiles;
    }
    
    /**
     * A &lt;testcases&gt; document with one &lt;wsdl name&gt; element per file.
     */
    public Document createTestcasesDocument()
      throws IOException, ParserConfigurationException, SAXException
    {
      Document testcases = DomUtilities.newDocument("testcases");
      for (File file : wsdlFiles) {
        Element wsdl = (Element)testcases.getDocumentElement().appendChild(testcases.createElement("wsdl"));
        wsdl.setAttribute("name", file.getName());
        // Parsed namespace-aware and without validation; a parse error propagates and aborts the
        // whole document, not just this file.
        Element definitions = DomUtilities.parse(file, true, false, false).getDocumentElement();
        for (Element service : children(definitions, WSDL, "service")) {
          for (Element port : children(service, WSDL, "port")) {
            // The port's binding attribute is a qualified name such as tns:QuoteBinding, and named
            // matches only its local part QuoteBinding.
            Element binding = named(definitions, "binding", port.getAttribute("binding"));
            Element soapBinding = first(binding, SOAP, "binding");
            Element address = first(port, SOAP, "address");
            // Ports without a soap:binding or soap:address in the SOAP 1.1 namespace are skipped;
            // an unknown binding also ends here, because named returns null and first on a null
            // parent returns null.
            if (soapBinding == null || address == null)
              continue;
            Element portType = named(definitions, "portType", binding.getAttribute("type"));
            for (Element operation : children(binding, WSDL, "operation")) {
              // The binding-wide style is passed as the default, and createOperation may override
              // it per operation.
              wsdl.appendChild(createOperation(testcases, definitions, portType, operation, soapBinding.getAttribute("style"),
                address.getAttribute("location")));
            }
          }
        }
      }
      return testcases;
    }
  }
  
  /**
   * Builds one operation element with its attributes and a request child holding soapenv:Envelope
   * and soapenv:Body, then fills the Body from the input message's parts.
   */
  private static Element createOperation(Document testcases, Element definitions, Element portType, Element operation,
    String style, String location)
  {
    String name = operation.getAttribute("name");
    Element soapOperation = first(operation, SOAP, "operation");
    // A style on soap:operation wins over the binding's; if neither has one, style is empty and
    // the operation counts as document style.
    if (soapOperation != null && soapOperation.hasAttribute("style"))
      style = soapOperation.getAttribute("style");
    boolean rpc = style.equals("rpc");
    Element result = testcases.createElement("operation");
    result.setAttribute("name", name);
    // An operation without soap:operation gets an empty soapAction.
    result.setAttribute("soapAction", soapOperation == null ? "" : soapOperation.getAttribute("soapAction"));
    result.setAttribute("location", location);
    result.setAttribute("style", rpc ? "rpc" : "document");
    // Every imported operation traces at level Full, a name that SynchronousTestcaseTemplate later
    // turns back into a TraceLevel.
    result.setAttribute("trace", "Full");
    Element envelope = testcases.createElementNS(ENVELOPE, "soapenv:Envelope");
    result.appendChild(testcases.createElement("request")).appendChild(envelope);
    Node parent = envelope.appendChild(testcases.createElementNS(ENVELOPE, "soapenv:Body"));
    if (rpc) {
      // The namespace of the operation element is the one its soap:body names.
      String namespace = first(first(operation, WSDL, "input"), SOAP, "body").getAttribute("namespace");
      // A soap:body without a namespace falls back to the definitions' targetNamespace; with
      // targetNamespace urn:quotes, operation getQuote becomes ns:getQuote in urn:quotes.
      if (namespace.isEmpty())
        namespace = definitions.getAttribute("targetNamespace");
      // In rpc style the parts go inside a wrapper element named after the operation; in document
      // style they go straight into the Body.
      parent = parent.appendChild(testcases.createElementNS(namespace, "ns:" + name));
    }
    // The input message is found through the portType operation of the same name, not through the
    // binding operation.
    Element input = first(named(portType, "operation", name), WSDL, "input");
    for (Element part : children(named(definitions, "message", input.getAttribute("message")), WSDL, "part")) {
      String element = part.getAttribute("element");
      // RPC parts and type-based parts become unqualified elements named after the part;
      // element-based document parts keep their qualified element name.
      if (rpc || element.isEmpty()) {
        parent.appendChild(testcases.createElement(part.getAttribute("name")));
      } else {
        // The prefix is resolved against the namespaces in scope at the part in the WSDL, e.g.
        // tns:QuoteRequest resolves tns; without a colon null asks for the default namespace.
        int colon = element.indexOf(':');
        parent.appendChild(testcases.createElementNS(part.lookupNamespaceURI(colon < 0 ? null : element.substring(0, colon)), element));
      }
    }
    return result;
  }
  
  /**
   * The WSDL child of that kind whose name is the local part of the qualified name.
   */
  private static Element named(Element parent, String kind, String qualifiedName)
  {
    for (Element child : children(parent, WSDL, kind)) {
      // Without a colon indexOf returns -1, so substring(0) keeps the whole name; tns:Foo gives
      // Foo.
      if (child.getAttribute("name").equals(qualifiedName.substring(qualifiedName.indexOf(':') + 1)))
        return child;
    }
    return null;
  }
  
  /**
   * Returns null when nothing matches, including for a null parent.
   */
  private static Element first(Element parent, String namespace, String localName)
  {
    List<Element> children = children(parent, namespace, localName);
    return children.isEmpty() ? null : children.get(0);
  }
  
  private static List<Element> children(Element parent, String namespace, String localName)
  {
    List<Element> children = new ArrayList<>();
    // A null parent yields an empty list, which lets first and named chain on lookups that found
    // nothing; only direct children are scanned, not deeper descendants.
    for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && namespace.equals(child.getNamespaceURI()) && localName.equals(child.getLocalName()))
        children.add((Element)child);
    }
    return children;
  }
}
