/*
 * JUnit tests for XMLDataItem parsing and lookup. Each test parses a small document through one
 * entry point (a string, a stream, a SAX reader with an input source, or a file). It then checks
 * names, attributes, trimmed values and child order on the nodes it gets back. The TemporaryFolder
 * rule supplies the files for parseFile and for the external-entity case, and removes them after
 * each test.
 */
package com.lorvovio.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLDataItemTest {
  static final String CONFIG = "<config><host>example.org</host><port>8080</port></config>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void eachParseEntryPointGivesTheDocumentElement() throws Exception {
    XMLDataItem fromStream = XMLDataItem.parse(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));
    XMLDataItem fromReader = XMLDataItem.parse(SAXParserFactory.newInstance().newSAXParser().getXMLReader(),
                                               new InputSource(new StringReader(CONFIG)));

    // The string, stream and reader entry points all give the document element itself when it has
    // children.
    assertEquals("config", XMLDataItem.parse(CONFIG).getName());
    assertEquals("config", fromStream.getName());
    assertEquals("config", fromReader.getName());
  }

  @Test
  public void parseFileGivesTheUnnamedRoot() throws Exception {
    File file = tmp.newFile("config.xml");

    Files.write(file.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));

    XMLDataItem root = XMLDataItem.parseFile(file.getPath());

    // The file's root is unnamed, so the document element has to be reached through
    // getNode("config").
    assertNull(root.getName());
    assertEquals("8080", root.getNode("config").getValueAsString("port"));
  }

  @Test
  public void nodeHasNameAttributesAndValue() throws Exception {
    XMLDataItem host = XMLDataItem.parse("<config><host port=\"8080\"> example.org </host></config>").getNode("host");

    assertEquals("host", host.getName());
    assertEquals("8080", host.getAttribute("port"));
    assertNull(host.getAttribute("user"));
    // The text " example.org " comes back trimmed, and a missing attribute gives null rather than
    // an exception.
    assertEquals("example.org", host.getValue());
  }

  @Test
  public void childrenAreLookedUpByName() throws Exception {
    XMLDataItem config = XMLDataItem.parse(CONFIG);

    assertTrue(config.hasChildren());
    assertFalse(config.getNode("host").hasChildren());
    assertEquals("example.org", config.getValue("host"));
    assertEquals("8080", config.getValueAsString("port"));
    assertEquals(2, config.getNodes().size());
    // Looking up a name that matches no child gives null from getNode, getValue and
    // getValueAsString alike.
    assertNull(config.getNode("user"));
    assertNull(config.getValue("user"));
    assertNull(config.getValueAsString("user"));
  }

  @Test
  public void walkGivesSiblingsThatShareANameInDocumentOrder() throws Exception {
    XMLDataItem list = XMLDataItem.parse("<list><item>a</item><other/><item>b</item></list>");

    assertEquals(3, list.getItemCount());
    assertEquals("a", list.getItem(0).getValue());
    assertEquals("other", list.getItem(1).getName());
    assertEquals("b", list.getItem(2).getValue());
    // When siblings share a name, getNode gives the last one, here the item holding "b". getItem
    // still keeps all three children in document order, including the empty other.
    assertSame(list.getItem(2), list.getNode("item"));
  }

  @Test
  public void parentTakesNoValueFromItsLastChild() throws Exception {
    XMLDataItem config = XMLDataItem.parse(CONFIG);

    // Text read inside host and port does not become the value of their parent, which stays null.
    assertNull(config.getValue());
    assertEquals("example.org", config.getValue("host"));
    assertEquals("8080", config.getValue("port"));
  }

  @Test(expected = SAXException.class)
  public void malformedXmlThrows() throws Exception {
    // The host tag is never closed, so the parser fails and the SAXException passes out of parse.
    XMLDataItem.parse("<config><host></config>");
  }

  @Test
  public void documentElementWithoutChildrenGivesTheUnnamedRoot() throws Exception {
    // A document element without children comes back wrapped in an unnamed root, so its text is
    // read with getValue("host").
    XMLDataItem root = XMLDataItem.parse("<host>example.org</host>");

    assertNull(root.getName());
    assertEquals("example.org", root.getValue("host"));
  }

  @Test
  public void externalEntityIsNotRead() throws Exception {
    File secret = tmp.newFile("secret.txt");

    Files.write(secret.toPath(), "secret".getBytes(StandardCharsets.UTF_8));

    // The entity points at a real file, so host would read "secret" if the parser resolved it.
    String      xml    = "<!DOCTYPE config [<!ENTITY e SYSTEM \"" + secret.toURI() + "\">]><config><host>&e;</host><port/></config>";
    XMLDataItem config = XMLDataItem.parse(xml);

    // The entity is not expanded into text, and host ends up with no value at all.
    assertNull(config.getValue("host"));
  }
}
