/*
 * A one-method interface whose implementers supply a View, or null.
 */
package com.bravavik.android.view

import android.view.View

/**
 * 视图提供者接口
 */
interface ViewProvider {
    fun getView(): View?
}
