package com.brasadex.lidao.util;

public class DipUtil
{

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dipToPixels(float dip)
    {
        // Adding 0.5 before the int cast rounds positive values to nearest: density 1.5 × 3 dip =
        // 4.5, giving 5. The other three conversions round the same way.
        return (int) (Screen.getInstance().density * dip + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
     */
    public static int pixelsToDip(float pixels)
    {
        return (int) (pixels / Screen.getInstance().density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int spToPixels(float sp)
    {
        return (int) (Screen.getInstance().scaledDensity * sp + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int pixelsToSp(float pixels)
    {
        return (int) (pixels / Screen.getInstance().scaledDensity + 0.5f);
    }
}
