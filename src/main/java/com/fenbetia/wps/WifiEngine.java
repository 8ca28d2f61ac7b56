package com.fenbetia.wps;

/** The Wi-Fi location engine. */
interface WifiEngine
{
}
