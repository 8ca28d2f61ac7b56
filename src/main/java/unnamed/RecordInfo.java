/*
 * Plain data holder with public fields and no behaviour.
 */
package unnamed;

public class RecordInfo {
	public int code;
	public String title;
	public String subtitle;
	public int size;
	public String url;
	public int flag;
}
