package unnamed;

import static org.junit.Assert.assertEquals;

import com.calrevex.xml.model.SysMsgFeed;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SysMsgParserTest {
    @Test
    public void readsMessages() throws Exception {
        String xml = "<data><list><msg><id>7</id><body>hello</body><isread>0</isread></msg></list></data>";
        SysMsgParser handler = new SysMsgParser();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        SysMsgFeed feed = (SysMsgFeed) handler.getFeed();
        assertEquals(1, feed.sysMsgList.size());
        assertEquals("7", feed.sysMsgList.get(0).id);
        assertEquals("hello", feed.sysMsgList.get(0).body);
    }
}
