/*
 * Runs a network speed test inside a dialog and reports the results. setResponse supplies the list
 * of test nodes, and tapping the start image begins the run. A background task then visits each
 * node in order: it times TCP connects, then floods many sockets to load the link, while a
 * TrafficMonitor listener samples rates into per-phase lists. Each node yields one
 * SpeedTestResult, and when all are done the results are flattened into JSON with device details
 * and posted through ApiClient. A Timer moves the progress bar on its own schedule, holding near
 * the end until every result exists, then shows the close button and dismisses five seconds later.
 */
package app.speedtest.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ms.mss.app.MSSApplication
import com.ms.mss.network.model.SpeedTestResponse
import com.ms.mss.network.model.SpeedTestResult
import com.ms.mss.view.HorizontalProgressBarWithNumber
import com.jalrinor.hcilpsvpn.R
import app.network.client.ApiClient
import app.network.client.SpeedListener
import app.network.client.TrafficMonitor
import app.session.LoginInfoStore
import app.core2.AppState
import app.speedtest.AppUtils
import app.speedtest.CountryHelper
import app.speedtest.DeviceInfo
import app.speedtest.NetworkUtil
import app.speedtest.RepeatClickGuard
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import java.net.UnknownHostException
import java.util.Date
import java.util.Random
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class SpeedTestDialog : DialogFragment(), View.OnClickListener {
    /**
     * One entry per finished node, appended by runTest on the background thread. The timer
     * compares its size with totalCount to decide when the bar may pass 95, and buildSpeedTests
     * reads it for the upload.
     */
    private val results = ArrayList<SpeedTestResult>()
    private var trafficMonitor: TrafficMonitor? = null

    private var speedTestResponse: SpeedTestResponse? = null
    private var rootView: View? = null

    /**
     * Chooses which list onSpeedChanged appends to. While it is NOT_START (during latency
     * probing), incoming samples are dropped.
     */
    private var state = TestState.NOT_START
    private var downloadSpeeds: ArrayList<Double>? = null
    private var uploadSpeeds: ArrayList<Double>? = null

    private var totalCount = 0
    private var currentIndex = 0
    private var progressTimer: Timer? = null
    private var progressTask: TimerTask? = null
    private var dismissScheduled = false

    /**
     * Written by runTest once a phase's sleep ends and polled by every worker socket thread, so it
     * must be visible across threads.
     */
    @Volatile
    private var downloadFinished = false

    @Volatile
    private var uploadFinished = false

    private var cache: HashMap<String, Any>? = null

    /**
     * Rates are first formatted by NetworkUtil.formatSpeed and then converted back to bits per
     * second by parseSpeed, so each sample is rounded to the formatted precision. Only the rate
     * for the current phase is kept.
     */
    private val speedListener = object : SpeedListener {
        override fun onSpeedChanged(upload: Double, download: Double) {
            val downloadSpeed = NetworkUtil.formatSpeed(download, false)
            val uploadSpeed = NetworkUtil.formatSpeed(upload, false)
            when (state) {
                TestState.DOWNLOAD -> {
                    downloadSpeeds?.add(parseSpeed(downloadSpeed))
                }
                TestState.UPLOAD -> {
                    uploadSpeeds?.add(parseSpeed(uploadSpeed))
                }
                else -> {

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Monitoring runs from creation until onDestroy, but samples only reach this dialog while
        // runTest has the listener attached.
        trafficMonitor = TrafficMonitor(TrafficMonitor.NetworkType.ALL)
        trafficMonitor?.startMonitoring()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_speed_test, container)
        rootView!!.findViewById<View>(R.id.imageView12).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.iv_close).setOnClickListener(this)
        // Setting the maximum to 100 makes progress a percentage, which the timer compares
        // directly with its computed targetPercent.
        rootView!!.findViewById<HorizontalProgressBarWithNumber>(R.id.progressBar).max = 100
        return rootView
    }

    override fun onDestroyView() {
        // The timer is stopped before teardown so its task no longer reads or bumps the progress
        // bar afterwards.
        progressTask?.cancel()
        progressTimer?.cancel()
        super.onDestroyView()
        clearCache()
    }

    override fun onDestroy() {
        trafficMonitor?.stopMonitoring()
        super.onDestroy()
    }

    /**
     * A non-null progressTimer marks a run already in progress, so a second tap does nothing. If
     * setResponse was never called, the icons still change but no test starts. The first lambda
     * given to doAsync is its exception handler: any exception in the loop dismisses the dialog on
     * the UI thread. Nodes run strictly one after another because runTest blocks.
     */
    private fun startTest() {
        if (RepeatClickGuard.isRapidClick()) {
            return
        }
        if (progressTimer != null) {
            return
        }
        val view = rootView ?: return
        view.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        view.findViewById<ImageView>(R.id.imageView12).imageResource = R.drawable.ic_speed_gift
        val response = speedTestResponse ?: return
        totalCount = response.data.size
        startProgressTimer()
        doAsync({
            requireActivity().runOnUiThread {
                dismiss()
            }
        }) {
            for ((index, item) in speedTestResponse!!.data.withIndex()) {
                // The timer reads this index to cap the progress bar for the node currently being
                // tested.
                currentIndex = index
                runTest(item)
            }
            // The listener is detached before the upload so later traffic, including the report
            // itself, adds no samples.
            trafficMonitor?.clearListener()
            // Upload speed test results
            uploadSpeedTest()
        }
    }

    /**
     * The tick period is chosen once, at 100, 200 or 300 ms, and each tick adds one percent.
     * Before the last node, the bar stops at (currentIndex + 1) / totalCount * 100; for example,
     * with 4 nodes and index 1 it halts at 50. On the last node it halts at 95 until results.size
     * equals totalCount, then climbs to 100 and schedules the dismissal. With an empty data list,
     * both counts are 0, so the bar runs straight to 100.
     */
    private fun startProgressTimer() {
        progressTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                if (rootView == null) return
                if (currentIndex + 1 < totalCount) {
                    val targetPercent = (currentIndex + 1f) / totalCount * 100f
                    if (rootView!!.findViewById<HorizontalProgressBarWithNumber>(R.id.progressBar).progress >= targetPercent) {
                        return
                    }
                } else {
                    val viewProgress = rootView!!.findViewById<HorizontalProgressBarWithNumber>(R.id.progressBar).progress
                    if (viewProgress == 100) {
                        scheduleDismiss()
                        return
                    }
                    if (results.size != totalCount && viewProgress >= 95) {
                        return
                    }
                }
                val progressView = rootView!!.findViewById<HorizontalProgressBarWithNumber>(R.id.progressBar)
                progressView.progress = progressView.progress + 1
            }
        }
        progressTask = task
        progressTimer!!.schedule(task, 0L, (Random().nextInt(3) + 1) * 100L)
    }


    /**
     * Blocks the caller for about twice speedTime seconds. The flags are cleared first so this
     * node's new workers keep running until their own phase ends. Latency uses speedTime probes
     * against the download address. The jitter value is the first latency minus the fifth, and it
     * is 0 when there are four or fewer samples.
     */
    private fun runTest(item: SpeedTestResponse.DataBean) {
        downloadFinished = false
        uploadFinished = false
        state = TestState.NOT_START
        // 第一步：测延迟
        val latencyList = measureLatency(item.speedTime, item.downloadUrl).toMutableList()

        // 计算JIT
        val jit = if (latencyList.size > 4) latencyList[0] - latencyList[4] else 0L
        
        // 第二步：下载测速
        trafficMonitor?.setListener(speedListener)
        state = TestState.DOWNLOAD
        downloadSpeeds = ArrayList()
        // Each phase opens thread + 10 sockets; for example, thread 2 gives 12 concurrent download
        // connections.
        for (i in 0 until item.thread + 10) {
            downloadThread(item.downloadUrl)
        }
        // The sleep is the measurement window: speedTime 10 means 10 seconds of sampling per
        // phase. Setting the flag afterwards tells the workers to stop.
        Thread.sleep(item.speedTime * 1000L)
        downloadFinished = true
        
        // 第三步：上传测速
        state = TestState.UPLOAD
        // A fresh list is created per phase because the result object keeps a reference to the old
        // one.
        uploadSpeeds = ArrayList()
        for (i in 0 until item.thread + 10) {
            uploadThread(item.uploadUrl)
        }
        Thread.sleep(item.speedTime * 1000L)
        uploadFinished = true
        
        val result = SpeedTestResult().apply {
            d = downloadSpeeds
            u = uploadSpeeds
            this.jit = jit.toString()
            nid = item.nodeId.toString()
            // buildSpeedTests uses the length of this list as the number of rows reported for the
            // node.
            tcping = latencyList
        }
        results.add(result)
    }

    enum class TestState {
        NOT_START,
        DOWNLOAD,
        UPLOAD
    }

    /**
     * The address is split as host:port, and a non-numeric port falls back to the fixed default.
     * Lines read from the socket are discarded, since throughput is measured by the
     * TrafficMonitor. Reading stops at end of stream or once downloadFinished is set, and the
     * socket is always closed in finally.
     */
    private fun downloadThread(downloadUrl: String) {
        val split = downloadUrl.split(":")
        if (split.isEmpty()) return
        doAsync {
            val socket = Socket()
            try {
                socket.connect(InetSocketAddress(split[0], split[1].toIntOrNull() ?: 1881), 5000)
                val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
                while (true) {
                    reader.readLine() ?: break
                    if (downloadFinished) break
                }
            } catch (e: UnknownHostException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                socket.close()
            }
        }
    }

    /**
     * Keeps writing and flushing 64-character random chunks until uploadFinished is set. A
     * non-numeric port falls back to the fixed default.
     */
    private fun uploadThread(uploadUrl: String) {
        val split = uploadUrl.split(":")
        if (split.isEmpty()) return
        doAsync {
            val socket = Socket()
            try {
                socket.connect(InetSocketAddress(split[0], split[1].toIntOrNull() ?: 1880), 5000)
                val outputStream = socket.getOutputStream()
                while (!uploadFinished) {
                    val bytes = randomString(64).toByteArray()
                    outputStream.write(bytes)
                    outputStream.flush()
                }
            } catch (e: UnknownHostException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                socket.close()
            }
        }
    }

    /**
     * The alphabet has exactly 62 characters, so nextInt(62) can pick any of them and never goes
     * out of range.
     */
    private fun randomString(length: Int): String {
        val random = Random()
        val sb = StringBuffer()
        var str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        str += "0123456789"
        for (i in 0 until length) {
            sb.append(str[random.nextInt(62)])
        }
        return sb.toString()
    }

    /**
     * The checks run in this order because "MB" and "KB" both contain "B". The unit is stripped,
     * the number is scaled to bytes, and then multiplied by 8 for bits. For example, "1.5 MB/s"
     * gives 1.5 * 1024 * 1024 * 8 = 12582912. Unparsable text gives 0.
     */
    private fun parseSpeed(speed: String): Double {
        var result = 0.0
        if (speed.contains("MB")) {
            result = speed.replace(" ", "").replace("MB/s", "").toDoubleOrNull() ?: 0.0
            result *= 1024
            result *= 1024
        } else if (speed.contains("KB")) {
            result = speed.replace(" ", "").replace("KB/s", "").toDoubleOrNull() ?: 0.0
            result *= 1024
        } else if (speed.contains("B")) {
            result = speed.replace(" ", "").replace("B/s", "").toDoubleOrNull() ?: 0.0
        }
        result *= 8
        return result
    }

    /**
     * Each attempt times a fresh TCP connect with a 5-second timeout. Failed attempts are only
     * printed, so the list can be shorter than count, and a count of 0 gives an empty list.
     */
    private fun measureLatency(count: Int, url: String): List<Long> {
        val latencyList = mutableListOf<Long>()
        val address = url.split(":")
        if(address.isEmpty())return latencyList
        var runCount = count
        while (runCount != 0) {
            try {
                val startTime = System.currentTimeMillis()
                val socket = Socket()
                socket.connect(InetSocketAddress(address[0], address[1].toInt()), 5000)
                if (socket.isConnected) {
                    val latency = System.currentTimeMillis() - startTime
                    latencyList.add(latency)
                }
                socket.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            runCount--
        }
        return latencyList
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageView12 -> {
                startTest()
            }
            R.id.iv_close -> {
                // The cancel request is sent before the dialog closes.
                sendCancelTask()
                dismiss()
            }
        }
    }

    /**
     * The window is stretched to the full screen width while keeping its current height. The
     * transparent background lets the layout's own shape show. Making the dialog non-cancelable
     * blocks dismissal by the back key or an outside tap.
     */
    override fun onStart() {
        super.onStart()
        try {
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            val dialogWindow = dialog?.window
            if (dialogWindow != null) {
                val width = dm.widthPixels
                dialogWindow.setLayout(width, dialog?.window?.attributes!!.height)
            }
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog?.setCancelable(false)
    }

    /**
     * Produces one JSON row per latency sample per node, where row i pairs the i-th download,
     * upload and ping values. Missing speed samples become 0 and extra ones are dropped; for
     * example, 3 pings with 5 download samples give 3 rows. nodeName comes from the node manager's
     * lookup by nid.
     */
    private fun buildSpeedTests(): JsonArray {
        val arr = JsonArray()
        for (speedResult in results) {
            for (i in speedResult.tcping.indices) {
                val obj = JsonObject()

                val downloadLast = speedResult.d.size - 1
                obj.addProperty("d", if (i > downloadLast) 0L else speedResult.d[i].toLong())

                val uploadLast = speedResult.u.size - 1
                obj.addProperty("u", if (i > uploadLast) 0L else speedResult.u[i].toLong())

                val pingLast = speedResult.tcping.size - 1
                obj.addProperty("ping", if (i > pingLast) 0L else speedResult.tcping[i])

                obj.addProperty("nid", speedResult.nid)

                val nodeInfo = AppState.getNodeManager().getNodeByNodeId(speedResult.nid.toInt())
                obj.addProperty("nodeName", nodeInfo?.name)

                arr.add(obj)
            }
        }
        return arr
    }

    /**
     * This must be called before the start tap, because startTest returns early without it.
     */
    fun setResponse(response: SpeedTestResponse) {
        speedTestResponse = response
    }

    /**
     * The flag ensures that repeated ticks at 100 schedule only one dismissal. The close button
     * returns, the icon changes, and the dialog dismisses after 5000 ms. Any exception from that
     * late dismiss is ignored.
     */
    private fun scheduleDismiss() {
        if (dismissScheduled) {
            return
        }
        dismissScheduled = true
        requireActivity().runOnUiThread {
            rootView?.findViewById<ImageView>(R.id.iv_close)?.visibility = View.VISIBLE
            rootView?.findViewById<ImageView>(R.id.imageView12)?.let {
                it.imageResource = R.drawable.ic_task_good
            }
            rootView?.postDelayed({
                try {
                    dismiss()
                } catch (e: Exception) {
                }
            }, 5000)
        }
    }

    private fun sendCancelTask() {
        // The request map sent to cancelTask holds only the type value 1.
        val requestMap = HashMap<String, Any>().apply {
            put("type", 1)
        }
        val subscriber = TaskCancelSubscriber(requestMap, "taskCancel", requestMap)
        ApiClient.getInstance().cancelTask(subscriber, requestMap)
    }

    /**
     * This runs on the background thread after all nodes are tested. Some lookups are guarded:
     * deviceId falls back to an empty string, and sId to the user's uid plus the current Unix
     * seconds. networkType and macAddress are left out when their lookups throw. Normally sId is
     * the device id concatenated with those seconds.
     */
    private fun uploadSpeedTest() {
        val requestMap = HashMap<String, Any>().apply {
            put("versionNum", 26)
            try {
                put("deviceId", AppUtils.getDeviceId(MSSApplication.getInstance()))
            } catch (e: Exception) {
                e.printStackTrace()
                put("deviceId", "")
            }
            put("manufacturer", Build.MANUFACTURER)
            try {
                put("sId", AppUtils.getDeviceId(MSSApplication.getInstance()) + System.currentTimeMillis() / 1000)
            } catch (e: Exception) {
                e.printStackTrace()
                put("sId", LoginInfoStore.instance.userInfo.uid + System.currentTimeMillis() / 1000)
            }
            put("localeCode", CountryHelper.getCountryCode())
            put("canalName", "google")
            put("appId", MSSApplication.getInstance().resources.getString(R.string.app_name))
            put("clientIP", LoginInfoStore.instance.userInfo.ip)
            put("time", Date().time)
            try {
                put("networkType", NetworkUtil.getNetworkType())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            put("platformCode", 1)
            put("platformEdition", "1.2.7")
            put("imei", DeviceInfo.getImei())
            put("opn", DeviceInfo.getOperatorName())
            put("uid", LoginInfoStore.instance.userInfo.uid)
            try {
                put("macAddress", AppUtils.getMacAddress(MSSApplication.getInstance()))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
            put("uiName", "")
            put("cpuArch", DeviceInfo.getCpuAbi())
            put("dataVersion", "1.0.0")
            put("speedTests", buildSpeedTests())
        }
        val subscriber = SpeedUploadSubscriber(requestMap, "speedTestUpload", requestMap)
        ApiClient.getInstance().uploadSpeedTest(subscriber, requestMap)
    }
}
