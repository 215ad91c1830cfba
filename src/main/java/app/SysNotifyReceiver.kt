package app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the home screen notification's tap and opens the app's launcher activity.
 */
class SysNotifyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        }
    }
}
