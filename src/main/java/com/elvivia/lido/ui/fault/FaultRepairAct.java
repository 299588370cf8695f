/*
 * Builds and submits a repair order or a report, in one of three modes taken from the intent's
 * type extra: indoor repair, public-area repair, or a report to a department. The mode sets the
 * labels and which of the visit-time and address inputs appear, and later decides which checks and
 * extra fields submitOrder applies. Fault type, visit time and photos arrive through
 * onActivityResult from FaultTypeAct, FaultTimeAct, the camera or a gallery pick. Photo paths
 * collect in pathList up to IMG_MAX and leave it through deleteImg. Submitting checks the inputs
 * in a fixed order and posts them with the merged images; onDestroy then deletes the temporary
 * files under path_prefix.
 */
package com.elvivia.lido.ui.fault;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.ui.info.WghAct;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.AddImgBtn;
import com.elvivia.lido.widget.ImageViewDel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaultRepairAct extends BaseAct implements View.OnClickListener, WidgetHelper.ImgDelListener {

    /**
     * These request codes must differ from each other and from the literal 11 used for gallery
     * picks, because onActivityResult tells results apart only by code.
     */
    private static final int SELECT_FAULT_TYPE = 2;
    private static final int TAKE_PHOTO = 1;
    private static final int SELECT_FAULT_TIME = 3;

    // 维修标题
    private TextView fault_type_title;
    // 维修类型
    private TextView fault_type_name;
    // 类型选择布局
    private ViewGroup select_type_layout;
    // 上门时间选择布局
    private ViewGroup time_select_layout;
    // 上门时间
    private TextView fault_date_time;
    // 报修图片父布局
    private ViewGroup img_root;
    // 添加图片
    private AddImgBtn add_img;
    // 维修地点布局
    private ViewGroup address_edit_layout;
    // 维修地点编辑框
    private TextView fault_address;
    // 图片标题
    private TextView imgs_text;
    // 维修详情标题
    private TextView des_text;
    // 维修详情编辑框
    private EditText user_descripte;
    // 提交
    private Button btn_submit;
    // 用来获取，相机返回Uri的
    private Uri tempUri;
    // 图片地址
    private ArrayList<String> pathList;
    // 图片地址与编号
    private Map<String, Integer> img_index_map;
    // 图片编号
    private int img_index;
    // 最多添加图片数
    public final int IMG_MAX = 3;
    // 临时文件存放路径
    private String path_prefix;
    // 维修类型ID
    private String type_id;
    // 维修类型
    private String mType;
    // 室内
    public static final String indoorType = "0";
    // 公区
    public static final String publicType = "1";
    // 意见
    public static final String opinionType = "2";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fault_repair);
        // 从getIntent()中取得交互传过来的参数
        mType = getIntent().getStringExtra("type");
        // An unrecognised type leaves the title empty and the layout's default labels and
        // visibility unchanged.
        String title = "";
        fault_type_title = ViewHelper.get(this, R.id.fault_type_title);
        fault_type_name = ViewHelper.get(this, R.id.fault_type_name);
        select_type_layout = ViewHelper.get(this, R.id.select_type_layout);
        time_select_layout = ViewHelper.get(this, R.id.time_select_layout);
        fault_date_time = ViewHelper.get(this, R.id.fault_date_time);
        img_root = ViewHelper.get(this, R.id.img_root);
        add_img = ViewHelper.get(this, R.id.add_img);
        address_edit_layout = ViewHelper.get(this, R.id.address_edit_layout);
        fault_address = ViewHelper.get(this, R.id.fault_address);
        user_descripte = ViewHelper.get(this, R.id.user_descripte);
        btn_submit = ViewHelper.get(this, R.id.btn_submit);
        imgs_text = ViewHelper.get(this, R.id.imgs_text);
        des_text = ViewHelper.get(this, R.id.des_text);
        // Indoor repair needs a visit time but no address, so only the time picker is shown.
        if (TextUtils.equals(mType, indoorType)) {
            title = "家庭报修";
            fault_type_title.setText("故障类型");
            fault_type_name.setHint("请选择故障类型");
            imgs_text.setText("维保图片");
            des_text.setText("维保详情");
            time_select_layout.setVisibility(View.VISIBLE);
            address_edit_layout.setVisibility(View.GONE);
        } else if (TextUtils.equals(mType, publicType)) {
            title = "公共区域报修";
            fault_type_title.setText("故障类型");
            fault_type_name.setHint("请选择故障类型");
            imgs_text.setText("维保图片");
            des_text.setText("维保详情");
            time_select_layout.setVisibility(View.GONE);
            address_edit_layout.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(mType, opinionType)) {
            title = "小区报事";
            fault_type_title.setText("报事部门");
            fault_type_name.setHint("请选择报事部门");
            imgs_text.setText("报事图片");
            des_text.setText("报事详情");
            time_select_layout.setVisibility(View.GONE);
            address_edit_layout.setVisibility(View.GONE);
        }
        ((TextView) ViewHelper.get(this, R.id.top_title)).setText(title);
    }

    @Override
    protected void initData() {
        // 是否是认证用户
        if (!MainFragment.isCertification(this, true)) {
            ViewData.certification_action = "com.lido.view.bxbx";
            finish();
        } else {
            pathList = new ArrayList<String>();
            img_index_map = new LinkedHashMap<String, Integer>();
            // Camera output is named under this prefix; startTakePhoto appends a timestamp to it,
            // and onDestroy deletes files under it.
            path_prefix = ViewHelper.getFileSavePath(this);
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        add_img.setOnClickListener(this);
        select_type_layout.setOnClickListener(this);
        time_select_layout.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除图片
        ViewHelper.deleteTempFiles(path_prefix);
    }

    private void startTakePhoto() {
        // The camera writes straight to this file. tempUri is kept in a field because the
        // TAKE_PHOTO result reads it back, not the result intent. The current millisecond count
        // gives each shot its own name.
        tempUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定拍照后存放的位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        // 拍照是否返回缩略图,intent.putExtra("return-data", true)即返回缩略图,
        // 图片会很小,而false不会返回缩略图,需要我们手动来压缩图片,但是我们可以拿到原图
        intent.putExtra("return-data", false);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    private void resetDeleteStatus() {
        // Turns off delete mode on every ImageViewDel child; other children, such as the add
        // button, fail the instanceof test and are skipped.
        int count = img_root.getChildCount();
        for (int i = 0; i < count; i++) {
            View mView = img_root.getChildAt(i);
            if (mView instanceof ImageViewDel) {
                ((ImageViewDel) mView).setCanDel(false);
            }
        }
    }

    private void showChooseImg(Uri uri) {
        if (uri != null) {
            // The returned path is the key that links the shown image to its entries in pathList
            // and img_index_map.
            String path = WidgetHelper.showChooseImg(this, uri, img_root, this);
            pathList.add(path);
            // img_index only grows, so an image added after a deletion still gets a number never
            // used before.
            img_index_map.put(path, img_index++);
            add_img.showText(false);
            // Example: the third image brings pathList to size 3, which equals IMG_MAX, so the add
            // button is hidden.
            if (pathList.size() >= IMG_MAX) {
                add_img.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so an earlier choice of type, time or photos
        // stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO:// 拍照
                    // The camera's result intent is not used, because EXTRA_OUTPUT sent the
                    // picture to tempUri.
                    showChooseImg(tempUri);
                    LogUtil.i(TAG, "------tempUri="+tempUri);
                    break;
                // This literal must match the request code the gallery pick is started with.
                case 11:// 相册选择
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                    } else {
                        showChooseImg(data.getData());
                    }
                    break;
                case SELECT_FAULT_TYPE:// 选择故障类型
                    if (data != null) {
                        fault_type_name.setText(data.getStringExtra("type_name"));
                        // type_id is set only here, and submitOrder refuses to send until it is
                        // non-empty.
                        type_id = data.getStringExtra("type_id");
                    }
                    break;
                case SELECT_FAULT_TIME:// 选择上门时间
                    if (data != null) {
                        fault_date_time.setText(data.getStringExtra("time"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void submitOrder() {
        //判断类型
        if (StringUtil.isEmpty(type_id)) {
            if (TextUtils.equals(mType, opinionType)) {
                ToastUtil.show(this, "请选择报事部门");
            } else {
                ToastUtil.show(this, "请选择故障类型");
            }
            // 判断维修地点，公共区域报修
        } else if (TextUtils.equals(mType, publicType) && StringUtil.isEmpty(fault_address
                .getText().toString().trim())) {
            ToastUtil.show(this, "请填写故障报修地点");
            // 判断上门时间，家庭报修
        } else if (TextUtils.equals(mType, indoorType) && StringUtil.isEmpty(fault_date_time
                .getText().toString().trim())) {
            ToastUtil.show(this, "请选择上门时间");
            // 判断维修详情
        } else if (StringUtil.isEmpty(user_descripte.getText().toString().trim())) {
            ToastUtil.show(this, "请填写详请描述");
            // 判断地点图片，公共区域
        } else if (TextUtils.equals(mType, publicType) && pathList.isEmpty()) {
            ToastUtil.show(this, "亲，传几张图片吧");
        } else {
            // 添加请求参数
            RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("descripte",
                    user_descripte.getText().toString().trim()).add("order_type", mType).add("type_id",
                    type_id).end();
            // 添加图片
            params.put("img_list", WidgetHelper.mergeStream(this, pathList));
            // 如果是公区
            if (TextUtils.equals(mType, publicType)) {
                params.put("work_space", fault_address.getText().toString().trim());
                // 如果是家庭报修
            } else if (TextUtils.equals(mType, indoorType)) {
                params.put("accpet_time", fault_date_time.getText().toString().trim());
            }
            // 发起网络请求
            HttpUtil.post("https://203.0.113.10/community/rest/fault/submitOrder", params, new BusinessResponseHandler(this,
                    true) {
                @Override
                protected void onBusinessSuccess(JSONObject response, Object extra) {
                    super.onBusinessSuccess(response, extra);
                    // The screen closes only in onBusinessSuccess, so on any other outcome the
                    // form stays open with what was typed.
                    ToastUtil.show(FaultRepairAct.this, "提交成功");
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.select_type_layout:
                Intent select_type_intent = new Intent(this, FaultTypeAct.class);
                // The mode goes to FaultTypeAct as order_type. The type_name and type_id it
                // returns are read in the SELECT_FAULT_TYPE case.
                select_type_intent.putExtra("order_type", mType);
                startActivityForResult(select_type_intent, SELECT_FAULT_TYPE);
                break;
            case R.id.time_select_layout:
                Intent time_select_intent = new Intent(this, FaultTimeAct.class);
                startActivityForResult(time_select_intent, SELECT_FAULT_TIME);
                break;
            case R.id.add_img:
                // 选择拍照或者相册
                WghAct.GetImageDialog imgDialog = new WghAct.GetImageDialog(this,
                        new WghAct.GetImageDialog.ChooseTypeListener() {

                    @Override
                    public void fromGallery() {
                        WidgetHelper.getImageFromGallery(FaultRepairAct.this);
                    }

                    @Override
                    public void fromCamera() {
                        startTakePhoto();
                    }
                });
                imgDialog.show();
                // Adding an image ends any delete mode left on the thumbnails.
                resetDeleteStatus();
                break;
            case R.id.btn_submit:
                submitOrder();
                break;
            default:
                break;
        }
    }

    @Override
    public void deleteImg(int index) {
        try {
            // pathList.remove returns the removed path, which is then dropped from img_index_map,
            // keeping the two in step. An index out of range is caught and leaves both unchanged.
            img_index_map.remove(pathList.remove(index));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Once below IMG_MAX, the add button is shown again; this matches the check that hid it in
        // showChooseImg.
        if (pathList.size() < IMG_MAX) {
            add_img.setVisibility(View.VISIBLE);
        }
    }
}
