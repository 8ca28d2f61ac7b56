/*
 * Declares a location engine that reports GPS and Wi-Fi periods, turns scans and event batches
 * into a WPSContinuation, and exposes its last fix and first-fix status.
 */
package com.fenbetia.wps;

import com.fenbetia.EngineContext;
import com.fenbetia.Event;
import com.fenbetia.SignalReading;

import java.util.List;

interface LocationEngine2 extends LocationSource {
   long getGpsPeriod();

   long getWifiPeriod();

   WPSContinuation handleScan(ScanInput scan, EngineContext context, boolean newScan, boolean forced, List<SignalReading> readings);

   WPSContinuation handleEvents(List<Event> events, EngineContext context);

   void init();

   void abort();

   LocationFix lastLocation();

   boolean reportedFirstFix();
}
