package stubs.server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The data set of stubs/server/data/stubdata.xml: one map of fields per record, listed by element
 * name. Day offsets ("+3", "-20") become dates counted from the day the data is loaded.
 */
public class StubData {
	public static final String DAY = "yyyy-MM-dd";
	private static final String[] DATE_FIELDS = { "releasedate", "day", "startdate", "enddate", "validtime", "addtime" };

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Date today;
	private final File dir;

	public StubData(File file, Date today) throws Exception {
		this.today = today;
		this.dir = file.getParentFile();
		load(file);
		File[] more = dir.listFiles();
		if (more != null) {
			java.util.Arrays.sort(more);
			for (File m : more) {
				if (m.getName().startsWith("stubdata-") && m.getName().endsWith(".xml")) {
					load(m);
				}
			}
		}
	}

	/** Adds the records of one data file (stubdata.xml, then each stubdata-*.xml beside it). */
	private void load(File file) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		Document doc = f.newDocumentBuilder().parse(file);
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			Map<String, String> rec = new LinkedHashMap<String, String>();
			NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				rec.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
			for (String d : DATE_FIELDS) {
				if (rec.containsKey(d)) {
					rec.put(d, date(rec.get(d)));
				}
			}
			table(e.getTagName()).add(rec);
		}
	}

	/** Finds stubs/server/data/stubdata.xml from the working directory or a parent of it. */
	public static File defaultFile() {
		String p = System.getProperty("calrevex.stubData");
		if (p != null) {
			return new File(p);
		}
		File d = new File("").getAbsoluteFile();
		while (d != null) {
			File f = new File(d, "stubs/server/data/stubdata.xml");
			if (f.isFile()) {
				return f;
			}
			d = d.getParentFile();
		}
		return new File("stubs/server/data/stubdata.xml");
	}

	public File dir() {
		return dir;
	}

	public List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of a table whose field equals the value, or null. */
	public Map<String, String> find(String table, String field, String value) {
		if (value == null) {
			return null;
		}
		for (Map<String, String> r : table(table)) {
			if (value.equals(r.get(field))) {
				return r;
			}
		}
		return null;
	}

	public String today() {
		return new SimpleDateFormat(DAY).format(today);
	}

	/** "+N"/"-N" is N days from today; anything else is kept. */
	public String date(String v) {
		if (v == null || v.length() < 2 || (v.charAt(0) != '+' && v.charAt(0) != '-')) {
			return v;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(v.substring(1)) * (v.charAt(0) == '-' ? -1 : 1));
		return new SimpleDateFormat(DAY).format(c.getTime());
	}
}
