/*
 * Builds a MovieDetailFeed holding one MovieDetail from a SAX movie response. startDocument makes
 * the feed, the detail and an empty picture list. startElement selects a state code by element
 * name and clears textBuffer, characters appends text, and endElement writes the text into the
 * detail or the current Picture. Closing picture appends the current Picture to the list, closing
 * pictureList attaches the list to the detail, and closing movie hands the detail to the feed, so
 * the feed carries no detail from this handler until movie has closed. None of these overrides
 * calls the FeedHandler version.
 */
package unnamed;

import com.calrevex.util.DateUtil;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.MovieDetail;
import com.calrevex.xml.model.MovieDetailFeed;
import com.calrevex.xml.model.Picture;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MovieDetailHandler2 extends FeedHandler {
	private StringBuffer textBuffer;
	/**
	 * The same list object becomes movieDetail.pictureList, so pictures added later still show up
	 * through the detail.
	 */
	public List<Picture> pictures;
	private MovieDetailFeed feed;
	private MovieDetail movieDetail;
	private Picture currentPicture;
	private final int MOVIE_ID_TAG = 1;
	private final int MOVIE_NAME_TAG = 2;
	private final int ENGLISH_NAME_TAG = 3;
	private final int LANGUAGE_TAG = 4;
	private final int GENERAL_MARK_TAG = 5;
	private final int TYPE_TAG = 6;
	private final int STATE_TAG = 7;
	private final int DIRECTOR_TAG = 8;
	private final int ACTORS_TAG = 9;
	private final int LENGTH_TAG = 10;
	private final int CONTENT_TAG = 11;
	private final int LOGO_TAG = 12;
	private final int SMALL_LOGO_TAG = 13;
	private final int IS_BOOK_TAG = 14;
    private final int DIARY_CONTENT_TAG = 15;
    private final int SMALL_PIC_TAG = 16;
    private final int PIC_PATH_TAG = 17;
    private final int PICTURE_TAG = 18;
    private final int IS_COLLECT_TAG = 19;
    private final int RELEASE_DATE_TAG = 20;
    private final int VIDEO_ID_TAG = 21;
    private final int ENGLISH_NAME_ALT_TAG = 22;
    private final int IS_TIP_TAG = 23;
    private final int HAS_LONG_COMMENT_TAG = 24;
    private final int HIGHLIGHT_TAG = 25;

    /**
     * 0 means the current text is not stored; each other value names one element from the
     * constants above.
     */
    private int currentState = 0;

	@Override
	public Feed getFeed() {
		return feed;
	}

    @Override
    public void startDocument() throws SAXException {
        feed = new MovieDetailFeed();
        movieDetail = new MovieDetail();
        // The list is created here rather than at the pictureList start, so all pictures in the
        // document land in one list.
        pictures = new ArrayList<Picture>();
    }

    @Override
    public void startElement
    (String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
        // Names are compared with equals, so case must match exactly, except in the last three
        // branches, which use equalsIgnoreCase.
        textBuffer = new StringBuffer();
        // data only wraps the response, so it selects 0.
        if (localName.equals("data")) {
            currentState = 0;
        } else if (localName.equals("movieid")) {
            currentState = MOVIE_ID_TAG;
        } else if (localName.equals("moviename")) {
        	currentState = MOVIE_NAME_TAG;
        } else if (localName.equals("englishname")) {
            currentState = ENGLISH_NAME_TAG;
        } else if (localName.equals("language")) {
			currentState = LANGUAGE_TAG;
		} else if (localName.equals("generalmark")) {
			currentState = GENERAL_MARK_TAG;
		} else if (localName.equals("type")) {
			currentState = TYPE_TAG;
		} else if (localName.equals("state")) {
			currentState = STATE_TAG;
		} else if (localName.equals("director")) {
			currentState = DIRECTOR_TAG;
		} else if (localName.equals("actors")) {
			currentState = ACTORS_TAG;
		} else if (localName.equals("length")) {
			currentState = LENGTH_TAG;
		} else if (localName.equals("content")) {
			currentState = CONTENT_TAG;
		} else if(localName.equals("logo")) {
			currentState = LOGO_TAG;
		} else if(localName.equals("smalllogo")) {
			currentState = SMALL_LOGO_TAG;
		} else if(localName.equals("isbook")) {
			currentState = IS_BOOK_TAG;
		}
		else if(localName.equals("diaryContent")){
			currentState = DIARY_CONTENT_TAG; 
		}
		
		else if(localName.equals("picture")) {
			currentState = PICTURE_TAG;
			// A new Picture is made for each picture element; the smallpic and picpath end tags
			// write into it.
			currentPicture = new Picture();
		} else if(localName.equals("smallpic")) {
			currentState = SMALL_PIC_TAG;
		} else if(localName.equals("picpath")) {
			currentState = PIC_PATH_TAG;
		} 
		
		else if(localName.equals("iscollect")){
			currentState = IS_COLLECT_TAG;
		} else if(localName.equals("istip")) {
            currentState = IS_TIP_TAG;
        } else if(localName.equals("releasedate")) {
        	currentState = RELEASE_DATE_TAG;
        } else if(localName.equals("videoid")) {
        	currentState = VIDEO_ID_TAG;
        } else if(localName.equalsIgnoreCase("englishname")) {
        	currentState = ENGLISH_NAME_ALT_TAG;
        } else if(localName.equalsIgnoreCase("diaryResult")) {
        	currentState = HAS_LONG_COMMENT_TAG;
        } else if(localName.equalsIgnoreCase("highlight")){
        	currentState = HIGHLIGHT_TAG;
        }
        else {
            currentState = 0;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String data = new String(ch, start, length);
        // Appending handles text split over several characters calls.
        textBuffer.append(data);
    }

    /**
     * Nothing is left to finish here, since the detail reaches the feed when movie closes.
     */
    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
    	// These three end tags are handled before the switch and skip it, so none of them stores
    	// its own text.
    	if(localName.equals("movie")) {
    		feed.setMovieDetail(movieDetail);
    	} else if(localName.equals("pictureList")) {
    		// The list is assigned, not copied.
    		movieDetail.pictureList = pictures;
    	} else if(localName.equals("picture")) {
    		pictures.add(currentPicture);
    	}
    	else {
	    	// After a field is stored the state returns to 0, so the end tags of wrapping elements
	    	// such as data fall into case 0.
	    	switch (currentState) {
	            case 0:
	                break;
	            case MOVIE_ID_TAG:
	            	// Most short fields go through StringUtils.trimForFront, while type, state,
	            	// director and length use String.trim.
	            	movieDetail.movieId = StringUtils.trimForFront(textBuffer.toString());
	                currentState = 0;
	                break;
	            case MOVIE_NAME_TAG:
	            	movieDetail.movieName = StringUtils.trimForFront(textBuffer.toString());
	                currentState = 0;
	                break;
	            case ENGLISH_NAME_TAG:
	            	movieDetail.englishName = StringUtils.trimForFront(textBuffer.toString());
	                currentState = 0;
	                break;
	            case LANGUAGE_TAG:
	            	movieDetail.language = StringUtils.trimForFront(textBuffer.toString());
	                currentState = 0;
	                break;
	            case GENERAL_MARK_TAG:
	            	movieDetail.generalMark = StringUtils.trimForFront(textBuffer.toString());
	                currentState = 0;
	                break;
	            case TYPE_TAG:
	            	movieDetail.type = textBuffer.toString().trim();
	                currentState = 0;
	                break;
	            case STATE_TAG:
	            	movieDetail.state = textBuffer.toString().trim();
	                currentState = 0;
	                break;
	            case DIRECTOR_TAG:
	            	movieDetail.director = textBuffer.toString().trim();
	                currentState = 0;
	                break;
	            case ACTORS_TAG:
	            	movieDetail.actors = StringUtils.replaceWhiteSpace(textBuffer.toString());
	                currentState = 0;
	                break;
	            case LENGTH_TAG:
	            	movieDetail.length = textBuffer.toString().trim();
	                currentState = 0;
	                break;	
	            case CONTENT_TAG:
	            	// Long text fields go through stripEnd with a null second argument rather than
	            	// a trim.
	            	movieDetail.content = StringUtils.stripEnd(textBuffer.toString(),null);
	                currentState = 0;
	                break;
	            case LOGO_TAG:
	            	// The trimmed text gets the home page image argument and the suffix &r=c
	            	// appended; for example "p.jpg" becomes "p.jpg", then the value of
	            	// getHomePageMovieArg(), then "&r=c".
	            	movieDetail.logo = textBuffer.toString().trim()+ImageParamUtils.getHomePageMovieArg()+"&r=c";
	                currentState = 0;
	      
	                break;
	            case SMALL_LOGO_TAG:
	            	movieDetail.smalllogo = textBuffer.toString().trim()+ImageParamUtils.getHomePageMovieArg()+"&r=c";
	                currentState = 0;
	                break;	
	            case IS_BOOK_TAG:
	            	movieDetail.isbook = StringUtils.replaceWhiteSpace(textBuffer.toString());
	                currentState = 0;
	                break;
	            case DIARY_CONTENT_TAG:
	            	movieDetail.diaryContent = StringUtils.stripEnd(textBuffer.toString(),null);
	                currentState = 0;
	                break;
	            case SMALL_PIC_TAG:
	        		// currentPicture exists only once a picture element has started, so smallpic
	        		// and picpath are expected inside picture.
	        		currentPicture.setSmallpic(textBuffer.toString().trim());
	        		currentState = 0;
	        		break;
	            case PIC_PATH_TAG:
	            	currentPicture.setPicpath(textBuffer.toString().trim());
	                currentState = 0;
	                break;
	            case PICTURE_TAG:
	            	currentState = 0;
	                break;
	            case IS_COLLECT_TAG:
	            	movieDetail.iscollect = textBuffer.toString().trim();
	                currentState = 0;
	                break;	
	            case IS_TIP_TAG:
                    movieDetail.isTip = textBuffer.toString().trim();
                    currentState = 0;
                    break;
	            case RELEASE_DATE_TAG:
	            	String dateStr = StringUtils.replaceWhiteSpace(textBuffer.toString());
	            	// Blank text leaves releasedate unchanged; otherwise the text must fit the
	            	// pattern below, and the stored value is Date.getTime, in milliseconds since
	            	// the epoch.
	            	if(StringUtils.isNotBlank(dateStr)) {
	            		final String format = "yyyy-MM-dd HH:mm:ss";
	            		Date date = DateUtil.parseDate(dateStr, format);
	            		movieDetail.releasedate = date.getTime();
	            	}
	            	currentState = 0;
	            	break;
	            case VIDEO_ID_TAG:
	        		movieDetail.videoid = textBuffer.toString().trim();
	                currentState = 0;
	                break;
	            case ENGLISH_NAME_ALT_TAG:
	            	movieDetail.englishName = textBuffer.toString().trim();
	                currentState = 0;
	            	break;
	            // The diaryResult element fills hasLongComment.
	            case HAS_LONG_COMMENT_TAG:
	            	movieDetail.hasLongComment = textBuffer.toString().trim();
	                currentState = 0;
	            	break;
	            case HIGHLIGHT_TAG:
	            	movieDetail.highlight=textBuffer.toString().trim();
	            	currentState=0;
	            	break;
	            default	:
	            	currentState = 0;
	            	break;
	        }
    	}
    }
}
