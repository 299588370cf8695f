/*
 * Shows the signed-in resident's personal center. It loads the profile from the server, fills the
 * header (community, nickname, round avatar and completeness arc) and sends each menu row to its
 * screen. initData fires two posts: queryResidentInfo, whose parseResult caches the profile and
 * house fields, and getAppDownloadUrl, which stores url for the share and QR rows. onClick reads
 * those cached fields when it launches ProfileAct and HouseInfoAct, and both use request code 1,
 * so a RESULT_OK return re-queries the profile. The query also reruns when the "certification"
 * preference changes, or when refreshView finds no completeness shown yet.
 */
package com.elvivia.lido.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.Person;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.TaskHelper;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.fault.FaultOrderAct;
import com.elvivia.lido.ui.main.HouseInfoAct;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.ui.point.MyPointAct;
import com.elvivia.lido.ui.supermarket.AddressListAct;
import com.elvivia.lido.ui.supermarket.MyCollectionAct;
import com.elvivia.lido.ui.supermarket.OrderListAct;
import com.elvivia.lido.ui.yytp.MyReserveAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ArcImageView;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private TextView communityName;
    private TextView editName;
    /**
     * Profile values from the last successful queryResidentInfo. They are null until that reply
     * arrives, and are forwarded as extras to ProfileAct and SubCountManagerAct.
     */
    private String nick_name;
    private String human_name;
    private String sex;
    private String profession;
    private String interest;
    private String icon;
    private ImageView person_icon;
    private ArcImageView person_finish;
    private TextView finish_percent;
    /**
     * House values from the same query, forwarded to HouseInfoAct. hand_over_house_status keeps
     * the raw code, which getStatustring turns into a label.
     */
    private String room_no;
    private String unit_no;
    private String building_no;
    private String hand_over_house_time;
    private String hand_over_house_status;
    private ImageView ic_switch_estates;
    private TextView tv_switch_estates;
    /**
     * Host activity captured in onAttach. initEvent looks up the menu rows through it, and
     * queryResidentInfo hands it to the response handler.
     */
    private Activity mActivity;

    /**
     * Download link set by getAppDownloadUrl. If the reply lacks it, url stays empty and the share
     * and QR rows only show a toast.
     */
    private String url;

    /**
     * Share message template whose single %s is replaced by url in the share branch of onClick.
     */
    private static final String shareConstant = "亲，快来用绿洲物业业主专属手机APP“i绿洲”吧！小区公告，报修，社区购物等各种服务应有尽有，马上点击网址：%s 直接下载。快来体验吧！";


    @Override
    public void onAttach( Activity activity ) {
        super.onAttach(activity);
        // Kept in a field because initEvent and queryResidentInfo use it rather than
        // getActivity().
        mActivity = activity;
    }


    @Override
    protected View initView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_person_center , container , false);
        communityName = (TextView) view.findViewById(R.id.person_home_name);
        editName = (TextView) view.findViewById(R.id.edit_name);
        person_icon = (ImageView) view.findViewById(R.id.img_photo);
        person_finish = (ArcImageView) view.findViewById(R.id.person_finish);
        finish_percent = (TextView) ViewHelper.get(view , R.id.finish_percent);
        ic_switch_estates = (ImageView) ViewHelper.get(view , R.id.ic_switch_estates);
        tv_switch_estates = (TextView) ViewHelper.get(view , R.id.tv_switch_estates);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG , "onResume");
        // Re-evaluated on every resume, so the row switches from real-name certification to estate
        // switching as soon as certification is recorded, for example after returning from the
        // AreaSearchAct flow started in onClick.
        if ( App.getInstance().appData.isCertification() ) {
            ic_switch_estates.setImageResource(R.drawable.person_estates);
            tv_switch_estates.setText(R.string.switch_estates);
        } else {
            ic_switch_estates.setImageResource(R.drawable.person_certification);
            tv_switch_estates.setText("实名认证");
        }
    }


    @Override
    protected void initData() {
        // The listener is registered on the default preferences, the same store logout writes to.
        // onSharedPreferenceChanged therefore sees every key change there but only acts on
        // "certification".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(PersonCenterFragment.this);

        // 查询用户信息
        queryResidentInfo();

        // 当前版本下载地址
        getAppDownloadUrl();

        // The child-account row and its divider are hidden for every identity other than "1". Both
        // are looked up on the activity, so they must already be in its view hierarchy when
        // initData runs.
        if ( !TextUtils.equals(App.getInstance().appData.getIdentity() , "1") ) {
            this.getActivity().findViewById(R.id.btn_child_manage).setVisibility(View.GONE);
            this.getActivity().findViewById(R.id.btn_child_manage_line).setVisibility(View.GONE);
        }
    }


    private void queryResidentInfo() {
        // The token and user fields come from RequestParamsBuilder, and the reply goes to
        // parseResult. parseResult drops it if the fragment is no longer attached.
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
        HttpUtil.post("https://203.0.113.10/community/rest/resident/queryResidentInfo" , params , new BusinessResponseHandler(mActivity , true) {

            @Override
            protected void onBusinessSuccess( JSONObject response , Object extra ) {
                super.onBusinessSuccess(response , extra);
                parseResult(response);
            }

        });
    }


    @Override
    protected void initEvent() {
        // Every clickable row is bound to this fragment, so onClick dispatches on view id.
        mActivity.findViewById(R.id.btn_back).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_setting).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_profile).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_home).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_point).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_reply).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_collection).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_post).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_feedback).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_address).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_order).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_person_reserve).setOnClickListener(this);
        mActivity.findViewById(R.id.edit_name).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_switch_estates).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_modify_password).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_fault_order).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_child_manage).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_my_wallet).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_logout).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_setting_share).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_setting_code).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_setting_about).setOnClickListener(this);
    }


    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            // Back and settings are bound in initEvent but do nothing in this switch.
            case R.id.btn_back:

                break;
            case R.id.btn_setting:

                break;
            case R.id.btn_profile:
            case R.id.edit_name:
                // The cached profile fields let ProfileAct prefill its form. Request code 1 lets
                // onActivityResult reload the profile after a save.
                Intent intent = new Intent(mActivity , ProfileAct.class);
                intent.putExtra("nick_name" , nick_name);
                intent.putExtra("human_name" , human_name);
                intent.putExtra("sex" , sex);
                intent.putExtra("icon" , icon);
                intent.putExtra("profession" , profession);
                intent.putExtra("interest" , interest);
                startActivityForResult(intent , 1);
                break;
            case R.id.btn_person_home:
                // 我的住所
                Intent intent2 = new Intent(mActivity , HouseInfoAct.class);
                // The community name is read from the displayed text rather than a field, so it
                // reflects the last parseResult.
                intent2.putExtra("xiaoqu" , communityName.getText().toString());
                intent2.putExtra("louhao" , building_no);
                intent2.putExtra("danyuan" , unit_no);
                intent2.putExtra("fanghao" , room_no);
                intent2.putExtra("time" , hand_over_house_time);
                // The status goes as a readable label, so the code "1" is passed as 已交房.
                intent2.putExtra("status" , getStatustring(hand_over_house_status));
                startActivityForResult(intent2 , 1);
                break;
            case R.id.btn_fault_order:
                // 我的故障订单
                startActivity(FaultOrderAct.class);
                break;
            case R.id.btn_person_reply:
                // 我的问题
                startActivity(MyReplyAct.class);
                break;
            case R.id.btn_person_collection:
                // 我的收藏
                startActivity(MyCollectionAct.class);
                break;
            case R.id.btn_person_post:
                // 我的发帖
                startActivity(MyPostAct.class);
                break;
            case R.id.btn_person_reserve:
                // 我的预约
                startActivity(MyReserveAct.class);
                break;
            case R.id.btn_person_feedback:
                // 意见反馈
                startActivity(FeedbackAct.class);
                break;
            case R.id.btn_person_address:
                // 收货地址
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag" , true);
                startActivity(AddressListAct.class , bundle);
                break;
            case R.id.btn_person_order:
                // 我的订单
                startActivity(OrderListAct.class);
                break;
            case R.id.btn_child_manage:
                // The phone number comes from app-wide data, not from the profile reply.
                Intent intent1 = new Intent(getActivity() , SubCountManagerAct.class);
                intent1.putExtra("nick_name" , nick_name);
                intent1.putExtra("human_name" , human_name);
                intent1.putExtra("icon" , icon);
                intent1.putExtra("tel" , App.getInstance().appData.getTel());
                startActivity(intent1);
                break;
            case R.id.btn_person_point:
                // 我的积分
                startActivity(MyPointAct.class);
                break;
            case R.id.btn_switch_estates:
                // 需要判断是否已经实名注册
                if ( App.getInstance().appData.isCertification() ) {
                    // 切换小区
                    startActivity(EstatesListAct.class);
                } else {
                    // 实名认证
                    MainFragment.isCertification(getActivity() , false);
                    // These two values are static state on CommunityInfoAct rather than extras on
                    // an Intent. They keep their values until something overwrites them.
                    CommunityInfoAct.fromType = 1;
                    CommunityInfoAct.estates = 1;
                    startActivity(AreaSearchAct.class);// 选择小区，楼栋，单元和房间信息
                }
                break;
            case R.id.btn_modify_password:
                // 修改密码
                startActivity(ModifyPasswordAct.class);
                break;
            case R.id.btn_my_wallet:
                // 我的钱包
                startActivity(MyWalletAct.class);
                break;
            case R.id.btn_logout:
                // 修改应用内部的登录标识
                App.getInstance().appData.setToken(null);
                App.getInstance().appData.setTel(null);
                // 清除缓存的用户信息
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                // Putting null for a key removes it. commit() writes synchronously, so both keys
                // are gone before the login screen is started.
                editor.putString("token" , null);
                editor.putString("tel" , null);
                editor.commit();
                Intent intent3 = new Intent(getActivity() , LoginAct.class);
                intent3.putExtra("isLogout" , true);
                // The push unregistration and analytics sign-off below still run after this call.
                // Their callbacks only log the outcome.
                TaskHelper.finishAffinity(getActivity() , intent3);
                // 退出登录时注销推送
                XGPushManager.unregisterPush(getActivity().getApplicationContext() , new XGIOperateCallback() {

                    @Override
                    public void onSuccess( Object data , int flag ) {
                        LogUtil.i(TAG , "unregisterPush success:" + data);
                    }


                    @Override
                    public void onFail( Object data , int errCode , String msg ) {
                        LogUtil.i(TAG , "unregisterPush fail:" + data);
                    }

                });

                // 统计账号登出
                MobclickAgent.onProfileSignOff();

                break;
            case R.id.btn_setting_share:
                // url is empty until getAppDownloadUrl succeeds, so an early tap or a failed
                // lookup only shows a toast.
                if ( StringUtil.isEmpty(url) ) {
                    ToastUtil.show(getActivity() , "获取应用信息失败");
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT , "Community");
                    String shareText = String.format(shareConstant , url);
                    shareIntent.putExtra(Intent.EXTRA_TEXT , shareText);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent , getString(R.string.share)));
                }
                break;
            case R.id.btn_setting_code:
                // The QR screen receives the same url under the key "url".
                if ( StringUtil.isEmpty(url) ) {
                    ToastUtil.show(getActivity() , "获取应用信息失败");
                } else {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("url" , url);
                    startActivity(EwmAct.class , bundle1);
                }
                break;
            case R.id.btn_setting_about:
                // 关于应用
                startActivity(AboutAct.class);
                break;
        }
    }


    /**
     * Maps the hand-over status code to a label. Null or empty gives "", "0" gives 未交房, "1" gives
     * 已交房, and any other integer falls through to "". A non-numeric string makes Integer.parseInt
     * throw NumberFormatException.
     */
    private String getStatustring( String status ) {
        String string = "";
        if ( StringUtil.isEmpty(status) ) {
            string = "";
        } else {
            switch ( Integer.parseInt(status) ) {
                case 0:
                    string = "未交房";
                    break;
                case 1:
                    string = "已交房";
                    break;
            }
        }
        return string;
    }


    /**
     * 解析查询到的用户信息
     *
     * @param resp
     */
    private void parseResult( JSONObject resp ) {
        // The reply can arrive after the fragment has been detached. getResources and getString
        // below need it attached, so the result is dropped in that case.
        if ( !isAdded() ) {
            return;
        }
        Gson gson = new Gson();
        // Gson maps the whole reply object onto Person by matching field names.
        Person person = gson.fromJson(resp.toString() , Person.class);
        communityName.setText(person.getCommunity_name());
        nick_name = person.getNick_name();
        editName.setText(nick_name);// 设置用户昵称
        icon = person.getIcon_url();
        if ( !StringUtil.isEmpty(icon) ) {
            // 用户头像
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
                    new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_person_icon_w) / 2)).build();
            ViewHelper.imageLoader.displayImage(icon , person_icon , options);
        }
        String finish = person.getInfo_complexity();// 百分比
        // Completeness arrives as a whole-number string. For example, "80" is shown in the
        // completeness text as "80%" and draws an arc of 80. Once this runs, finish_percent is
        // visible, which stops refreshView from re-querying.
        if ( StringUtil.isNotEmpty(finish) ) {
            finish_percent.setText(String.format(getString(R.string.completeness) , finish + "%"));
            finish_percent.setVisibility(View.VISIBLE);
            person_finish.setArc(Integer.parseInt(finish));// 设置用户信息完成的百分比
        }
        // Cached only for onClick, which forwards these values to ProfileAct and HouseInfoAct.
        sex = person.getSex();
        profession = person.getProfession();
        interest = person.getInterest();
        building_no = person.getBuilding_no();
        unit_no = person.getUnit_no();
        room_no = person.getRoom_no();
        human_name = person.getHuman_name();
        hand_over_house_time = person.getHand_over_house_time();
        hand_over_house_status = person.getHand_over_house_status();
    }


    @Override
    public void onActivityResult( int requestCode , int resultCode , Intent data ) {
        super.onActivityResult(requestCode , resultCode , data);
        // ProfileAct and HouseInfoAct both use request code 1, so RESULT_OK from either one
        // reloads the profile.
        if ( resultCode == Activity.RESULT_OK && requestCode == 1 ) {
            queryResidentInfo();
        }
    }


    /**
     * SharedPreferences修改监听
     *
     * @param sharedPreferences
     * @param key
     */
    @Override
    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences , String key ) {
        // Preference changes can arrive while the fragment is detached, and ignoring them avoids
        // touching views and resources then.
        if ( !isAdded() ) {
            LogUtil.w(TAG , "-----------PersonCenterFragment没有附加到Activity上-----------");
            return;
        }

        // Only the "certification" key triggers a reload. The token and tel writes made at logout
        // are ignored here.
        if ( TextUtils.equals(key , "certification") ) {
            LogUtil.i(TAG , "-----------用户完成了实名认证-----------");
            queryResidentInfo();
        }
    }


    /**
     * 获取APP下载地址
     */
    public void getAppDownloadUrl() {
        // Posted with no parameters, so no token or user fields are sent.
        HttpUtil.post("https://203.0.113.10/community/rest/community/getBundleAppInfo" , null , new BusinessResponseHandler(getActivity() , true) {

            @Override
            protected void onBusinessSuccess( JSONObject response , Object extra ) {
                super.onBusinessSuccess(response , extra);
                // The link sits at response.app_list, under the key from R.string.app_update_key,
                // in app_url. If either object level is missing, url is left unchanged and only a
                // log line is written.
                JSONObject app_list = response.optJSONObject("app_list");
                if ( app_list == null ) {
                    LogUtil.i(PersonCenterFragment.this.TAG , "app_list is null");
                    return;
                }
                JSONObject jsonObject = app_list.optJSONObject(getString(R.string.app_update_key));
                if ( jsonObject == null ) {
                    LogUtil.i(PersonCenterFragment.this.TAG , "jsonObject is null");
                    return;
                }
                // optString returns "" when app_url is absent, and the share and QR rows treat ""
                // as empty.
                url = jsonObject.optString("app_url");
            }

        });
    }


    public void refreshView() {
        // parseResult is the only code here that makes finish_percent visible. The profile is
        // therefore re-queried only until a completeness value has been shown.
        if ( finish_percent.getVisibility() != View.VISIBLE ) {
            queryResidentInfo();
        }
    }
}
