/*
 * Launcher activity that inflates the shared frame layout and, on a fresh start only, adds the
 * fragment ARouter returns for /module_flavors/home into that frame.
 */
package com.zm.sport_zy.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.android.sdk.lib.common.BaseActivity
import com.ys.peaswalk.R

/**
 * Launcher: shows the home screen at /module_flavors/home.
 */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        // On recreation the fragment manager restores the home fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val home = ARouter.getInstance().build("/module_flavors/home").navigation() as Fragment
            supportFragmentManager.beginTransaction().add(R.id.frame_layout, home).commit()
        }
    }
}
