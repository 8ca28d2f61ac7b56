/*
 * Builds a PictureListFeed of Picture objects from a SAX XML stream, calling the FeedHandler
 * superclass first in each callback. A picture element starts a new Picture, which is added to the
 * feed when that element closes. Its id and pictureUrl children set the Picture's id and path.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Picture;
import com.calrevex.xml.model.PictureListFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 图片列表
 * 
 */
public class PictureListFeedHandler extends FeedHandler {
	private PictureListFeed pictureListFeed;

	private Picture picture;

	private StringBuffer text;

	@Override
	public Feed getFeed() {
		return pictureListFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		pictureListFeed = new PictureListFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Resetting the buffer on every start keeps one element's text from mixing with its
		// parent's or sibling's.
		text = new StringBuffer();
		// A picture start leaves state unchanged; every id or pictureUrl start that follows sets
		// it again.
		if ("picture".equalsIgnoreCase(localName)) {
			picture = new Picture();

		} else if ("id".equalsIgnoreCase(localName)) {
			state = idTag;

		} else if ("pictureUrl".equalsIgnoreCase(localName)) {
			state = pictureUrlTag;

		} else {
			state = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		text.append(value);
	}

	// 用来标志当前的结束元素的
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// id and pictureUrl text is written to the current picture, so both elements must appear
		// inside a picture element.
		if ("picture".equalsIgnoreCase(localName)) {
			pictureListFeed.addItem(picture);
		}

		// Each case sets state to 0 afterwards, so the closing picture tag does not overwrite the
		// path or id with trailing whitespace.
		switch (state) {
		case idTag:
			picture.setId(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		case pictureUrlTag:
			picture.setPicpath(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		case picPathTag:
			picture.setPicpath(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		default:
		}
	}

	// 状态机
	private final int pictureTag = 1;

	private final int listTag = 2;

	private final int idTag = 3;

	private final int pictureUrlTag = 4;

	private final int picPathTag = 5;

	/**
	 * Declared after the methods, but it is still an instance field that starts at 0 for each
	 * handler.
	 */
	private int state = 0;
}
