/*
 * Keeps a millisecond offset between NTP time and the device clock. init creates the single
 * instance, whose constructor loads an offset saved within the last day and otherwise starts a
 * SyncThread. That thread queries an NTP server up to ten times, then applyOffset stores the
 * result, posts it to the listeners and saves it. Until init runs, getCorrectedTime returns the
 * raw clock.
 */
package cn.briletia.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.briletia.common.AppContext;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeUtils2 {
    public interface TimeListener {
        public void onTimeUpdated(long time);
    }

    private final static String SP_KEY_NTP_TIME_OFFSET = "pre_key_ntp_time_offset";
    private final static String SP_KEY_SAVE_SYSTEM_TIME = "pre_key_save_system_time";

    private static TimeUtils2 instance = null;
    /**
     * Written by the sync thread and read from any thread, hence volatile.
     */
    private volatile long ntpOffset = 0;
    private final List<TimeListener> listeners = new ArrayList<TimeListener>();

    public static long getCorrectedTime() {
        long nowTime = System.currentTimeMillis();
        // Before init, instance is null and plain device time is returned.
        if (instance != null)
            nowTime += instance.ntpOffset;
        return nowTime;
    }

    private TimeUtils2() {
        // Registered on LocalBroadcastManager, so it reacts to in-app broadcasts with the
        // ACTION_TIME_CHANGED action.
        LocalBroadcastManager.getInstance(AppContext.getContext()).
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.i("NTPTime", "on Time set");
                        requestSync();
                    }
                }, new IntentFilter(Intent.ACTION_TIME_CHANGED));

        ntpOffset = loadSavedOffset();
        // An offset of exactly 0 can't be told apart from a missing or expired one, so it also
        // triggers a sync.
        if (ntpOffset == 0)
            requestSync();
    }

    /**
     * NTP 数据包的解析与构造。
     */
    public static class NtpPacket {
        public byte leapIndicator = 0;
        public byte version = 3;
        public byte mode = 0;

        public short stratum = 0;
        public byte poll = 0;
        public byte precision = 0;

        public double rootDelay = 0;
        public double rootDispersion = 0;

        public byte[] referenceId = {0, 0, 0, 0};

        public double referenceTimestamp = 0;
        public double originateTimestamp = 0;
        public double receiveTimestamp = 0;
        public double transmitTimestamp = 0;

        public NtpPacket(byte[] array) {
            // The first byte packs a 2-bit leap indicator, a 3-bit version and a 3-bit mode; 0x1B
            // gives 0, 3 and 3.
            leapIndicator = (byte) ((array[0] >> 6) & 0x3);
            version = (byte) ((array[0] >> 3) & 0x7);
            mode = (byte) (array[0] & 0x7);

            stratum = toUnsigned(array[1]);
            poll = array[2];
            precision = array[3];

            // A signed 16.16 fixed-point value, so the top byte keeps its sign while the others
            // are made unsigned. Example: 00 00 80 00 gives 0.5 seconds.
            rootDelay = (array[4] * 256.0) +
                    (toUnsigned(array[5])) +
                    (toUnsigned(array[6]) / 256.0) +
                    (toUnsigned(array[7]) / 65536.0);

            rootDispersion = (toUnsigned(array[8]) * 256.0) +
                    (toUnsigned(array[9])) +
                    (toUnsigned(array[10]) / 256.0) +
                    (toUnsigned(array[11]) / 65536.0);

            referenceId[0] = array[12];
            referenceId[1] = array[13];
            referenceId[2] = array[14];
            referenceId[3] = array[15];

            referenceTimestamp = readTimestamp(array, 16);
            originateTimestamp = readTimestamp(array, 24);
            receiveTimestamp = readTimestamp(array, 32);
            transmitTimestamp = readTimestamp(array, 40);
        }

        public NtpPacket() {
            // A client request: mode 3, stamped with device time shifted onto the NTP timescale.
            mode = 3;
            transmitTimestamp = (System.currentTimeMillis()/1000.0) + 2208988800.0;
        }

        /**
         * 从指定位置读取 8 字节的 NTP 时间戳（秒）。
         */
        public static double readTimestamp(byte[] buf,int pointer){
            double seconds = 0.0;
            for (int i = 0; i < 8; i++)
            {
                // Weights run from 2^24 for the first byte down to 2^-32 for the eighth. Example:
                // 00 00 00 01 80 00 00 00 reads 1 + 128/256 = 1.5.
                double d = toUnsigned(buf[pointer + i]) * Math.pow(2, (3 - i) * 8);
                seconds += d;
            }
            return seconds;
        }

        public static void writeTimestamp(byte[] b, int position, double d) {
            for (int i = 0; i < 8; i++)
            {
                double next = Math.pow(2, (3 - i) * 8);
                // Peels off one base-256 digit from the top, then subtracts its unsigned value.
                // Example: 1.5 writes 00 00 00 01, then 128, then zeros.
                b[position + i] = (byte) (d / next);
                d = d - (toUnsigned(b[position + i]) * next);
            }
            // Changes the stored time by at most 255 / 2^32 seconds.
            b[position + 7] = (byte) (Math.random() * 255.0);
        }

        public static String referenceIdToString(byte[] ref, short stratum, byte version) {
            String s = "";
            // Stratum 0 or 1 reads characters; otherwise version 3 gives a dotted quad, version 4
            // a fraction, and any other version an empty string.
            if ((stratum == 0) || (stratum == 1)) {
                s = new String(ref);
            } else if (version == 3) {
                s = "" + toUnsigned(ref[0]) + "." + toUnsigned(ref[1]) + "." + toUnsigned(ref[2]) + "." + toUnsigned(ref[3]);
            } else if (version == 4) {
                s = "" + ((toUnsigned(ref[0]) / 256.0) +
                        (toUnsigned(ref[1]) / 65536.0) + (toUnsigned(ref[2]) / 16777216.0) +
                        (toUnsigned(ref[3]) / 4294967296.0));
            }
            return s;
        }

        public static String timestampToString(double timestamp) {
            if (timestamp == 0) {
                return "0";
            }
            // Subtracting the seconds between the NTP and Unix epochs yields Unix time; the date
            // uses the default zone and the fraction gets six digits, such as .250000.
            double utc = timestamp - (2208988800.0);
            long ms = (long) (utc * 1000.0);
            String string = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(ms));
            DecimalFormat f = new DecimalFormat(".000000");
            String ns = f.format(timestamp - (long) timestamp);
            return string + ns;
        }

        public byte[] toBytes() {
            byte[] array = new byte[48];

            array[0] = (byte) (leapIndicator << 6 | version << 3 | mode);
            array[1] = (byte) stratum;
            array[2] = poll;
            array[3] = precision;

            // Scaling by 65536 gives the 16.16 integer, written big-endian; 0.5 becomes 00 00 80
            // 00.
            int rootDelayInt = (int) (65536 * rootDelay);
            array[4] = (byte) ((rootDelayInt >> 24) & 0xFF);
            array[5] = (byte) ((rootDelayInt >> 16) & 0xFF);
            array[6] = (byte) ((rootDelayInt >> 8) & 0xFF);
            array[7] = (byte) (rootDelayInt & 0xFF);

            long rootDispersionInt = (long) (65536 * rootDispersion);
            array[8] = (byte) ((rootDispersionInt >> 24) & 0xFF);
            array[9] = (byte) ((rootDispersionInt >> 16) & 0xFF);
            array[10] = (byte) ((rootDispersionInt >> 8) & 0xFF);
            array[11] = (byte) (rootDispersionInt & 0xFF);

            array[12] = referenceId[0];
            array[13] = referenceId[1];
            array[14] = referenceId[2];
            array[15] = referenceId[3];

            writeTimestamp(array, 16, referenceTimestamp);
            writeTimestamp(array, 24, originateTimestamp);
            writeTimestamp(array, 32, receiveTimestamp);
            writeTimestamp(array, 40, transmitTimestamp);
            return array;
        }

        @Override
        public String toString() {
            String precisionStr = new DecimalFormat("0.#E0").format(Math.pow(2, precision));
            return  "Leap indicator: " + leapIndicator + '\n' +
                    "Version: " + version + '\n' +
                    "Mode: " + mode + '\n' +
                    "Stratum: " + stratum + '\n' +
                    "Poll: " + poll + '\n' +
                    "Precision: " + precision + " (" + precisionStr + " seconds)" + '\n' +
                    "Root delay: " + new DecimalFormat("0.00").format(rootDelay *
                            1000) + " ms" + '\n' +
                    "Root dispersion: " + new DecimalFormat("0.00").format(rootDispersion *
                            1000) + " ms" + '\n' +
                    "Reference identifier: " +
                    referenceIdToString(referenceId, stratum, version) + '\n' +
                    "Reference timestamp: " + timestampToString(referenceTimestamp) + '\n' +
                    "Originate timestamp: " + timestampToString(originateTimestamp) + '\n' +
                    "Receive timestamp:   " + timestampToString(receiveTimestamp) + '\n' +
                    "Transmit timestamp:  " + timestampToString(transmitTimestamp);
        }

        public static short toUnsigned(byte b) {
            // Maps -128..-1 to 128..255 and keeps the rest; (byte)0x80 gives 128 + 0 = 128.
            return (b & 0x80) == 0x80 ? (short) (128 + (b & 0x7f)) : (short) b;
        }
    }

    private class SyncThread extends Thread {
        @Override
        public void run() {
            long offset = 0;
            int tryTimes = 0;
            // queryNtpOffset returns 0 on failure, so this retries until a non-zero offset or ten
            // attempts; after ten failures, 0 is still applied.
            while (offset == 0 && tryTimes < 10) {
                offset = queryNtpOffset();
                tryTimes++;
            }
            applyOffset(offset);
            syncThread = null;
        }
    }

    private volatile SyncThread syncThread;

    /**
     * 简单的偏差同步算法。
     * @return ntp时间与系统时间之差
     */

    private long queryNtpOffset() {
        DatagramSocket socket = null;
        try {
            Log.i("NTPTime", "start sync time");
            socket = new DatagramSocket();
            // Queries the standard NTP port 123; the same buffer is reused for the reply.
            InetAddress address = InetAddress.getByName("0.cn.pool.ntp.org");
            byte[] buf = new NtpPacket().toBytes();
            DatagramPacket packet =
                    new DatagramPacket(buf, buf.length, address, 123);

            // Set the transmit timestamp *just* before sending the packet
            NtpPacket.writeTimestamp(packet.getData(), 40, (System.currentTimeMillis() / 1000.0) + 2208988800.0);
            socket.send(packet);

            DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
            // A reply that doesn't arrive in 30 seconds ends as an IOException, which returns 0.
            socket.setSoTimeout(30 * 1000);
            socket.receive(receivePacket);
            // Example: t0 = 100.0, t1 = 105.2, t2 = 105.3 and t3 = 100.5 give (5.2 + 4.8) / 2 =
            // 5.0 seconds, returned as 5000 ms.
            double destinationTimestamp = (System.currentTimeMillis()/1000.0) + 2208988800.0;

            // The server copies the request's transmit timestamp into the originate field, so that
            // field holds t0.
            NtpPacket msg = new NtpPacket(receivePacket.getData());

            // originateTimestamp: time request sent by client (t0)
            // receiveTimestamp: time request received by server (t1)
            // transmitTimestamp: time reply sent by server (t2)
            // destinationTimestamp: time reply received by client (t3)
            double offset = ((msg.receiveTimestamp - msg.originateTimestamp) + (msg.transmitTimestamp - destinationTimestamp)) / 2.0;

            socket.close();
            return (long)(offset * 1000);
        } catch (IOException e) {
            Log.w("NTPTime", "Error in getting ntp time", e);
            return 0;
        } finally {
            if (socket != null)
                socket.close();
        }
    }

    public static void init() {
        // Needs AppContext ready, since the constructor reads preferences and registers the
        // receiver; later calls do nothing.
        if (instance == null)
            instance = new TimeUtils2();
    }

    private void requestSync() {
        if (syncThread == null || !syncThread.isAlive()) {
            syncThread = new SyncThread();
            syncThread.setName("loadNtpTime");
            syncThread.start();
        }
    }

    private void applyOffset(final long newOffset) {
        Log.i("NTPTime", "ntp time offset: " + newOffset + " ms");
        // Set before getCorrectedTime, so listeners get the new corrected time, computed once on
        // this thread.
        ntpOffset = newOffset;
        final long correctedTime = getCorrectedTime();
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (TimeListener l : listeners) {
                    if (l != null)
                        l.onTimeUpdated(correctedTime);
                }
            }
        });
        // commit writes synchronously on the sync thread; the saved device time lets
        // loadSavedOffset expire the offset.
        PreferenceManager
                .getDefaultSharedPreferences(AppContext.getContext())
                .edit()
                .putLong(SP_KEY_NTP_TIME_OFFSET, newOffset)
                .putLong(SP_KEY_SAVE_SYSTEM_TIME, System.currentTimeMillis())
                .commit();
    }

    public long loadSavedOffset() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppContext.getContext());

        long savedOffset = pref.getLong(SP_KEY_NTP_TIME_OFFSET, 0);
        long savedAt = pref.getLong(SP_KEY_SAVE_SYSTEM_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // abs also expires an entry when the clock moved back. Example: saved 25 hours ago gives
        // 90,000,000 > 86,400,000, so 0 comes back and the constructor syncs.
        if (Math.abs(currentTime - savedAt) > 86400000)
            return 0;
        else
            return savedOffset;
    }

    /**
     * 校准后的当前时间（毫秒）。
     */
    public static long now() {
        return getCorrectedTime();
    }

    public static long currentTimeMillis() {
        return getCorrectedTime();
    }
}
