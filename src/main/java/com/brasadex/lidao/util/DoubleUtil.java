/*
 * Formats numeric strings as money text with exactly two decimals, falling back to "0.00" when the
 * input cannot be parsed.
 */
package com.brasadex.lidao.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 将double格式化 并转成字符数据
 */
public class DoubleUtil
{
    /**
     * At least one integer digit, no grouping, two decimals: "1234.5" gives "1234.50".
     */
    private static final String CANSHU = "#####0.00";

    /**
     * 格式化double类型的金额
     * 
     * @param money
     * @return
     */
    public static String formet2Double(String money)
    {
        try
        {
            DecimalFormat df = new DecimalFormat(CANSHU);
            BigDecimal bigDecimal = new BigDecimal(money);
            String str = df.format(bigDecimal);
            return str;
        }
        catch (Exception e)
        {
            LogUtil.w(e);
            return "0.00";
        }
    }

    /**
     * 增加千分位，并保证有两位小数位
     * 
     * @param data
     * @return
     */
    public static String formatTosepara(String data)
    {
        try
        {
            // No integer digit is required, so 0.5 formats as ".50" and the check below prefixes
            // "0"; 1234567.8 gives "1,234,567.80".
            DecimalFormat df = new DecimalFormat("#,###.00");
            data = df.format(Double.parseDouble(data)).trim();
            if (data.startsWith("."))
            {
                data = "0" + data;
            }

        }
        catch (Exception e)
        {
            LogUtil.w(e);
            data = "0.00";
        }
        return data;
    }
}
