package com.fenbetia;

/** A signal reading handed to a location engine with a scan. */
public interface SignalReading {
}
