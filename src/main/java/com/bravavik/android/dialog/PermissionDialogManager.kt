package com.bravavik.android.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.ys.peaswalk.R

/**
 * The dialog that explains a permission request; its title and content are set after showDialog.
 */
object PermissionDialogManager {
    private var dialog: Dialog? = null

    @JvmStatic
    fun showDialog(activity: Activity) {
        dialog?.dismiss()
        dialog = Dialog(activity).apply {
            setContentView(R.layout.dialog_permission)
            show()
        }
    }

    @JvmStatic
    fun getDialog(): Dialog? = dialog

    @JvmStatic
    fun getTitleView(): TextView? = dialog?.findViewById(R.id.tv_title)

    @JvmStatic
    fun getContentView(): TextView? = dialog?.findViewById(R.id.tv_content)
}
