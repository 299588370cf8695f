/*
 * Plain data holder for one advertisement entry; adv_url and click_url are stored and returned as
 * given, without any checks.
 */
package com.brasadex.lidao.util;

/**
 * 广告
 */
public class AdvInfo
{
    private String adv_url;
    private String click_url;

    public String getAdv_url()
    {
        return adv_url;
    }

    public void setAdv_url(String adv_url)
    {
        this.adv_url = adv_url;
    }

    public String getClick_url()
    {
        return click_url;
    }

    public void setClick_url(String click_url)
    {
        this.click_url = click_url;
    }
}
