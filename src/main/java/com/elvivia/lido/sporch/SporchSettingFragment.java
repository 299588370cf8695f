/*
 * Offers two entries, each opening the same password dialog with a different title. The dialog
 * first checks the old password through PPManager, and only sends the change request if that check
 * succeeds. A successful change, or a failed check, is passed through mHandler. The handler closes
 * the dialog and shows a toast; on success it also saves the new password in default
 * SharedPreferences under PRE_SECURITY_PWD. The dialog's observer is added in onCreate and removed
 * when the dialog is dismissed.
 */
package com.elvivia.lido.sporch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerSecurityObserver;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.ToastUtil;

/**
 * 安防系统设置界面
 *
 */
public class SporchSettingFragment extends BaseFragment implements OnClickListener {
    /**
     * SharedPreferences key under which the new password is stored after a successful change.
     */
    public static final String PRE_SECURITY_PWD = "pre_security_pwd";

    private ViewGroup remove_password;
    private ViewGroup open_password;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sporch_setting, container, false);
        ((TextView) view.findViewById(R.id.top_title)).setText("设置");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        remove_password = (ViewGroup) ViewHelper.get(view, R.id.remove_password);
        open_password = (ViewGroup) ViewHelper.get(view, R.id.open_password);
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        remove_password.setOnClickListener(this);
        open_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().finish();
        } else if (id == R.id.remove_password) {
            SetPwdDialog d = new SetPwdDialog(getActivity());
            // show() runs the dialog's onCreate, which is where dialog_title is looked up, so
            // setTitle must come after it or it would reach a null view.
            d.show();
            d.setTitle("设置解除密码");
        } else if (id == R.id.open_password) {
            SetPwdDialog d = new SetPwdDialog(getActivity());
            d.show();
            d.setTitle("设置开门密码");
        }
    }

    public static class SetPwdDialog extends Dialog implements View.OnClickListener {
        EditText et_old_pwd;
        EditText et_new_pwd;
        PPManager dialogPPManager = PPManager.getInstance();
        Context mContext;
        private TextView dialog_title;

        public SetPwdDialog(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_set_pwd);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.color.transparent);
            et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
            et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
            dialog_title = (TextView) findViewById(R.id.dialog_title);
            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.btn_ok).setOnClickListener(this);
            // Registered per dialog and removed in the dismiss listener, so replies only reach a
            // dialog that is still open.
            dialogPPManager.addObserver(dialogObserver);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogPPManager.delObserver(dialogObserver);
                }
            });
        }

        /**
         * Overridden to write into the layout's own title view, because the window title bar is
         * removed in onCreate.
         */
        @Override
        public void setTitle(CharSequence title) {
            dialog_title.setText(title);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_cancel) {
                this.dismiss();
            } else if (id == R.id.btn_ok) {
                String oldP = et_old_pwd.getText().toString().trim();
                // Only the old password is sent at this step; both fields are read again when the
                // check reply arrives.
                dialogPPManager.checkSecurityPassword(oldP);
            }
        }

        /**
         * Observer callbacks post here instead of touching the dialog directly. The handler is
         * created along with the dialog, so it handles messages on the thread that constructed it.
         * A what of 1 means the change succeeded; any other value means the old-password check
         * failed. Both cases close the dialog.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismiss();
                if (msg.what == 1) {
                    ToastUtil.show(mContext, "设置成功");
                    // The new password is read from the field again when the message is handled,
                    // then stored locally.
                    String newP = et_new_pwd.getText().toString().trim();
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(mContext);
                    preferences.edit().putString(PRE_SECURITY_PWD, newP).commit();
                } else {
                    ToastUtil.show(mContext, "设置失败,旧密码错误");
                }
            }
        };

        PPManagerSecurityObserver dialogObserver = new PPManagerSecurityObserver() {
            @Override
            public void onChangeSecurityPasswordResponse(byte cmdresult) {
                // A result other than 1 posts nothing, so the dialog stays open and no message is
                // shown.
                if (1 == cmdresult) {// 修改成功
                    mHandler.obtainMessage(1).sendToTarget();
                }
            }

            @Override
            public void onCheckSecurityPasswordResponse(byte cmdresult) {
                // Second step of the flow: a passed check sends the change with both fields read
                // again, and a failed check posts -1 to report that the old password was wrong.
                if (1 == cmdresult) {
                    String oldP = et_old_pwd.getText().toString().trim();
                    String newP = et_new_pwd.getText().toString().trim();
                    dialogPPManager.changeSecurityPassword(oldP, newP);
                } else {
                    mHandler.obtainMessage(-1).sendToTarget();
                }
            }
        };
    }
}
