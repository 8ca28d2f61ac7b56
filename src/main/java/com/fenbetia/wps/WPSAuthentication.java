package com.fenbetia.wps;

/** The user name and realm a location request is made for. */
public final class WPSAuthentication
{
    /**
     * Both values are set once in the constructor and cannot change afterwards.
     */
    private final String username;
    private final String realm;

    public WPSAuthentication( String username, String realm )
    {
        this.username = username;
        this.realm = realm;
    }
}
