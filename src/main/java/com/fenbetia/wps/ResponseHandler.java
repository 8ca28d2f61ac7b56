package com.fenbetia.wps;

import java.io.InputStream;
import java.util.LinkedList;

/** The response handler */
interface ResponseHandler
{
    /** 
     * Indicate receipt of a server response.
     *
     * @param version  the requests we got the response to.
     * @param response the response.
     *
     */
    void onResponse( VersionTag version, InputStream response );

    /** 
     * Indicate a lookup error.
     *
     * @param errorVersion the request version.
     * @param errorMessage the error message.
     *
     */
    void onError( int errorVersion, String errorMessage );

    /** 
     * Indicate a message.
     *
     * @param messageVersion the request version.
     * @param message        the message.
     *
     */
    void onMessage( int messageVersion, String message );

    /** 
     * Update list of pending requests.
     *
     * @param requests the requests.
     *
     */
    void onRequests( LinkedList< VersionTag > requests );
}
