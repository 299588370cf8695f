/*
 * Property-service menu screen: initView binds six entry views, initEvent registers them, and
 * onClick maps each view id to an activity start, adding an extra where the target needs one. The
 * announcement entry reuses XqggAct with its own info_type_id code, and the repair entry passes a
 * type string to FaultRepairAct.
 */
package com.elvivia.lido.ui.yanshi;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.fault.FaultRepairAct;
import com.elvivia.lido.ui.info.XqggAct;
import com.elvivia.lido.ui.user.FeedbackAct;
import com.elvivia.lido.ui.yytp.TpListAct;
import com.elvivia.lido.ui.yytp.YyListAct;

public class WyfwAct extends BaseAct implements View.OnClickListener {

    /**
     * Each field holds a tappable row found in initView; a null lookup there would make initEvent
     * throw on setOnClickListener.
     */
    private ViewGroup btn_xqgg;
    private ViewGroup btn_tp;
    private ViewGroup btn_gsyy;
    private ViewGroup btn_ggbx;
    private ViewGroup btn_ycfw;
    private ViewGroup btn_tsjy;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wyfw);
        ((TextView) findViewById(R.id.top_title)).setText("物业服务");

        btn_xqgg = (ViewGroup) ViewHelper.get(this, R.id.btn_xqgg);
        btn_tp = (ViewGroup) ViewHelper.get(this, R.id.btn_tp);
        btn_gsyy = (ViewGroup) ViewHelper.get(this, R.id.btn_gsyy);
        btn_ggbx = (ViewGroup) ViewHelper.get(this, R.id.btn_ggbx);
        btn_ycfw = (ViewGroup) ViewHelper.get(this, R.id.btn_ycfw);
        btn_tsjy = (ViewGroup) ViewHelper.get(this, R.id.btn_tsjy);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Registers this activity as listener for the back control and the entries; the if chain
        // in onClick decides what each tap does.
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_xqgg.setOnClickListener(this);
        btn_tp.setOnClickListener(this);
        btn_gsyy.setOnClickListener(this);
        btn_ggbx.setOnClickListener(this);
        btn_ycfw.setOnClickListener(this);
        btn_tsjy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_xqgg) { // 小区公告
            Intent intent = new Intent(this, XqggAct.class);
            // Same target as the "04" entry in SqfwAct; this info_type_id code is the only
            // difference between the two launches.
            intent.putExtra("info_type_id", "01");
            startActivity(intent);
        } else if (id == R.id.btn_tp) {
            // TpListAct and YyListAct start from the bare intent, with no extras.
            Intent intent = new Intent(this, TpListAct.class);
            startActivity(intent);
        } else if (id == R.id.btn_gsyy) {
            Intent intent = new Intent(this, YyListAct.class);
            startActivity(intent);
        } else if (id == R.id.btn_ggbx) {
            Intent intent = new Intent(this, FaultRepairAct.class);
            // The type extra is the string "1", not an int, so FaultRepairAct has to read it with
            // getStringExtra to see it.
            intent.putExtra("type", "1");
            startActivity(intent);
        } else if (id == R.id.btn_tsjy) { // 投诉建议
            Intent intent = new Intent(this, FeedbackAct.class);
            startActivity(intent);
        }
    }
}
