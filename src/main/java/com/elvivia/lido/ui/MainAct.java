/*
 * Runs the app's main screen: a bottom bar of five tab views switches five fragments in one
 * container, showing the chosen one and hiding the rest. initData sets up the lock helper, a
 * location callback and cached login data, hides any fragments the fragment manager brought back
 * from saved state, and opens tab 0. initEvent wires the tab clicks and registers two more
 * receivers: one jumps to the neighbour tab and stores a sub-tab index, the other reschedules a
 * daily alarm aimed at AlarmReceiver. A third receiver, registered in initData, updates the
 * door-opening mode. onDestroy unregisters all three receivers, stops location updates and cancels
 * the alarm.
 */
package com.elvivia.lido.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragmentAct;
import com.elvivia.lido.data.ApplicationData;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.help.BaiduLocHelper;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.help.LockHelper;
import com.elvivia.lido.help.UpdateManager;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.receiver.AlarmReceiver;
import com.elvivia.lido.ui.main.BusinessAreaFragment;
import com.elvivia.lido.ui.main.KeeperHomeFragment;
import com.elvivia.lido.ui.main.NeighborFragment;
import com.elvivia.lido.ui.main.NewHomeFragment;
import com.elvivia.lido.ui.user.PersonCenterFragment;
import com.elvivia.lido.ui.wdz.WdzHomeAct;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.util.Calendar;
import java.util.List;

public class MainAct extends BaseFragmentAct implements View.OnClickListener{
	
	private ViewGroup main_tab_menu;
	/**
	 * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
	 * press always show the toast.
	 */
	private long exitTime=0;
	/**
	 * Starts at -1 so the first setTab(0) is not taken as a repeat tap on the current tab.
	 */
	private int tab_index=-1;
	private FragmentManager fragmentManager;
	/**
	 * Each fragment field stays null until its tab is first selected, then keeps that instance for
	 * later switches.
	 */
	private NewHomeFragment homeFragment;//主页面
	private NeighborFragment neighborFragment;//邻里
	private KeeperHomeFragment keeperFragment;//管家
	private BusinessAreaFragment businessFragment;//商圈
	private PersonCenterFragment mineFragment;//个人中心
	private SharedPreferences sharedPreferences;
	private LockHelper lockHelper;
	private BaiduLocHelper locationHelper;
	
	@Override
	protected void initView() {
		// setTab reads main_tab_menu, so this lookup must happen before the first setTab call in
		// initData.
		setContentView(R.layout.activity_main);
		main_tab_menu=ViewHelper.get(this, R.id.main_tab_menu);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		// Set true here and back to false in onDestroy.
		App.getInstance().isOpening=true;
		lockHelper=new LockHelper(this);
		
		//初始化Receiver
		IntentFilter intentFilter = new IntentFilter("open_door_type_chang");
		registerReceiver(mReceiver, intentFilter);
		
		// Each fix is written into static fields on ViewData; updates are stopped in onDestroy.
		locationHelper=new BaiduLocHelper(this, new BaiduLocHelper.LocationHandler() {
			
			@Override
			public void onLocate(double lat, double lng) {
				ViewData.lat=lat;
				ViewData.lng=lng;
			}
		});
		
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		// Fills the shared ApplicationData from preferences when no token is held in memory.
		showUserInfo();
		InfoTypeHelper.queryInfoType(this);//查询讯息一级分类
		fragmentManager=getSupportFragmentManager();
		
		// A recreated activity gets back the fragments saved by the manager, while the fields
		// above start out null; hiding them keeps them from showing under the new instances that
		// setTab adds.
		List<Fragment> historyFragments=fragmentManager.getFragments();
		if(historyFragments!=null){
			FragmentTransaction historytTransaction=fragmentManager.beginTransaction();
			LogUtil.i(TAG, "historyFragments size is:"+historyFragments.size());
			for(Fragment f:historyFragments){
				if(f!=null && f.isAdded()){
					historytTransaction.hide(f);
				}
			}
			historytTransaction.commitAllowingStateLoss();
		}
		
		// Must follow the fragmentManager assignment, since setTab opens a transaction on it.
		setTab(0);//默认第一个
		
		//版本更新检测
		UpdateManager downManager=new UpdateManager(this, "community",false);
		downManager.checkUpdate(new UpdateManager.CheckVersionListener() {
			
			@Override
			public void noNewVersion() {
			}
			
			@Override
			public void hasNewVersion(String info) {
			}
		}, ViewHelper.getAppVersionCode(this, getPackageName()),true);
	}
	
	@Override
	protected void initEvent() {
		// setTab marks child i of main_tab_menu as selected, so the indices used in onClick must
		// match these views' positions in that layout.
		findViewById(R.id.main_home).setOnClickListener(this);
		findViewById(R.id.main_neighbor).setOnClickListener(this);
		findViewById(R.id.main_keeper).setOnClickListener(this);
		findViewById(R.id.main_business).setOnClickListener(this);
		findViewById(R.id.main_mine).setOnClickListener(this);
		//注册广播监听
		IntentFilter intentFilter_share = new IntentFilter("com.elvivia.lido.share.action");
		registerReceiver(shareReceiver, intentFilter_share);
		
		IntentFilter intentFilter_alarm = new IntentFilter("com.elvivia.lido.alarm");
		registerReceiver(alarmReceiver, intentFilter_alarm);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
		unregisterReceiver(mReceiver);
		unregisterReceiver(shareReceiver);
		unregisterReceiver(alarmReceiver);
		locationHelper.stopLocation();
		App.getInstance().isOpening=false;
		
		//退出时移除闹钟
		removeAlarm();
	}
	
	public void elasticTopView(int y){
	}
	
	/**
	 * 开门方式变化监听Receiver
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            setOpenDoor();
        }
	};
	
	//分享接受receiver
	private BroadcastReceiver shareReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				// The "tab" extra defaults to 1 and is written synchronously with commit under
				// business_tab_index.
				setTab(1);//选中邻里tab
				int tab=intent.getIntExtra("tab", 1);
				sharedPreferences.edit().putInt("business_tab_index", tab).commit();
			}
		}
	};
	
	//闹钟接收广播
	private BroadcastReceiver alarmReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				String text=intent.getStringExtra("text");
				String days=intent.getStringExtra("days");
				String time=intent.getStringExtra("time");
				// Cancelling first means a blank time, which makes setAlarm return early, leaves
				// no alarm running.
				removeAlarm();
				setAlarm(text, days, time);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. For example, a press at t shows the toast, and a press
		// at t+1500 calls super. A press at t+2500 shows the toast again and restarts the window.
		if(System.currentTimeMillis()-exitTime>2000){
			ToastUtil.show(this, "再按一次退出程序");
			exitTime=System.currentTimeMillis();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * 显示用户信息
	 */
	public void showUserInfo(){
		ApplicationData appData=App.getInstance().appData;
		String token=appData.getToken();
		// Only when the in-memory token is empty are the five fields reloaded; keys absent from
		// preferences become null.
		if(StringUtil.isEmpty(token)){
			SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
			appData.setToken(preferences.getString("token", null));
			appData.setResident_id(preferences.getString("resident_id", null));
			appData.setTel(preferences.getString("tel", null));
			appData.setResident_count(preferences.getString("resident_count", null));
			appData.setCommunity_name(preferences.getString("community_name", null));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.main_home:
			setTab(0);
			break;
		case R.id.main_neighbor:
			setTab(1);
			break;
		case R.id.main_keeper:
			setTab(2);
			break;
		case R.id.main_business:
			setTab(3);
			break;
		case R.id.main_mine:
			setTab(4);
			break;
		default:
			break;
			
		}
		
	}
	
	public void setTab(int index) {
		// Tapping the tab that is already shown only logs.
		if(index!=tab_index) {
			tab_index=index;
			
			for(int i=0; i<main_tab_menu.getChildCount(); i++) {
				main_tab_menu.getChildAt(i).setSelected(i==index);
			}
			// Every fragment created so far is hidden, then the target is added or refreshed and
			// shown, all in one transaction.
			FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
			if(homeFragment!=null){
				fragmentTransaction.hide(homeFragment);
			}if(neighborFragment!=null){
				fragmentTransaction.hide(neighborFragment);
			}if(keeperFragment!=null){
				fragmentTransaction.hide(keeperFragment);
			}if(businessFragment!=null){
				fragmentTransaction.hide(businessFragment);
			}
			if(mineFragment!=null){
				fragmentTransaction.hide(mineFragment);
			}
			if(index==0){
				if(homeFragment==null){
					homeFragment=new NewHomeFragment();
					fragmentTransaction.add(R.id.main_content, homeFragment);
				}else{
					// Reselecting an existing fragment refreshes it before the show is committed.
					homeFragment.refreshView();
				}
				fragmentTransaction.show(homeFragment);
			}else if(1==index){
				if(neighborFragment==null){
					neighborFragment=new NeighborFragment();
					fragmentTransaction.add(R.id.main_content, neighborFragment);
				}else{
					neighborFragment.refreshView();
				}
				fragmentTransaction.show(neighborFragment);
			}else if(2==index){
				if(keeperFragment==null){
					keeperFragment=new KeeperHomeFragment();
					fragmentTransaction.add(R.id.main_content, keeperFragment);
				}else{
					keeperFragment.refreshView();
				}
				fragmentTransaction.show(keeperFragment);
			}else if(3==index){
				if(businessFragment==null){
					businessFragment=new BusinessAreaFragment();
					fragmentTransaction.add(R.id.main_content, businessFragment);
				}else{
					businessFragment.refreshView();
				}
				fragmentTransaction.show(businessFragment);
			}else{
				if(mineFragment==null){
					mineFragment=new PersonCenterFragment();
					fragmentTransaction.add(R.id.main_content, mineFragment);
				}else{
					mineFragment.refreshView();
				}
				fragmentTransaction.show(mineFragment);
			}
			// Allows state loss so a switch triggered after state was saved, such as from a
			// broadcast, does not throw.
			fragmentTransaction.commitAllowingStateLoss();
		}else{
			LogUtil.i(TAG, "点击当前");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SqltAdapter's comment icon starts SqltDetailAct from this activity for the neighbour tab
		if (requestCode == NeighborFragment.CODE_REFRESH && neighborFragment != null) {
			// The null check skips forwarding when the neighbour tab was never opened.
			neighborFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getItemId() == R.id.action_settings){
			startActivity(WdzHomeAct.class);
		}
		// Reports every item as handled, not only action_settings.
		return true;
	}
	
	/**
	 * 设置闹钟
	 * @param text
	 * @param days
	 * @param time
	 */
	private void setAlarm(String text, String days, String time){
		// An empty time schedules nothing.
		if(StringUtil.isEmpty(time)){
			return;
		}
		//获取AlarmManager系统服务  
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  
        //包裹需要发送广播的Intent  
        Intent intent = new Intent(MainAct.this, AlarmReceiver.class);  
        intent.putExtra("text", text);
        intent.putExtra("days", days);
        intent.putExtra("time", time);
        // Request code 0 and AlarmReceiver as target match the PendingIntent built in removeAlarm.
        // Intent extras are ignored when matching, so that cancel finds this alarm.
        // FLAG_UPDATE_CURRENT replaces the stored extras with the new ones.
        PendingIntent pi = PendingIntent.getBroadcast(MainAct.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		
        // Expects "H:mm"; "7:30" gives h=7, m=30. A string without a colon or with non-numeric
        // parts throws, is caught below, and no alarm is set.
        String[] timeArr = time.split(":");
        try{
        	int h = Integer.parseInt(timeArr[0]);
            int m = Integer.parseInt(timeArr[1]);
            Calendar calendar = Calendar.getInstance();  
            calendar.set(Calendar.HOUR_OF_DAY, h);  
            calendar.set(Calendar.MINUTE, m);  
            calendar.set(Calendar.SECOND, 0);  
            calendar.set(Calendar.MILLISECOND, 0);
            //今天的时间已过，从明天开始
            if (!calendar.after(Calendar.getInstance())) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            //间隔时间为一天
            int INTERVAL = 86400000;
            //设置重复闹钟  
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), INTERVAL, pi); 
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * 移除闹钟
	 */
	private void removeAlarm(){
		//获取AlarmManager系统服务  
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  
        //包裹需要发送广播的Intent  
        Intent intent = new Intent(MainAct.this, AlarmReceiver.class);  
        // Builds a PendingIntent equal to the one in setAlarm; if none exists it is created, so
        // cancel is harmless when no alarm is set.
        PendingIntent pi = PendingIntent.getBroadcast(MainAct.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
        am.cancel(pi);
	}
	
	
	/**
	 * 显示开锁dialog对话框
	 */
	public void showLockListDialog(){
		// lockHelper is created in initData, so this needs initData to have run.
		lockHelper.showLockListDialog();
	}
	
	/**
	 * 设置打开锁的方式
	 */
	public void setOpenDoor(){
		// Skips the update while lockHelper does not exist yet.
		if(lockHelper!=null){
			lockHelper.setOpenDoorType();
		}
	}
}
