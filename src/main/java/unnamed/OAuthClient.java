/*
 * Abstract base for OAuth clients. It holds the app key and secret, maps for request parameters
 * and headers, and an HttpUploader. Subclasses supply signing, the base URL, body encoding and
 * token fetching. Two parse methods turn a token response into an OAuthToken, one from
 * query-string text and one from JSON, and both throw AppException when required values are
 * missing.
 */
package unnamed;

import com.cangol.oauth1.OAuthToken;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OAuthClient {
	protected String appKey;
	protected String appSecret;
	
	/**
	 * Filled by putParam and returned as-is by getParams, so changes made by a caller through the
	 * returned map show up here.
	 */
	protected HashMap<String, String> params;
	protected HashMap<String, String> otherParams;	
	protected HashMap<String, String> headers;
	protected HttpUploader signer;
	
	public OAuthClient(String appKey, String appSecret) {		
		this.appKey = appKey;
		this.appSecret = appSecret;		
		params = new HashMap<String, String>();
		otherParams = new HashMap<String, String>();
		headers = new HashMap<String, String>();
		signer = new HttpUploader();
	}
	
	//parameter
	public void putParam(String k, String v) {
		params.put(k, v);
	}
	
	//headers
	public void putHeader(String k, String v) {
		headers.put(k, v);
	}
	
	/**
	 * Reads key=value pairs by finding each key and taking the text up to the next ampersand, or
	 * to the end. For example, "access_token=abc&expires_in=3600&openid=u1" gives access token
	 * abc, expiresIn 3600 and openId u1, with name and refreshToken left empty.
	 */
	public OAuthToken parseUrlToken(String result) {
		Utils.Log("", "\n\n\n===========>extract resultString :" +result+"\n\n\n");
		String accessToken="";
		String openId="";
		String expiresIn="";
		String refreshToken="";
		String name="";
		if(result.indexOf("access_token")!=-1){
			// The value is sliced from a fixed offset, so the text must begin with access_token=
			// rather than merely contain it.
			accessToken = result.substring("access_token=".length());
			if(accessToken.indexOf("&")!=-1){
				accessToken=accessToken.substring(0,accessToken.indexOf("&"));
			}
		}else{
			// A response without access_token is treated as a failed connection.
			throw new AppException("连接错误，请稍候重试");
		}
		
		if(result.indexOf("expires_in")!=-1){
			expiresIn = result.substring(result.indexOf("expires_in")+"expires_in=".length());
			if(expiresIn.indexOf("&")!=-1){
				expiresIn=expiresIn.substring(0,expiresIn.indexOf("&"));
			}
		}
		if(result.indexOf("openid")!=-1){
			openId = result.substring(result.indexOf("openid")+"openid=".length());
			if(openId.indexOf("&")!=-1){
				openId=openId.substring(0,openId.indexOf("&"));
			}
		}
		
		if(result.indexOf("name")!=-1){
			name = result.substring(result.indexOf("name")+"name=".length());
			if(name.indexOf("&")!=-1){
				name=name.substring(0,name.indexOf("&"));
			}
		}
		if(result.indexOf("refresh_token")!=-1){
			refreshToken = result.substring(result.indexOf("refresh_token")+"refresh_token=".length());
			if(refreshToken.indexOf("&")!=-1){
				refreshToken=refreshToken.substring(0,refreshToken.indexOf("&"));
			}
		}
		
		// Passes access token, an empty string, name, openId, expiresIn and refreshToken in that
		// order.
		OAuthToken token=new OAuthToken(accessToken,"", name ,openId,expiresIn, refreshToken);
		return token;
	}

	/**
	 * Reads access_token, expires_in and uid, using uid as the open id, while refreshToken stays
	 * empty. A JSON parse error is only printed and leaves the values empty, so it ends in the
	 * same AppException as missing fields.
	 */
	public OAuthToken parseJsonToken(String result) {
		String accessToken="";
		String openId="";
		String expiresIn="";
		String refreshToken="";
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("access_token")) {
				accessToken = json.optString("access_token");
			}
			if (json.has("remind_in")) {
				json.optString("remind_in");
			} 
			if (json.has("expires_in")) {
			 expiresIn = json.optString("expires_in");
			}
			if (json.has("uid")) {
				 openId = json.optString("uid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both the access token and uid are required; if either is empty, an AppException is
		// thrown.
		if(!(StringUtils.isNotEmpty(accessToken)&&StringUtils.isNotEmpty(openId))){
			throw new AppException("连接错误，请稍候重试");
		}
		
		// Here openId takes the third position and the fourth is empty, which differs from the
		// order used in parseUrlToken.
		OAuthToken token=new OAuthToken(accessToken,"",openId,"",expiresIn,refreshToken);
		return token;
	}
	
	
	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	/**
	 * 获取签名
	 * 
	 * @param urlString
	 */
	public abstract String signUrl(String urlString);
	
	/**
	 * 获取基本请求地址
	 */
	public abstract String getBaseUrl();

	/**
	 * 编码返回内容
	 * 
	 * @param content
	 */
	public abstract String encodeBody(byte[] content);
	
	public abstract OAuthToken fetchToken();
	
}
