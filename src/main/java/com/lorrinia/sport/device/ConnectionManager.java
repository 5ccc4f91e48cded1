/*
 * start() launches one daemon probe thread running probeLoop, and stop() clears probeThread and
 * interrupts it. The thread reference works as a run token: the loop and every posted callback
 * check it, so after stop() or a restart no stale callback reaches the listener.
 */
package com.lorrinia.sport.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import java.io.IOException;
import java.net.Socket;

/**
 * 监视手机与相机之间的连接：从start()到stop()，后台线程每隔PROBE_INTERVAL毫秒向相机地址
 * (CCGlobal.DEVICE_ADDRESS, "host:port") 发起一次TCP连接。连接通过后第一次失败时在主线程回调
 * onConnectLost()，之后再次连通时回调onConnectRestored()。从未连通过则不回调。
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /**
     * One cycle is the probe (up to PROBE_TIMEOUT, 1500 ms, when the camera is silent) plus this
     * sleep. A dropped link is therefore reported at most about 3.5 s after its last good probe.
     */
    private static final int PROBE_INTERVAL = 2000;
    private static final int PROBE_TIMEOUT = 1500;

    /**
     * 连接状态的回调，在主线程调用
     */
    public interface ConnectStateListener {
        void onConnectLost();

        void onConnectRestored();
    }

    private final Handler mainHandler;
    private ConnectStateListener listener;
    /**
     * volatile so the probe thread sees the null that stop() writes from another thread.
     */
    private volatile Thread probeThread;

    public ConnectionManager(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setConnectStateListener(ConnectStateListener l) {
        listener = l;
    }

    /**
     * 开始监视；已在监视时不做任何事
     */
    public synchronized void start() {
        // Keeps a second start() from creating a second probe thread.
        if (probeThread != null) {
            return;
        }
        probeThread = new Thread(this::probeLoop, TAG);
        // A daemon thread never keeps the process from exiting.
        probeThread.setDaemon(true);
        probeThread.start();
    }

    /**
     * 停止监视；之后不再有回调
     */
    public synchronized void stop() {
        Thread t = probeThread;
        // Cleared before the interrupt, so the loop's identity check fails even when the interrupt
        // lands during connect, which does not react to it.
        probeThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void probeLoop() {
        Thread self = Thread.currentThread();
        // wasUp records that the camera has ever answered; lost records that a loss was already
        // reported. For probes up, down, down, up: the first down reports lost once, the second
        // reports nothing, and the final up reports restored. Probes that never succeed leave
        // wasUp false and report nothing.
        boolean wasUp = false;
        boolean lost = false;
        // Ends once stop() or a later start() makes probeThread a different thread.
        while (probeThread == self) {
            boolean up = probe();
            if (up) {
                if (lost) {
                    UNLog.debug_print(0, TAG, "connection restored");
                    deliver(self, false);
                }
                wasUp = true;
                lost = false;
            } else if (wasUp && !lost) {
                UNLog.debug_print(0, TAG, "connection lost");
                deliver(self, true);
                lost = true;
            }
            try {
                Thread.sleep(PROBE_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt from stop() ends the loop during the sleep.
                return;
            }
        }
    }

    /**
     * One TCP connect to the camera, closed at once.
     */
    private boolean probe() {
        Socket socket = new Socket();
        try {
            socket.connect(CCGlobal.getDeviceSocketAddress(), PROBE_TIMEOUT);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Posts the callback to the main thread; it is dropped if this probe run was stopped meanwhile.
     */
    private void deliver(final Thread run, final boolean lost) {
        mainHandler.post(() -> {
            // Read once into l, so the listener that is called is the one that was checked for
            // null.
            ConnectStateListener l = listener;
            // Dropped when probeThread is no longer this run, for example when stop() ran between
            // posting and running.
            if (probeThread != run || l == null) {
                return;
            }
            if (lost) {
                l.onConnectLost();
            } else {
                l.onConnectRestored();
            }
        });
    }
}
