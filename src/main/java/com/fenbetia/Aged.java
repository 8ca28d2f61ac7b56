package com.fenbetia;

/** Something stamped with the time it was taken. */
public interface Aged {
    /**
     * The moment stamped; compare ages through Timestamp's methods.
     */
    Timestamp getAge();
}
