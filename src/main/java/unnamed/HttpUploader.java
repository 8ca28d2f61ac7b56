/*
 * Sends HTTP POST requests from Android and returns the server's reply as a string. Form posts and
 * raw bodies go through an Apache HttpClient that createClient builds fresh for each call and that
 * is shut down in a finally block, so no connection pool outlives a call. The upload methods
 * assemble a multipart/form-data body by hand from the shared boundary constants: the form fields
 * first, then one binary part named "pic", then a closing delimiter. The file variants load the
 * whole file with readFile first, and the client-based uploads decode replies through
 * readResponse, which unpacks gzip.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUploader {
    private static final String TWO_HYPHENS = "--";
    /**
     * Separates the multipart parts: each part begins with TWO_HYPHENS plus this value on its own
     * line, and the body ends with the same pair followed by TWO_HYPHENS again. Every upload
     * method builds the Content-Type boundary parameter from this same constant, so the two always
     * agree.
     */
    private static final String BOUNDARY =  "---------------------------7d4a6d158c"; 
    private static final String END_LINE = "\r\n";
    
    /**
     * Sends content as the whole request body with the form-urlencoded type, so the caller must
     * already have encoded it. Returns the body decoded as UTF-8 only on status 200. Any other
     * status is logged, and any exception is printed and swallowed; both of these return null.
     */
    public static String postRaw(String url,String content) throws Exception{
    	DefaultHttpClient httpClient = createClient();

    	HttpPost httppost = new HttpPost(url);		

		StringEntity reqEntity = new StringEntity(content);		
		reqEntity.setContentEncoding("UTF-8"); 
		reqEntity.setContentType("application/x-www-form-urlencoded");
		httppost.setEntity(reqEntity);
		try {
			HttpResponse response = httpClient.execute(httppost);

			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				Log.d(">>","SC_OK:");
				String respose = EntityUtils.toString(response.getEntity(),"UTF-8");
				return respose;
			} else {
				String error = EntityUtils.toString(response.getEntity()); 
				Log.d(">>","error:" + error);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the per-call client's connections; the client is not reused after this.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
    }
    
	/**
	 * Turns each map entry into a name/value pair and sends them URL-encoded as UTF-8, for example
	 * a=1 and b="x y" become a=1&b=x+y, in HashMap iteration order. The return rules match
	 * postRaw: the body on 200, otherwise null.
	 */
	public String postForm(String url,HashMap<String, String> params) throws Exception { 
        org.apache.http.params.HttpParams httpParameters = new org.apache.http.params.BasicHttpParams();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpPost httppost = new HttpPost(url);		
    	DefaultHttpClient httpClient = createClient();
   
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
		Iterator<String> iter = params.keySet().iterator();   
		while(iter.hasNext()){   
		    String key = iter.next();   
		    String val= params.get(key);   
			nvps.add(new BasicNameValuePair(key, val)); 
		}   
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
		httppost.setEntity(entity);
		// Turns off the Expect: 100-continue handshake, so the body goes out with the headers
		// instead of waiting for an interim reply from the server.
		httppost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		
		try {
			HttpResponse response = httpClient.execute(httppost);
	
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				Log.d(">>","SC_OK:");
				String respose = EntityUtils.toString(response.getEntity(),"UTF-8");
				return respose;
			} else {
				String error = EntityUtils.toString(response.getEntity()); 
				Log.d(">>","error:" + error);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
    }
	
	/**
	 * Streams a multipart body over HttpURLConnection: the form fields, then the file at filePath
	 * as part "pic" with filename head.jpg, then the closing delimiter. I/O and connection errors
	 * propagate to the caller. Status 400 and every other non-200 status both return "FAIL".
	 */
	public String uploadFile(String url,HashMap<String, String> params,String filePath) throws Exception {  
        URL uri = new URL(url);  
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();  
        conn.setDoInput(true);  
        conn.setDoOutput(true);  
        conn.setUseCaches(false);  
        conn.setRequestMethod("POST");  
        conn.setRequestProperty("Connection", "Keep-Alive");  
        conn.setRequestProperty("Charset", "UTF-8");  

		StringBuilder paramSb = new StringBuilder();
		Set<?> params_set =  params.entrySet();
		Iterator<?> it_params = params_set.iterator();
		while(it_params.hasNext()){
			Map.Entry me = (Map.Entry)it_params.next();
			paramSb.append(HttpUploader.TWO_HYPHENS).append(HttpUploader.BOUNDARY).append(HttpUploader.END_LINE);
			// Each field becomes one part. For example, uid=7 yields the boundary line, a
			// Content-Disposition line with name="uid", an empty line, then 7, each ended by CRLF.
			paramSb.append("Content-Disposition: form-data; name=\"" + me.getKey() + "\"" + HttpUploader.END_LINE + HttpUploader.END_LINE);
			paramSb.append(me.getValue()).append(HttpUploader.END_LINE);
		}
        // the file part follows the form fields in the same body
        StringBuilder sb = paramSb;   
        sb.append(HttpUploader.TWO_HYPHENS).append(HttpUploader.BOUNDARY).append(HttpUploader.END_LINE); 
        sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\"head.jpg\"" + HttpUploader.END_LINE);  
        // The blank line after this header ends the part's headers; the file's raw bytes follow
        // directly.
        sb.append("Content-Type: application/octet-stream" + HttpUploader.END_LINE + HttpUploader.END_LINE);  
        // head is measured after conversion to bytes, and the same array is written below, so
        // Content-Length matches what is actually sent whatever the characters are.
        byte[] head = sb.toString().getBytes();  
          
        // The closing delimiter starts with CRLF to end the file data and carries the trailing
        // "--" that marks the last part. It is 8 bytes longer than BOUNDARY.
        byte[] bfoot =  (END_LINE + HttpUploader.TWO_HYPHENS + HttpUploader.BOUNDARY  
                + HttpUploader.TWO_HYPHENS + END_LINE).getBytes();  
        conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + HttpUploader.BOUNDARY);  
        
		byte[] filebytes = readFile(filePath);
        
		// The sum of the three arrays written below. For example, a 180-byte head, a 5000-byte
		// file and a footer of F bytes give 5180 + F.
		long length = filebytes.length + head.length  + bfoot.length;  
		conn.setRequestProperty("Content-Length", String.valueOf(length)); 
		
        OutputStream out = conn.getOutputStream();  
        out.write(head);  
        out.write(filebytes);  
        out.write(bfoot);  
          
        out.flush();  
        out.close();  
          
        StringBuilder result = new StringBuilder();  
        int statusCode = conn.getResponseCode();
        if (statusCode == HttpURLConnection.HTTP_OK) {  
            InputStream in = conn.getInputStream();  
            int ch;  
            // The reply bytes are collected whole and then decoded as UTF-8.
            ByteArrayOutputStream replyBytes = new ByteArrayOutputStream();
            while ((ch = in.read()) != -1) {  
                replyBytes.write(ch);  
            }  
            result.append(new String(replyBytes.toByteArray(), "UTF-8"));
            in.close();
            conn.disconnect();
            return result.toString();
        } else if(statusCode == 400) {
        	// Only the status-line message is logged for 400; the error body is not read.
        	String errorMsg = conn.getResponseMessage();
        	Log.d(">>","400:" + errorMsg + ",url=" + url);
        	return "FAIL";
        } else {
        	// Every status other than 200 and 400, for example 500, reaches this branch and also
        	// returns "FAIL".
        	Log.d(">>","404:,url=" + url);
        	return "FAIL";
        }
    }  
	
	/**
	 * Builds the same multipart request as uploadFile, but the file part's content is the caller's
	 * byte array, so no file is read. The part is still named "pic" with filename head.jpg.
	 */
	public String uploadBytes(String url,HashMap<String, String> params,byte[] filebytes) throws Exception {  
        URL uri = new URL(url);  
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();  
        conn.setDoInput(true);  
        conn.setDoOutput(true);  
        conn.setUseCaches(false);  
        conn.setRequestMethod("POST");  
        conn.setRequestProperty("Connection", "Keep-Alive");  
        conn.setRequestProperty("Charset", "UTF-8");  

		StringBuilder paramSb = new StringBuilder();
		Set<?> params_set =  params.entrySet();
		Iterator<?> it_params = params_set.iterator();
		while(it_params.hasNext()){
			Map.Entry me = (Map.Entry)it_params.next();
			paramSb.append(HttpUploader.TWO_HYPHENS).append(HttpUploader.BOUNDARY).append(HttpUploader.END_LINE);
			paramSb.append("Content-Disposition: form-data; name=\"" + me.getKey() + "\"" + HttpUploader.END_LINE + HttpUploader.END_LINE);
			paramSb.append(me.getValue()).append(HttpUploader.END_LINE);
		}
        StringBuilder sb = paramSb;   
        sb.append(HttpUploader.TWO_HYPHENS).append(HttpUploader.BOUNDARY).append(HttpUploader.END_LINE); 
        sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\"head.jpg\"" + HttpUploader.END_LINE);  
        sb.append("Content-Type: application/octet-stream" + HttpUploader.END_LINE + HttpUploader.END_LINE);  
        byte[] head = sb.toString().getBytes();  
          
        byte[] bfoot =  (END_LINE + HttpUploader.TWO_HYPHENS + HttpUploader.BOUNDARY  
                + HttpUploader.TWO_HYPHENS + END_LINE).getBytes();  
        conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + HttpUploader.BOUNDARY);  
        
		// As in uploadFile, the declared length must equal head plus data plus footer exactly,
		// since these three arrays form the whole body.
		long length = filebytes.length + head.length  + bfoot.length;  
		conn.setRequestProperty("Content-Length", String.valueOf(length)); 
		
        OutputStream out = conn.getOutputStream();  
        out.write(head);  
        out.write(filebytes);  
        out.write(bfoot);  
          
        out.flush();  
        out.close();  
          
        StringBuilder result = new StringBuilder();  
        int statusCode = conn.getResponseCode();
        if (statusCode == HttpURLConnection.HTTP_OK) {  
            InputStream in = conn.getInputStream();  
            ByteArrayOutputStream replyBytes = new ByteArrayOutputStream();
            int ch;  
            while ((ch = in.read()) != -1) {  
                replyBytes.write(ch);  
            }  
            result.append(new String(replyBytes.toByteArray(), "UTF-8"));
            in.close();
            conn.disconnect();
            return result.toString();
        } else if(statusCode == 400) {
        	String errorMsg = conn.getResponseMessage();
        	Log.d(">>","400:" + errorMsg + ",url=" + url);
        	return "FAIL";
        } else {
        	Log.d(">>","404:,url=" + url);
        	return "FAIL";
        }
    }  
	
	/**
	 * Sizes the array from available() and requires a single read to fill it; a shorter read
	 * throws "read file error!". A 0-byte file gives available() of 0, the read returns 0, and an
	 * empty array is returned.
	 */
	public byte[] readFile(String filePath) throws IOException {
		BufferedInputStream inf = new BufferedInputStream(
				new FileInputStream(filePath));
		int v = inf.available();
		byte[] bytes = new byte[v];

		if (v != inf.read(bytes)) {
			throw new IOException("read file error!");
		}
		inf.close();

		return bytes;
	}
	
    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset and a thread-safe connection manager
     * that knows two schemes: plain sockets on port 80 and the default SSL factory on 443. If any
     * step throws, a plain DefaultHttpClient is returned instead, so callers always get a client.
     */
    private static DefaultHttpClient createClient(){
    	DefaultHttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client =  new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client =  new DefaultHttpClient();
        }
		return client;
    }
    
    /**
     * Reads the whole entity into memory in 512-byte chunks. It first wraps the stream in
     * GZIPInputStream when the Content-Encoding header contains "gzip" in any letter case, for
     * example "GZIP" or "x-gzip". The bytes are decoded with the platform default charset rather
     * than UTF-8. Both catch blocks rethrow unchanged, so callers see the original exception.
     */
    private static String readResponse(HttpResponse response) throws Exception{  

        HttpEntity entity = response.getEntity();

        try {
            InputStream is = entity.getContent();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                is = new GZIPInputStream(is);
            }

            int readBytes = 0;
            byte[] sBuffer = new byte[512];
            while((readBytes = is.read(sBuffer)) != -1){
                baos.write(sBuffer, 0, readBytes);
            }
            return new String(baos.toByteArray());
        } catch (IllegalStateException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } 
    }  
	
    /**
     * Builds the same multipart body as uploadFile, buffers it in memory and sends it with a
     * per-call HttpClient. Returns readResponse's text on 200; on any other status the reply is
     * still read and discarded before "FAIL" is returned. Exceptions from reading the file or
     * executing the request reach the caller, and the connection manager is shut down on the
     * execute path.
     */
    @SuppressWarnings("resource")
	public String uploadFileWithClient(String url,HashMap<String, String> params,String filePath) throws Exception {
    	DefaultHttpClient httpClient = createClient();
        HttpPost httppost = new HttpPost(url);
        
        // Starts with room for 1 MiB; larger bodies make the stream grow.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024*1024);

		StringBuilder paramSb = new StringBuilder();
		Set<?> params_set =  params.entrySet();
		Iterator<?> it_params = params_set.iterator();
		while(it_params.hasNext()){
			Map.Entry me = (Map.Entry)it_params.next();
			paramSb.append(HttpUploader.TWO_HYPHENS).append(HttpUploader.BOUNDARY).append(HttpUploader.END_LINE);
			paramSb.append("Content-Disposition: form-data; name=\"" + me.getKey() + "\"" + HttpUploader.END_LINE + HttpUploader.END_LINE);
			paramSb.append(me.getValue()).append(HttpUploader.END_LINE);
		}

        StringBuilder sb = paramSb;   
        sb.append(HttpUploader.TWO_HYPHENS).append(HttpUploader.BOUNDARY).append(HttpUploader.END_LINE); 
        sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\"head.jpg\"" + HttpUploader.END_LINE);  
        sb.append("Content-Type: application/octet-stream" + HttpUploader.END_LINE + HttpUploader.END_LINE);  
        byte[] head = sb.toString().getBytes();  
          
        byte[] bfoot =  (END_LINE + HttpUploader.TWO_HYPHENS + HttpUploader.BOUNDARY + HttpUploader.TWO_HYPHENS + END_LINE).getBytes();  
        		
		byte[] filebytes = readFile(filePath);
        
        // This boundary must match BOUNDARY as used in head and bfoot.
        httppost.setHeader("Content-Type", "multipart/form-data" + "; boundary=" + HttpUploader.BOUNDARY);  

        // ByteArrayEntity already carries its own length, and the client sends it as the
        // Content-Length header.
        httppost.setHeader("Connection", "Keep-Alive");  
        httppost.setHeader("Charset", "UTF-8");
        
        bos.write(head); 
        bos.write(filebytes);  
        bos.write(bfoot);

        ByteArrayEntity bae = new ByteArrayEntity(bos.toByteArray());
        httppost.setEntity(bae);
		
		try {
			HttpResponse response = httpClient.execute(httppost);
	
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				return readResponse(response);
			} else {
				// Reads the error body before the client is shut down; the text itself is
				// discarded.
				readResponse(response);
				return "FAIL";
			}
		} catch(Exception e) {
			throw e;
		} finally {
			// bos is always non-null here; the client's connection manager is shut down on
			// this path.
			httpClient.getConnectionManager().shutdown();
			if(bos != null) {
				bos.close();
			}
		}
    }  

    /**
     * Works like uploadFileWithClient but takes the caller's bytes as the file part. On a non-200
     * status it returns "FAIL" without reading the reply body. Exceptions are rethrown after the
     * finally block shuts down the connection manager and closes bos.
     */
    @SuppressWarnings("resource")
	public String uploadBytesWithClient(String url,HashMap<String, String> params,byte[] filebytes) throws Exception {  
    	DefaultHttpClient httpClient = createClient();
        HttpPost httppost = new HttpPost(url);
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024*1024);

		StringBuilder paramSb = new StringBuilder();
		Set<?> params_set =  params.entrySet();
		Iterator<?> it_params = params_set.iterator();
		while(it_params.hasNext()){
			Map.Entry me = (Map.Entry)it_params.next();
			paramSb.append(HttpUploader.TWO_HYPHENS).append(HttpUploader.BOUNDARY).append(HttpUploader.END_LINE);
			paramSb.append("Content-Disposition: form-data; name=\"" + me.getKey() + "\"" + HttpUploader.END_LINE + HttpUploader.END_LINE);
			paramSb.append(me.getValue()).append(HttpUploader.END_LINE);
		}

        StringBuilder sb = paramSb;   
        sb.append(HttpUploader.TWO_HYPHENS).append(HttpUploader.BOUNDARY).append(HttpUploader.END_LINE); 
        sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\"head.jpg\"" + HttpUploader.END_LINE);  
        sb.append("Content-Type: application/octet-stream" + HttpUploader.END_LINE + HttpUploader.END_LINE);  
        byte[] head = sb.toString().getBytes();  
          
        byte[] bfoot =  (END_LINE + HttpUploader.TWO_HYPHENS + HttpUploader.BOUNDARY + HttpUploader.TWO_HYPHENS + END_LINE).getBytes();  
        
        httppost.setHeader("Content-Type", "multipart/form-data" + "; boundary=" + HttpUploader.BOUNDARY);  

        httppost.setHeader("Connection", "Keep-Alive");  
        httppost.setHeader("Charset", "UTF-8");
        
        bos.write(head); 
        bos.write(filebytes);  
        bos.write(bfoot);

        ByteArrayEntity bae = new ByteArrayEntity(bos.toByteArray());
        httppost.setEntity(bae);
		
		try {
			HttpResponse response = httpClient.execute(httppost);
	
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				return readResponse(response);
			} else {
				return "FAIL";
			}
		} catch(Exception e) {
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if(bos != null) {
				bos.close();
			}
		}
    }  


}
