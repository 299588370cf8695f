/*
 * Shows an SMS verification-code dialog through a lazily created shared instance. show builds an
 * AlertDialog, masks the phone number in the prompt, starts a 60-second resend countdown and
 * routes the confirm, close and resend controls to onClick. Confirm stays disabled until the code
 * field holds exactly six characters, and confirming or resending reports to the caller's
 * OnSendCodeListener. Closing runs the cancel or dismiss listeners, which drop the dialog
 * reference and stop the timer. The shared instance keeps the context, listener and views from the
 * latest show call.
 */
package com.brasadex.lidao.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.lidao.util.DipUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.Screen;
import com.brasadex.lidao.util.UserInfo;

/**
 * 类名称：IdentifyingCodeDialg
 * 描述：验证码提示Dialog
 *
 */
public class IdentifyingCodeDialg implements View.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener {
    /**
     * Countdown for the resend control; replaced on each show or resend, and cancelled and nulled
     * when the dialog closes.
     */
    private TimeCount timeCount;
    private EditText codeEdit;// 验证码
    private Context context;
    private TextView addBankCardTextViewSend;// 重新发送
    private Button okBtn; // 确定按钮
    private AlertDialog viewDialog; // Dialog
    private OnSendCodeListener listener;
    /**
     * Shared instance created by getInstance; volatile so the double-checked locking there sees a
     * fully built object.
     */
    private volatile static IdentifyingCodeDialg dialg;

    /**
     * The unsynchronized check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static IdentifyingCodeDialg getInstance() {
        if (dialg == null) {
            synchronized (IdentifyingCodeDialg.class) {
                if (dialg == null) {
                    dialg = new IdentifyingCodeDialg();
                }
            }
        }
        return dialg;
    }

    /**
     * Each call replaces the context, listener, views, dialog and timer held by the shared
     * instance, so the handlers act on the views from the latest call.
     */
    public AlertDialog show(Context context, String bankPhone, OnSendCodeListener listener) {
        this.context = context;
        this.listener = listener;
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflaterDl.inflate(
                ResUtil.getLayoutID(context, "brasadex_identifyingcodedialog"), null);

        viewDialog = new AlertDialog.Builder(context).create();
        viewDialog.setCanceledOnTouchOutside(false);
        viewDialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the code field in this
        // AlertDialog window.
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(layout);
        Screen.initScreen(context);
        // Width is the screen width less a 15dp margin on each side; the height wraps the content.
        viewDialog.getWindow().setLayout(Screen.getInstance().widthPixels - DipUtil.dipToPixels(15.0F) * 2,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView phoneMessage = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "phoneMessage"));
        ImageView closeimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(context,
                "paypassworddialogcloseimg"));
        addBankCardTextViewSend = (TextView) layout.findViewById(ResUtil.getWidgetID(context,
                "addBankCardTextViewSend"));
        okBtn = (Button) layout.findViewById(ResUtil.getWidgetID(context, "okBtn"));
        codeEdit = (EditText) layout.findViewById(ResUtil.getWidgetID(context, "addBankCardEditTextVerificationCode"));
        // An empty or null bankPhone falls back to the user's stored number; the number needs at
        // least 11 characters, since substring(7, 11) reads characters 8 to 11, e.g. 11 digits
        // become the first 3, four asterisks and the last 4.
        if (TextUtils.isEmpty(bankPhone)) {
            bankPhone = UserInfo.getInstance().getTelphone();
        }
        // 把手机号中间4个字符处理成*
        String message = "本次交易需要短信验证，验证码已发送至手机："
                + bankPhone.substring(0, 3)
                + "****"
                + bankPhone.substring(7, 11)
                + "，请按提示操作。";
        SpannableString ss = new SpannableString(message);
        // The prompt text before the number is 21 characters long and the masked number is 3 + 4 +
        // 4 = 11, so the span from 21 to 32 colours exactly the number black.
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 21, 32, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 文字颜色
        phoneMessage.setText(ss);
        // 60000 ms in total with 1000 ms ticks; onTick locks the resend control until onFinish
        // unlocks it.
        timeCount = new TimeCount(60000, 1000);
        timeCount.start();
        // Confirm starts disabled; only the text watcher below enables it.
        okBtn.setEnabled(false);
        okBtn.setOnClickListener(this);
        closeimg.setOnClickListener(this);
        addBankCardTextViewSend.setOnClickListener(this);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters enables confirm and re-attaches this click handler; any
                // other nonempty length marks it unclickable with the disabled background, and
                // empty text disables it.
                if (!TextUtils.isEmpty(s)) {
                    if (s.length() == 6) { // 验证码
                        okBtn.setEnabled(true);
                        okBtn.setOnClickListener(IdentifyingCodeDialg.this);
                        okBtn.setBackgroundResource(ResUtil.getDrawableID(context, "brasadex_investmentsure_button"));
                    } else {
                        okBtn.setClickable(false);
                        okBtn.setBackgroundResource(ResUtil.getDrawableID(context,
                                "brasadex_investmentsure_button_disabled"));
                    }
                } else {
                    okBtn.setEnabled(false);
                    okBtn.setBackgroundResource(ResUtil.getDrawableID(context,
                            "brasadex_investmentsure_button_disabled"));
                }
            }

        });
        viewDialog.setOnCancelListener(this);
        viewDialog.setOnDismissListener(this);
        return viewDialog;
    }

    /**
     * False when no dialog has been shown or after the close listeners cleared the reference.
     */
    public boolean isShow() {
        return viewDialog == null ? false : viewDialog.isShowing();
    }

    /**
     * 关闭dialog
     */
    public void cancel() {
        // Uses dismiss so onDismiss runs the cleanup; the null check covers calls made after that
        // cleanup.
        if (viewDialog != null) {
            viewDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog also dismisses it, so both listeners run; the null check lets the
        // second pass find no timer and skip.
        viewDialog = null;
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        viewDialog = null;
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * 方法描述：倒计时
     */
    public void startTimeCountDown() {
        // Restarts the 60-second countdown from the top, cancelling any running one first so two
        // timers never update the resend control at once.
        okBtn.setEnabled(false);
        if (timeCount != null) {
            timeCount.cancel();
        }
        timeCount = new TimeCount(60000, 1000);
        timeCount.start();
    }

    /**
     * 类名称：TimeCount
     * 描述：60s倒计时
     *
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            addBankCardTextViewSend.setClickable(true);
            addBankCardTextViewSend.setText("重发验证码");
            addBankCardTextViewSend.setTextColor(Color.WHITE);
            addBankCardTextViewSend.setBackgroundResource(ResUtil.getDrawableID(context,
                    "brasadex_send_code_selector"));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Every tick re-applies the locked state, so the resend control stays unclickable for
            // the whole countdown.
            addBankCardTextViewSend.setClickable(false);
            addBankCardTextViewSend.setTextColor(Color.WHITE);
            addBankCardTextViewSend.setBackgroundResource(ResUtil.getDrawableID(context,
                    "brasadex_code_button_disabled"));
            // Whole seconds left, truncated: e.g. 45300 ms shows 45秒后重发.
            addBankCardTextViewSend.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm closes the dialog first, then hands the trimmed code to the listener.
        if (v == okBtn) {// 确定
            cancel();
            listener.onOkClickListener(viewDialog, codeEdit.getText().toString().trim());
        } else if (v == addBankCardTextViewSend) {// 重新发送
            // Clearing the field makes the watcher disable confirm; then the countdown restarts
            // and the listener is asked to send a new code.
            codeEdit.setText("");
            startTimeCountDown();
            listener.onSendCodeClickListener(viewDialog);
        } else if (v.getId() == ResUtil.getWidgetID(context, "paypassworddialogcloseimg")) { // 关闭
            cancel();
        }
    }

    /**
     * Implemented by the caller: onOkClickListener receives the entered code, and
     * onSendCodeClickListener is asked to send a fresh one.
     */
    public interface OnSendCodeListener {

        void onOkClickListener(AlertDialog dialg, String code); // 确定并携带验证码

        void onSendCodeClickListener(AlertDialog dialg); // 发送验证码
    }
}
