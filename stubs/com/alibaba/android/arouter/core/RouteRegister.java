// Stand-in for ARouter's arouter-register Gradle plugin: that plugin writes these loadInto calls
// into LogisticsCenter at build time. This build has no Gradle, and ARouter's own scan of the
// dex files finds nothing off a device, so the app calls this before ARouter.init.
package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;

public class RouteRegister {
    public static void register() {
        new ARouter$$Root$$arouterapi().loadInto(Warehouse.groupsIndex);
        new ARouter$$Providers$$arouterapi().loadInto(Warehouse.providersIndex);
        new ARouter$$Root$$app().loadInto(Warehouse.groupsIndex);
    }
}
