/*
 * Process-wide holder of the signed-in user's account state, read and written through getter and
 * setter pairs. getInstance builds it lazily: on the first call it reads the "userinfo" entry from
 * the SharedPrefUtil store also named "userinfo" and deserializes it with JsonUtil, or starts with
 * an empty object when no entry exists. Later calls return that same object. clearUserInfo resets
 * fields in memory only; nothing in this class writes back to SharedPrefUtil.
 */
package com.brasadex.lidao.util;

import framework.util.JsonUtil;

public class UserInfo
{
    /**
     * Null until the first getInstance call and never reset to null here, so the stored JSON is
     * read only once per process.
     */
    private static UserInfo userInfo = null;

    private String acctBal; // 账户余额

    private String avlBal; // 可用余额

    private String token; // 令牌

    private boolean haveIdChk; // 是否已经实名 true是实名 false表示未实名

    private boolean haveTransPwd; // 是否已经设置交易密码 true表示设置 false表示未设置

    private String usrName; // 账户名

    private String certId; // 身份证号

    private String telphone; // 手机号

    private String custId; // 用户ID

    /**
     * Held as text, like the balances, rather than as a number.
     */
    private String bindCardCount; // 绑定的银行卡的数量

    private UserInfo()
    {
    };

    public static UserInfo getInstance()
    {
        if (userInfo == null)
        {
            SharedPrefUtil sp = new SharedPrefUtil(MyApplicantion.getApplication().getApplicationContext(), "userinfo");
            if (sp.getSharedStr("userinfo") != null)
            {
                userInfo = (UserInfo) JsonUtil.jsonToObject(sp.getSharedStr("userinfo"), UserInfo.class);
            }
            else
            {
                userInfo = new UserInfo();
            }
        }
        return userInfo;
    }

    /**
     * Balances return to "0.00" and the flags to false, while custId and bindCardCount keep their
     * values; telphone and token become null, but usrName and certId become empty strings.
     */
    public void clearUserInfo()
    {
        acctBal = "0.00";
        avlBal = "0.00";
        usrName = "";
        telphone = null;
        token = null;
        certId = "";
        haveIdChk = false;
        haveTransPwd = false;
    }

    public String getAcctBal()
    {
        return acctBal;
    }

    public void setAcctBal(String acctBal)
    {
        this.acctBal = acctBal;
    }

    public String getAvlBal()
    {
        return avlBal;
    }

    public void setAvlBal(String avlBal)
    {
        this.avlBal = avlBal;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public boolean isHaveIdChk()
    {
        return haveIdChk;
    }

    public void setHaveIdChk(boolean haveIdChk)
    {
        this.haveIdChk = haveIdChk;
    }

    public boolean isHaveTransPwd()
    {
        return haveTransPwd;
    }

    public void setHaveTransPwd(boolean haveTransPwd)
    {
        this.haveTransPwd = haveTransPwd;
    }

    public String getUsrName()
    {
        return usrName;
    }

    public void setUsrName(String usrName)
    {
        this.usrName = usrName;
    }

    public String getCertId()
    {
        return certId;
    }

    public void setCertId(String certId)
    {
        this.certId = certId;
    }

    public String getTelphone()
    {
        return telphone;
    }

    public void setTelphone(String telphone)
    {
        this.telphone = telphone;
    }

    public String getCustId()
    {
        return custId;
    }

    public void setCustId(String custId)
    {
        this.custId = custId;
    }

    public String getBindCardCount()
    {
        return bindCardCount;
    }

    public void setBindCardCount(String bindCardCount)
    {
        this.bindCardCount = bindCardCount;
    }
}
