/*
 * Runs a speed test screen: a start click seeds the dials with random figures, fetches a download
 * address once, then downloads that address and uploads a generated body at the same time. Worker
 * threads post byte rates and ping through sendMessage, and the Handler turns them into unit and
 * value text and a gauge angle on its looper thread. The testing flag ties it together: transfer
 * loops end when it turns false, and the handler drops updates while it is false. After
 * timeoutMillis the test ends by itself and the result fragment replaces this one, while stop or
 * onDestroy clears pending messages and resets the views.
 */
package com.zm.sport_zy.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zm.sport_zy.R

import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.BufferedSink

import org.json.JSONObject

@SuppressLint("SetTextI18n")
class NetTestFragment : Fragment() {
    /**
     * Shared limit: the read timeout of every client built here and the delay after which a
     * started test ends and shows its result.
     */
    private val timeoutMillis: Long = 5000

    // ping值view
    private var pingValueView: TextView? = null

    // 下载速度单位view
    private var downSpeedUnitView: TextView? = null

    // 下载速度view
    private var downSpeedValueView: TextView? = null

    // 上传速度单位view
    private var upSpeedUnitView: TextView? = null

    // 上传速度view
    private var upSpeedValueView: TextView? = null

    // 测速时的网络单位view
    private var netUnitView: TextView? = null

    // 测速时的网络带宽view
    private var netValueView: TextView? = null

    // 开始测速按钮
    private var startButton: Button? = null

    //停止测速按钮
    private var stopButton: Button? = null

    // 测速仪表盘指针图标
    private var speedPointer: ImageView? = null

    // 进行终止标识
    private var testing: Boolean = false

    // 测速下载地址
    private var downloadUrl = ""

    // 测速上传地址
    private var uploadUrl = "http://api.speedtest.example/api/network/upload_file"

    /**
     * Codes for Message.what: download and upload carry a Double rate in bytes per second, ping
     * carries a Double in milliseconds.
     */
    private val downloadMsg = 1
    private val uploadMsg = 2
    private val pingMsg = 3

    // 数据更新频率毫秒
    private val periodMsecs: Int = 100

    /**
     * 字节转为合适大小的网速单位
     */
    private fun bytesToSize(bytes: Double): Pair<String, String> {
        // Zero returns early because ln(0) is negative infinity and would not give a usable index.
        if (bytes == 0.0) {
            return Pair("Bps", "0")
        }
        val k = 1024.0
        val rates = arrayListOf("Bps", "Kbps", "Mbps", "Gbps", "Tbps")
        // i is the power of 1024 the value reaches: 1536.0 gives ln(1536)/ln(1024) ≈ 1.06, floored
        // to 1, so the unit is "Kbps" and 1536/1024 formats as "1.5".
        val i = floor(ln(bytes) / ln(k))
        val df = DecimalFormat("0.#")
        // FLOOR truncates rather than rounds, so 1.99 shows as "1.9", and "0.#" drops a zero
        // fraction, so 2.0 shows as "2".
        df.roundingMode = RoundingMode.FLOOR
        val unit = rates[i.toInt()]
        val speed = df.format(bytes / k.pow(i))
        return Pair(unit, speed)
    }

    /**
     * Posts an empty JSON body, reads the string field "data" of the reply and passes it to
     * doNext; an unsuccessful status or any exception (network, timeout, bad JSON, missing field)
     * means doNext is never called.
     */
    private fun initUrl(url: String, doNext:(downloadUrl: String) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val request: Request = Request.Builder()
                    .url(url)
                    .post(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=utf-8"), ""
                        )
                    )
                    .build()
                val client = OkHttpClient.Builder()
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .build()
                val call = client.newCall(request)
                val response = call.execute()
                if (response.isSuccessful) {
                    val jsonData = JSONObject(response.body()?.string()).getString("data")
                    // doNext runs on the main thread, so it reads and writes testing and
                    // downloadUrl on the same thread as the click handlers.
                    withContext(Dispatchers.Main) {
                        doNext(jsonData)
                    }
                } else response.close()
            } catch (e: Exception) {}
        }
    }

    // 表盘角度
    private var pointerDegrees = 0f

    /**
     * Turns the pointer one degree per run and reposts itself every 10 ms until less than 2
     * degrees remain; from 0 toward 90 it stops at 89 after 89 runs, about 0.9 s.
     */
    private val pointerRunnable = Runnable {
        // Needs speedPointer bound in onActivityCreated before the first post.
        val rotationAmount = pointerDegrees - speedPointer!!.rotation
        if (abs(rotationAmount) >= 2f) {
            // 旋转方向，+1 为顺时针，-1为逆时针
            val direction: Int = if (rotationAmount > 0) +1 else -1
            speedPointer?.let { pointer ->
                pointer.rotation = pointer.rotation + direction
                // Exact equality is hit only by whole-degree targets such as -40; other targets
                // end through the 2-degree check on the next run.
                if (pointer.rotation == pointerDegrees) {
                    return@Runnable
                }
            }
            pointerDegreesStep()
        }
    }

    private fun pointerDegreesStep() {
        // 仪表盘角度变化频率 10ms
        handler.postDelayed(pointerRunnable, 10L)
    }

    // 指针图标旋转到目标角度
    private fun pointerDegreesTo(degrees: Float) {
        // Removing the pending runnable before posting keeps a single chain alive, so a new target
        // replaces the old one instead of two chains stepping the pointer together.
        pointerDegrees = degrees
        // 先把正在转动的指针停止
        handler.removeCallbacks(pointerRunnable)
        // 启动转动
        pointerDegreesStep()
    }

    /**
     * Bound to the looper of the thread that creates the fragment; messages sent from OkHttp and
     * coroutine threads are handled there, where the views are touched.
     */
    private val handler = Handler(Handler.Callback { message ->
        when (message.what) {
            // 下载速度变化
            downloadMsg -> {
                if (testing) {
                    // The cast holds because every sender goes through sendMessage, which always
                    // stores a Double.
                    val bytes = message.obj as Double
                    val resultObj = bytesToSize(bytes)
                    downSpeedUnitView?.text = "下载速度(${resultObj.first})"
                    downSpeedValueView?.text = resultObj.second
                    netUnitView?.text = resultObj.first
                    netValueView?.text = resultObj.second
                    // The gauge uses only the number within the chosen unit, capped at 50, and
                    // maps 0..50 to -40..220 degrees. For example, "25" gives 0.5 * 260 - 40 = 90.
                    // The number is read back in the locale that formatted it ("1,5" in some).
                    val angle = (NumberFormat.getInstance().parse(resultObj.second).toFloat() / 50).coerceAtMost(1f) * 260 - 40
                    // 更新仪表盘
                    pointerDegreesTo(angle)
                }
            }

            // 上传速度变化
            uploadMsg -> {
                if (testing) {
                    val bytes = message.obj as Double
                    val resultObj = bytesToSize(bytes)
                    upSpeedUnitView?.text = "上传速度(${resultObj.first})"
                    upSpeedValueView?.text = resultObj.second
                }
            }

            // ping值变化
            pingMsg -> {
                if (testing) {
                    // The Double is shown as is, so 42 ms displays as "42.0".
                    pingValueView?.text = message.obj.toString()
                }
            }

            else -> {

            }
        }
        return@Callback true
    })

    /**
     * Message.obtain takes a message from the system pool instead of allocating one per update.
     */
    private fun sendMessage(msgWhat: Int, msgDoubleObj: Double) {
        val message = Message.obtain()
        message.what = msgWhat
        message.obj = msgDoubleObj
        handler.sendMessage(message)
    }

    private fun startTest() {
        startButton?.visibility = View.GONE
        stopButton?.visibility = View.VISIBLE
        testing = true

        // 随机生成适中的测试数据
        val rangeDownload = IntRange(50 * 1024, 2 * 1024 * 1024)
        val rangeUpload = IntRange(50 * 1024, 1024 * 1024)
        val rangePing = IntRange(10, 100)

        // Seeds the dials before real data: download 50 KB to 2 MB, upload 50 KB to 1 MB, ping 10
        // to 100 ms; 1,048,576 bytes shows as "1" in "Mbps".
        sendMessage(downloadMsg, rangeDownload.random(Random).toDouble())
        sendMessage(uploadMsg, rangeUpload.random(Random).toDouble())
        sendMessage(pingMsg, rangePing.random(Random).toDouble())
        fun doTest() {
            testDownloadAndPing()
            testUpload()
        }
        // The address is requested only while empty and then kept; the callback rechecks testing
        // so a stop before the reply arrives starts no transfers.
        if (downloadUrl.isEmpty()) {
            initUrl("http://api.speedtest.example/api/network/network_speed") {
                downloadUrl = it
                if (testing && downloadUrl.isNotEmpty()) {
                    doTest()
                }
            }
        } else {
            doTest()
        }
        // Auto-finish timer: clearing testing makes both transfer loops quit, then the result
        // screen opens; the stop button removes this via removeCallbacksAndMessages.
        handler.postDelayed({
            testing = false
            showResultFragment()
        }, timeoutMillis)
    }

    /**
     * Resets the views to placeholders and sends the pointer to -40, the angle the handler's
     * mapping gives for zero; callers clear handler messages first.
     */
    private fun stopTest(){
        testing = false
        startButton?.visibility = View.VISIBLE
        stopButton?.visibility = View.GONE
        val originText = "- -"
        pingValueView?.text = originText
        downSpeedValueView?.text = originText
        upSpeedValueView?.text = originText
        netValueView?.text = ""
        pointerDegreesTo(-40f)
    }

    // 下载文件获取变化的速度和ping值
    private fun testDownloadAndPing() {
        val request = Request.Builder()
            .url(downloadUrl)
            .build()

        val client = OkHttpClient.Builder()
            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .build()

        val call = client.newCall(request)

        // Taken before enqueue, so the ping reported below includes queueing, connection setup and
        // waiting for the response headers.
        val startTime = System.currentTimeMillis()
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        sendMessage(pingMsg, (System.currentTimeMillis() - startTime).toDouble())
                        val inputStream = response.body()!!.byteStream()
                        val buffer = ByteArray(4096)
                        var bytesCount: Int
                        var bytesRead: Long = 0
                        var lastUpdateTime: Long = 0
                        while (inputStream.read(buffer).also { bytesCount = it } != -1) {
                            if (bytesCount > 0) {
                                // Checked once per chunk, so a stop or the timer ends the download
                                // within one 4096-byte read.
                                if (!testing) {
                                    response.close()
                                    call.cancel()
                                    break
                                }
                                bytesRead += bytesCount
                                val currentTime = System.currentTimeMillis()
                                // Updates are throttled to one per periodMsecs; lastUpdateTime
                                // starts at 0, so the first chunk always reports.
                                if (currentTime - lastUpdateTime >= periodMsecs) {
                                    // Elapsed time is in whole seconds, so under one second the
                                    // raw byte count is sent as the rate; 3,000,000 bytes after
                                    // 2,500 ms gives 3,000,000 / 2 = 1,500,000.
                                    val timeTaken = (currentTime - startTime) / 1000
                                    // 计算下载速度
                                    var downloadSpeed = bytesRead
                                    if (timeTaken > 0) {
                                        downloadSpeed /= timeTaken
                                    }
                                    sendMessage(downloadMsg, downloadSpeed.toDouble())
                                    lastUpdateTime = currentTime
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // Closes the response on every path, including an unsuccessful status.
                response.close()
            }
        })
    }

    // 上传测试文件获取变化的速度
    private fun testUpload() {
        // The body is generated in writeTo from a zero-filled buffer, and the upload rate is the
        // count of bytes written to the sink.
        val uploadRequestBody: RequestBody = object : RequestBody() {
            private val fileSize = 5 * 1024 * 1024 // 要上传的文件大小（例如 5 MB）
            private val bufferSize = 4096 // 缓冲区大小
            override fun contentLength(): Long {
                return fileSize.toLong()
            }

            override fun contentType(): MediaType? {
                return MediaType.parse("application/octet-stream; charset=utf-8")
            }

            override fun writeTo(sink: BufferedSink) {
                // Buffer count rounded up; 5 MB divides by 4096 evenly, giving 1280 with no extra
                // buffer.
                val numBuffers = fileSize / bufferSize + if (fileSize % bufferSize != 0) 1 else 0
                val buffer = ByteArray(bufferSize) { 0 }
                var bytesWritten = 0.0
                val startTime = System.currentTimeMillis()
                var lastUpdateTime: Long = 0
                for (i in 0..numBuffers) {
                    if (!testing) {
                        sink.close()
                        break
                    }
                    val bytesToWrite = if (i == numBuffers - 1) fileSize % bufferSize else bufferSize
                    sink.write(buffer, 0, bytesToWrite)
                    // Flushing each chunk pushes it out of the sink's buffer before it is counted.
                    sink.flush()
                    bytesWritten += bytesToWrite
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastUpdateTime >= periodMsecs) {
                        // The same whole-second division as the download, applied to a Double
                        // count.
                        val timeTaken = (currentTime - startTime) / 1000
                        // 计算上传速度
                        var uploadSpeed = bytesWritten
                        if (timeTaken > 0) {
                            uploadSpeed /= timeTaken
                        }
                        sendMessage(uploadMsg, uploadSpeed)
                        lastUpdateTime = currentTime
                    }
                }
            }
        }

        // Blocking execute runs on the IO dispatcher; the response is closed unread and any
        // exception, including a stop mid-upload, is swallowed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder()
                    .url(uploadUrl)
                    .post(uploadRequestBody)
                    .build()

                val client = OkHttpClient.Builder()
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .build()

                val call = client.newCall(request)
                call.execute().close()
            } catch (e: Exception) {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.ys.peaswalk.R.layout.fragment_net_test, container, false)
    }

    /**
     * Views are found through the activity's hierarchy, so these ids must resolve there once this
     * fragment's view is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        startButton = activity?.findViewById(R.id.start_btn)
        stopButton = activity?.findViewById(R.id.stop_btn)
        pingValueView = activity?.findViewById(R.id.text_ping_value)
        downSpeedUnitView = activity?.findViewById(R.id.text_down_speed_unit)
        downSpeedValueView = activity?.findViewById(R.id.text_down_speed_value)
        upSpeedUnitView = activity?.findViewById(R.id.text_up_speed_unit)
        upSpeedValueView = activity?.findViewById(R.id.text_up_speed_value)
        netUnitView = activity?.findViewById(R.id.text_net_unit)
        netValueView = activity?.findViewById(R.id.text_net_value)
        speedPointer = activity?.findViewById(R.id.speed_pointer)

        startButton?.setOnClickListener {
            startTest()
        }

        stopButton?.setOnClickListener {
            // Clears the auto-finish timer, queued speed updates and the pointer chain before
            // resetting.
            handler.removeCallbacksAndMessages(null)
            stopTest()
        }
    }

    private fun showResultFragment() {
        // No transaction when the fragment is being removed or is detached;
        // commitAllowingStateLoss lets the timer commit even after the activity has saved its
        // state.
        if (!isRemoving && !isDetached) {
            activity?.supportFragmentManager?.beginTransaction()?.apply {
                // 替换当前的 Fragment
                replace(com.ys.peaswalk.R.id.frame_layout, NetTestedFragment())
                // 添加到返回栈
                addToBackStack(null)
                // 提交事务
                commitAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing pending messages keeps the timer from opening the result screen after
        // destruction; stopTest then clears testing so running transfer loops quit.
        handler.removeCallbacksAndMessages(null)
        stopTest()
    }
}
