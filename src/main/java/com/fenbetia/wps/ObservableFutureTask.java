/*
 * Wraps a Callable in a FutureTask that is also an Event: when the task completes normally, by
 * exception or by cancellation, done posts the task itself to the sink given at construction. A
 * receiver can then call get on it without blocking. The sink is fixed, so setEventSink always
 * throws.
 */
package com.fenbetia.wps;

import com.fenbetia.Event;
import com.fenbetia.EventSink;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class ObservableFutureTask<T> extends FutureTask<T> implements Event {
   private static final String message;
   private final EventSink sink;

   public ObservableFutureTask(EventSink sink, Callable<T> callable) {
      super(callable);
      this.sink = sink;
   }

   protected void done() {
      this.sink.post(this);
   }

   public void setEventSink(EventSink sink) {
      throw new UnsupportedOperationException(message);
   }

   // Decodes the obfuscated message string with a repeating XOR key.
   static {
      char[] chars = "".toCharArray();
      int i = 0;

      do {
         int key;
         switch(i % 5) {
         case 0:
            key = 41;
            break;
         case 1:
            key = 17;
            break;
         case 2:
            key = 66;
            break;
         case 3:
            key = 90;
            break;
         default:
            key = 18;
         }

         chars[i] = (char)(key ^ chars[i]);
         i++;
      } while(chars.length > i);

      // Built once at class load and used as the setEventSink error message.
      message = new String(chars).intern();
   }
}
