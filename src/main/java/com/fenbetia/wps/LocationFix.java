/*
 * Holds a fixed latitude and longitude, with an optional time, age and speed. The time and the
 * speed each carry their own presence marker, a flag and NaN, while an unset age stays null.
 */
package com.fenbetia.wps;

import com.fenbetia.AgeTracker;

/**
 * A location: latitude and longitude, and, when known, the time, the age and the speed.
 */
public final class LocationFix
{
    private final double latitude;
    private final double longitude;
    /**
     * time has no sentinel value, so this flag is what tells a set time of 0 apart from no time.
     */
    private boolean hasTime = false;
    private long time;
    /**
     * The age stays null until setAge is called, and LocationOrdering reads it when sorting.
     */
    private AgeTracker age;
    /**
     * NaN means the speed is unknown, and setting NaN again makes hasSpeed false.
     */
    private double speed = Double.NaN;

    public LocationFix( double latitude, double longitude )
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public boolean hasTime()
    {
        return hasTime;
    }

    public void setTime( long time )
    {
        this.time = time;
        this.hasTime = true;
    }

    public AgeTracker getAge()
    {
        return age;
    }

    public void setAge( AgeTracker age )
    {
        this.age = age;
    }

    public boolean hasSpeed()
    {
        return !Double.isNaN( speed );
    }

    public double getSpeed()
    {
        return speed;
    }

    public void setSpeed( double speed )
    {
        this.speed = speed;
    }
}
