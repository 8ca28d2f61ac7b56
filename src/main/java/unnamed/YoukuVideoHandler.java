/*
 * SAX handler that reads one video's status, duration and stream addresses into a video object,
 * which is attached to the feed when results closes. A streamPadMp4 element opens an MP4
 * sub-object that collects url and totalseconds; it is handed to the video when it closes. Those
 * two fields are ignored outside that element. The video object is created only in startDocument,
 * so every results element in one parse attaches the same object.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.YoukuVideo;
import com.calrevex.xml.model.YoukuVideoFeed;
import com.calrevex.xml.model.YoukuVideoMP4;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class YoukuVideoHandler extends FeedHandler {

	private YoukuVideo video;
	private YoukuVideoFeed videoFeed;
	private YoukuVideoMP4 mp4;
	private StringBuffer text;
	private int tag = 0;
	private final int statusTag = 1;
	private final int durationTag = 2;
	private final int stream3gphdRtspTag = 3;
	private final int stream3gphdTag = 4;
	private final int stream3gpRtspTag = 5;
	private final int stream3gpTag = 6;
	private final int urlTag = 8;
	private final int totalsecondsTag = 9;
	private final int streamm3u8Tag = 10;

	@Override
	public Feed getFeed() {
		return videoFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		video = new YoukuVideo();
		videoFeed = new YoukuVideoFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		if ("document".equals(localName)) {
			// document标签
			videoFeed = new YoukuVideoFeed();
			tag = 0;
		} else if ("status".equals(localName)) {
			tag = statusTag;
		} else if ("stream3gphd_rtsp".equals(localName)) {
			tag = stream3gphdRtspTag;
		} else if ("stream3gphd".equals(localName)) {
			tag = stream3gphdTag;
		} else if ("stream3gp_rtsp".equals(localName)) {
			tag = stream3gpRtspTag;
		} else if ("stream3gp".equals(localName)) {
			tag = stream3gpTag;
		} else if ("duration".equals(localName)) {
			tag = durationTag;
		} else if ("totalseconds".equals(localName)) {
			tag = totalsecondsTag;
		} else if ("url".equals(localName)) {
			tag = urlTag;
		} else if ("streamPadMp4".equals(localName)) {
			// mp4 stays non-null only between the streamPadMp4 start and end tags, and this gates
			// url and totalseconds below.
			mp4 = new YoukuVideoMP4();
		} else if ("streamm3u8".equals(localName)) {
			tag = streamm3u8Tag;
		} else {
			tag = 0;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);
		text.append(value);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("results".equals(localName)) {
			videoFeed.setYoukuVideo(video);
		} else if ("streamPadMp4".equals(localName)) {
			video.youkuVideoMp4 = mp4;
			// Clearing mp4 makes later url or totalseconds elements do nothing until another
			// streamPadMp4 opens.
			mp4 = null;
		} else {
			switch (tag) {
			case statusTag:
				video.status = text.toString().trim();
				break;
			case durationTag:
				video.duration = text.toString().trim();
				break;
			case stream3gphdRtspTag:
				video.stream3gphd_rtsp = text.toString().trim();
				break;
			case stream3gphdTag:
				video.stream3gphd = text.toString().trim();
				break;
			case stream3gpRtspTag:
				video.stream3gp_rtsp = text.toString().trim();
				break;
			case stream3gpTag:
				video.stream3gp = text.toString().trim();
				break;
			case urlTag:
				if (null != mp4)
					mp4.setUrl(text.toString().trim());
				break;
			case totalsecondsTag:
				if (null != mp4)
					mp4.setTotolsecond(text.toString().trim());
				break;
			case streamm3u8Tag:
				video.streamm3u8 = text.toString().trim();
				break;
			default:
				tag = 0;
				break;

			}

		}

	}

}
