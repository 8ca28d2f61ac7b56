/*
 * Carries what the loader read back from the server.
 */
package com.fenbetia;

import java.io.InputStream;

/** A server response: status, content type and body. */
public final class Response {
    private final int status;
    private final String contentType;
    /**
     * The body stream is not final and is visible to the package, so code in this package can
     * replace it.
     */
    InputStream inputStream;

    /**
     * The constructor is package-private, so only this package creates responses.
     */
    Response(int status, String contentType, InputStream inputStream) {
        this.status = status;
        this.contentType = contentType;
        this.inputStream = inputStream;
    }

    public int getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
