/*
 * Builds a CountyFeed of County entries from a SAX parse. startElement clears the text buffer and
 * sets state from the tag name, characters appends text, and endElement stores the text, passed
 * through StringUtils.replaceWhiteSpace, into the field that state points to. code and error fill
 * the feed itself, and other fields fill the current County. startDocument has to run first
 * because it creates the feed and the first County.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.County;
import com.calrevex.xml.model.CountyFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 区县xml处理
 * @className unnamed.CountyFeedHandler
 */
public class CountyFeedHandler extends FeedHandler 
{
	private CountyFeed feed;
	private County county;
	
	private final int countyCodeTag = 1;
	private final int briefNameTag = 2;

	private int state = 0;

	/**
	 * Holds the text of the current element only, because startElement replaces the buffer each
	 * time an element opens.
	 */
	private StringBuffer text = new StringBuffer();
	
	
	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
          String value = new String(ch, start, length);
		
		  // SAX may split one element's text across several calls, so the pieces are appended
		  // instead of assigned.
		  text.append(value);    
	}

	@Override
	public void endDocument() throws SAXException 
	{
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		// A closing county adds the County built since its opening tag, and the switch is skipped
		// for that element.
		if (localName.equals("county")) {
			feed.addItem(county);
			
		} else 
		
		switch (state) {
		case countyCodeTag:
			county.countyCode = StringUtils.replaceWhiteSpace(text.toString());
			state = 0;
			break;
		
		case briefNameTag:
			county.briefName = StringUtils.replaceWhiteSpace(text.toString());
			state = 0;
			break;
			
		// code and error write to the feed rather than to the current County.
		case -1:
			feed.code = StringUtils.replaceWhiteSpace(text.toString());
			break;
			
		case -2:
			feed.error = StringUtils.replaceWhiteSpace(text.toString());
			break;
		default:
			state = 0;
			break;
		}
		
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new CountyFeed();
		county = new County();
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		text = new StringBuffer();
		
		if (localName.equals("data")) {
			state = 0;
		} else if (localName.equals("code")){
			state = -1;
		} else if (localName.equals("error")){
			state = -2;
		}else if (localName.equals("briefname")) {
			state = 2;
		} else if (localName.equals("county")) {
			// A new County for each county element keeps values from carrying over to the next
			// entry.
			county = new County();
			
		} else if (localName.equals("countycode")) {
			state = countyCodeTag;
		} else if (localName.equals("briefname")) {
			state = briefNameTag;
		}

		else {
			state = 0;
		}
		
	}

}
