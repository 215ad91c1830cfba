package com.zm.common

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Base of the app's screens: a router over the fragment's own container, and
 * onFragmentFirstVisible once, when first shown, after ARouter has filled the @Autowired fields.
 */
open class BaseFragment : Fragment() {
    private var shown = false

    val router = Router()

    inner class Router {
        /**
         * Shows the fragment at [path], with [bundle] as its arguments, over this one, which is
         * hidden and keeps its view until back.
         */
        fun push(path: String, bundle: Bundle) {
            val fragment = ARouter.getInstance().build(path).with(bundle).navigation() as Fragment
            parentFragmentManager.beginTransaction()
                .hide(this@BaseFragment)
                .add(id, fragment)
                .addToBackStack(path)
                .commit()
        }

        fun back() {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!shown) {
            shown = true
            ARouter.getInstance().inject(this)
            onFragmentFirstVisible()
        }
    }

    open fun onFragmentFirstVisible() {
    }
}
