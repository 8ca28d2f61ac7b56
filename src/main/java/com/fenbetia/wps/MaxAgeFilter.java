/*
 * Predicate keeping Aged items whose elapsed time from a fixed reference Timestamp is at most
 * maxAge, so an item exactly maxAge old still passes.
 */
package com.fenbetia.wps;

import com.fenbetia.Aged;
import com.fenbetia.Predicate;
import com.fenbetia.Timestamp;

class MaxAgeFilter implements Predicate {
   final WifiEngine owner;
   final Timestamp reference;
   final long maxAge;

   MaxAgeFilter(WifiEngine owner, Timestamp reference, long maxAge) {
      this.owner = owner;
      this.reference = reference;
      this.maxAge = maxAge;
   }

   // Accepts items whose age relative to the reference does not exceed maxAge.
   public boolean eval(Aged item) {
      return item.getAge().elapsedSince(this.reference) <= this.maxAge;
   }

   @Override
   public boolean eval(Object item) {
      // The cast means a non-Aged argument raises ClassCastException instead of returning false.
      return eval((Aged) item);
   }
}
