package com.fenbetia;

/** An observation made at a known time. */
public interface Observation extends Aged {
}
