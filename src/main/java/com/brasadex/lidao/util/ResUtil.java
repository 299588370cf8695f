/*
 * Looks up this app's resources by name at runtime through Resources.getIdentifier, for code that
 * refers to layouts, ids, drawables and other types as strings. Every public lookup first calls
 * init, which overwrites the shared static package name and Resources with those of the context
 * passed in, so each lookup uses the latest caller's context. The id methods return 0 when no
 * resource of that name and type exists; the value methods pass that id on to Resources, which
 * then throws Resources.NotFoundException.
 */
package com.brasadex.lidao.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

/**
 * 封装Android布局资源加载方法，实现对Android中布局资源文件的查找与加载
 */

public class ResUtil
{
    /**
     * Package searched by every lookup; set only in init.
     */
    private static String pkgName;

    private static Resources resources;

    /**
     * Every method here calls this itself, so callers need not call it first.
     */
    public static void init(Context context)
    {
        pkgName = context.getPackageName();
        resources = context.getResources();
    }

    public static int getLayoutID(Context context, String paramString)
    {

        init(context);
        return resources.getIdentifier(paramString, "layout", pkgName);
    }

    public static int getWidgetID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "id", pkgName);
    }

    public static int getAnimID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "anim", pkgName);
    }

    public static int getXmlID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "xml", pkgName);
    }

    public static XmlResourceParser getXml(Context context, String paramString)
    {
        init(context);
        // getXmlID runs init again with the same context, so the cached values do not change.
        int xmlId = getXmlID(context, paramString);
        return resources.getXml(xmlId);
    }

    public static int getRawID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "raw", pkgName);
    }

    public static int getDrawableID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "drawable", pkgName);
    }

    public static Drawable getDrawable(Context context, String paramString)
    {
        init(context);
        int drawId = getDrawableID(context, paramString);
        return resources.getDrawable(drawId);
    }

    public static int getAttrID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "attr", pkgName);
    }

    public static int getDimenID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "dimen", pkgName);
    }

    public static int getColorID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "color", pkgName);
    }

    public static int getColor(Context context, String paramString)
    {
        init(context);
        return resources.getColor(getColorID(context, paramString));
    }

    public static int getStyleID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "style", pkgName);
    }

    public static int getStringID(Context context, String paramString)
    {
        init(context);
        return resources.getIdentifier(paramString, "string", pkgName);
    }

    public static String getString(Context context, String paramString)
    {
        init(context);
        int strId = getStringID(context, paramString);
        return resources.getString(strId);
    }

    public static int[] getIntArray(Context context, String paramString)
    {
        init(context);
        // The array id is resolved inline, so an unknown name surfaces as an exception from
        // getIntArray instead of a 0 return.
        return resources.getIntArray(resources.getIdentifier(paramString, "array", pkgName));
    }

    public static int getInteger(Context context, String paramString)
    {
        init(context);
        return resources.getInteger(resources.getIdentifier(paramString, "integer", pkgName));
    }

    public static int getArrayId(Context context, String paramString)
    {
        init(context);
        // Reads Resources from the context directly rather than the cached field; right after
        // init, both give the same lookup result.
        return context.getResources().getIdentifier(paramString, "array", pkgName);
    }
}
