/*
 * Registers the two fragment routes of group module_flavors into the map passed to loadInto, each
 * keyed by the same path given to RouteMeta.build.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zm.sport_zy.fragment.HomeDetailFragment
import com.zm.sport_zy.fragment.ZyRunFragment

/**
 * Routes of group module_flavors, as arouter-compiler would generate them.
 */
class `ARouter$$Group$$module_flavors` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/module_flavors/home"] = RouteMeta.build(RouteType.FRAGMENT, ZyRunFragment::class.java,
            "/module_flavors/home", "module_flavors", null, -1, Int.MIN_VALUE)
        // Unlike home, home_detail declares one parameter, type, recorded as TypeKind.INT's
        // ordinal; both routes take priority -1 and extra Int.MIN_VALUE.
        atlas["/module_flavors/home_detail"] = RouteMeta.build(RouteType.FRAGMENT, HomeDetailFragment::class.java,
            "/module_flavors/home_detail", "module_flavors", mapOf("type" to TypeKind.INT.ordinal), -1, Int.MIN_VALUE)
    }
}
