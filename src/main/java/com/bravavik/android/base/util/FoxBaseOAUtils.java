/*
 * Reads the value column of the provider's first row, and answers "" for a null context, a null
 * cursor, no rows, a null value or any exception.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The device's OAID, asked of the system's OAID provider; "" on a device that has none.
 */
public class FoxBaseOAUtils {
    private static final Uri OAID_PROVIDER = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    public static String getOAID(Context context) {
        if (context == null) {
            return "";
        }
        // Try-with-resources closes the cursor; any exception falls through to the final return.
        try (Cursor cursor = context.getContentResolver().query(OAID_PROVIDER, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String oaid = cursor.getString(cursor.getColumnIndex("value"));
                return oaid == null ? "" : oaid;
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
