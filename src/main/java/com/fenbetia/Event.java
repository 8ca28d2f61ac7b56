package com.fenbetia;

/** An event that is posted to an {@link EventSink}. */
public interface Event {
    /**
     * Sets the sink this event is posted to.
     */
    void setEventSink(EventSink sink);
}
