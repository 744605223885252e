/*
 * Provides network helpers that estimate latency as the time a TCP connect to a host and port
 * takes, returning -1 when no connection is made. A separate helper looks for an activity by class
 * name among running tasks.
 */
package app.speedtest

import android.app.ActivityManager
import android.content.Context
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.UnknownHostException

object NetUtils {

    /**
     * Compares the class name of each task's top and base activity, checking at most 100 tasks.
     */
    fun isActivityRunning(context: Context, activityName: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = activityManager.getRunningTasks(100)
        for (task in tasks) {
            if (task.topActivity?.className == activityName || task.baseActivity?.className == activityName) {
                return true
            }
        }
        return false
    }

    fun measurePing(serverAddress: String, serverPort: Int): Long {
        // The timer starts before InetSocketAddress resolves the host name, so DNS lookup time is
        // included in the result.
        val timeCheckStart = System.currentTimeMillis()
        var pingTime: Long = -1
        try {
            val isa = InetSocketAddress(serverAddress, serverPort)

            val sock = Socket()
            // A timeout makes connect throw SocketTimeoutException, an IOException, so the result
            // stays -1.
            val timeoutMs = 5000

            sock.connect(isa, timeoutMs)
            val timeCheckEnd = System.currentTimeMillis()
            pingTime = timeCheckEnd - timeCheckStart
            if (sock.isConnected) {
                sock.close()
            } else {
                pingTime = -1
            }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return pingTime
    }

    fun measureBestPing(serverAddress: String, serverPort: Int): Long {
        var pingTime: Long = -1
        // This makes two attempts and keeps the smallest result that isn't -1; e.g. 120 and -1
        // give 120, 80 and 95 give 80, and two failures give -1.
        for (index in 0..1) {
            val tmp = measurePing(serverAddress, serverPort)
            if (tmp != -1L) {
                if (pingTime == -1L || pingTime > tmp)
                    pingTime = tmp
            }
        }
        return pingTime
    }
}
