package com.fenbetia.wps;

/** A batch of lookup requests. */
final class RequestBatch
{
}
