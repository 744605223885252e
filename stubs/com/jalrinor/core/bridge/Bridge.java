// Stand-in for the native Clash core behind com.jalrinor.core.bridge (its JNI side); it proxies no traffic.
package com.jalrinor.core.bridge;

import com.jalrinor.core.event.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLSocketFactory;

/**
 * Keeps the loaded profile and whether it runs. Every end of a run is reported through
 * TunCallback.onStop; the caller of stop() tells its own stops apart.
 */
public final class Bridge {

    private static String profile;
    private static TunCallback tunCallback;
    private static LogCallback logCallback;

    public static synchronized void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static synchronized void loadProfile(String json) throws ClashException {
        if (json == null) {
            throw new ClashException("no profile to load");
        }
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            throw new ClashException("invalid profile: " + e.getMessage());
        }
        profile = json;
        log("info:profile loaded");
    }

    public static synchronized String getProfile() {
        return profile;
    }

    /**
     * Runs the loaded profile until stop(); tunFd is -1 when there is no tun device.
     */
    public static synchronized void start(int tunFd, TunCallback callback) {
        tunCallback = callback;
        log("info:started, tun fd " + tunFd);
    }

    public static void stop() {
        TunCallback callback;
        synchronized (Bridge.class) {
            callback = tunCallback;
            tunCallback = null;
        }
        if (callback != null) {
            log("info:stopped");
            callback.onStop();
        }
    }

    /**
     * Fetches url on a socket of its own (handed to onNewSocket first, so a running tunnel lets it
     * out) and returns the milliseconds it took, or -1 when no HTTP answer came within timeoutMs.
     */
    public static long urlTest(String url, int timeoutMs) {
        long start = System.nanoTime();
        try (SocketChannel channel = SocketChannel.open()) {
            URL target = new URL(url);
            int port = target.getPort() < 0 ? target.getDefaultPort() : target.getPort();
            TunCallback callback = tunCallback;
            if (callback != null) {
                callback.onNewSocket(fdOf(channel));
            }
            Socket socket = channel.socket();
            socket.connect(new InetSocketAddress(target.getHost(), port), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            if ("https".equals(target.getProtocol())) {
                socket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target.getHost(), port, true);
            }
            String path = target.getFile().isEmpty() ? "/" : target.getFile();
            socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: " + target.getAuthority()
                    + "\r\nConnection: close\r\n\r\n").getBytes());
            String status = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            socket.close();
            // At least 1 on success, since <= 0 means failure.
            return status != null && status.startsWith("HTTP/") ? Math.max(1, (System.nanoTime() - start) / 1000000) : -1;
        } catch (Exception e) {
            log("warning:url test " + url + " failed: " + e);
            return -1;
        }
    }

    /**
     * The channel's file descriptor, as native code would hand it out (the JVM keeps it private).
     */
    private static int fdOf(SocketChannel channel) throws Exception {
        Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field.get(null);
        return unsafe.getInt(channel, unsafe.objectFieldOffset(channel.getClass().getDeclaredField("fdVal")));
    }

    private static void log(String line) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.onMessage(new LogEvent(line));
        }
    }
}
