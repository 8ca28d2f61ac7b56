package com.fenbetia.wps;

/** A source of locations. */
interface LocationSource
{
}
