/*
 * SAX handler that fills an UpGrade object, which getFeed returns directly as the Feed. It reads
 * the trimmed text of versionCode, versionName, upgradeUrl, foceversion and specificversion,
 * matched case-sensitively. startDocument creates the object, startElement resets the buffer and
 * picks a tag, characters appends, and endElement stores by tag.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.UpGrade;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpGradeHandler extends FeedHandler {
	private UpGrade upGrade;
	private int tag;
	private StringBuffer text;
	private final int versionCodeTag = 1;
	private final int versionNameTag = 2;
	private final int upgradeUrlTag = 3;
	private final int foceversionTag = 4;
	private final int specificversionTag = 5;

	@Override
	public Feed getFeed() {
		return upGrade;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);
		text.append(value);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		upGrade = new UpGrade();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		text = new StringBuffer();
		if (localName.equals("versionCode")) {
			// The literals 1 to 5 equal the named tag constants, and the switch in endElement
			// matches them with the same literals.
			tag = 1;
		} else if (localName.equals("versionName")) {
			tag = 2;
		} else if (localName.equals("upgradeUrl")) {
			tag = 3;
		} else if (localName.equals("foceversion")) {
			tag = 4;
		} else if (localName.equals("specificversion")) {
			tag = 5;
		} else {
			tag = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// These tags are not reset after storing. An enclosing end tag therefore stores the same
		// field again from the same buffer, plus any text that followed, trimmed.
		switch (tag) {
		case 1:
			upGrade.versionCode = text.toString().trim();
			break;
		case 2:
			upGrade.versionName = text.toString().trim();
			break;
		case 3:
			upGrade.upGradeUrl = text.toString().trim();
			break;
		case 4:
			upGrade.foceversion = text.toString().trim();
			break;
		case 5:
			upGrade.specificversion = text.toString().trim();
			break;
		default:
			tag = 0;
			break;
		}

	}

}
