/*
 * SAX handler that builds a TencentPayBankTypeFeed of card types. Each card type has a type value
 * and a list of banks, each with a code and a name. The cardtype, banks and bank start tags create
 * objects, and the typeval, code and name tags set an int state. endElement first links finished
 * objects to their parents, then stores the buffered text by state. A bank joins its list when
 * bank closes, and the list joins its card type when banks closes.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Bank;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.TencentPayBankType;
import com.calrevex.xml.model.TencentPayBankTypeFeed;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 用于解析支持腾讯支付的银行类型
 * 
 * 
 */
public class TencentPayBankParser extends FeedHandler {

	private Bank bank;
	
	private List<Bank> banks;

	private TencentPayBankType bankType;

	private TencentPayBankTypeFeed bankTypeFeed;

	private StringBuffer text;

	private int currentElement = 0;

	private final int typeValTag = 2;

	private final int codeTag = 5;

	private final int nameTag = 6;

	@Override
	public Feed getFeed() {
		return bankTypeFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		bankTypeFeed = new TencentPayBankTypeFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		// Container tags leave currentElement unchanged, so the last leaf's state lasts until the
		// next leaf or unknown tag.
		if ("cardtype".equals(localName)) {
			bankType = new TencentPayBankType();
		} else if ("typeval".equals(localName)) {
			currentElement = typeValTag;
		}else if ("banks".equals(localName)) {
			banks = new ArrayList<Bank>();
		} else if ("bank".equals(localName)) {
			bank = new Bank();
		}
		else if ("code".equals(localName)) {
			currentElement = codeTag;
		} else if ("name".equals(localName)) {
			currentElement = nameTag;
		}  else {
			currentElement = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		text.append(str);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// 处理添加
		if ("cardtype".equalsIgnoreCase(localName)) {
			// Linking runs before the data switch. Container tags do not reset the state, so a
			// container end tag also rewrites the last leaf's field; the buffer still holds that
			// leaf's text plus any whitespace after it.
			this.bankTypeFeed.addTencentPayBankType(bankType);
		} else if ("banks".equalsIgnoreCase(localName)) {
			bankType.setBanks(banks);
		} else if ("bank".equalsIgnoreCase(localName)) {
			// Needs a banks start tag before bank, since that is where the list is created.
			banks.add(bank);
		}

		// 处理数据
		switch (currentElement) {
		case typeValTag:
			// typeval must sit inside a cardtype, so that bankType exists when the value is
			// stored.
			bankType.setTypeval(StringUtils.trimAllWhitespace(text.toString()));
			break;
		case nameTag:
			bank.name= StringUtils.trimAllWhitespace(text.toString());
			break;
		case codeTag:
			bank.code = StringUtils.trimAllWhitespace(text.toString());
			break;
		default:
			currentElement = 0;
			break;
		}
	}

}
