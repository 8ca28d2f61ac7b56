/*
 * Holds a non-negative amount paired with an optional Timestamp that Aged callers see as its age.
 * Amounts from other accumulators can be summed in while the reference stays fixed, and the text
 * for errors and toString is built once at class load.
 */
package com.fenbetia.wps;

import com.fenbetia.Aged;
import com.fenbetia.Timestamp;

class AgeAccumulator implements Aged {
   private static final String[] messages;
   private double amount;
   private final Timestamp reference;

   AgeAccumulator() {
      // Zero amount and null reference: getAge then returns null and toString prints its fallback
      // text.
      this(0.0D, (Timestamp)null);
   }

   AgeAccumulator(double amount, Timestamp reference) {
      // Zero is allowed; NaN also passes, since comparisons with NaN are false.
      if(amount < 0.0D) {
         throw new IllegalArgumentException(messages[0] + amount);
      } else {
         this.amount = amount;
         this.reference = reference;
      }
   }

   double getAmount() {
      return this.amount;
   }

   void add(AgeAccumulator other) {
      // Only amounts merge; the other accumulator's reference is ignored.
      this.amount += other.amount;
   }

   public Timestamp getAge() {
      return this.reference;
   }

   public String toString() {
      return messages[2] + this.amount + messages[1] + (this.reference == null?messages[3]:Long.valueOf(this.reference.getTime()));
   }

   // Decodes the obfuscated message strings with a repeating XOR key.
   static {
      String[] encoded = new String[]{"", "", "", ""};
      String[] decoded = new String[encoded.length];

      for(int n = 0; n < encoded.length; n++) {
         char[] chars = encoded[n].toCharArray();
         int i = 0;

         do {
            int key;
            switch(i % 5) {
            case 0:
               key = 15;
               break;
            case 1:
               key = 113;
               break;
            case 2:
               key = 124;
               break;
            case 3:
               key = 18;
               break;
            default:
               key = 97;
            }

            chars[i] = (char)(key ^ chars[i]);
            i++;
         } while(chars.length > i);

         decoded[n] = new String(chars).intern();
      }

      messages = decoded;
   }
}
