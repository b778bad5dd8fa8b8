/*
 * Runs named Runnables again and again on a thread pool, driven by a single timer thread. schedule
 * adds a Task to a set ordered by next run time, with ties broken by name. The timer sleeps until
 * the earliest task is due and submits it to the pool, unless its previous run is still going.
 * reschedule then moves that task to now plus its interval, and every change to the set interrupts
 * the timer so it re-reads the earliest task. The tasks set is shared by callers and the timer and
 * is only touched under its own lock; each submission is also written to an execution history.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.seldania.acqutil.CyclicArray;
import com.seldania.acqutil.process.NamedThreadFactory;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The Asynchronous Task Management. Manages the framework's timer threads.
 *
 */
public class AsynchronousTaskManager extends FrameworkService implements AsynchronousTaskManagerMBean {

	private static Logger logger = Logger.getLogger(AsynchronousTaskManager.class);
	private final TasksTimer timer;

	// The executor responsible for running the Tasks
	private final ExecutorService executor;

    // Ordered by scheduled execution (sparse threadsafeblocking)
    private final SortedSet<Task> tasks = new TreeSet<>(new TaskComparator());
    private final CyclicArray<String> executionHistory = new CyclicArray<>(30);
    /**
     * Only gates the per-execution debug log in Task.execute; the history is recorded whether or
     * not it is set.
     */
    private boolean traceEnabled = false;


    /**
     * Constructor.
     */
    AsynchronousTaskManager(ServiceStatusListener statusListener) {
        super("Asynchronous Task Manager", statusListener);

        // This value should be based on the ther number of modules/tasks
        // to automatically calculate the number of threads
        final int maxPoolSize = SystemUtil.isOntap() ? 5 : 30;

        // No core threads and a SynchronousQueue: each submission goes straight to an idle thread,
        // or to a new one up to maxPoolSize (5 on ONTAP, 30 elsewhere). Idle threads end after 180
        // s, and a submission while all threads are busy is rejected by the default policy.
        executor = new ThreadPoolExecutor(
                0,
                maxPoolSize,
                180L, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new NamedThreadFactory("ATM", false));
		timer = new TasksTimer(this);
    }

    @Override
    protected void doStart() throws FrameworkException {
        timer.start();
    }

    @Override
    protected void doStop() {
		timer.cancel();
        // shutdownNow interrupts running tasks; stopping waits at most one second for them and
        // then returns whether they finished or not.
        executor.shutdownNow();
        try {
            executor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Ignore
        }
    }

	public void schedule(String taskName, Runnable logicToRun, long delayMillis, long rateMillis) throws FrameworkException {
		final Task task = new Task(taskName, logicToRun, delayMillis, rateMillis);
		if(logger.isDebugEnabled()){
			logger.debug(getServiceName() + " - Task scheduled: " + taskName + " [" + delayMillis + "," + rateMillis + "]");
		}
		// The name check and the insert share one lock, so two callers cannot both add the same
		// name; a duplicate throws instead of replacing the existing task.
		synchronized (tasks) {
			for (Task aTask : tasks) {
				if (aTask.getName().equals(task.getName())) {
					throw new FrameworkException("Task " + task.getName() + " alraedy scheduled!");
				}
			}
			tasks.add(task);
		}
		// Wakes the timer so a task due before the current head does not wait out the old sleep.
		timer.tasksQueueWasUpdated();
	}

    public boolean unschedule(String taskName) {
		boolean taskFound = false;
		Task task = null;
		synchronized(tasks) {
			final Iterator<Task> it = tasks.iterator();
			while(it.hasNext()){
				task = it.next();
				if(task.getName().equals(taskName)){
					it.remove();
					taskFound = true;
					break;
				}
			}
		}
		assert task != null;
		// The timer is woken first, then any run in progress is cancelled with interruption; an
		// unknown name only logs a warning and returns false.
		if(taskFound){
			timer.tasksQueueWasUpdated();
			task.cancel();
			if(logger.isDebugEnabled()){
				logger.debug(getServiceName() + " - Unscheduled task " + taskName);
			}
		}
		else{
			logger.warn(getServiceName() + " - Unscheduled task failed: Couldn't find task " + taskName);
		}
        return taskFound;
    }


    @Override
	public String[] getScheduledTasks() {
		final String[] taskNames;
        synchronized(tasks){
			int i = 0;
			taskNames = new String[tasks.size()];
            for (Task task : tasks) {
				// Each entry carries the time of this call, not the task's next run.
				taskNames[i++] = "[" + new Date().toString() + "] - " + task.getName();
			}
        }
		return taskNames;
    }

    @Override
	public String[] getExecutionHistory() {
		final String[] history = new String[executionHistory.size()];
		return executionHistory.toArray(history);
	}

	@Override
	public boolean isTraceEnabled(){
		return traceEnabled;
	}

	@Override
	public void setTraceEnabled(boolean enable){
		traceEnabled = enable;
	}


	/**
     * Called by the Task when it is executed
     *
     * @param task the executed Task
     */
    private void reschedule(final Task task) {
        synchronized (tasks) {
            // The task is removed and re-added around the nextRun change because the TreeSet
            // orders by nextRun, and changing it in place would leave the set misordered. If
            // remove fails, the task was unscheduled meanwhile and is not put back.
            if (tasks.remove(task)) {
                task.updateNextRun();

                tasks.add(task);
            }
        }
        // Called from the timer thread, this interrupts the timer itself; the flag makes its next
        // sleep throw at once, so the loop just re-reads the head.
        timer.tasksQueueWasUpdated();
    }

	/**
	 * The Tasks Timer.
	 */
	private final class TasksTimer extends FrameworkThread<AsynchronousTaskManager> {

		private TasksTimer(AsynchronousTaskManager parentService) {
			super("Asynchronous Manager Task Timer", parentService);
		}

		/**
		 * @see FrameworkThread#doRun()
		 */
		@Override
		protected final boolean doRun() {
			while(!isStopping()){
				final Task task;
				synchronized (tasks) {
					task = tasks.size() != 0 ? tasks.first() : null;
				}

				if(task == null){
					try {
						// With no tasks the timer sleeps for 100 s; the interrupt from schedule
						// ends that sleep early.
						Thread.sleep(100000L);
					} catch(InterruptedException ex){
						continue;
					}
				} else{
					assert task != null;
					try {
						// Sleeps until the task is due, or not at all if it is overdue; an
						// interrupt here means the set changed, so the loop restarts and may pick
						// a different head.
						Thread.sleep(Math.max(0L, task.getNextRun() - System.currentTimeMillis()));
						final Future future = task.getFuture();
						// A task whose previous run has not finished is skipped this time but is
						// still rescheduled, so one task never runs twice at once.
						if (future == null || future.isDone()) {
							task.execute();
						}
						reschedule(task);
					} catch (InterruptedException ex) {
						continue;
					}
				}
			}
			return isStopping();
		}

		final public void tasksQueueWasUpdated(){
			this.interrupt();
		}
	}

    private final class Task {

        private final String name;
        private final Runnable logicToRun;
        private final long interval;
        private long nextRun;
        private Future future = null;
        private static final int MIN_INTERVAL = 100;

		/**
		 * Constructor
		 *
		 * @param name       the name of this task.
		 * @param logicToRun the instance of the {@link Runnable} logic that
		 *                   will be executed in the thread pool.
		 * @param delay      the delay before the first invocation of this task.
		 * @param interval   the interval between each invocation of this task.
		 */
        private Task(String name, Runnable logicToRun, long delay, long interval) {
			this.name = name;
			this.logicToRun = new RunnableWrapper(name, logicToRun);

            // A negative delay and an interval of zero or less throw IllegalArgumentException; a
            // positive interval below MIN_INTERVAL is raised, so 50 becomes 100.
            if (delay < 0){
                throw new IllegalArgumentException("Cannot schedule in the past");
            }
            if (interval <= 0){
                throw new IllegalArgumentException("Interval cannot be negative (or zero)");
            }

			// Make sure that the minimum allowed interval between two executions is 100 ms
            this.interval = Math.max(MIN_INTERVAL, interval);
			nextRun = System.currentTimeMillis() + delay;
        }

        final void cancel() {
            if (future != null) {
				future.cancel(true);
			}
        }

        final void updateNextRun() {
            // Counted from now, not from the previous nextRun: with an interval of 60000, a run
            // submitted at t=60005 is next due at 120005, so lateness builds up.
            nextRun = System.currentTimeMillis() + interval;
        }

        final String getName() {
            return name;
        }

        final long getNextRun() {
            return nextRun;
        }

        final Future getFuture() {
            return future;
        }

        final void execute() {
            // Kept so the timer can skip overlapping runs and unschedule can cancel the run in
            // progress.
            future = executor.submit(logicToRun);
			executionHistory.add("[" + new Date().toString() + "] " + getName());
			if(logger.isDebugEnabled() && isTraceEnabled()){
				logger.debug(getServiceName() + " - Executing task " + getName());
			}
        }
	}

    private static final class TaskComparator implements Comparator<Task> {
        @Override
        public int compare(Task o1, Task o2) {
            // Ties on nextRun fall back to the name, so two tasks due in the same millisecond both
            // stay in the TreeSet rather than one being treated as a duplicate.
            int i = Long.compare(o1.nextRun, o2.nextRun);
            if(i != 0){
                return i;
            }
            return o1.getName().compareTo(o2.getName());
        }
    }

	private static final class RunnableWrapper implements Runnable {

		private final Runnable r;
		private final String name;
		private String threadName;

		RunnableWrapper(String name, Runnable r){
			this.name = name;
			this.r = r;
		}

		@Override
		public void run() {
			// The pool thread's current name is saved and restored in finally, so the thread reads
			// ATM-<task name> only while this task runs.
			threadName = Thread.currentThread().getName();
			try{
				Thread.currentThread().setName("ATM-" + name);
				r.run();
			} finally {
				Thread.currentThread().setName(threadName);
			}
		}
	}
}
