/*
 * Holds the most tasks the scheduler allows for one task type; createDefault sets it to 30.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.scheduler;

/**
 * The by-type limit for scheduler
 */
public class Limit {

    private final int maxTasks;

    public Limit(int maxTasks) {
        this.maxTasks = maxTasks;
    }

    public static Limit createDefault() {
        return new Limit(30);
    }

    public int getMaxTasks() {
        return maxTasks;
    }
}
