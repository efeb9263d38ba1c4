/*
 * Calls fetch() over and over on a dedicated worker thread and posts each result to the main
 * thread through onResult. start() sets the shared running flag and then starts a worker. stop()
 * interrupts the worker and clears the flag, after which the loop ends and onFinished runs on the
 * worker. Between fetches the worker waits at least SHORT_DELAY, or LONG_DELAY after an
 * APIException.
 */
package cn.briletia.martin.task.poll;

import android.os.Handler;
import android.os.Looper;

import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PollTask<T> {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private PollTask<T>.PollThread worker = null;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private boolean exitWhenStopped = false;
    private final boolean deliverResults;

    protected PollTask() {
        this(true);
    }

    /**
     * True only while the flag is set and the current worker thread is alive.
     */
    public synchronized boolean isRunning() {
        return running.get() && worker != null && worker.isAlive();
    }

    /**
     * Takes effect only when called on the worker thread itself. The value sets the wait after the
     * current fetch and is reset to SHORT_DELAY on the next round. Values below SHORT_DELAY are
     * raised to it.
     */
    protected final void setRetryDelay(int ms) {
        PollThread current = worker;
        if (Thread.currentThread() == current) {
            current.retryDelay.set(ms);
        }
    }


    /**
     * A task that is already running is left alone. Otherwise a worker that is still alive is
     * stopped first, which clears running, so the flag has to be set after that.
     */
    public void start() {
        if (isRunning()) {
            return;
        }
        synchronized (this) {
            if (worker != null && worker.isAlive()) {
                stop();
            }
            // Set before the thread starts so its first canRun() check sees it.
            running.set(true);
            worker = new PollThread();
            worker.start();
        }
    }

    public void stop() {
        stopWorker(false);
    }

    /**
     * Interrupting breaks a pending wait or an interruptible fetch. Clearing running makes canRun
     * false even if the interrupt is consumed elsewhere.
     */
    public synchronized void stopWorker(boolean stopAfterLastRun) {
        if (worker != null && worker.isAlive()){
            worker.interrupt();
        }
        worker = null;
        running.set(false);
    }


    protected PollTask(boolean deliver) {
        this.deliverResults = deliver;
    }

    protected abstract void onResult(T result);

    /**
     * Runs on the worker thread after its polling loop has ended.
     */
    protected abstract void onFinished();

    protected abstract T fetch() throws CustomException, InterruptedException;

    private class PollThread extends Thread {

        /**
         * A ThreadLocal, but both writers run on this worker, so it serves as the delay slot for
         * each loop.
         */
        private ThreadLocal<Integer> retryDelay = new ThreadLocal<>();

        private boolean canRun() {
            return running.get() && !isInterrupted();
        }

        @Override
        public void run() {
            Logger.debug("Print Job Puller running.. " + this.getName());
            // An InterruptedException from fetch or from the wait ends the loop. An APIException
            // switches to the long delay, and any other CustomException is printed while polling
            // continues.
            while (canRun()) {
                retryDelay.set(SHORT_DELAY);
                try {
                    final T result = fetch();
                    if (exitWhenStopped && !canRun()) {
                        break;
                    }
                    // Results are posted to the main looper, so onResult can still run after
                    // stop() has returned.
                    if (deliverResults) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                onResult(result);
                            }
                        });
                    }
                } catch (InterruptedException ie) {
                    Logger.verbose("Thread was interrupted........" + this.getName());
                    break;
                } catch (APIException e) {
                    retryDelay.set(LONG_DELAY);
                } catch (CustomException e) {
                    e.printStackTrace();
                } // catch
                synchronized (this) {
                    try {
                        // Waits on the thread's own monitor. Nothing in this class notifies it, so
                        // the full delay passes unless the thread is interrupted; after an
                        // APIException that is 60000 ms.
                        wait(Math.max(retryDelay.get(), SHORT_DELAY));
                    } catch (InterruptedException ie) {
                        break;
                    }
                } // synch
            } // while
            onFinished();
            Logger.verbose("Thread was canceled........" + this.getName());
        } // run
    } // PollThread

    public static final int SHORT_DELAY = 1000;
    public static final int LONG_DELAY = 60 * 1000;

}
