/*
 * Implements the OAuthSigner hooks against Weibo's OAuth 2 endpoints. Each override builds a new
 * OAuthRequest in the inherited request field, replacing the previous one, then adds parameters
 * and sends it. parseToken exchanges an authorization code for a token. The other three overrides
 * post a status as plain text, with a picture from the "pic" entry, or with a picture from a byte
 * array. Each of these sends an access_token taken from the given token, and adds lat and long
 * only when present.
 */
package unnamed;

import com.cangol.oauth1.OAuthToken;

import java.util.HashMap;

public class WeiboApi extends OAuthSigner {
    public WeiboApi(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    @Override
    public OAuthToken parseToken(String response) {
        request = new OAuthRequest("POST", "https://api.weibo.com/oauth2/access_token");
        request.addParameter("client_id",consumerKey);
        request.addParameter("client_secret", consumerSecret);
        request.addParameter("grant_type","authorization_code");
        request.addParameter("code",response);
        request.addParameter("redirect_uri", "http://m.film.example");
        return request.requestToken();
    }

    @Override
    public String buildAuthorizationHeader(HashMap<String, String> params, OAuthToken accessToken) {
       request = new OAuthRequest("POST","https://api.weibo.com/2/statuses/update.json");
       request.addParameter("status",params.get("status"));
        if (params.get("lat") != null) {
            request.addParameter("lat", params.get("lat"));
        }
        if (params.get("long") != null) {
            request.addParameter("long", params.get("long"));
        }
        if (params.get("annotations") != null){
            request.addParameter("annotations",params.get("annotations"));
        }
       request.addTokenParameter("access_token", accessToken.b());
       return request.send();
    }

     /**
     * 发布带图片的微博，图片取自 pic 参数
     */
    @Override
    public String buildRequestUrl(
            HashMap<String, String> req,
            OAuthToken accessToken) {
        request = new OAuthRequest("POST","https://upload.api.weibo.com/2/statuses/upload.json");
        request.addParameter("status",req.get("status"));
        if (req.get("lat") != null) {
            request.addParameter("lat", req.get("lat"));
        }
        if (req.get("long") != null) {
            request.addParameter("long", req.get("long"));
        }
        request.addTokenParameter("access_token", accessToken.b());
        // Returns the result of sendWithFile, given the value of the "pic" entry.
        String url = request.sendWithFile(req.get("pic"));
        return url;
    }

    /**
     * 用户上传图片到微博
     */
    @Override
    public String buildMultipartHeader(HashMap<String, String> req, byte[] imageData, OAuthToken accessToken) {
        // Uses the same upload endpoint as buildRequestUrl, but the picture comes from imageData
        // rather than from a map entry.
        request = new OAuthRequest("POST","https://upload.api.weibo.com/2/statuses/upload.json");
        request.addParameter("status",req.get("status"));
        if (req.get("lat") != null) {
            request.addParameter("lat", req.get("lat"));
        }
        if (req.get("long") != null) {
            request.addParameter("long", req.get("long"));
        }
        request.addTokenParameter("access_token", accessToken.b());
        return request.sendWithImage(imageData);
    }

};
