/*
 * Derives a log tag from a class's simple name; a 30-character name keeps its first 23 characters.
 */
package unnamed;

/**
 * 生成日志TAG
 */
public class LogTagFactory {

	private static final int MAX_LOG_TAG_LENGTH = 23;

	/** android.util.Log的TAG最长23个字符，超出时截掉 */
	public static String makeLogTag(Class<?> cls) {
		String tag = cls.getSimpleName();
		if (tag.length() > MAX_LOG_TAG_LENGTH) {
			return tag.substring(0, MAX_LOG_TAG_LENGTH);
		}
		return tag;
	}
}
