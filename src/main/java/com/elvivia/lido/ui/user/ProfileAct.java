/*
 * Edits the resident's profile. initView and initData prefill the form from the extras
 * PersonCenterFragment passes, the avatar is replaced by a gallery pick followed by a crop, and
 * modifyInfo posts the fields together with the cropped file. The sex radio buttons get ids 0 to
 * 2, so onCheckedChanged can turn the checked id into sexValue, which modifyInfo sends. mUri links
 * the two onActivityResult steps: request 11 chooses the crop target file and request 12 displays
 * it. A reply with errorCode "0000" ends the screen with RESULT_OK, which makes the caller reload
 * the profile.
 */
package com.elvivia.lido.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class ProfileAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView img_photo;
    private EditText name;
    private EditText userName;
    private EditText occupation;
    private EditText hobbies;

    private RadioGroup radio_category;
    private RadioButton btn_left;
    private RadioButton btn_center;
    private RadioButton btn_right;
    /**
     * "1" for male, "2" for female and "" for secrecy. It is only set through onCheckedChanged.
     */
    private String sexValue;

    /**
     * Target file of the crop. It stays null until an image has been picked, and then no new icon
     * path is added to the upload.
     */
    private Uri mUri;
    /**
     * Temp save prefix from ViewHelper. Cropped files are named under it, and onDestroy deletes
     * the temp files there.
     */
    private String path_prefix;

    private String nameText;

    private String userNameText;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_profile);
        ( (TextView) findViewById(R.id.top_title) ).setText(R.string.person_profile);

        img_photo = (ImageView) findViewById(R.id.img_photo);
        name = (EditText) findViewById(R.id.profile_name);
        userName = (EditText) findViewById(R.id.profile_user_name);
        // A null KeyListener makes the real-name field read-only while it still shows the value.
        userName.setKeyListener(null);
        occupation = (EditText) findViewById(R.id.profile_occupation);
        hobbies = (EditText) findViewById(R.id.profile_hobbies);
        radio_category = (RadioGroup) findViewById(R.id.radio_category);
        // The listener is registered before any setChecked call below, so the initial check
        // already sets sexValue.
        radio_category.setOnCheckedChangeListener(this);
        btn_left = (RadioButton) findViewById(R.id.radiobutton1);
        // The ids are replaced with 0, 1 and 2 so onCheckedChanged can switch on them. After this,
        // these buttons can no longer be found by their R.id values.
        btn_left.setId(0);
        btn_left.setText(R.string.male);
        btn_center = (RadioButton) findViewById(R.id.radiobutton2);
        btn_center.setId(1);
        btn_center.setText(R.string.female);
        btn_right = (RadioButton) findViewById(R.id.radiobutton3);
        btn_right.setId(2);
        btn_right.setText(R.string.secrecy);
        boolean select = false;
        // A sex extra of "1" checks male and "2" checks female; any other number checks secrecy. A
        // null or "" extra leaves select false, so secrecy is checked below. A non-numeric value
        // makes parseInt throw.
        if ( getIntent().getStringExtra("sex") != null && !"".equals(getIntent().getStringExtra("sex")) ) {
            switch ( Integer.parseInt(getIntent().getStringExtra("sex")) ) {
                case 1:
                    btn_left.setChecked(true);
                    select = true;
                    break;
                case 2:
                    btn_center.setChecked(true);
                    select = true;
                    break;
                default:
                    btn_right.setChecked(true);
                    break;
            }
        }
        if ( !select ) {
            btn_right.setChecked(true);
        }
    }


    @Override
    protected void initData() {
        // Set before any crop, so onActivityResult and onDestroy work with the same prefix.
        path_prefix = ViewHelper.getFileSavePath(this);

        name.setText(getIntent().getStringExtra("nick_name"));
        userName.setText(getIntent().getStringExtra("human_name"));
        occupation.setText(getIntent().getStringExtra("profession"));
        hobbies.setText(getIntent().getStringExtra("interest"));
        String icon = getIntent().getStringExtra("icon");
        if ( !StringUtil.isEmpty(icon) ) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
                    new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_profile_icon_w) / 2)).build();
            ViewHelper.imageLoader.displayImage(icon , img_photo , options);
        }
    }


    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        findViewById(R.id.img_photo).setOnClickListener(this);
    }


    /**
     * 删除临时文件
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy, whether or not a crop was made.
        ViewHelper.deleteTempFiles(path_prefix);
    }


    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                // 修改资料
                modifyInfo();
                break;
            case R.id.img_photo:
                WidgetHelper.getImageFromGallery(this);
                break;
        }
    }


    @Override
    public void onCheckedChanged( RadioGroup group , int checkedId ) {
        // The ids come from setId in initView. For example, checking the female button (id 1)
        // stores "2", and secrecy (id 2) stores "".
        switch ( checkedId ) {
            case 0:
                sexValue = "1";
                break;
            case 1:
                sexValue = "2";
                break;
            case 2:
                sexValue = "";
                break;
        }
    }


    /**
     * 修改个人信息
     */
    private void modifyInfo() {
        nameText = name.getText().toString();
        userNameText = userName.getText().toString();
        String occupationText = occupation.getText().toString();
        String hobbiesText = hobbies.getText().toString();
        // Nickname checks run in this order: non-empty, at least two characters, not all digits.
        // For example, "7" fails the length check, "1234" fails the digit check, and "ab12"
        // passes.
        if ( StringUtil.isEmpty(nameText) ) {
            ToastUtil.show(this , R.string.nick_name_empty);
            return;
        }
        if ( nameText.length() < 2 ) {
            ToastUtil.show(this , R.string.nick_name_short);
            return;
        }
        if ( isNumber(nameText) ) {
            ToastUtil.show(this , R.string.nick_name_error);
            return;
        }
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("nick_name" , nameText)
                .add("human_name" , userNameText).add("sex" , sexValue).add("profession" , occupationText)
                .add("interest" , hobbiesText).end();
        // The icon part is built from zero or one path; without a new crop the list is empty.
        List<String> list = new ArrayList<String>();
        if ( mUri != null ) {
            list.add(mUri.getPath());
        }
        params.put("icon" , WidgetHelper.mergeStream(this , list));
        HttpUtil.post("https://203.0.113.10/community/rest/resident/modifyResidentBaseInfo" , params , new BusinessResponseHandler(this , true) {

            @Override
            protected void onBusinessSuccess( JSONObject response , Object extra ) {
                super.onBusinessSuccess(response , extra);
                parseResult(response);
            }

        });
    }


    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
        super.onActivityResult(requestCode , resultCode , data);
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case 11: {
                    // 从相册选图后裁剪
                    if ( data != null ) {
                        // The file name is the prefix plus the current milliseconds, so each crop
                        // writes a new file under the temp prefix.
                        mUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
                        WidgetHelper.cropImageUri(this , data.getData() , 1 , 1 , mUri);
                    }
                    break;
                }
                case 12: {
                    // 裁剪完成
                    showUserIcon(mUri);
                    break;
                }
            }
        }
    }


    /**
     * 显示用户头像
     *
     * @param uri
     */
    private void showUserIcon( Uri uri ) {
        if ( uri != null ) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
                    new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_profile_icon_w))).build();
            ImageLoader.getInstance().displayImage(uri.toString() , img_photo , options);
        }
    }


    /**
     * 解析用户信息修改结果
     */
    private void parseResult( JSONObject resp ) {
        String errorCode = resp.optString("errorCode");
        // Only "0000" counts as saved; any other code leaves the screen open.
        if ( "0000".equals(errorCode) ) {
            ToastUtil.show(this , R.string.modify_success);
            // RESULT_OK under request code 1 makes PersonCenterFragment re-query the profile.
            setResult(RESULT_OK);
            finish();
        }
    }


    private boolean isNumber( String str ) {
        // matches() requires the whole string to be digits. "*" would also match "", but empty
        // nicknames are rejected before this is called.
        return str.matches("[0-9]*");
    }

}
