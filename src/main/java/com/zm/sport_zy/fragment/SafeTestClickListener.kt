/*
 * Opens the safety test screen through ARouter when the attached view is clicked, passing the
 * fixed network name "sample-5G".
 */
package com.zm.sport_zy.fragment

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

object SafeTestClickListener : View.OnClickListener {


    /**
     * 点击事件
     */
    override fun onClick(v: View) {
        ARouter.getInstance()
            .build("/wfglds/SafeTestActivity")
            .withString("net_name", "sample-5G")
            .navigation()
    }
}
