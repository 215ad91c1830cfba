package com.bravavik.android.detail

/**
 * One article: its picture and its text.
 */
data class DetailItem(val imageRes: Int, val text: String)
