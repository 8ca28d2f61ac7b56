package com.fenbetia;

/** Log levels, from the most verbose. */
enum Level {
    /**
     * Declaration order runs from most to least verbose.
     */
    DEBUG,
    INFO
}
