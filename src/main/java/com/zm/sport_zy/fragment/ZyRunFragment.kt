/*
 * Shows a home screen that reacts to network changes by filling download and upload fields with
 * random values drawn from fixed ranges, and that posts a notification each time its view is set
 * up. NetManager callbacks and the speed loops all go through one Handler, which this fragment
 * also serves as callback for. A connected state with a known type starts both self-reposting
 * loops, while a lost connection or NONE stops them. Both loops and the listener are tied to the
 * view, so their cleanup comes before any new view starts them again.
 */
package com.zm.sport_zy.fragment

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationCompat
import app.SysNotifyReceiver
import com.alibaba.android.arouter.facade.annotation.Route
import com.bravavik.android.bundle.BundleUtil
import com.bravavik.android.notify.NotifyHelper
import com.bravavik.android.range.RangeUtil
import com.bravavik.android.range.SpeedRange
import com.bravavik.android.netinfo.DeviceInfo
import com.bravavik.android.netinfo.NetBasicInfo
import com.bravavik.android.netinfo.NetChangeListener
import com.bravavik.android.netinfo.NetManager
import com.ys.peaswalk.R
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.sport_zy.wifi.NetType
import kotlin.random.Random

@Route(path = "/module_flavors/home")//标记Fragment
class ZyRunFragment : BaseFragment(), Handler.Callback{

    /**
     * Message codes on the shared handler. Each loop has its own code, so removeMessages can
     * cancel one kind without touching the others.
     */
    companion object {
        private const val NET_STATE_WHAT = 1
        private const val downloadWhat = 2
        private const val uploadWhat = 3
    }

    /**
     * requireContext throws when the fragment is not attached, so the first access must come while
     * it is attached, as it does in onActivityCreated.
     */
    private val netManager: NetManager by lazy {
        NetManager.getInstance(requireContext())
    }
    // Handler 初始化
    private var handler =
        Handler(this)
    /**
     * Both PendingIntent branches use this code. With FLAG_UPDATE_CURRENT, a matching existing
     * broadcast intent is updated instead of a second one being made.
     */
    private val pendingRequestCode: Int = 106
    /**
     * Set in onActivityCreated and null until then; every write goes through ?., so a missing id
     * skips the update instead of throwing.
     */
    private var tvDownloadSpeed: AppCompatTextView? = null
    private var tvDownloadUnit: AppCompatTextView? = null
    private var tvUploadSpeed: AppCompatTextView? = null
    private var tvUploadUnit: AppCompatTextView? = null

    private var isMobileTest = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 拿到safe_test按钮
        val btnSafeTest = view?.findViewById<Button>(com.zm.sport_zy.R.id.safe_test)
        // The buttons come from the com.zm.sport_zy R class and the text fields from the imported
        // R; a missing id gives null, and then the matching listener is not set.
        val btnNetTest = view?.findViewById<Button>(com.zm.sport_zy.R.id.net_test)
        tvDownloadSpeed = view?.findViewById(R.id.tv_download_speed)
        tvDownloadUnit = view?.findViewById(R.id.tv_download_unit)
        tvUploadSpeed = view?.findViewById(R.id.tv_upload_speed)
        tvUploadUnit = view?.findViewById(R.id.tv_upload_unit)

        btnSafeTest?.setOnClickListener(SafeTestClickListener)
        btnNetTest?.setOnClickListener(NetTestClickListener)

        // Each image and text pair opens the same detail route, with type 0, 1 or 2 telling them
        // apart.
        view?.findViewById<AppCompatImageView>(R.id.iv_new1)?.setOnClickListener {
            with(router) {
                push("/module_flavors/home_detail", BundleUtil.bundleOf("type" to 0))
            }
        }

        view?.findViewById<AppCompatTextView>(R.id.tv_new1)?.setOnClickListener {
            with(router) {
                push("/module_flavors/home_detail", BundleUtil.bundleOf("type" to 0))
            }
        }

        view?.findViewById<AppCompatImageView>(R.id.iv_new2)?.setOnClickListener {
            with(router) {
                push("/module_flavors/home_detail", BundleUtil.bundleOf("type" to 1))
            }
        }

        view?.findViewById<AppCompatTextView>(R.id.tv_new2)?.setOnClickListener {
            with(router) {
                push("/module_flavors/home_detail", BundleUtil.bundleOf("type" to 1))
            }
        }

        view?.findViewById<AppCompatImageView>(R.id.iv_new3)?.setOnClickListener {
            with(router) {
                push("/module_flavors/home_detail", BundleUtil.bundleOf("type" to 2))
            }
        }

        view?.findViewById<AppCompatTextView>(R.id.tv_new3)?.setOnClickListener {
            with(router) {
                push("/module_flavors/home_detail", BundleUtil.bundleOf("type" to 2))
            }
        }

        // Callbacks are turned into handler messages, so view updates run on the handler's Looper.
        // Listening stops when the view is destroyed, and starts again with a new view here.
        netManager.startListening()
        // onNetChanged always reports a connection with its type. onNoNet reports none and falls
        // back to the NONE type.
        netManager.addListener(object : NetChangeListener {
            override fun onNetChanged(netType: NetType) {
                postNetState(true,netType)
            }

            override fun onNoNet() {
                postNetState(false)
            }
        })

        // Runs on every onActivityCreated, so each new view posts the notification again.
        showNotification()
    }

    /**
     * The message is sent with no delay, so it is queued behind anything the handler already holds
     * and is handled in order.
     */
    private fun postNetState(hasNet: Boolean, netType: NetType = NetType.NONE) {
        with(Message()) {
            what = NET_STATE_WHAT
            obj = NetBasicInfo(hasNet, netType)
            handler.sendMessage(this)
        }
    }

    // 在范围内随机取值作为测速结果
    private fun startSpeedTests() {
        // Each call posts the first value after one second. handleMessage then reposts with the
        // same ranges, so keep both places in sync. Loops already running are removed first, so
        // there is only ever one pair.
        handler.removeMessages(downloadWhat)
        // With both codes cleared, a network change moves from WIFI to mobile without a second
        // loop running next to the old one.
        handler.removeMessages(uploadWhat)
        // Download values are drawn from 51200 to 2097152 and upload values from 51200 to 1048576.
        sendMessage(downloadWhat, RangeUtil.random(SpeedRange(51200, 2097152), Random.Default))
        sendMessage(uploadWhat, RangeUtil.random(SpeedRange(51200, 1048576), Random.Default))
    }


    private fun showNotification() {
        // If building the intent for SysNotifyReceiver throws, the catch branch builds one with an
        // empty Intent, so a PendingIntent is always there for the notification.
        val contentIntent = try {
            val intent = Intent(BaseApplication.app, SysNotifyReceiver::class.java)
            PendingIntent.getBroadcast(
                BaseApplication.app,
                pendingRequestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        } catch (e: Exception) {
            PendingIntent.getBroadcast(
                BaseApplication.app,
                pendingRequestCode,
                Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // When the fragment is detached, context is null and no notification is shown. The title
        // and ticker both use project_name, and the priority is PRIORITY_MIN.
        context?.let {
            val nm = it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            NotifyHelper
                .Builder(it, nm,
                    "wifi_channel",
                    it.getString(com.zm.sport_zy.R.string.project_name),
                    com.zm.sport_zy.R.mipmap.icon_launcher)
                .setTitle(getString(com.zm.sport_zy.R.string.project_name))
                .setContent("您附近有新的可连wifi哦")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setStyle()
                .setTicker(it.getString(com.zm.sport_zy.R.string.project_name))
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setDefaults()
                .setShowWhen(true)
                .build()
                .show(2023)
        }
    }

    /**
     * Only the number fields are set to "0". The unit fields keep their last text. Removing the
     * pending messages ends both loops, because only handleMessage reposts them.
     */
    private fun resetSpeeds(){
        isMobileTest = false
        tvDownloadSpeed?.text = "0"
        tvUploadSpeed?.text = "0"

        handler.removeMessages(downloadWhat)
        handler.removeMessages(uploadWhat)
    }

    private fun startWifiSpeedTest() {
        isMobileTest = false
        startSpeedTests()
    }

    private fun startMobileSpeedTest() {
        isMobileTest = true
        startSpeedTests()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.qes_fragment_home, container, false)
    }

    /**
     * Takes a Message from the pool, boxes the Double into obj and delivers it 1000 ms later to
     * handleMessage.
     */
    private fun sendMessage(what: Int, obj: Double) {
        with(Message.obtain()) {
            this.what = what
            this.obj = obj
            handler.sendMessageDelayed(this, 1000)
        }
    }


    /**
     * Handles all three codes on the handler's Looper. For example, hasNet=true with WIFI starts
     * the wifi test, hasNet=true with any type other than NONE or WIFI starts the mobile test, and
     * hasNet=false or NONE resets.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            NET_STATE_WHAT -> {
                (msg.obj as? NetBasicInfo)?.let {
                    Log.d("WifiTag", "hasNet=${it.hasNet},NetType=${it.netType}")
                    if (it.hasNet) {
                        // NONE can arrive with hasNet=true, so it is checked first and handled
                        // like a lost connection.
                        when (it.netType){
                            NetType.NONE -> {
                                // 重置速度
                                resetSpeeds()
                            }
                            NetType.WIFI -> {
                                startWifiSpeedTest()
                            }
                            else -> {
                                startMobileSpeedTest()
                            }
                        }
                    } else {
                        resetSpeeds()
                    }

                }
            }
            downloadWhat -> {
                // formatSpeed returns a pair: first fills the unit field and second fills the
                // number field. The cast holds because sendMessage is the only sender for this
                // code.
                val formatSpeed = DeviceInfo.formatSpeed(msg.obj as Double)
                tvDownloadUnit?.text = formatSpeed.first
                tvDownloadSpeed?.text = formatSpeed.second
                // 循环执行
                sendMessage(
                    downloadWhat,
                    RangeUtil.random(SpeedRange(51200, 2097152), Random.Default)
                )
            }
            // Mirrors the download branch with the upload fields and the smaller upload range.
            uploadWhat -> {
                val formatSpeed = DeviceInfo.formatSpeed(msg.obj as Double)
                tvUploadUnit?.text = formatSpeed.first
                tvUploadSpeed?.text = formatSpeed.second
                sendMessage(
                    uploadWhat,
                    RangeUtil.random(SpeedRange(51200, 1048576), Random.Default)
                )
            }
        }
        // Returns true for every code, unknown ones included, so the Handler's own handleMessage
        // is never called.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener and both speed loops belong to this view.
        netManager.stopListening()
        // A null token removes every pending message and callback: both speed loops and any net
        // state message not yet handled.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Repeats the onDestroyView cleanup, so the listener and messages are stopped again when
        // the fragment itself is destroyed.
        netManager.stopListening()
        handler.removeCallbacksAndMessages(null)
    }
}
