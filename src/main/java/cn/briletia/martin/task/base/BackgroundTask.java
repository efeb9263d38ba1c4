package cn.briletia.martin.task.base;

import android.os.Handler;
import android.os.Looper;

import cn.briletia.common.concurrent.AppExecutors;
import cn.briletia.common.exception.CustomException;

import java.util.concurrent.Future;

/**
 * Work that runs off the main thread and may repeat: doInBackground runs on a worker and its
 * result goes to onPostExecute on the main thread. Once setTimeout gives an interval, the work runs
 * again that long after each run, until stop. A run that throws skips onPostExecute; the next one
 * still comes.
 */
public abstract class BackgroundTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile long interval = -1;
    private boolean running;
    private Future<?> future;

    private final Runnable work = new Runnable() {
        @Override
        public void run() {
            future = AppExecutors.io().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Object result = doInBackground();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (running) {
                                    onPostExecute(result);
                                    scheduleNext();
                                }
                            }
                        });
                    } catch (CustomException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scheduleNext();
                            }
                        });
                    } catch (InterruptedException ignored) {
                    }
                }
            });
        }
    };

    protected abstract Object doInBackground() throws CustomException, InterruptedException;

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    /**
     * The interval in milliseconds before the work runs again; below 0 it runs once.
     */
    public void setTimeout(long interval) {
        this.interval = interval;
    }

    private void scheduleNext() {
        if (running && interval >= 0) {
            handler.postDelayed(work, interval);
        }
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(work);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(work);
        if (future != null) {
            future.cancel(true);
        }
        onCancelled();
    }
}
