package stubs.server;

/**
 * Builds the XML replies of the replacement server. Element names are chosen by the caller
 * (they follow what the app's handlers read); text is escaped here.
 */
public class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

	public Xml open(String name) {
		sb.append('<').append(name).append('>');
		return this;
	}

	public Xml close(String name) {
		sb.append("</").append(name).append(">\n");
		return this;
	}

	/** One text element; a null value is written empty. */
	public Xml el(String name, Object value) {
		sb.append('<').append(name).append('>');
		escape(value == null ? "" : value.toString());
		sb.append("</").append(name).append('>');
		return this;
	}

	private void escape(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
	}

	/** The error reply every Feed reads: data/code and data/error. */
	public static String error(String code, String error) {
		return new Xml().open("data").el("code", code).el("error", error).close("data").toString();
	}

	/** A plain success reply for calls whose handler reads only code/error and a result. */
	public static String ok(String result) {
		return new Xml().open("data").el("result", result).close("data").toString();
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
