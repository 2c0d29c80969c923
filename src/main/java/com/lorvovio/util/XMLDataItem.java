package com.lorvovio.util;

import com.appnativa.util.CharArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A class that represents a simple in memory XML document
 *
 */
public class XMLDataItem extends DefaultDataItem<XMLDataItem> {
  protected LinkedHashMap<String, String>   nodeAttributes;
  protected String                          nodeName;
  protected LinkedHashMap<String, XMLDataItem> subNodes;

  protected XMLDataItem() {}

  protected XMLDataItem(String name) {
    this.nodeName = name;
  }

  protected XMLDataItem(String name, String value) {
    super(value,null);
    this.nodeName = name;
  }

  /**
   * Get the value for a property for the node
   * 
   * @param name
   *          the name of the property
   * @return the value of the property or null if it is not found
   */
  public String getAttribute(String name) {
    return (nodeAttributes == null)
           ? null
           : nodeAttributes.get(name);
  }

  /**
   * Get the name of this item
   * 
   * @return the name of the node
   */
  public String getName() {
    return nodeName;
  }

  /**
   * Get a child node item
   * 
   * @param name
   *          the name of the node to find
   * @return the node or null if one is not found
   */
  public XMLDataItem getNode(String name) {
    return (subNodes == null)
           ? null
           : subNodes.get(name);
  }

  /**
   * Get a Map containing all of the child nodes assigned to this object
   * 
   * @return a Map containing all of the child nodes assigned to this Object or
   *         null if there are no child nodes assigned to this Object
   */
  public Map<String, XMLDataItem> getNodes() {
    return subNodes;
  }

  /**
   * Get the child node's value as an object
   * 
   * @param name
   *          the name of the node
   * @return the object value or null if the node is not found or one does not
   *         have a value
   */
  public Object getValue(String name) {
    // Lookup uses the name map, so with repeated sibling names this reads the last one added.
    XMLDataItem node = (subNodes == null)
                    ? null
                    : subNodes.get(name);

    return (node == null)
           ? null
           : node.getValue();
  }

  /**
   * Get the child node's value as a string
   * 
   * @param name
   *          the name of the node
   * @return the value or null if the node is not found or one does not have a
   *         value
   */
  public String getValueAsString(String name) {
    XMLDataItem node = (subNodes == null)
                    ? null
                    : subNodes.get(name);
    Object      o    = (node == null)
                       ? null
                       : node.getValue();

    // Non-string values are converted with toString. A missing node and a node with no value both
    // give null.
    return (o == null)
           ? null
           : ((o instanceof String)
              ? (String) o
              : o.toString());
  }

  /**
   * Does this node object's have child node Objects
   * 
   * @return true if it does; false otherwise
   */
  public boolean hasChildren() {
    // Counts entries in the item list filled by addNode, so children that share a name are all
    // counted.
    return (getItemCount() > 0);
  }

  /**
   * Parse an xml stream
   * 
   * @param in
   *          the InputStream from which to parse the xml
   * @return the root node
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static XMLDataItem parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
    SAXParserFactory fact = SAXParserFactory.newInstance();

    fact.setValidating(false);
    fact.setNamespaceAware(false);
    // This is called before newSAXParser so the parser is created with these features off.
    disableExternalEntities(fact);

    XMLReader       xr = fact.newSAXParser().getXMLReader();

    return XMLContentHandler.parseDocument(xr, new InputSource(in));
  }

  /**
   * Parse an xml document
   * 
   * @param xml
   *          the xml document
   * @return the root node
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static XMLDataItem parse(String xml) throws ParserConfigurationException, SAXException, IOException {
    SAXParserFactory fact = SAXParserFactory.newInstance();

    fact.setValidating(false);
    fact.setNamespaceAware(false);
    disableExternalEntities(fact);

    XMLReader       xr = fact.newSAXParser().getXMLReader();

    return XMLContentHandler.parseDocument(xr, new InputSource(new StringReader(xml)));
  }

  /**
   * Parse an xml document using the specified reader
   * 
   * @param xr
   *          the XMLReader to use for parsing
   * @param src
   *          the InputSource
   * @return the root node
   * @throws SAXException
   * @throws IOException
   */
  public static XMLDataItem parse(XMLReader xr, InputSource src) throws SAXException, IOException {
    return XMLContentHandler.parseDocument(xr, src);
  }

  /**
   * Parse an xml file
   * 
   * @param file
   *          the file to parse for xml
   * @return the root node
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static XMLDataItem parseFile(String file) throws ParserConfigurationException, SAXException, IOException {
    SAXParserFactory fact = SAXParserFactory.newInstance();

    fact.setValidating(false);
    fact.setNamespaceAware(false);
    disableExternalEntities(fact);

    XMLReader       xr = fact.newSAXParser().getXMLReader();

    return XMLContentHandler.parseDocument(xr, file);
  }

  /**
   * Turns off resolving of external entities and DTDs, where the parser
   * supports it
   * 
   * @param fact
   *          the factory to configure
   */
  private static void disableExternalEntities(SAXParserFactory fact) {
    String[] features = {
      "http://xml.org/sax/features/external-general-entities",
      "http://xml.org/sax/features/external-parameter-entities",
      "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };

    // Each feature is set on its own, so a parser that rejects one still gets the others. A
    // rejected feature stays at the parser's default.
    for (String feature : features) {
      try {
        fact.setFeature(feature, false);
      } catch (ParserConfigurationException | SAXException ignored) {
        // the parser does not support this feature
      }
    }
  }

  /**
   * Add a child node
   * 
   * @param name
   *          the name of the node
   * @param node
   *          the node to add
   */
  protected void addNode(String name, XMLDataItem node) {
    if (subNodes == null) {
      subNodes = new LinkedHashMap<String,XMLDataItem>();
    }

    // endElement walks back up the tree through parentItem, so it must be set on every node added
    // while parsing.
    node.parentItem = this;
    // Children are keyed by name, so a later sibling with the same name replaces the earlier one
    // here. The item list filled by addItem still keeps every child in document order.
    subNodes.put(name, node);
    addItem(node);
  }

  /**
   * Add an attribute for the node
   * 
   * @param name
   *          the property name
   * @param value
   *          the property value
   */
  protected void setAttribute(String name, String value) {
    if (nodeAttributes == null) {
      nodeAttributes = new LinkedHashMap<String,String>();
    }

    nodeAttributes.put(name, value);
  }

  /**
   * A ContentHandler for loading an xml readers content into a XMLDataItem
   * object graph
   * 
   */
  public static class XMLContentHandler implements ContentHandler {
    CharArray   buffer = new CharArray(128);
    XMLDataItem current;
    XMLDataItem root;

    public void characters(char ch[], int start, int length) throws SAXException {
      buffer.append(ch, start, length);
    }

    public void endDocument() throws SAXException {}

    public void endElement(String uri, String localName, String qName) throws SAXException {
      // An element with no character data keeps a null value rather than an empty string.
      if (buffer._length > 0) {
        buffer.trim();
        current.theValue = buffer.toString();
        buffer._length   = 0;
      }

      // Closing the document element returns to the synthetic root, whose parentItem is null.
      current = (XMLDataItem) current.parentItem;

      // Falls back to the root rather than leaving current null, so later events never dereference
      // null.
      if (current == null) {
        current = root;
      }
    }

    public void endPrefixMapping(String prefix) throws SAXException {}

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}

    /**
     * Create a instance of an XMLContentHandler that is used to parse the
     * document
     * 
     * @param xmlReader
     *          reader that parses the xml content
     * @param source
     *          InputSource for the content
     * 
     * @return the parsed content
     * @throws SAXException
     * @throws IOException
     */
    public static XMLDataItem parseDocument(XMLReader xmlReader, InputSource source) throws SAXException, IOException {
      XMLContentHandler ch = new XMLContentHandler();

      xmlReader.setContentHandler(ch);
      xmlReader.parse(source);

      XMLDataItem node = ch.root;
      int         nodeCount = node.getItemCount();

      // The parse always yields a synthetic unnamed root whose only element child is the document
      // element. This returns the first direct child of that root that has children of its own, or
      // the synthetic root itself when none does.
      if(nodeCount>0) {
        for (int i = 0; i < nodeCount; i++) {
          XMLDataItem x = node.getItem(i);
          if(x.hasChildren()) {
            node=x;
            break;
          }
        }
      }
      return node;
    }

    /**
     * Create a instance of an XMLContentHandler that is used to parse the
     * document
     * 
     * @param xmlReader
     *          reader that parses the xml content
     * @param file
     *          the file to parse
     * @return the parsed content
     * @throws SAXException
     * @throws IOException
     */
    public static XMLDataItem parseDocument(XMLReader xmlReader, String file) throws SAXException, IOException {
      XMLContentHandler ch = new XMLContentHandler();

      xmlReader.setContentHandler(ch);
      xmlReader.parse(file);

      // Unlike the InputSource variant, this returns the synthetic unnamed root without descending
      // to the document element.
      return ch.root;
    }

    public void processingInstruction(String target, String data) throws SAXException {}

    public void setDocumentLocator(Locator locator) {}

    public void skippedEntity(String name) throws SAXException {}

    public void startDocument() throws SAXException {
      // A fresh root per document, so a handler reused for a second parse does not carry over the
      // previous tree.
      root    = new XMLDataItem();
      current = root;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      // The parser is not namespace aware, so qName is the raw tag including any prefix. This is
      // also the key under which the parent stores the node.
      XMLDataItem x = new XMLDataItem(qName);

      current.addNode(qName, x);
      current = x;

      int len = atts.getLength();

      for (int i = 0; i < len; i++) {
        // Attributes are stored by qualified name. Insertion order is kept, and a repeated name
        // keeps the last value.
        x.setAttribute(atts.getQName(i), atts.getValue(i));
      }

      // The buffer is emptied here and in endElement, so the text stored by endElement is whatever
      // was appended since the element's own start tag or its last child's end tag.
      buffer._length = 0;
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {}
  }
}
