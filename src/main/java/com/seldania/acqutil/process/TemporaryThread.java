/*
 * Names each thread after the thread that constructs it, so a thread built in "main" for "sync" is
 * called "main/sync".
 */
package com.seldania.acqutil.process;

/**
 * Thread whose name marks it as a child of the current thread, followed by
 * its purpose.
 */
public class TemporaryThread extends Thread {

  public TemporaryThread(String purpose) {
    super(Thread.currentThread().getName() + "/" + purpose);
  }

  public TemporaryThread(Runnable runnable, String purpose) {
    super(runnable, Thread.currentThread().getName() + "/" + purpose);
  }
}
