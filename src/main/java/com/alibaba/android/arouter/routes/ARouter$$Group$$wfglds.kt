/*
 * Registers two activity routes of group wfglds into the map passed to loadInto, each keyed by the
 * same path given to RouteMeta.build.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zm.sport_zy.activity.NetTestActivity
import com.zm.sport_zy.activity.SafeTestActivity

/**
 * Routes of group wfglds, as arouter-compiler would generate them.
 */
class `ARouter$$Group$$wfglds` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Both activities declare one String parameter, net_name, recorded as TypeKind.STRING's
        // ordinal, and take priority -1 and extra Int.MIN_VALUE; only path and target class
        // differ.
        atlas["/wfglds/NetTestActivity"] = RouteMeta.build(RouteType.ACTIVITY, NetTestActivity::class.java,
            "/wfglds/NetTestActivity", "wfglds", mapOf("net_name" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
        atlas["/wfglds/SafeTestActivity"] = RouteMeta.build(RouteType.ACTIVITY, SafeTestActivity::class.java,
            "/wfglds/SafeTestActivity", "wfglds", mapOf("net_name" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
    }
}
