package com.weldatra.paysdk.utils;

import android.content.Context;

/**
 * Resource ids looked up by name, so the SDK needs no R class of its own.
 */
public class MCHInflaterUtils {

    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getControl(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
