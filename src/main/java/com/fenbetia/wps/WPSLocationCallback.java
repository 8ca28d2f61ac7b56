package com.fenbetia.wps;

/** Receives the answer to a location request. */
public interface WPSLocationCallback
{
}
