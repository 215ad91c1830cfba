/*
 * Maps the group names module_flavors and wfglds to the classes whose loadInto fills in each
 * group's routes.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * The app's route groups, as arouter-compiler would generate them.
 */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["module_flavors"] = `ARouter$$Group$$module_flavors`::class.java
        routes["wfglds"] = `ARouter$$Group$$wfglds`::class.java
    }
}
