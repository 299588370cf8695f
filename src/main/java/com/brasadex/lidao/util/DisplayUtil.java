/*
 * Returns the current display width and height in pixels under the keys "screenWidth" and
 * "screenHeight", read from the context's DisplayMetrics.
 */
package com.brasadex.lidao.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;

public class DisplayUtil
{

    public static HashMap<String, Integer> getPhoneResolution(Context context)
    {
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>(2);
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        hashMap.put("screenWidth", dm.widthPixels);
        hashMap.put("screenHeight", dm.heightPixels);
        return hashMap;
    }

}
