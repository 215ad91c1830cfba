/*
 * Fragment whose view is the fragment_net_tested layout, with nothing bound to it.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ys.peaswalk.R

/**
 * The result screen shown after a speed test.
 */
class NetTestedFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_net_tested, container, false)
    }
}
