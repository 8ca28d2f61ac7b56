/*
 * Checked exception for invalid coordinates. Two shared preset instances cover the two latitude
 * cases, and a null message becomes an empty string.
 */
package unnamed;

//error in coordinate
public class CoordinateException extends Exception{
	public static CoordinateException MERCATOR_LATITUDE_ERROR = new CoordinateException("invalid latitude for mercator mode: +-90");
	public static CoordinateException SCREEN_LATITUDE_ERROR = new CoordinateException("invalide latitude to screen coordinate: infinity");
	
	public CoordinateException(String text){
		super(text == null ? "" : text);
	}
}
