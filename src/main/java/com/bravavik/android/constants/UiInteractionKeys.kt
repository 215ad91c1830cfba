/*
 * Holds UI interaction event keys. onState has the value "on", the same event name that
 * reportOnWithParams logs, and four interchange keys are numbered one to four.
 */
package com.bravavik.android.constants

// UI交互事件键
object UiInteractionKeys {
    const val onState = "on"
    const val uiRefresh = "ui_r"
    const val uiReset = "ui_re"
    const val popupChannel = "pb_cha"
    const val interchangeOne = "interchange1"
    const val interchangeTwo = "interchange2"
    const val interchangeThree = "interchange3"
    const val interchangeFour = "interchange4"
}
