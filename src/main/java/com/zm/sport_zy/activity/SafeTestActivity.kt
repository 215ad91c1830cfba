/*
 * Activity at /wfglds/SafeTestActivity that inflates the shared frame layout and shows the
 * net_name extra in the title view; it adds no fragment.
 */
package com.zm.sport_zy.activity

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.android.sdk.lib.common.BaseActivity
import com.ys.peaswalk.R

/**
 * Safe test of the network named by the extra net_name.
 */
@Route(path = "/wfglds/SafeTestActivity")
class SafeTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        // The safe call skips the text when the layout has no tv_net_name view.
        findViewById<TextView>(R.id.tv_net_name)?.text = intent.getStringExtra("net_name")
    }
}
