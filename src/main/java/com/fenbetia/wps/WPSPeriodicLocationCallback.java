package com.fenbetia.wps;

/** Receives the answers to a periodic location request. */
public interface WPSPeriodicLocationCallback
{
}
