package com.brasadex.lidao.util;

import android.content.Context;

import framework.util.LruCacheUtil;

/**
 * 系统环境变量初始化
 * 
 */

public class Environment
{
    /**
     * 系统环境初始化
     * 
     * @param context
     */
    public static void init(Context context)
    {
        // 初始化本地缓存
        LruCacheUtil.initLruCache();
    }
}
