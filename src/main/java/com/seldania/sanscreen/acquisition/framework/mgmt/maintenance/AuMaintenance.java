/*
 * Runs AU maintenance operations one at a time on a single background daemon thread. The static
 * schedule methods wrap a call on AuMaintenanceApiSupplier.get() in a Task and append it to a FIFO
 * deque, and Worker takes tasks from the head in order. A run of consecutive tasks of the same
 * type collapses into one run. A typed task that arrives within its type's minimum delay after the
 * last successful run of that type is dropped, not deferred. The throttle timestamps are touched
 * only on the worker thread, which is why the test reset is itself queued as a task.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import com.soltevo.ci.sharedlibs.runtime.elapsedtime.ElapsedTimeClockSupplier;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class AuMaintenance {
  private static final Logger logger = LogManager.getLogger();

  private static final AuMaintenance INSTANCE = new AuMaintenance();

  private final Worker worker = new Worker();

  /**
   * The thread is a daemon, so it never keeps the JVM from exiting; it starts once, when the class
   * initialises INSTANCE.
   */
  private AuMaintenance() {
    Thread thread = new Thread(worker, "AU Maintenance");
    thread.setDaemon(true);
    thread.start();
  }

  private void schedule(Task task) {
    Objects.requireNonNull(task);
    logger.info("Scheduling maintenance task {}", task);
    // The deque is unbounded, so addLast never blocks the caller; the task runs later on the
    // worker thread.
    worker.getTaskQueue().addLast(task);
  }

  //
  // Primary METHODS
  //

  /**
   * Schedule AU upgrade.
   */
  public static void scheduleUpgrade() {
    INSTANCE.schedule(new Task(Task.Type.UPGRADE, () -> AuMaintenanceApiSupplier.get().upgrade()));
  }

  /**
   * Schedule AU force upgrade.
   */
  public static void scheduleForceUpgrade() {
    INSTANCE.schedule(new Task(Task.Type.FORCE_UPGRADE, () -> AuMaintenanceApiSupplier.get().forceUpgrade()));
  }

  /**
   * Schedule AU hard restart. (Restart JVM)
   */
  public static void scheduleHardRestart() {
    INSTANCE.schedule(new Task(Task.Type.HARD_RESTART, () -> AuMaintenanceApiSupplier.get().hardRestart()));
  }

  /**
   * Schedule AU soft restart. (Restart plugin services, without stopping JVM)
   */
  public static void scheduleSoftRestart() {
    INSTANCE.schedule(new Task(Task.Type.SOFT_RESTART, () -> AuMaintenanceApiSupplier.get().softRestart()));
  }

  @TestOnly
  static void scheduleCleanState() {
    // Queued rather than called directly so the map is cleared on the worker thread, after every
    // task already queued.
    INSTANCE.schedule(new Task(INSTANCE.worker::cleanState));
  }

  /**
   * Schedule DS WAR or patch upgrade.
   */
  public static void scheduleDsUpgrade() {
    INSTANCE.schedule(new Task(Task.Type.DS_WAR_UPGRADE, () -> AuMaintenanceApiSupplier.get().upgradeDsWarOrPatch()));
  }

  //
  // Utility METHODS
  //

  @SuppressWarnings("BusyWait")
  @TestOnly
  static void waitUntilAllTasksProcessed() throws InterruptedException {
    AtomicBoolean done = new AtomicBoolean(false);
    // The marker has no type, so it is neither coalesced nor throttled, and with one FIFO worker
    // it runs only after every earlier task has finished; tasks queued later by those tasks, such
    // as the hard restart a failed soft restart schedules, land behind it and are not awaited.
    schedule(() -> done.set(true));
    // 100 polls of 10 ms give roughly a one-second limit before the AssertionError.
    for (int i = 0; i < 100; i++) {
      if (done.get()) {
        logger.info("Done processing pending tasks in task queue");
        break;
      }
      TimeUnit.MILLISECONDS.sleep(10);
    }
    if (!done.get()) {
      throw new AssertionError("Timed out waiting for all tasks to get processed");
    }
  }

  @TestOnly
  static void schedule(Runnable command) {
    INSTANCE.schedule(new Task(command));
  }

  //
  // INNER CLASSES
  //

  private static class Task {
    @Nullable
    private final Type type;
    @Nullable
    private final Runnable command;

    Task(@Nullable Runnable command) {
      this(null, command);
    }

    Task(@Nullable Type type, @Nullable Runnable command) {
      this.type = type;
      this.command = command;
    }

    @Nullable
    Type getType() {
      return type;
    }

    @Nullable
    Runnable getCommand() {
      return command;
    }

    @Override
    public String toString() {
      return type != null ? type.toString() : "GENERIC";
    }

    enum Type {
      FORCE_UPGRADE(1, TimeUnit.MINUTES),
      UPGRADE(4, TimeUnit.MINUTES),
      HARD_RESTART(4, TimeUnit.MINUTES),
      SOFT_RESTART(30, TimeUnit.SECONDS),
      DS_WAR_UPGRADE(4, TimeUnit.MINUTES);

      private final long minDelayMs;

      Type(long minDelay, TimeUnit minDelayUnit) {
        // Kept in milliseconds, e.g. UPGRADE's 4 minutes becomes 240000.
        this.minDelayMs = minDelayUnit.toMillis(minDelay);
      }

      public long getMinDelayMs() {
        return minDelayMs;
      }
    }
  }

  private static class Worker implements Runnable {
    private final BlockingDeque<Task> taskQueue = new LinkedBlockingDeque<>();
    /**
     * Per type, the clock reading taken after the last successful run; only the worker thread
     * reads or writes it.
     */
    private final Map<Task.Type, Long> lastProcessedTimesNs = new HashMap<>();

    BlockingDeque<Task> getTaskQueue() {
      return taskQueue;
    }

    @TestOnly
    void cleanState() {
      lastProcessedTimesNs.clear();
    }

    @SuppressWarnings("InfiniteLoopStatement")
    @Override
    public void run() {
      while (true) {
        Task task = null;
        boolean processed = false;
        try {
          task = taskQueue.takeFirst();
          // Coalesce multiple consecutive tasks of same type
          if (task.getType() != null) {
            int consumedCount = 0;
            // Only matching tasks at the head are removed, so a queue of A, A, B, A runs A, then
            // B, then A again, with the last A still subject to the throttle; null-typed tasks
            // skip this, so each generic command runs.
            while (!taskQueue.isEmpty() && taskQueue.peekFirst().type == task.type) {
              taskQueue.removeFirst();
              consumedCount++;
            }
            if (consumedCount > 0) {
              logger.info("Coalesced {} consecutive tasks of type {}", consumedCount + 1, task.type);
            }
          }

          // Ignore recently processed tasks
          if (isRecentlyProcessed(task.getType())) {
            // Example: SOFT_RESTART ran at time T; another arriving at T+20s is logged here and
            // discarded, one arriving at T+31s runs.
            logger.info("Ignoring recently processed maintenance task {}", task);
          } else {
            // Process the task
            logger.info("Processing maintenance task {}", task);
            if (task.getCommand() != null) {
              task.getCommand().run();
            }
            processed = true;
          }
        } catch (Throwable t) {
          // Catching Throwable keeps the loop, and so the only worker thread, alive after a
          // failing command.
          logger.error("Error handling maintenance task " + task + ": " + t.getMessage(), t);
        } finally {
          // A failed or ignored task leaves processed false, so the previous timestamp stays and a
          // failure never throttles the next task of that type.
          if (task != null && task.getType() != null && task.getType().getMinDelayMs() > 0 && processed) {
            lastProcessedTimesNs.put(task.getType(), ElapsedTimeClockSupplier.get().nanoTime());
          }
        }
      }
    }

    private boolean isRecentlyProcessed(Task.Type type) {
      if (type == null) {
        return false;
      }
      Long lastProcessedTimeNs = lastProcessedTimesNs.get(type);
      if (lastProcessedTimeNs != null && type.getMinDelayMs() > 0) {
        long delayNs = ElapsedTimeClockSupplier.get().nanoTime() - lastProcessedTimeNs;
        // An elapsed time equal to the limit still counts as recent; only a strictly longer delay
        // lets the task run.
        return TimeUnit.NANOSECONDS.toMillis(delayNs) <= type.getMinDelayMs();
      }
      return false;
    }
  }
}
