/*
 * execute sets the status to RUNNING and calls onPreExecute on the calling thread. It then queues
 * doInBackground on one shared worker thread and posts the result back through a Handler on the
 * main looper. There onPostExecute runs before the status becomes FINISHED.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: tasks run one after another in the order they were started, and each
 * result is handed to onPostExecute on the main thread.
 */
public abstract class BackgroundTask
{

    public enum Status
    {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Static, so all subclasses share one queue; the thread is a daemon, so it never keeps the
     * process alive.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * volatile because the main thread writes it while other threads may read it.
     */
    public volatile Status status = Status.PENDING;

    public final void execute(Void... params)
    {
        status = Status.RUNNING;
        onPreExecute();
        Handler mainThread = new Handler(Looper.getMainLooper());
        SERIAL.execute(() -> {
            Object result = doInBackground();
            mainThread.post(() -> {
                onPostExecute(result);
                status = Status.FINISHED;
            });
        });
    }

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();
}
