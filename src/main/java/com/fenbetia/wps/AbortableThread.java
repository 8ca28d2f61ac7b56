/*
 * Runs a ScanTask and stops it by aborting the task, then interrupting the thread.
 */
package com.fenbetia.wps;

public class AbortableThread extends Thread {
   private final ScanTask target;

   public AbortableThread(ScanTask task) {
      super(task);
      this.target = task;
   }

   public final void abort() {
      this.target.abort();
      this.interrupt();
      this.interrupted();
   }
}
