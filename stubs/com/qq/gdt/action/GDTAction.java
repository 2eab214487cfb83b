// Stand-in for Tencent's GDT ad-tracking SDK (not rebuilt): each action is logged under the tag
// "GDTAction" instead of being sent.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.i("GDTAction", actionType + " " + actionParam);
    }
}
