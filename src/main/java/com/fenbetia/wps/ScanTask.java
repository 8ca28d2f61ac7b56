package com.fenbetia.wps;

/** A scan that runs on its own thread and can be aborted. */
interface ScanTask extends Runnable
{
    /**
     * May be called while run is still working on the scan's own thread.
     */
    void abort();
}
