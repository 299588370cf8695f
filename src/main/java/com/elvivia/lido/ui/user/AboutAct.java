/*
 * Shows the about-and-help screen: the app name with its version name, a marker that appears when
 * an update exists, and buttons for going back, updating, and opening the function and agreement
 * screens. initData starts a version check whose hasNewVersion callback stores the update info,
 * and the version button later either passes that info to UpdateManager.doUpdate or shows a toast
 * saying the app is already current.
 */
package com.elvivia.lido.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.UpdateManager;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.ToastUtil;

/**
 * Description: 关于我们和帮助
 */
public class AboutAct extends BaseAct implements View.OnClickListener, UpdateManager.CheckVersionListener
{
	private UpdateManager updateManager;
	private ImageView version_new_img;
	/**
	 * Stays false until hasNewVersion runs, so a tap on the version button before the check
	 * answers is treated as up to date.
	 */
	private boolean hasNewVersion;
	private String updateInfo;
	
	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.top_title)).setText("关于我们与帮助");
		((TextView) findViewById(R.id.setting_virsion)).setText(getString(R.string.app_name) + "  V" + AppUtil.getVersionName(this));
		version_new_img = ViewHelper.get(this, R.id.version_new_img);
	}
	
	@Override
	protected void initData()
	{
		updateManager = new UpdateManager(this, "community", false);
		// The installed version code is passed in, and this activity is passed as the listener, so
		// the answer arrives through noNewVersion or hasNewVersion below.
		updateManager.checkUpdate(this, ViewHelper.getAppVersionCode(this, getPackageName()), false);
	}
	
	@Override
	protected void initEvent()
	{
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_setting_version).setOnClickListener(this);
		findViewById(R.id.btn_function).setOnClickListener(this);
		findViewById(R.id.btn_agreement).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
	
		if(id == R.id.btn_back)
		{
			finish();
		}
		else if (id == R.id.btn_setting_version)
		{
			if(hasNewVersion)
			{
				updateManager.doUpdate(updateInfo);
			}
			else 
			{
				ToastUtil.show(this, "当前已是最新版本");
			}
		}
		else if(id == R.id.btn_function)
		{
			startActivity(FunctionAct.class);
		}
		else if(id == R.id.btn_agreement)
		{
			startActivity(AgreementAct.class);
		}
	}

	@Override
	public void noNewVersion(){}

	@Override
	public void hasNewVersion(String info){
		version_new_img.setVisibility(View.VISIBLE);
		hasNewVersion = true;
		updateInfo = info;
	}
}
