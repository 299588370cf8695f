/*
 * Guides the user through setting a trade password in three steps, tracked by the int field
 * progress. At step 0 the user confirms the registered phone number and requests an SMS code. At
 * step 1 the user enters the new password, its repeat and the code. At step 2 a closing notice is
 * shown. Text watchers on the inputs update boolean flags that enable the one shared Next button,
 * and progressChange swaps the visible panel and step indicator to match progress. Requests go out
 * through ZZAllService and come back through onSucess, where the tag picks the handler that reads
 * response and may advance progress; a CanClickable task runs a 60-second resend countdown on the
 * send label, posting text through myHandler.
 */
package com.brasadex.lidao.act;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置交易密码
 */
public class SetTradePassWordActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Step panels; progressChange makes exactly one of OriginalPhone (step 0), NewPhone (step 1)
     * and Attention (step 2) visible and hides the other two.
     */
    private LinearLayout setTradePasswordLinearLayoutMain, setTradePasswordLinearLayoutOriginalPhone, setTradePasswordLinearLayoutNewPhone,
            setTradePasswordLinearLayoutAttention;

    private ImageView setTradePasswordImageViewBack, setTradePasswordImageViewStep1, setTradePasswordImageViewStep2, setTradePasswordImageViewStep3,
            setTradePasswordImageViewAttention;

    /**
     * The phone field gates Next through changeMobileNextBt; the password, repeat and code fields
     * gate it through changeSubmitBt.
     */
    private EditText setTradePasswordEditTextPassWord, setTradePasswordEditTextOriginalPhone, setTradePasswordEditTextOriginalPhoneVerificationCode,
            setTradePassWordEditTextRePassWord;
    private TextView setTradePasswordTextViewSend, setTradePasswordTextViewAttention;

    private Button setTradePasswordButtonNext;
    /**
     * Read from the phone field only when Next is pressed at step 0, then reused by the resend
     * request and by reqSetPassword, so later edits of the field are not sent.
     */
    private String mobileNum;
    /**
     * One flag per input, set by its text watcher: true when the input is non-empty, or for the
     * phone when it has exactly 11 characters.
     */
    private boolean setTradePasswordEditTextPassWordBoolean, setTradePassWordEditTextRePassWordBoolean,
            setTradePasswordEditTextOriginalPhoneVerificationCodeBoolean, isMobileNumNotNull;

    /**
     * progress is the current step (0, 1 or 2; -1 finishes the activity); reqSmgCodeId holds the
     * widget id of the view that made the last SMS request, so the response handler knows whether
     * to advance.
     */
    private int progress, reqSmgCodeId;

    /**
     * The running resend countdown; a new instance is built before each start because an AsyncTask
     * instance can be executed only once.
     */
    private CanClickable canClickable;

    /**
     * Length of the resend countdown in seconds, one tick per second.
     */
    private static final int DEFAULTCOUNTDOWN = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout and every widget are looked up by resource name through ResUtil at runtime,
        // not through generated id constants.
        int contentID = ResUtil.getLayoutID(this, "brasadex_activity_set_trade_password");
        setContentView(contentID);
        findViewById();
    }

    /**
     * Binds the views and installs all listeners; must run after setContentView, since each lookup
     * searches the inflated layout.
     */
    private void findViewById()
    {
        setTradePasswordImageViewBack = (ImageView) findViewById(ResUtil.getWidgetID(this, "setTradePasswordImageViewBack"));

        setTradePasswordImageViewStep1 = (ImageView) findViewById(ResUtil.getWidgetID(this, "setTradePasswordImageViewStep1"));
        setTradePasswordImageViewStep2 = (ImageView) findViewById(ResUtil.getWidgetID(this, "setTradePasswordImageViewStep2"));
        setTradePasswordImageViewStep3 = (ImageView) findViewById(ResUtil.getWidgetID(this, "setTradePasswordImageViewStep3"));

        setTradePasswordLinearLayoutMain = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "setTradePasswordLinearLayoutMain"));
        setTradePasswordLinearLayoutOriginalPhone = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "setTradePasswordLinearLayoutOriginalPhone"));
        setTradePasswordLinearLayoutNewPhone = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "setTradePasswordLinearLayoutNewPhone"));
        setTradePasswordLinearLayoutAttention = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "setTradePasswordLinearLayoutAttention"));

        setTradePasswordEditTextOriginalPhone = (EditText) findViewById(ResUtil.getWidgetID(this, "setTradePasswordEditTextOriginalPhone"));
        setTradePasswordEditTextPassWord = (EditText) findViewById(ResUtil.getWidgetID(this, "setTradePasswordEditTextPassWord"));
        setTradePassWordEditTextRePassWord = (EditText) findViewById(ResUtil.getWidgetID(this, "setTradePassWordEditTextRePassWord"));
        setTradePasswordEditTextOriginalPhoneVerificationCode = (EditText) findViewById(ResUtil.getWidgetID(this,
                "setTradePasswordEditTextOriginalPhoneVerificationCode"));

        setTradePasswordTextViewSend = (TextView) findViewById(ResUtil.getWidgetID(this, "setTradePasswordTextViewSend"));

        setTradePasswordImageViewAttention = (ImageView) findViewById(ResUtil.getWidgetID(this, "setTradePasswordImageViewAttention"));
        setTradePasswordTextViewAttention = (TextView) findViewById(ResUtil.getWidgetID(this, "setTradePasswordTextViewAttention"));

        setTradePasswordButtonNext = (Button) findViewById(ResUtil.getWidgetID(this, "setTradePasswordButtonNext"));

        // 验证码
        setTradePasswordEditTextOriginalPhoneVerificationCode.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every edit refreshes this flag and re-evaluates Next; the repeat and password
                // watchers below follow the same pattern.
                if (!TextUtils.isEmpty(s))
                {
                    setTradePasswordEditTextOriginalPhoneVerificationCodeBoolean = true;
                } else
                {
                    setTradePasswordEditTextOriginalPhoneVerificationCodeBoolean = false;
                }
                changeSubmitBt();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // 确认新密码
        setTradePassWordEditTextRePassWord.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (!TextUtils.isEmpty(s))
                {
                    setTradePassWordEditTextRePassWordBoolean = true;
                } else
                {
                    setTradePassWordEditTextRePassWordBoolean = false;
                }
                changeSubmitBt();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // 新密码
        setTradePasswordEditTextPassWord.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (!TextUtils.isEmpty(s))
                {
                    setTradePasswordEditTextPassWordBoolean = true;
                } else
                {
                    setTradePasswordEditTextPassWordBoolean = false;
                }
                changeSubmitBt();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // 手机号码
        setTradePasswordEditTextOriginalPhone.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only a length of exactly 11 enables Next: 10 or 12 characters disable it.
                // Whether the number matches the registered one is checked later, in onClick.
                if (!TextUtils.isEmpty(s) && s.length() == 11)
                {
                    isMobileNumNotNull = true;
                } else
                {
                    isMobileNumNotNull = false;
                }
                changeMobileNextBt();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        setTradePasswordImageViewBack.setOnClickListener(this);
        setTradePasswordTextViewSend.setOnClickListener(this);
        setTradePasswordButtonNext.setOnClickListener(this);

        // Next starts disabled and stays so until the phone watcher sees 11 characters.
        setTradePasswordButtonNext.setEnabled(false);

    }

    /**
     * Enables Next with the active color only when the password, repeat and code flags are all
     * true; otherwise disables it and uses the inactive color.
     */
    protected void changeSubmitBt()
    {
        if (setTradePasswordEditTextPassWordBoolean && setTradePassWordEditTextRePassWordBoolean && setTradePasswordEditTextOriginalPhoneVerificationCodeBoolean)
        {
            setTradePasswordButtonNext.setEnabled(true);
            setTradePasswordButtonNext.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color"));
        } else
        {
            setTradePasswordButtonNext.setEnabled(false);
            setTradePasswordButtonNext.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
        }
    }

    /**
     * Step-0 counterpart of changeSubmitBt, gated only by the phone-length flag.
     */
    protected void changeMobileNextBt()
    {
        if (isMobileNumNotNull)
        {
            setTradePasswordButtonNext.setEnabled(true);
            setTradePasswordButtonNext.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color"));
        } else
        {
            setTradePasswordButtonNext.setEnabled(false);
            setTradePasswordButtonNext.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
        }
    }

    /**
     * Applies the current progress: highlights the matching step indicator, greys the other two,
     * shows the matching panel and re-evaluates Next for that step. Any other value, such as -1
     * after backing out of step 0, finishes the activity.
     */
    private void progressChange()
    {
        if (progress == 0)
        {
            setTradePasswordImageViewStep1.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color"));
            setTradePasswordImageViewStep2.setBackgroundColor(ResUtil.getColor(this, "brasadex_linedefault"));
            setTradePasswordImageViewStep3.setBackgroundColor(ResUtil.getColor(this, "brasadex_linedefault"));

            setTradePasswordLinearLayoutOriginalPhone.setVisibility(LinearLayout.VISIBLE);
            setTradePasswordLinearLayoutNewPhone.setVisibility(LinearLayout.GONE);
            setTradePasswordLinearLayoutAttention.setVisibility(LinearLayout.GONE);

            setTradePasswordImageViewBack.setVisibility(View.VISIBLE);

            // Leaving step 1 stops the resend countdown; cancel(true) interrupts the background
            // sleep, which ends its loop. Step 0 is reached here only by stepping back from step
            // 1, which is entered after canClickable has been created.
            canClickable.cancel(true);
            // Re-gates Next on the phone flag, since at step 1 it was gated by the password and
            // code flags.
            changeMobileNextBt();

        } else if (progress == 1)
        {
            setTradePasswordImageViewStep2.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color"));
            setTradePasswordImageViewStep1.setBackgroundColor(ResUtil.getColor(this, "brasadex_linedefault"));
            setTradePasswordImageViewStep3.setBackgroundColor(ResUtil.getColor(this, "brasadex_linedefault"));

            setTradePasswordLinearLayoutNewPhone.setVisibility(LinearLayout.VISIBLE);
            setTradePasswordLinearLayoutOriginalPhone.setVisibility(LinearLayout.GONE);
            setTradePasswordLinearLayoutAttention.setVisibility(LinearLayout.GONE);

            setTradePasswordImageViewBack.setVisibility(View.VISIBLE);

            // Re-gates Next on the password, repeat and code flags when entering step 1,
            // discarding the enabled state left by the phone watcher.
            changeSubmitBt();

        } else if (progress == 2)
        {
            setTradePasswordImageViewStep3.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color"));
            setTradePasswordImageViewStep2.setBackgroundColor(ResUtil.getColor(this, "brasadex_linedefault"));
            setTradePasswordImageViewStep1.setBackgroundColor(ResUtil.getColor(this, "brasadex_linedefault"));

            setTradePasswordLinearLayoutAttention.setVisibility(LinearLayout.VISIBLE);
            setTradePasswordLinearLayoutNewPhone.setVisibility(LinearLayout.GONE);
            setTradePasswordLinearLayoutOriginalPhone.setVisibility(LinearLayout.GONE);

            // The back arrow is hidden at the last step and the back key is ignored in onKeyDown,
            // so progress cannot drop from 2.
            setTradePasswordImageViewBack.setVisibility(View.GONE);
            // Relabels Next; a press at step 2 finishes the activity in onClick.
            setTradePasswordButtonNext.setText(ResUtil.getString(this, "string_havasettradepassword_okBt"));

        } else
        {
            finish();
        }
    }

    /**
     * The back key moves one step back instead of leaving at once; from step 0 progress becomes -1
     * and progressChange finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            // 最后一步时屏蔽返回键
            if (progress != 2)
            {
                progress--;
                progressChange();
            }
            // The key is consumed at every step, so at step 2 it does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        // The back arrow acts like the back key but without the step-2 guard; it is hidden at step
        // 2 instead.
        if (v == setTradePasswordImageViewBack)
        {
            progress--;
            progressChange();
        } else if (v == setTradePasswordTextViewSend)
        {
            // Resend from the label; reqSmgCode ignores it while the countdown keeps the label
            // unclickable.
            reqSmgCode(ResUtil.getWidgetID(this, "setTradePasswordTextViewSend"));
        } else if (v == setTradePasswordButtonNext)
        {
            if (progress == 0)
            {
                mobileNum = setTradePasswordEditTextOriginalPhone.getText().toString();
                // Even with 11 characters, the number must equal the phone stored in UserInfo
                // before an SMS code is requested.
                if (mobileNum == null || mobileNum.length() == 0)
                {
                    showToast(this, "手机号码不能为空", Toast.LENGTH_SHORT);
                } else if (!mobileNum.equals(UserInfo.getInstance().getTelphone()))
                {
                    showToast(this, "必须是注册手机号码，请确认", Toast.LENGTH_SHORT);
                } else
                {
                    // Passing the button's own id tells reqSmgCode and dealWithSmgCodeResp that
                    // this request should move the flow to step 1.
                    reqSmgCode(ResUtil.getWidgetID(this, "setTradePasswordButtonNext"));
                }
            } else if (progress == 1)
            {
                // Step 1: submit validates the inputs, then sends the new password.
                submit();
            } else
            {
                // Step 2: the password is already set, so the button only closes the screen.
                finish();
            }
        }

    }

    /** 发送短信验证码 */
    private void reqSmgCode(int id)
    {
        // Stored so dealWithSmgCodeResp, which runs later when the response arrives, can tell
        // whether Next or the send label made this request.
        reqSmgCodeId = id;

        // Both branches send the same request (phone, operType "02", token) and differ only in
        // when the countdown starts: here it starts after a successful response moves the flow to
        // step 1.
        if (id == ResUtil.getWidgetID(this, "setTradePasswordButtonNext"))
        {
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("usrMp", mobileNum);
            request.put("operType", "02");
            request.put("token", UserInfo.getInstance().getToken());

            showLoading("正在发送短信验证码，请稍候", false);
            ZZAllService.sharedInstance().toService("checkStatAndCodeThreeDes", request, serviceHelperDelegate,
                    InterfaceConfig.HttpHelperTag.CHECKSTATANDCODETHREEDES);

        } else if (setTradePasswordTextViewSend.isClickable())
        {
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("usrMp", mobileNum);
            request.put("operType", "02");
            request.put("token", UserInfo.getInstance().getToken());

            showLoading("正在发送短信验证码，请稍候", false);
            ZZAllService.sharedInstance().toService("checkStatAndCodeThreeDes", request, serviceHelperDelegate,
                    InterfaceConfig.HttpHelperTag.CHECKSTATANDCODETHREEDES);

            // From the label, the countdown starts as soon as the request is sent, without waiting
            // for the response; a fresh task replaces the old one, because each instance runs only
            // once.
            canClickable = null;
            if (canClickable == null)
            {
                canClickable = new CanClickable();
            }
            canClickable.execute();
        }
    }

    @Override
    public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj)
    {
        super.onSucess(tag, responseObj);
        // Dispatches on the tag passed with the request; only the two tags this screen sends are
        // handled, and any other tag is ignored.
        switch (tag)
        {
            case SETTRANSPWDTHREEDES:
                dealWithSetPasword();
                break;
            case CHECKSTATANDCODETHREEDES:
                dealWithSmgCodeResp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj)
    {
        // No handling specific to this screen: progress is unchanged, so the user stays on the
        // current step.
        super.onFailed(tag, responseObj);
    }

    /**
     * 提交设置密码
     */
    private void dealWithSetPasword()
    {
        // Both transStat and respMsg must be present, or a generic network/system error dialog is
        // shown; "S" means success, and any other value shows respMsg to the user.
        if (response.containsKey("transStat") && response.containsKey("respMsg"))
        {
            final Object transStat = response.get("transStat");
            if ("S".equals(transStat))
            {
                // Records in UserInfo that a trade password now exists, then advances from step 1
                // to step 2.
                UserInfo.getInstance().setHaveTransPwd(true);
                setTradePasswordImageViewBack.setVisibility(View.GONE);
                progress++;
                progressChange();
            } else
            {
                showDialogOK("" + response.get("respMsg"));

            }
        } else
        {
            showDialogOK("网络或系统错误");
        }
    }

    /** 处理请求短信验证码响应 */
    private void dealWithSmgCodeResp()
    {
        // Same checks on response as in dealWithSetPasword.
        if (response.containsKey("transStat") && response.containsKey("respMsg"))
        {
            final Object transStat = response.get("transStat");
            if ("S".equals(transStat))
            {

                // Only a request from Next advances and starts the countdown. Example:
                // reqSmgCodeId is the button id at progress 0, so progress becomes 1, the step-1
                // panel shows and the label counts down from 60. A resend from the label already
                // started its countdown in reqSmgCode, so it gets only the toast.
                if (ResUtil.getWidgetID(this, "setTradePasswordButtonNext") == reqSmgCodeId)
                {
                    progress++;
                    progressChange();

                    canClickable = null;
                    if (canClickable == null)
                    {
                        canClickable = new CanClickable();
                    }
                    canClickable.execute();
                }
                showToast(this, "短信验证码发送成功，请注意查收", 2000);
            } else
            {
                showDialogOK("" + response.get("respMsg"));
            }
        } else
        {
            showDialogOK("网络或系统错误");
        }
    }

    /**
     * Takes messages with what = 1 and obj = label text, and writes the text into the send label
     * on the looper of the thread that built the Handler, here the activity's main thread.
     */
    Handler myHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                if (msg.obj.toString() != null)
                {
                    setTradePasswordTextViewSend.setText(msg.obj.toString());
                }
                break;

            default:

                break;
            }
        }
    };

    /**
     * Wraps what and the text in a Message and queues it on myHandler.
     */
    private void msgSend(int what, String obg)
    {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obg;
        myHandler.sendMessage(msg);
    }

    /**
     * Resend countdown: onPreExecute makes the send label unclickable, doInBackground publishes
     * 60, 59, … 1 once a second, and onPostExecute makes the label clickable again and shows the
     * resend text.
     */
    class CanClickable extends AsyncTask<Void, Integer, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            for (int i = DEFAULTCOUNTDOWN; i > 0; i--)
            {
                publishProgress(i);
                try
                {
                    // cancel(true) interrupts this sleep, and the catch then breaks out of the
                    // loop, ending the countdown early.
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            SetTradePassWordActivity.this.setTradePasswordTextViewSend.setClickable(false);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Example: a published value of 45 becomes the label text "45秒后重发".
            int flag = values[0];
            String str = flag + "秒后重发";
            msgSend(1, str);

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs when the loop completes normally, about a second after the "1秒后重发" tick.
            SetTradePassWordActivity.this.setTradePasswordTextViewSend.setClickable(true);
            SetTradePassWordActivity.this.setTradePasswordTextViewSend.setText("重发验证码");
            super.onPostExecute(result);
        }

    }

    /**
     * Local checks before sending, in this order: password at least 6 characters, repeat
     * identical, code exactly 6 characters. The first check that fails shows a toast and nothing
     * is sent; for example, the 5-character password "abc12" stops at the first check.
     */
    private void submit()
    {
        hideInputFromwindow();
        if (setTradePasswordEditTextPassWord.getText().length() < 6)
        {
            showToast(this, "密码至少为6位", 2000);
        } else if (!setTradePasswordEditTextPassWord.getText().toString().equals(setTradePassWordEditTextRePassWord.getText().toString()))
        {
            showToast(this, "密码不一致", 2000);
        } else if (setTradePasswordEditTextOriginalPhoneVerificationCode.getText().length() != 6)
        {
            showToast(this, "验证码错误", 2000);
        } else
        {
            reqSetPassword();
        }
    }

    /** 请求设定密码 */
    private void reqSetPassword()
    {
        // Sends the phone captured at step 0, the password, the code as typed and the session
        // token; the result comes back through onSucess with tag SETTRANSPWDTHREEDES.
        Map<String, Object> request = new HashMap<String, Object>();

        request.put("usrMp", mobileNum);
        // Only the password is trimmed here, while submit checked its length and equality on the
        // untrimmed text.
        request.put("transPwd", setTradePasswordEditTextPassWord.getText().toString().toString().trim());
        request.put("authCode", setTradePasswordEditTextOriginalPhoneVerificationCode.getText().toString());
        request.put("token", UserInfo.getInstance().getToken());

        ZZAllService.sharedInstance().toService("setTransPwdThreeDes", request, serviceHelperDelegate, InterfaceConfig.HttpHelperTag.SETTRANSPWDTHREEDES);

    }

}
