/*
 * Polls the car-quote record API from a background thread once a minute, each time asking for
 * records newer than the highest id seen, and hands each non-null record list to a listener on the
 * main thread. startPolling and stopPolling, both locked on the poller, create and stop the
 * thread, and the thread reads its running flag under that same lock. Results travel from the
 * thread to RecordHandler as a Handler message. RecordHandler reads the current listener at
 * delivery, so nothing reaches a listener that stopPolling has cleared.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.briletia.common.cache.CacheDirs;
import cn.briletia.common.net.NetConfig;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.client.ClientFactory;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.model.beans.life.quote.CarQuoteRecord;
import cn.briletia.martin.model.beans.life.quote.QuoteRecordResp;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class CarQuoteRecordPoller {

    private Context context;
    private PullerThread puller;
    private OnNewRecordListener listener;
    private RecordHandler handler;
    private static OkHttpClient pollClient;

    CarQuoteRecordPoller(Context context) {
        this.context = context;
        // Bound to the main looper so listener callbacks run on the UI thread.
        handler = new RecordHandler(context.getMainLooper());
    }

    public void destroy() {
        stopPolling();
        handler = null;
    }

    /**
     * Built once and shared by all pollers: the API client with a 300000 ms read timeout and its
     * own disk cache named CarQuoteRecords.
     */
    private static synchronized OkHttpClient getPollClient(Context context) {
        if (pollClient == null) {
            pollClient = ClientFactory.getApiClient().newBuilder()
                    .readTimeout(30 * 10000, TimeUnit.MILLISECONDS)
                    .cache(new Cache(CacheDirs.getCacheFile(context, "CarQuoteRecords"), NetConfig.getInstance().getCacheSize()))
                    .build();
        }
        return pollClient;
    }

    public synchronized void startPolling(OnNewRecordListener listener) {
        this.listener = listener;
        // A live thread only gets the new listener; no second thread starts.
        if (puller != null && puller.isRunning()) {
            return;
        }

        if (puller != null && puller.isAlive()) {
            stopPolling();
        }

        Logger.debug("puller start!!!!!!!");
        puller = new PullerThread();
        puller.start();
    }

    public synchronized void stopPolling() {
        if (puller != null && puller.isAlive()) {
            puller.stopRunning();
        }

        // The stopped thread may still finish its current request; the check after loading drops
        // that result.
        puller = null;
        listener = null;
    }


    private class RecordHandler extends Handler {

        private RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The listener is read when the message is delivered, not when it was sent.
            if(msg.what == 1 && listener != null && msg.obj instanceof List) {
                listener.onNewRecordArrived((List<CarQuoteRecord>) msg.obj);
            }
        }
    }

    private class PullerThread extends Thread {
        private int lastRecordId = 0;
        private boolean running = false;


        private void dispatchRecords(List<CarQuoteRecord> records) {
            // Copied to a local because destroy() can null the field from another thread between
            // the check and the send.
            RecordHandler h = handler;
            if(h == null || records == null) {
                return;
            }

            Message msg = h.obtainMessage(1);
            msg.what = 1;
            msg.obj = records;
            h.sendMessage(msg);
        }

        private boolean isRunning() {
            synchronized (CarQuoteRecordPoller.this) {
                return running;
            }
        }

        private void stopRunning() {
            synchronized (CarQuoteRecordPoller.this) {
                running = false;
            }

            try {
                // Interrupting wakes the thread from its minute-long sleep so it exits without
                // waiting.
                this.interrupt();
            } catch (Throwable ignore) { }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            running = false;
        }

        @Override
        public void run() {
            while (isRunning() && !isInterrupted()) {
                try {
                    ApiRequest request = ApiRequests.getCarQuoteRecords(lastRecordId);
                    OkHttpClient client = getPollClient(context);

                    request = request.toBuilder()
                            .setClient(client)
                            .build();


                    QuoteRecordResp resp = CachedRequests.loadRequest(request);
                    Logger.error("poller get something =========== " + resp + "  " + Thread.currentThread());

                    if(!isRunning() || isInterrupted()) {
                        Logger.verbose("Thread was canceled........");
                        return;
                    }

                    if (resp != null) {
                        List<CarQuoteRecord> newRecords = resp.getRecords();
                        if(newRecords != null) {
                            // the next request asks for records after the newest one seen
                            int maxId = lastRecordId;
                            // With lastRecordId 4 and record ids 7, 5 and 9, lastRecordId becomes
                            // 9; an empty list leaves it at 4.
                            for(CarQuoteRecord record : newRecords) {
                                if(maxId < record.getRecord_id()) {
                                    maxId = record.getRecord_id();
                                }
                            }

                            lastRecordId = maxId;
                        }

                        // An empty list is dispatched too; only a null list is dropped.
                        dispatchRecords(newRecords);
                    }


                    Logger.debug("time to sleep...Zzzz");
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException ignore) {
                    break;
                } catch (Throwable ignore) {
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        @Override
        public synchronized void start() {
            super.start();
            // Set after the thread starts. The thread's first isRunning() call waits on the poller
            // lock, which startPolling holds here, so it sees true.
            running = true;
        }
    }

    interface OnNewRecordListener {
        /**
         * Called on the main thread with the records of one poll.
         */
        void onNewRecordArrived(List<CarQuoteRecord> newRecords);
    }
}
