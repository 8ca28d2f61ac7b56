package com.fenbetia.wps;

/** What a location engine asks for after handling a scan or events. */
final class WPSContinuation
{
}
