/*
 * Unchecked exception holding a message, an optional cause and a reportable flag, which both
 * shorter constructors set to true.
 */
package unnamed;

public class AppException extends RuntimeException {
	
	private boolean reportable;
	
	public AppException(String msg){
		this(msg,null);
	}
	public AppException(String detailMessage, Exception exception){
		this(detailMessage, exception, true);
	}
	public AppException(String detailMessage, Exception exception, boolean reportable){
		super(detailMessage,exception);
		this.reportable = reportable;
	}
	
}
