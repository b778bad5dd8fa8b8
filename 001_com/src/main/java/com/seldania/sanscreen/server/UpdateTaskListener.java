package com.seldania.sanscreen.server;

/**
 * Hears of the update tasks the server receives, starts and finishes.
 */
public interface UpdateTaskListener {

    void signalEvent(UpdateTaskEvent event);
}
