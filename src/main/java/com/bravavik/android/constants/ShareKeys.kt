package com.bravavik.android.constants

// sh 相关键
object ShareKeys {
    /**
     * reportShare uses the literal "sh", so change both together.
     */
    const val shareKey = "sh"
}
