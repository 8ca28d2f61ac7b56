/*
 * Implements ResourceLoader's open and openPost with HttpURLConnection. Each connection becomes a
 * Response holding the status code, content type and body stream. openPost first writes its data
 * as UTF-8.
 */
package com.fenbetia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Loads resources over HTTP. */
final class HttpResourceLoader extends ResourceLoader {

    private static Response toResponse(HttpURLConnection conn) throws IOException {
        final int status = conn.getResponseCode();
        // For status 400 and above the body comes from the error stream, because getInputStream
        // throws on such statuses. The stream stays open and is handed to the Response.
        final InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return new Response(status, conn.getContentType(), is);
    }

    @Override
    protected Response open(String url) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        return toResponse(conn);
    }

    @Override
    protected Response openPost(String url, String data) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // a connection with output sends a POST
        conn.setDoOutput(true);
        final OutputStream os = conn.getOutputStream();
        try {
            os.write(data.getBytes(StandardCharsets.UTF_8));
        } finally {
            // The request body stream is closed even if the write fails.
            os.close();
        }
        return toResponse(conn);
    }

    @Override
    protected ResourceLoader clone() {
        // The loader has no fields, so a new instance serves as the copy.
        return new HttpResourceLoader();
    }
}
