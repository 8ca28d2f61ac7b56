/*
 * Creates loggers tagged with the simple class name. Each one writes debug and info messages to
 * the Android log only when LevelChecker allows that level.
 */
package com.fenbetia;

import android.util.Log;

/**
 * Logs to the Android log when {@link LevelChecker} allows the level.
 */
public final class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        // An anonymous class has an empty simple name, so it gives an empty tag.
        return new Logger(cls.getSimpleName());
    }

    public boolean isDebugEnabled() {
        return LevelChecker.isAllowed(Level.DEBUG);
    }

    public void debug(String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    public void log(String message) {
        if (LevelChecker.isAllowed(Level.INFO)) {
            Log.i(tag, message);
        }
    }
}
