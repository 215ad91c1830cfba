package com.bravavik.android.identity;

import android.content.Context;

import com.bravavik.android.base.util.FoxBaseOAUtils;

/**
 * The device SDK's name for the one OAID source, FoxBaseOAUtils.
 */
public class OaidHelper {
    public static String getOaid(Context context) {
        return FoxBaseOAUtils.getOAID(context);
    }
}
