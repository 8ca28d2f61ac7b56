/*
 * Fills a single bean of a caller-given class from XML by reflection. The root tag creates the
 * instance, and fieldMap translates each child element's local name into a public field name. The
 * element's text is assigned to that field when the element closes. startElement, characters and
 * endElement share fieldName, text and bean, so the root tag has to open before any mapped child.
 */
package unnamed;

import com.calrevex.util.StringUtils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReflectiveXmlHandler extends DefaultHandler {
	protected String fieldName;
	protected Object bean;
	protected StringBuffer text;
	protected Class beanClass;
	protected HashMap<String,String> fieldMap;
	protected String rootTag;
	public ReflectiveXmlHandler(Class beanClass,HashMap<String,String> fieldMap,String rootTag){
		this.beanClass = beanClass;
		this.fieldMap = fieldMap;
		this.rootTag = rootTag;
	}
	public void startElement(String uri,String localName,String qName, Attributes attributes) throws SAXException { 
		text = new StringBuffer();
		if(localName.equals(rootTag)){
			try {
				// Uses the no-argument constructor; if creation fails, the exception is dropped
				// and bean keeps its previous value.
				this.bean = beanClass.newInstance();
			} catch (Exception ex) {

			}     
		}else{
			// An unmapped name yields null from the HashMap, replacing any pending field name.
			fieldName = fieldMap.get(localName);
		}
	} 
	
	public void characters(char[] ch,int start,int length) throws SAXException { 
		String chunk = new String(ch,start,length);
		text.append(chunk);
	} 
	
	public void endElement(String uri,
			                  String localName,
			                  String qName) throws SAXException  {      
		try{ 				                		
			// fieldName is cleared after a write, so later end tags of enclosing elements do
			// nothing; any reflection failure is silently ignored.
			if(!localName.equals(rootTag)&&!StringUtils.isBlank(fieldName)){  
				bean.getClass().getField(fieldName).set(bean, StringUtils.stripEnd(text.toString(),null));
				fieldName = "";
			}
		} catch(Exception ex){    
		}
	}
		
	 /**
	  * Returns the last bean created, or null if no root tag has been seen.
	  */
	 public Object getBean(){
		 return bean; 
	 }
}
