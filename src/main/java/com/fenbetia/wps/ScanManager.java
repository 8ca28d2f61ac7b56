package com.fenbetia.wps;

import java.util.List;

/**
 * Keeps the scanning state and the lookup settings: authentication, server urls and listener.
 */
final class ScanManager
{
    private WPSAuthentication authentication;
    private List< String > urls;
    private LookupListener listener;
    /**
     * Once startScanning runs it stays true; no method here clears it.
     */
    private boolean scanning = false;

    ScanManager( WPSAuthentication authentication, List< String > urls, LookupListener listener )
    {
        this.authentication = authentication;
        this.urls = urls;
        this.listener = listener;
    }

    boolean isScanning()
    {
        return scanning;
    }

    void startScanning()
    {
        scanning = true;
    }

    /** Adds the entries to hand to the engine for the given scan. */
    void collectScanEntries( ScanInput scan, List< ScanEntry > out )
    {
        // Appends one entry per scan; whatever out already holds is kept.
        out.add( new ScanEntry( scan ) );
    }

    /** Sends pending lookups. The location server is outside this build, so none are kept. */
    void flush()
    {
    }

    void setAuthentication( WPSAuthentication authentication )
    {
        this.authentication = authentication;
    }

    void setListener( LookupListener listener )
    {
        this.listener = listener;
    }

    void setUrls( List< String > urls )
    {
        // Stores the list as given, so later changes the caller makes to it are seen here.
        this.urls = urls;
    }
}
