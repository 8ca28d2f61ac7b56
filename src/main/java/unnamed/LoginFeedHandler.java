/*
 * Turns a login response into a LoginFeed that holds one Login. startDocument creates both
 * objects. startElement clears the text buffer and picks a state from the element's local name,
 * matched case-sensitively; characters collects text. endElement passes the buffer through
 * StringUtils.replaceWhiteSpace and stores it in a Login field, or on the feed for code and error.
 * The Login is attached to the feed when the data element closes.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Login;
import com.calrevex.xml.model.LoginFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginFeedHandler extends FeedHandler{
	private LoginFeed loginFeed;
	private Login login;
	/**
	 * Distinct constants that endElement uses as case labels. The code and error elements use -1
	 * and -2, which are set directly in startElement.
	 */
	private   final  int   memberEncodeState = 1 ;   
	private   final  int   memberIdState = 2 ;    
	private   final  int   mobileState = 3 ;   
	private   final  int   nickNameState = 4 ; 
	private   final  int   emailState = 5 ;    
	private   final  int   couponState = 6 ;
	private   final  int   unicomMemberState = 7 ;  
	
	private   int   state = 0 ;             //标记当前状态
	
	private StringBuffer textBuffer = new StringBuffer() ;              //暂存数据

	@Override
	public Feed getFeed() {
		return getLoginFeed() ;        //默认实现，
	}
 
	/**
	 * getFeed delegates here, so both methods return the same object.
	 */
	public LoginFeed getLoginFeed() {
		return  loginFeed;
	}
	

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		String text= new String(chars,start,length);
		
		textBuffer .append(text);

	}

	/**
	 * Left empty: nothing is completed when the document ends, and the base class's endDocument is
	 * not called.
	 */
	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The data end tag attaches the Login even if none of its fields appeared. Because
		// startDocument creates the Login, it is never null here.
		if("data".equals(localName)){
			loginFeed.setLogin(login);
		}else{
		switch (state) {
		// The code and error values are stored on the feed, not on the Login.
		case   -1:
			loginFeed.code= StringUtils.replaceWhiteSpace(textBuffer.toString());
			state = 0;
			break;
		case   -2:
			loginFeed.error= StringUtils.replaceWhiteSpace(textBuffer.toString());
			state = 0;
			break;
			
		case memberEncodeState :
			login.memberEncode = StringUtils.replaceWhiteSpace(textBuffer.toString());

			// Each branch clears state after storing its value. A later end tag with no start tag
			// in between, such as a wrapper element closing, then stores nothing instead of
			// overwriting the field.
			state = 0;

                            break;

              

							case memberIdState :

                                    login.memberID=StringUtils.replaceWhiteSpace(textBuffer.toString());

                                    state = 0;

                                    break;

                            case couponState :

                                    login.coupon = StringUtils.replaceWhiteSpace(textBuffer.toString());

                                    state = 0;

                                    break;

                            case nickNameState :

                                    login.nickName =StringUtils.replaceWhiteSpace(textBuffer.toString());

                                    state = 0;

                                    break;

                            case mobileState :

                                    login.mobile = StringUtils.replaceWhiteSpace(textBuffer.toString());

                                    state = 0;

                                    break;

                            case emailState :

                                    login.email = StringUtils.replaceWhiteSpace(textBuffer.toString());

                                    state = 0;
                                    break;

                            case unicomMemberState :

                                    login.unicomMember = StringUtils.replaceWhiteSpace(textBuffer.toString());

                                    state = 0;

                                    break;

            default:
            	// Unknown elements and elements that only set state 0 leave nothing stored.
            	state = 0;
            }
		}

	}

	@Override
	public void startDocument() throws SAXException {
		loginFeed = new LoginFeed() ;    
		login   = new Login() ;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clear the container for string data
		textBuffer = new StringBuffer() ;
		// Determine the current element being parsed
		if (localName.equals("data")) {
            // The data start tag only resets the state. The Login being filled was already created
            // by startDocument, so a repeated field element replaces the earlier value.
            this.state = 0  ;
		} else if (localName.equals("memberEncode")) {

			state = this .memberEncodeState;

        } else if (localName.equals("memberid")) {

			state = this.memberIdState;

        } else if (localName.equals("mobile")) {

			state = this .mobileState;

        } else if (localName.equals("nickname")) {

			state = this .nickNameState;

        } else if (localName.equals("email")) {

			state = this .emailState;

        } else if (localName.equals("memberCoupon")) {

			state = this .couponState;

        } else if (localName.equals("unicomMember")) {

			state = this.unicomMemberState;

        }else if("code".equals(localName)){
        	// Negative states mark values that belong to the feed rather than to the Login.
        	state= -1;
        }else if("error".equals(localName)){
        	state=-2;
        } else {
        	state = 0;
        }

	}

	
}
