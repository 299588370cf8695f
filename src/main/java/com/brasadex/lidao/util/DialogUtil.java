/*
 * Static helpers that build and show prompt dialogs with the app's AlertDialog builder, most of
 * them leading the user to another screen. Most show methods share the static dialog field: they
 * cancel any dialog still showing, then store and show the new one, so at most one tracked dialog
 * is visible at a time. showReleaseBankCard uses a local variable instead and leaves the shared
 * one alone. Each show method returns a dialog that is already showing. showMyPictureDialog uses
 * the platform dialog and closes itself after two seconds.
 */
package com.brasadex.lidao.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.brasadex.lidao.act.AddBankCardActivity;
import com.brasadex.lidao.act.ForgetTradePassWordActivity;
import com.brasadex.lidao.act.RealNameActivity;
import com.brasadex.lidao.act.SetTradePassWordActivity;
import com.brasadex.lidao.view.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil
{

    /**
     * Last dialog shown by the tracked methods; each call replaces it, and the button handlers
     * cancel whatever it holds when they are clicked.
     */
    private static AlertDialog dialog;

    /**
     * Shows the message with one confirm button whose handler adds no action; the newlines add a
     * blank line above and below the message.
     */
    public static AlertDialog showDialogOK(Context context, String str, String strButton)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
            dialog = null;
        }
        dialog = new AlertDialog(context).builder().setMsg("\n" + str + "\n").setPositiveButton("确认", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 显示提示，显示不同的提示框
     * 
     * @param context
     * @param str
     * @param listener
     */

    public static AlertDialog showForgetPwdDialog(final Context context, String str, OnClickListener listener)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
            dialog = null;
        }
        // The positive button cancels the dialog and opens ForgetTradePassWordActivity with a
        // plain startActivity, so no result comes back; the negative button runs the caller's
        // listener.
        dialog = new AlertDialog(context).builder().setMsg("\n" + str + "\n").setPositiveButton("忘记密码", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                Intent intent = new Intent();
                intent.setClass(context, ForgetTradePassWordActivity.class);
                context.startActivity(intent);
            }
        }).setNegativeButton("重试", listener);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showAddBankCard(final Activity context, String str, final int step)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
            dialog = null;
        }
        dialog = new AlertDialog(context).builder().setMsg("\n" + str + "\n").setPositiveButton("去添加", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                Intent intent = new Intent();
                intent.setClass(context, AddBankCardActivity.class);
                // The caller's step value reaches AddBankCardActivity as the int extra "step".
                intent.putExtra("step", step);
                // Request code 1 comes back to the calling Activity's onActivityResult;
                // showRealName and showSetTransPwd use the same code, so the code alone does not
                // tell which screen returned.
                context.startActivityForResult(intent, 1);
            }
        }).setNegativeButton("取消", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog showReleaseBankCard(Context context, OnClickListener listener)
    {
        // The local variable shadows the static field, so this dialog neither cancels a tracked
        // dialog nor is cancelled by later calls; the caller's listener handles confirmation.
        AlertDialog dialog = new AlertDialog(context).builder().setMsg("\n确认要解绑这张银行卡？\n").setPositiveButton("确定", listener).setNegativeButton("取消", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 个人中心 实名认证
     * 
     * @param context
     * @param str
     * @return
     */
    public static AlertDialog showRealName(final Activity context, String str)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
            dialog = null;
        }
        // Same flow as showAddBankCard, but opens RealNameActivity without extras.
        dialog = new AlertDialog(context).builder().setMsg("\n" + str + "\n").setPositiveButton("去实名", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                Intent intent = new Intent();
                intent.setClass(context, RealNameActivity.class);
                context.startActivityForResult(intent, 1);
            }
        }).setNegativeButton("取消", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 个人中心 设置交易密码
     * 
     * @param context
     * @param str
     * @return
     */
    public static AlertDialog showSetTransPwd(final Activity context, String str)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
            dialog = null;
        }
        dialog = new AlertDialog(context).builder().setMsg("\n" + str + "\n").setPositiveButton("去设置", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                Intent intent = new Intent();
                intent.setClass(context, SetTradePassWordActivity.class);
                context.startActivityForResult(intent, 1);
            }
        }).setNegativeButton("取消", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 自定义提示框，2秒后自动关闭
     * 
     * @param context
     */
    public static void showMyPictureDialog(final Context context)
    {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        // The builder has no title, message or buttons; its window content is replaced after
        // show().
        final Dialog viewDialog = builder.create();
        viewDialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window take input-method focus.
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The layout is resolved by name through ResUtil and set only after show(), once the
        // window exists.
        viewDialog.getWindow().setContentView(ResUtil.getLayoutID(context, "brasadex_dialog_expect"));
        // The Timer runs the task once after 2000 ms on its own thread; cancelling it inside the
        // task ends that thread.
        final Timer t = new Timer();
        t.schedule(new TimerTask()
        {
            @Override
            public void run()

            {

                viewDialog.dismiss();
                t.cancel();
            }
        }, 2000);
    }
}
