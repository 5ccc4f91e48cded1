/*
 * Runs downloads in series on one daemon worker thread, which takes UNDLRunnables from a FIFO
 * queue and runs each of them directly. Each runnable reports codes through downloadRtn, which
 * posts start, progress, success or cancel events and records an end result of 100 or 102. After
 * run returns, the worker turns a missing end result into a failure event, and a success with an
 * empty queue into an all-success event. The queue, current, currentResult and worker are read and
 * written only under the queue's lock. Events reach the listener through the main Looper.
 */
package com.meltelin.un.tool.download;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs downloads one at a time, in the order asked, and reports them to the one registered
 * listener on the main thread. While the shared cancel flag of UNDLRunnable is set (stop), no
 * queued download starts; onResumeDownload or clearCancel clears it.
 */
public class UNDLTool implements UNDLRunnableListener {

    private static final String TAG = "UNDLTool";

    private static UNDLTool instance;

    /**
     * volatile so that Event.run on the main thread sees a listener set from any thread.
     */
    private volatile UNDLToolCallbackListener listener;
    /**
     * Waiting downloads, oldest first. This list is also the lock and the wait/notify object for
     * the worker.
     */
    private final LinkedList<UNDLRunnable> queue = new LinkedList<UNDLRunnable>();
    /**
     * The download the worker is running, or null between downloads; downloadFile uses it to tell
     * whether everything has stopped.
     */
    private UNDLRunnable current;
    /** 100 or 102 once the current download reported its end. */
    private int currentResult;
    /**
     * Started by the first downloadFile and not replaced afterwards; work keeps looping for as
     * long as the thread is not interrupted.
     */
    private Thread worker;

    private UNDLTool() {
    }

    public static synchronized UNDLTool getInstance() {
        if (instance == null) {
            instance = new UNDLTool();
        }
        return instance;
    }

    /** One listener; the last one set wins. */
    public void setCallbackListener(UNDLToolCallbackListener listener) {
        this.listener = listener;
    }

    public void downloadFile(UNDLFile file) {
        UNDLLog.debug_print(0, TAG, "downloadFile() " + file.getName());
        synchronized (queue) {
            // A new request after everything stopped and was cleaned starts afresh.
            if (current == null && queue.isEmpty()) {
                UNDLRunnable.isCancelDownload = false;
            }
            queue.add(new UNDLRunnable(file, this));
            // Wakes a waiting worker at once instead of after its one-second timeout.
            queue.notifyAll();
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, "UNDLTool");
                // A daemon thread, so the worker, which waits for work without end, does not keep
                // the process alive.
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    /** Cancels the running download and holds the queue. */
    public void onStopDownload() {
        UNDLLog.debug_print(0, TAG, "onStopDownload()");
        synchronized (queue) {
            // Only the flag is set here. The worker's wait condition then keeps the next queued
            // download from being taken until clearCancel clears it.
            UNDLRunnable.isCancelDownload = true;
        }
    }

    /** Lets the queue go on after onStopDownload. */
    public void onResumeDownload() {
        UNDLLog.debug_print(0, TAG, "onResumeDownload()");
        clearCancel();
    }

    /** Clears the shared cancel flag, so downloads may run. */
    public void clearCancel() {
        synchronized (queue) {
            UNDLRunnable.isCancelDownload = false;
            // notifyAll lets a worker that is waiting on the flag take the next download right
            // away.
            queue.notifyAll();
        }
    }

    /** Drops the downloads that have not started. */
    public void cleanRunnables() {
        synchronized (queue) {
            UNDLLog.debug_print(0, TAG, "cleanRunnables() " + queue.size());
            queue.clear();
        }
    }

    private void work() {
        while (true) {
            UNDLRunnable r;
            synchronized (queue) {
                // A loop rather than an if, because a wake-up may find the queue still empty or
                // still cancelled. The one-second timeout also rechecks a flag that was cleared
                // without a notify.
                while (queue.isEmpty() || UNDLRunnable.isCancelDownload) {
                    try {
                        queue.wait(1000);
                    } catch (InterruptedException e) {
                        // Interruption is the only way out of the loop, and it ends the worker for
                        // good.
                        return;
                    }
                }
                r = queue.removeFirst();
                current = r;
                // Reset so that a result left by the previous download cannot be read as this
                // one's.
                currentResult = 0;
            }
            try {
                // Runs on the worker thread itself, so the next download starts only after this
                // one returns or throws.
                r.run();
            } catch (RuntimeException | StackOverflowError e) {
                // a failure that UNDLRunnable itself does not catch
                UNDLLog.debug_print(3, TAG, "download failed: " + e);
            }
            int result;
            boolean last;
            synchronized (queue) {
                // Read under the same lock that downloadRtn writes under, so a result reported
                // during run is seen here.
                result = currentResult;
                current = null;
                // A snapshot of whether anything is still waiting, used only to decide on the
                // all-success event.
                last = queue.isEmpty();
            }
            final String name = r.getDlFile().getName();
            // No end code means run returned or threw without reporting 100 or 102, which counts
            // as a failure. A 102 gets nothing here, since downloadRtn already posted the cancel.
            if (result == 0) {
                post(new Event() {
                    void deliver(UNDLToolCallbackListener l) {
                        l.downloadFailRtn(name);
                    }
                });
            } else if (result == 100 && last) {
                post(new Event() {
                    void deliver(UNDLToolCallbackListener l) {
                        l.downloadallSuccess(name);
                    }
                });
            }
        }
    }

    @Override
    public void downloadRtn(int code, UNDLRunnable runnable) {
        // Called by the running download for each code. 103 and 104 only post events; 100 and 102
        // also record the end result that the worker reads after run returns; any other code is
        // ignored.
        final UNDLFile file = runnable.getDlFile();
        final String name = file.getName();
        switch (code) {
            case 103:
                post(new Event() {
                    void deliver(UNDLToolCallbackListener l) {
                        l.downloadStartRtn(name);
                    }
                });
                break;
            case 104:
                // Copied now so the posted event carries this moment's value even if progress
                // changes before the main thread runs it.
                final float progress = file.getProgress();
                post(new Event() {
                    void deliver(UNDLToolCallbackListener l) {
                        l.downloadProgressRtn(name, progress);
                    }
                });
                break;
            case 100:
                synchronized (queue) {
                    currentResult = 100;
                }
                post(new Event() {
                    void deliver(UNDLToolCallbackListener l) {
                        l.downloadSuccessRtn(name);
                    }
                });
                break;
            case 102:
                synchronized (queue) {
                    currentResult = 102;
                }
                post(new Event() {
                    void deliver(UNDLToolCallbackListener l) {
                        l.downloadCancelRtn(name);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * One listener call to run on the main thread. The listener is read only when the event runs,
     * so a listener set or cleared after posting still counts, and nothing is delivered while it
     * is null.
     */
    private abstract class Event implements Runnable {
        abstract void deliver(UNDLToolCallbackListener l);

        @Override
        public void run() {
            // Read once into a local, so a concurrent change cannot turn it null between the check
            // and the call.
            UNDLToolCallbackListener l = listener;
            if (l != null) {
                deliver(l);
            }
        }
    }

    private void post(Event event) {
        // Every Handler made here targets the main Looper's single message queue, so events posted
        // from one thread arrive in the order they were posted.
        new Handler(Looper.getMainLooper()).post(event);
    }
}
