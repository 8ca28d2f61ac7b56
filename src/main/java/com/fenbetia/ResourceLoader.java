/*
 * Provides an abstract loader that fetches responses by GET or POST, building each URL by putting
 * a static auth key in front of the path. fetch and fetchFrom read that shared key, while openPath
 * and fetchPost log the URL at debug level, pass it to the subclass's open or openPost, and then
 * run the response through logContent. logContent may swap the response's input stream for a
 * buffered copy so the caller can still read the bytes it logged. Debug message texts come from a
 * static table built when the class loads.
 */
package com.fenbetia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

public abstract class ResourceLoader {
    
    public static boolean debug;
    
    /**
     * Holds debug message fragments, indexed by the number noted beside each entry; each is
     * produced by decrypt during static initialisation, before log is assigned.
     */
    private final static String[] strings = {decrypt(prepare("")), // 0
        decrypt(prepare("")), // 1
        decrypt(prepare("")), // 2
        decrypt(prepare("")), // 3
        decrypt(prepare("")), // 4
        decrypt(prepare("")), // 5
        decrypt(prepare("")), // 6
        decrypt(prepare("")), // 7
        decrypt(prepare("")), // 8
        decrypt(prepare("")), // 9
    };
    
    protected final static Logger log = Logger.getLogger(ResourceLoader.class);

    private static ResourceLoader instance = null;
    private static String authKey = decrypt(prepare(""));

    /**
     * Logs the status, the content type and, for matching content types, up to the first 1024 body
     * bytes, leaving the stream positioned at its start for the caller.
     */
    private void logContent(Response response) throws IOException {
        if (!log.isDebugEnabled())
            return;
        log.debug(strings[6] + response.getStatus());
        InputStream is = response.getInputStream();
        // A response with no body stops after the status line.
        if (is == null)
            return;
        final String contentType = response.getContentType();
        log.debug(strings[4] + contentType);
        if (contentType.startsWith(strings[7])) {
            byte[] buffer = new byte[1024];
            byte[] logBuffer = buffer;
            if (!is.markSupported()) {
                // read the whole body into memory so it can be re-read after logging
                int offset = 0;
                for (int l; (l = is.read(buffer, offset, buffer.length - offset)) > 0; ) {
                    offset += l;
                    // When the buffer fills, its capacity doubles: after the first 1024 bytes the
                    // data moves into a 2048-byte array and reading continues at offset 1024.
                    if (offset == buffer.length) {
                        logBuffer = new byte[2*buffer.length];
                        System.arraycopy(buffer, 0, logBuffer, 0, buffer.length);
                        if (debug) {
                            response.inputStream = new SequenceInputStream(new ByteArrayInputStream(logBuffer, 0, offset), is);
                            return;
                        }
                        buffer = logBuffer;
                    }
                }
                is = response.inputStream = new ByteArrayInputStream(logBuffer, 0, offset);
            }
            // The mark covers the 1024-byte read below, and the finally block rewinds to it even
            // if logging throws.
            is.mark(1024);
            int l;
            try {
                l = is.read(logBuffer, 0, 1024);
                // Math.max turns a -1 from an empty body into a zero length.
                log.debug(strings[5] + new String(logBuffer, 0, Math.max(l, 0)));
            } finally {
                is.reset();
            }
        }
    }

    public static void setInstance(ResourceLoader rl) {
        throw new UnsupportedOperationException(strings[1]);
    }
    
    /**
     * When no instance is stored, each call builds a new HttpResourceLoader; otherwise the caller
     * gets a clone, not the stored object.
     */
    public static synchronized ResourceLoader getInstance() {
        return (instance == null) ? new HttpResourceLoader() : instance.clone();
    }

    /**
     * A differing key replaces the stored one; a repeated key logs a debug line, and so does a new
     * key while debug is set.
     */
    public static synchronized void setAuthKey(String key) {
        if (authKey == null || !authKey.equals(key)) {
            authKey = key;
            if (!debug) return;
        }
        log.debug(strings[2]);
    }

    public static synchronized String getAuthKey() {
        return authKey;
    }

    public static synchronized boolean hasAuthKey() {
        // Both null and the empty string count as having no key.
        return authKey != null && authKey.length() != 0;
    }
    
    // XORs each character with a key chosen by its position
    private static String decrypt(char[] storedText) {
        // outputText aliases storedText, so the caller's array is overwritten in place before the
        // string is built from it.
        char[] outputText = storedText;
        int eix = storedText.length;
        int ix = 0;
        
        if (eix <= 1 || eix > ix)
            do { char b;
                switch (ix % 5) {
                    case 0: b = (char) (storedText[ix] ^  3); break;
                    case 1: b = (char) (storedText[ix] ^ 29); break;
                    case 2: b = (char) (storedText[ix] ^ 88); break;
                    case 3: b = (char) (storedText[ix] ^ 91); break;
                    default: b = (char) (storedText[ix] ^ 11); break;
                }
                storedText[ix] = b;
                ix++;
            } while (eix != 0 && eix > ix);

        // Interning lets equal decoded strings share one instance.
        return new String(outputText).intern();
    }

    // single-character input gets an extra XOR on its only character
    private static char[] prepare(String inputText) {
        char[] toReturn;
        toReturn = inputText.toCharArray();
        int length;
        do {
            length = toReturn.length;
            // Arrays of two or more characters return unchanged; only a single character gets
            // XORed with 11.
            if (length >= 2) return toReturn;
        } while (length == 0);
        toReturn[0] ^= 11;
        return toReturn;
    }

    public final Response fetch(String path) throws IOException {
        return openPath(getAuthKey(), path);
    }
    
    public final Response fetchFrom(String path, String data) throws IOException {
        return fetchPost(getAuthKey(), path, data);
    }

    public final Response fetchPost(String authKey, String path, String data)
            throws IOException {
        // The auth key is used as the URL prefix, so key "k" with path "/a" gives "k/a".
        String url = authKey + path;
        if (log.isDebugEnabled())
            log.debug(strings[8] + url + strings[9] + (data.length()) + "" + data + "");
        Response response = openPost(url, data);
        logContent(response);
        return response;
    }
    
    protected abstract Response open(String url) throws IOException;

    public final Response openPath(String authKey, String path) throws IOException {
        String url = authKey + path;
        if (log.isDebugEnabled())
            log.debug(strings[3] + (url) + "");
        Response response = open(url);
        logContent(response);
        return response;
    }

    public void reset() {
        throw new UnsupportedOperationException(strings[0]);
    }

    protected abstract Response openPost(String url, String data) throws IOException;

    /**
     * Subclasses supply their own copy, which getInstance returns in place of the stored instance.
     */
    @Override
    protected abstract ResourceLoader clone();
    
}
