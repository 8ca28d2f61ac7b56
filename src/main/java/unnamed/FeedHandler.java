/*
 * Base type for the SAX handlers here, each returning its parsed result through getFeed.
 */
package unnamed;

import com.calrevex.xml.model.Feed;

import org.xml.sax.helpers.DefaultHandler;

public abstract class FeedHandler extends DefaultHandler{
	
	public abstract Feed getFeed();

}
