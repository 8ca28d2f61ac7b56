/*
 * SAX handler that reads expires, token and userid elements, matched case-insensitively, into an
 * auth object that getFeed returns directly. Tags 1, 2 and 3 stand for those elements in that
 * order. Each store passes through StringUtils.trimAllWhitespace and then resets the tag.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.WeiboAuth;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WeiboAuthHandler extends FeedHandler{
	private WeiboAuth auth;
	private StringBuffer text;
	private int tag = 0;

	@Override
	public Feed getFeed() {
		return auth;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// startDocument and endDocument here do not call the FeedHandler versions.
		auth = new WeiboAuth();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is replaced at every element, so it holds only the current element's text.
		text = new StringBuffer();
		if("expires".equalsIgnoreCase(localName)){
			tag = 1;
		}else if("token".equalsIgnoreCase(localName)){
			tag = 2;
		}else if("userid".equalsIgnoreCase(localName)){
			tag = 3;
		}else{
			tag = 0;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch,start,length);
		text.append(value);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (tag) {
		case 1:
			auth.expires = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case 2:
			auth.token = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case 3:
			auth.userid = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		}
	}
	@Override
	public void endDocument() throws SAXException {
		
	}
}
