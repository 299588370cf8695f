/*
 * Shows the static function-introduction screen: the layout is set first, then the back icon and
 * title are added, and no events are bound.
 */
package com.elvivia.lido.ui.user;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;

public class FunctionAct extends BaseAct {

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_function);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("功能介绍");
    }

    @Override
    protected void initEvent() {

    }
}
