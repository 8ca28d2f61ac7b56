package com.fenbetia;

/** The context a location engine runs in. */
public interface EngineContext {
}
