/*
 * Wraps a DOM DocumentBuilder, set up with external entities turned off where the parser allows
 * it, and adds static lookups that read one element's attribute or text by tag name. Each
 * single-value lookup goes through getElement, so a tag that is missing or appears more than once
 * yields null. The Integer and Double variants convert what getAttribute or getText return, and
 * getTexts collects the text of every element with the tag.
 */
package com.fenbetia;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlParser {
    
    private DocumentBuilder builder;
    
    public XmlParser() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A parser that rejects these features is still used, just without them; any other
            // setup failure becomes an unchecked RuntimeException.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not offer these features
            }
            builder = factory.newDocumentBuilder();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
    
    public static String getAttribute(Document doc, String name, String attr) {
        String result = null;
        Node node = getElement(doc, name);
        if (node != null) {
            NamedNodeMap attribs = node.getAttributes();
            if (attribs != null) {
                node = attribs.getNamedItem(attr);
                if (node != null)
                    result = node.getNodeValue();
            }
        }
        return result;
    }

    public static Node getElement(Document doc, String name) {
        NodeList nodes = doc.getElementsByTagName(name);
        // Returns null unless exactly one element carries the tag.
        return (nodes == null || nodes.getLength() != 1) ? null : nodes.item(0);
    }

    public static Integer getIntAttribute(Document doc, String name, String attr) {
        String str = getAttribute(doc, name, attr);
        // A non-numeric attribute makes Integer.valueOf throw NumberFormatException instead of
        // returning null.
        return str == null ? null : Integer.valueOf(str);
    }

    public static String getText(Document doc, String name) {
        String id = null;
        Node node = getElement(doc, name);
        if (node != null) {
            NodeList nl = node.getChildNodes();
            // Text is returned only when the element has exactly one child: <a>x</a> gives "x",
            // while <a>x<b/></a> gives null.
            if (nl != null && nl.getLength() == 1) {
                id = nl.item(0).getNodeValue();
            }
        }
        return id;
    }

    public static Double getDoubleAttribute(Document doc, String name, String attr) {
        String str = getAttribute(doc, name, attr);
        return str == null ? null : Double.valueOf(str);
    }

    /**
     * Returns null, not an empty array, when no element matches; an element with no children
     * leaves a null entry.
     */
    public static String[] getTexts(Document doc, String name) {
        String[] macs = null;
        boolean debug = Constants.debug;
        NodeList nodes = doc.getElementsByTagName(name);
        if (nodes != null) {
            int len = nodes.getLength();
            if (len != 0) {
                macs = new String[len];
                for (int i = 0; i < len && !debug; i++) {
                    Node first = nodes.item(i).getChildNodes().item(0);
                    macs[i] = first == null ? null : first.getNodeValue();
                }
            }
        }
        return macs;
    }

    public static Integer getIntText(Document doc, String name) {
        String str = getText(doc, name);
        return str == null ? null : Integer.valueOf(str);
    }

    public static Double getDoubleText(Document doc, String name) {
        String str = getText(doc, name);
        return str == null ? null : Double.valueOf(str);
    }

    /**
     * Synchronized because a DocumentBuilder is not guaranteed to be thread-safe, and every caller
     * shares this one.
     */
    public synchronized Document parse(InputStream is) throws SAXException, IOException {
        return builder.parse(is);
    }
    
}
