/*
 * Builds each thread through the JDK default factory, then prefixes its name with a string fixed
 * at construction. The prefix is the constructing thread's name plus "/" when includeCreator is
 * set, then the pool name plus "-" when one is given. For example, pool "scan" built on thread
 * "main" turns "pool-1-thread-1" into "main/scan-pool-1-thread-1".
 */
package com.seldania.acqutil.process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactory that prefixes the default thread names with an optional pool
 * name and, optionally, the name of the thread that created the factory.
 */
public class NamedThreadFactory implements ThreadFactory {
  private final ThreadFactory baseThreadFactory = Executors.defaultThreadFactory();
  private final String prefix;

  public NamedThreadFactory(String poolNamePrefix, boolean includeCreator) {
    // Include the name of the thread that spawned this pool for easier identification
    // of a thread that came from the pool.
    prefix = (includeCreator ? Thread.currentThread().getName() + "/" : "") +
             (poolNamePrefix != null ? poolNamePrefix + "-" : "");
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread th = baseThreadFactory.newThread(r);
    String originalName = th.getName();
    th.setName(prefix + originalName);
    return th;
  }
}
