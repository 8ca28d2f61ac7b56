/*
 * Extends the reflective bean handler to collect one bean per root-tag element into a list.
 * startDocument starts an empty list. endElement adds the current bean when a root tag closes, and
 * otherwise copies the buffered text into the public field mapped for the element.
 */
package unnamed;

import com.calrevex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

public class ReflectiveListHandler extends ReflectiveXmlHandler {
	private ArrayList beans;
	
	public ReflectiveListHandler(Class beanClass,HashMap<String,String> fieldMap,String rootTag) {
		super(beanClass,fieldMap,rootTag);
	}

/**
 * This will be called when the XML document starts.
 */

	public void startDocument() throws SAXException {
		beans = new ArrayList();
	}

	public void endElement (String uri, 
		                          String localName, 
		                          String qName) 
		                          throws SAXException     {
		try{     
			if(localName.equals(rootTag)){
				// Adds the bean created at the matching root start tag; the next root start
				// creates a new one, so list entries stay distinct.
				beans.add(bean); 
			}else if(!StringUtils.isBlank(fieldName)){  
				// Sets a public field by reflection, applying StringUtils.stripEnd to the text;
				// clearing fieldName stops an enclosing end tag from writing again.
				bean.getClass().getField(fieldName).set(bean, StringUtils.stripEnd(text.toString(),null));
				fieldName = "";
			}
		} catch(Exception ex){    
			// Reflection failures, such as a missing public field, are printed and parsing
			// continues.
			ex.printStackTrace();
		}    
	}
	
	/**
	 * Returns the list field itself, which is filled as the parse goes on.
	 */
	public List getBeans(){
		return beans;
	}
}
