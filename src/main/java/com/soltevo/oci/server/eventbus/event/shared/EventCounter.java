/*
 * Issues sequence numbers 1, 2, 3 and onward from one static atomic counter shared by all callers
 * and threads.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import java.util.concurrent.atomic.AtomicLong;

public class EventCounter {

  private static final AtomicLong eventCounter = new AtomicLong(1);

  public static long nextEventNumber() {
    return eventCounter.getAndIncrement();
  }
}
