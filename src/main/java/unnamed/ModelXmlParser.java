/*
 * Parses XML into model objects through one static SAX parser shared by all callers. The static
 * block builds the parser once. parseObject and parseObjectList wrap the class, values map and
 * code in a new reflective handler, parse under a class lock and return the bean or bean list with
 * an unchecked cast.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ModelXmlParser {
    /**
     * Created once for the class; stays null if setup fails.
     */
    private static SAXParser parser;

    static {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    private static void disableFeature(SAXParserFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T> T parseObject(Class clazz, HashMap<String, String> valuesMap, String code, InputStream is) {
        ReflectiveXmlHandler handler = new ReflectiveXmlHandler(clazz, valuesMap, code);
        try {
            // A SAXParser is not required to be thread-safe, so parses through the shared instance
            // are serialized on the class object.
            synchronized (ModelXmlParser.class) {
                parser.parse(is, handler);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed; the result is whatever the handler collected
            // before them.
            e.printStackTrace();
        }
        return (T) handler.getBean();
    }

    public static <T> ArrayList<T> parseObjectList(Class clazz, HashMap<String, String> valuesMap, String code, InputStream is) {
        ReflectiveListHandler handler = new ReflectiveListHandler(clazz, valuesMap, code);
        try {
            synchronized (ModelXmlParser.class) {
                parser.parse(is, handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList<T>) handler.getBeans();
    }
}
