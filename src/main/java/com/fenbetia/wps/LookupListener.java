package com.fenbetia.wps;

/** Listens to the lookups of a scan manager. */
interface LookupListener
{
}
