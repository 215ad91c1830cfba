/*
 * Wraps a NotificationCompat.Builder: the nested Builder collects settings and, on API 26 and
 * later, creates the channel as soon as it is constructed; build hands the same compat builder to
 * NotifyHelper, whose show posts it under an id, replacing any earlier notification with that id.
 */
package com.bravavik.android.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Posts one notification built through its Builder; the Builder creates the channel where the
 * platform has channels.
 */
class NotifyHelper private constructor(
    private val notificationManager: NotificationManager,
    private val builder: NotificationCompat.Builder
) {
    fun show(id: Int) {
        notificationManager.notify(id, builder.build())
    }

    class Builder(
        context: Context,
        private val notificationManager: NotificationManager,
        channelId: String,
        channelName: String,
        smallIcon: Int
    ) {
        /**
         * channelId is passed both here and to the channel created in init, so the notification
         * lands on that channel.
         */
        private val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(smallIcon)
        private var content: String? = null

        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id exists keeps the user's settings for it, so each new
                // Builder may run this again for the same id.
                notificationManager.createNotificationChannel(
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
        }

        fun setTitle(title: String) = apply { builder.setContentTitle(title) }

        /**
         * content is kept for setStyle, so setContent must come first or the expanded text is
         * null.
         */
        fun setContent(content: String) = apply {
            this.content = content
            builder.setContentText(content)
        }

        fun setContentIntent(intent: PendingIntent) = apply { builder.setContentIntent(intent) }

        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }

        /** The whole content text, expanded. */
        fun setStyle() = apply { builder.setStyle(NotificationCompat.BigTextStyle().bigText(content)) }

        fun setTicker(ticker: String) = apply { builder.setTicker(ticker) }

        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }

        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }

        /** The platform's default sound, vibration and lights. */
        fun setDefaults() = apply { builder.setDefaults(NotificationCompat.DEFAULT_ALL) }

        fun setShowWhen(showWhen: Boolean) = apply { builder.setShowWhen(showWhen) }

        /**
         * The helper shares this builder, so setters called after build still change what show
         * posts.
         */
        fun build() = NotifyHelper(notificationManager, builder)
    }
}
