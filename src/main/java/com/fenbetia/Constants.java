package com.fenbetia;

/** Build-wide switches of the library. */
final class Constants {
    /** debug build switch; off in a release build */
    static final boolean debug = false;

    /**
     * No instances; the class only holds constants.
     */
    private Constants() {}
}
