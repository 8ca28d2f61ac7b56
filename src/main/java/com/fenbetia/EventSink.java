package com.fenbetia;

/** Receives posted events. */
public interface EventSink {
    /**
     * Hands one event to this sink.
     */
    void post(Event event);
}
