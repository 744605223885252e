package app.network.client;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Samples the TrafficStats counters once per second on its own HandlerThread and reports the rates
 * to the listener.
 */
public class TrafficMonitor {

    public long lastSampleTime;
    public long lastTxBytes = -1L;
    public long lastRxBytes = -1L;

    public SpeedListener listener;

    public NetworkType networkType;

    public TrafficMonitor(NetworkType networkType) {
        this.networkType = networkType;
        // Each instance starts its own thread.
        HandlerThread parseThread = new HandlerThread("ParseThread");
        parseThread.start();
        handler = new MonitorHandler(parseThread.getLooper());
    }

    public MonitorHandler handler;

    /**
     * Emits a final sample, then resets the counters so a following sample reports 0. Samples and
     * resets hold this object's lock, so neither overwrites the other.
     */
    public final synchronized void resetStats() {
        computeSpeed();
        lastTxBytes = -1L;
        lastRxBytes = -1L;
    }

    public final synchronized void computeSpeed() {
        long totalTxBytes = networkType == NetworkType.MOBILE ? TrafficStats.getMobileTxBytes() : TrafficStats.getTotalTxBytes();
        long totalRxBytes = networkType == NetworkType.MOBILE ? TrafficStats.getMobileRxBytes() : TrafficStats.getTotalRxBytes();

        // Scale the byte counters by 1024
        totalTxBytes *= 1024;
        // Because of this scaling, the rate is 1024 times bytes per millisecond. For example,
        // 10000 bytes in 1000 ms gives 10240.0.
        totalRxBytes *= 1024;

        long deltaTx = totalTxBytes - lastTxBytes;
        long deltaRx = totalRxBytes - lastRxBytes;

        double txSpeed;
        double rxSpeed;
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            // -1 marks that there is no previous sample, so the first reading is 0 rather than the
            // whole cumulative total.
            txSpeed = lastTxBytes >= 0 ? deltaTx * 1.0 / (now - lastSampleTime) : 0;
            rxSpeed = lastRxBytes >= 0 ? deltaRx * 1.0 / (now - lastSampleTime) : 0;

            // Notify listener
            if (listener != null) {
                // The listener runs on the sampling thread while this object's lock is held.
                listener.onSpeedChanged(txSpeed, rxSpeed);
            }
            lastSampleTime = now;
        }
        lastRxBytes = totalRxBytes;
        lastTxBytes = totalTxBytes;
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void startMonitoring() {
        handler.scheduleSampling();
        lastSampleTime = SystemClock.elapsedRealtime();
    }

    /**
     * Also quits the sampling thread, so a sample running now posts no next one and the thread
     * ends; a stopped monitor does not start again.
     */
    public void stopMonitoring() {
        handler.cancelSampling();
        handler.getLooper().quit();
        resetStats();
    }

    // 内部类
    public class MonitorHandler extends Handler {
        // 构造函数
        public MonitorHandler(Looper looper) {
            super(looper);
        }

        // 调度采样
        public void scheduleSampling() {
            sendEmptyMessage(1); // 发送消息
        }

        // 取消采样
        public void cancelSampling() {
            removeMessages(1); // 取消消息
        }

        // 处理消息
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    computeSpeed(); // 计算速度
                    // Reschedules itself, so samples are about 1 s apart plus the compute time. It
                    // stops when stopMonitoring quits the thread.
                    sendEmptyMessageDelayed(1, 1000L); // 延迟1秒后再次发送
                    break;
                default:
                    // 1 is the only message code this class sends.
                    throw new IllegalArgumentException("Unknown what=" + msg.what);
            }
        }
    }

    // NetworkType 枚举
    public enum NetworkType {
        MOBILE,
        ALL
    }
}
