package com.android.sdk.lib.common

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities; Bugly's upgrade screen may show over these only.
 */
open class BaseActivity : AppCompatActivity()
