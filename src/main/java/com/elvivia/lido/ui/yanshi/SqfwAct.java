/*
 * Community-service menu screen with two entries, each starting another activity. initView binds
 * the two entry ViewGroups that initEvent then wires, so it has to run first.
 */
package com.elvivia.lido.ui.yanshi;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.info.WghAct;
import com.elvivia.lido.ui.info.XqggAct;

public class SqfwAct extends BaseAct implements View.OnClickListener {

    private ViewGroup btn_sqbs;
    private ViewGroup btn_wghgl;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sqfw);
        ((TextView) findViewById(R.id.top_title)).setText("社区服务");

        btn_sqbs = (ViewGroup) ViewHelper.get(this, R.id.btn_sqbs);
        btn_wghgl = (ViewGroup) ViewHelper.get(this, R.id.btn_wghgl);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // The header back button only closes this screen.
        findViewById(R.id.btn_back).setOnClickListener(this);

        btn_sqbs.setOnClickListener(this);
        btn_wghgl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_sqbs) {
            Intent intent = new Intent(this, XqggAct.class);
            // XqggAct gets code "04" under info_type_id, while WyfwAct opens the same activity
            // with "01", so this extra is all that tells the two launches apart.
            intent.putExtra("info_type_id", "04");
            startActivity(intent);
        } else if (id == R.id.btn_wghgl) { // 网格化管理
            Intent intent = new Intent(this, WghAct.class);
            startActivity(intent);
        }
    }
}
