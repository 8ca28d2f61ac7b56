package com.fenbetia;

/** The settings of a location session. */
public final class SessionConfig {
}
