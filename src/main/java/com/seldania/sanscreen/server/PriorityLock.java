/*
 * Serializes update tasks so that only one runs at a time, and hands the turn to waiting tasks by
 * alternating between two queues. Callers wrap each task's work in lock(task) and unlock(task).
 * lock makes the caller active at once when nothing is running; otherwise it parks the caller on
 * its own Condition in a queue chosen by the sign of the originator id. unlock checks that the
 * caller is the active task, picks the next waiter from the queues, and wakes only that thread.
 * All state is read and changed under one ReentrantLock, and registered listeners are told when a
 * task is received, started and finished.
 */
package com.seldania.sanscreen.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

class PriorityLock {
    private static final transient Logger logger = Logger.getLogger(PriorityLock.class);

    private final Lock lock;
    /**
     * FIFO queue for waiting tasks whose originator id is zero or positive; lock adds to it and
     * findNextActiveTask removes from it, both under the lock.
     */
    private final Queue<UpdateTaskWrapper> originatorUpdateTasksQueue = new LinkedList<>();
    /**
     * FIFO queue for waiting tasks whose originator id is negative.
     */
    private final Queue<UpdateTaskWrapper> otherUpdateTasksQueue = new LinkedList<>();
    /**
     * The wrapper that currently holds the turn, or null when idle. The queues can hold entries
     * only while this is non-null: lock fills an empty slot instead of queuing, and unlock leaves
     * it null only when both queues are empty.
     */
    private UpdateTaskWrapper activeTask;
    /**
     * Listeners are called from fireEvent while the lock is held, so a slow listener delays every
     * lock and unlock call.
     */
    private List<UpdateTaskListener> listenerList;

    public PriorityLock() {
        lock = new ReentrantLock();
        listenerList = new ArrayList<>();
    }

    /**
     * Locks an updateTask.
     * <p>
     * Note that we should never invoke this with null!!!
     * @param updateTask - an updateTask
     */
    public void lock(UpdateTask updateTask) {
        lock.lock();
        try {
            fireEvent(UpdateTaskEvent.UpdateTaskEventType.UPDATE_TASK_RECEIVED);

            // A fresh wrapper is built on each call; it matches the active one by create time and
            // originator id, not by identity.
            UpdateTaskWrapper updateTaskWrapper = new UpdateTaskWrapper(updateTask);
            // The loop ends only when unlock has made this wrapper the active task; a wake-up for
            // any other reason re-queues and waits again.
            while (!updateTaskWrapper.equals(activeTask)) {
                // Fast path: an idle lock is taken at once without queuing, so this wrapper's
                // condition stays null and is never signalled.
                if (activeTask == null) {
                    activeTask = updateTaskWrapper;
                    fireEvent(UpdateTaskEvent.UpdateTaskEventType.UPDATE_TASK_STARTED);
                    return;
                }

                // A new Condition is made on every pass, but it is set on the same wrapper object
                // that is already queued, so a later signal from unlock reaches the newest
                // condition.
                Condition lockCondition = lock.newCondition();
                updateTaskWrapper.setCondition(lockCondition);
                // Tasks with a negative originator id go to the other queue, and all remaining
                // ones go to the originator queue; findNextActiveTask uses the same sign test.
                if (updateTask.getOriginatorId() < 0) {
                    queue(otherUpdateTasksQueue, updateTaskWrapper);
                } else {
                    queue(originatorUpdateTasksQueue, updateTaskWrapper);
                }

                // Interrupts do not end the wait; the thread leaves only when signalled, with the
                // lock held again.
                lockCondition.awaitUninterruptibly();
            }

            // Reached only by a thread that waited and was then chosen by unlock.
            fireEvent(UpdateTaskEvent.UpdateTaskEventType.UPDATE_TASK_STARTED);
        } finally {
            lock.unlock();
        }
    }

    private void queue(Queue<UpdateTaskWrapper> updateTasksQueue, UpdateTaskWrapper updateTaskWrapper) {
        // A repeat pass after a wake-up that did not make this task active finds the wrapper
        // already queued, so it is logged instead of added twice.
        if (!updateTasksQueue.contains(updateTaskWrapper)) {
            updateTasksQueue.add(updateTaskWrapper);
        } else {
            logger.warn("Spurious unlocking detected! update task: " + updateTaskWrapper.originatorId());
        }
    }

    /**
     * Unlocks the current active task and activates the next task if exists.
     * <p>
     * Note that we should never invoke this with null!!!
     * @param currentActiveTask - the complete task finished so far.
     */
    public void unlock(UpdateTask currentActiveTask) {
        lock.lock();
        try {
            UpdateTaskWrapper currentActiveTaskWrapper = new UpdateTaskWrapper(currentActiveTask);
            // Only the active task may unlock; any other caller gets an exception and no state
            // changes.
            if (!currentActiveTaskWrapper.equals(activeTask)) {
                throw new IllegalStateException("Unlock Task: " + currentActiveTask.getOriginatorId() + " !=  Active Task: " + (activeTask == null ? null : activeTask.originatorId()));
            }

            // Becomes null when both queues are empty, leaving the lock idle for the next lock
            // call.
            activeTask = findNextActiveTask(currentActiveTask);
            if (activeTask != null) {
                // The woken thread cannot go on until this method releases the lock in finally, so
                // FINISHED for this task is fired before STARTED for the next.
                activeTask.condition().signal();
            }

            fireEvent(UpdateTaskEvent.UpdateTaskEventType.UPDATE_TASK_FINISHED);
        } finally {
            lock.unlock();
        }
    }

    private UpdateTaskWrapper findNextActiveTask(UpdateTask currentActiveTask) {
        Queue<UpdateTaskWrapper>[] queues;
        // The queue opposite to the finished task's kind is tried first. For example, when a task
        // with originator id 5 finishes, a waiting negative-id task runs next, so while both
        // queues hold tasks the two kinds take turns.
        if (currentActiveTask.getOriginatorId() < 0) {
            queues = new Queue[]{originatorUpdateTasksQueue, otherUpdateTasksQueue};
        } else {
            queues = new Queue[]{otherUpdateTasksQueue, originatorUpdateTasksQueue};
        }

        for (Queue<UpdateTaskWrapper> queue : queues) {
            if (!queue.isEmpty()) {
                return queue.remove();
            }
        }

        return null;
    }

    /**
     * @return no of waiting tasks
     */
    public int noOfWaitingTasks() {
        lock.lock();
        try {
            // Counts only queued tasks; the active task is not included.
            return originatorUpdateTasksQueue.size() + otherUpdateTasksQueue.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return return the active task
     */
    public UpdateTask activeTask() {
        lock.lock();
        try {
            return activeTask == null ? null : activeTask.updateTask();
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return list of all waiting updateTasks + the active one
     */
    public List<UpdateTask> list() {
        lock.lock();
        try {
            // Because queues are non-empty only while a task is active, an idle lock correctly
            // reports an empty, immutable list.
            if (activeTask != null) {
                List<UpdateTask> tasks = new ArrayList<>();
                tasks.add(activeTask.updateTask());

                // The list holds the active task, then the originator queue, then the other queue;
                // this is not necessarily the order in which the tasks will run, because of the
                // alternation in findNextActiveTask.
                addUpdateTasks(originatorUpdateTasksQueue, tasks);
                addUpdateTasks(otherUpdateTasksQueue, tasks);

                return tasks;
            } else {
                return Collections.emptyList();
            }
        } finally {
            lock.unlock();
        }
    }

    private void addUpdateTasks(Queue<UpdateTaskWrapper> updateTasksQueue, List<UpdateTask> tasks) {
        tasks.addAll(updateTasksQueue.stream().map(UpdateTaskWrapper::updateTask).collect(Collectors.toList()));
    }

    /**
     * @param listener an UpdateTaskListener
     */
    public void addUpdateTaskListener(UpdateTaskListener listener) {
        listenerList.add(listener);
    }

    /**
     * @param listener an UpdateTaskListener
     */
    public void removeUpdateTaskListener(UpdateTaskListener listener) {
        listenerList.remove(listener);
    }

    private void fireEvent(UpdateTaskEvent.UpdateTaskEventType eventType) {
        for (UpdateTaskListener listener : listenerList) {
            // Each listener gets its own new event that has this lock as its source.
            listener.signalEvent(new UpdateTaskEvent(this, eventType));
        }
    }

    private static class UpdateTaskWrapper {
        private final UpdateTask updateTask;
        private Condition condition;

        private UpdateTaskWrapper(UpdateTask updateTask) {
            this.updateTask = updateTask;
        }

        public UpdateTask updateTask() {
            return updateTask;
        }

        public Condition condition() {
            return condition;
        }

        public void setCondition(Condition condition) {
            this.condition = condition;
        }

        public long createTime() {
            return updateTask.getCreateTime();
        }

        public Long originatorId() {
            return updateTask.getOriginatorId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof UpdateTaskWrapper)) {
                return false;
            }


            UpdateTaskWrapper that = (UpdateTaskWrapper) o;

            // Two wrappers are equal when both the create time and the originator id match, and
            // two null originator ids count as equal; queue's contains check and the active-task
            // checks in lock and unlock both rely on this.
            return createTime() ==  that.createTime()
                    &&  (originatorId() != null ? originatorId().equals(that.originatorId()) : that.originatorId() == null);
        }
    }
}
