package com.fenbetia;

/** The age of an available scan. */
public final class ScanAge {
}
