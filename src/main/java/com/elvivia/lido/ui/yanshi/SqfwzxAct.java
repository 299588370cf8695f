/*
 * Menu screen with three entries, each starting another activity. initView must bind the buttons
 * before initEvent attaches this class as their listener. Two of the entries open the same ZyzAct
 * and differ only in the info_id extra they send.
 */
package com.elvivia.lido.ui.yanshi;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.info.FlxxAct;
import com.elvivia.lido.ui.info.ZyzAct;

/**
 * 社区服务中心
 */
public class SqfwzxAct extends BaseAct implements View.OnClickListener {

    private ViewGroup btn_flxx;
    private ViewGroup btn_sqgl;
    private ViewGroup btn_zyz;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sqfwzx);
        ((TextView) findViewById(R.id.top_title)).setText("社区服务中心");

        btn_flxx = (ViewGroup) ViewHelper.get(this, R.id.btn_flxx);
        btn_sqgl = (ViewGroup) ViewHelper.get(this, R.id.btn_sqgl);
        btn_zyz = (ViewGroup) ViewHelper.get(this, R.id.btn_zyz);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        // The back control is found with findViewById while the entries go through ViewHelper; all
        // of them report to the same onClick.
        findViewById(R.id.btn_back).setOnClickListener(this);

        btn_flxx.setOnClickListener(this);
        btn_sqgl.setOnClickListener(this);
        btn_zyz.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_flxx) { // 法律信息
            // Starts with no extras.
            Intent intent = new Intent(this, FlxxAct.class);
            startActivity(intent);
        } else if (id == R.id.btn_sqgl) { // 社区管理
            Intent intent = new Intent(this, ZyzAct.class);
            // Same target as the volunteer entry below; only the info_id value sets them apart, so
            // changing either code changes what ZyzAct receives.
            intent.putExtra("info_id", "0309");
            startActivity(intent);
        } else if (id == R.id.btn_zyz) { // 志愿者风采
            Intent intent = new Intent(this, ZyzAct.class);
            intent.putExtra("info_id", "0307");
            startActivity(intent);
        }
    }
}
