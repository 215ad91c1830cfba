/*
 * Copies the "type" integer from a HomeDetailFragment's arguments bundle into its type field when
 * ARouter injects the fragment.
 */
package com.zm.sport_zy.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `HomeDetailFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val fragment = target as HomeDetailFragment
        // Throws if the fragment has no arguments bundle, and a missing "type" key yields 0.
        fragment.type = fragment.arguments!!.getInt("type")
    }
}
