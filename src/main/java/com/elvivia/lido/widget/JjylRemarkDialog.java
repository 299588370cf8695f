/*
 * Centered dialog for editing a remark. onCreate sizes the window to 70% of the stored screen
 * width and pre-fills the edit box with the given name when it is non-empty. On OK, the trimmed
 * input replaces name; if it is non-empty, it goes to the hosting JjylEditAct's setRemark before
 * the dialog dismisses. Cancel dismisses without changes.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.ui.zhyl.JjylEditAct;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

/**
 * 智慧养老-编辑备注对话框
 */
public class JjylRemarkDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String name;
    private EditText dialog_edit;

    public JjylRemarkDialog(Context context, String name) {
        super(context);
        this.mContext = context;
        this.name = name;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_jjyl_remark);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // Example: a stored width of 1080 px gives round(756.0) = 756 px wide, while the height
        // wraps content.
        int w = Math.round(App.getInstance().appData.getWidth() * 0.7f);
        window.setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        dialog_edit = (EditText) findViewById(R.id.dialog_edit);
        if (StringUtil.isNotEmpty(name)) dialog_edit.setText(name);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                name = dialog_edit.getText().toString().trim();
                // Whitespace-only input trims to empty and keeps the dialog open with a toast; a
                // host that is not a JjylEditAct also leaves it open.
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.show(mContext, "请填写备注");
                } else if (mContext instanceof JjylEditAct) {
                    ((JjylEditAct) mContext).setRemark(name);
                    dismiss();
                }
                break;
        }
    }
}
