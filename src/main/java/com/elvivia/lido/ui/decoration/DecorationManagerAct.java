/*
 * Runs the decoration application form, which only certified users can fill in. Uncertified users
 * get an action string stored in ViewData.certification_action, and the screen closes. For
 * certified users, it fetches the required certificate types and builds one collapsible group per
 * type, each with an add-image button. The add button stores its group index in position and opens
 * the image-source dialog. The chosen image comes back through onActivityResult and showChooseImg,
 * which records one CertificationEntity per certificate id in maps; deleting that image reverses
 * this. submitApply checks the fields, the project ids from the SelectDialog callback and that
 * every type has an image, then posts everything and opens PricePreviewAct.
 */
package com.elvivia.lido.ui.decoration;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.CommonWebAct;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.entity.CertificationEntity;
import com.elvivia.lido.entity.ProjectEntity;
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
import com.elvivia.lido.widget.SelectDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//装修管理
public class DecorationManagerAct extends BaseAct implements OnClickListener, WidgetHelper.ImgDelListener {

    TextView clause;
    ImageView selectPro, layout_arrow;
    SelectDialog dialog;
    /**
     * Comma-separated type ids of the projects last chosen in the SelectDialog; stays null until a
     * selection is made, and submitApply checks it with StringUtil.isEmpty before sending.
     */
    private StringBuffer ids;
    EditText name, phone, count, company_name;
    TextView selectTxt;
    /**
     * One uploaded image record per certificate id; its size is compared with mTypeList's size to
     * decide whether every certificate has been supplied.
     */
    HashMap<String, CertificationEntity> maps = new HashMap<String, CertificationEntity>();
    /**
     * Rebuilt from the values of maps on each submit and passed to mergeStream; it is only created
     * when the user is certified.
     */
    private ArrayList<CertificationEntity> mList;
    CheckBox checkbox;
    Button submit;
    private ViewGroup container;
    /**
     * Certificate types in server order; entry i matches child view i of container and carries id
     * i.
     */
    private List<CertificateType> mTypeList;
    /**
     * Index of the certificate group that is receiving or losing an image; set by that group's add
     * button and read by showChooseImg and deleteImg.
     */
    private int position;
    private String path_prefix;
    /**
     * File URI the camera app writes into; it is read back when the TAKE_PHOTO result arrives,
     * because that result carries no URI of its own.
     */
    private Uri tempUri;
    /**
     * Request code for the camera; kept distinct from the gallery code 11 handled in
     * onActivityResult.
     */
    private static final int TAKE_PHOTO = 100000;
    private int index;

    /**
     * One certificate the application needs, filled by Gson from the server's data array; its id
     * is overwritten locally with the list index.
     */
    public class CertificateType {
        private String id;//显示序号
        private String certificate_id;//证件id
        private String certificate_name;//证件名称
        private String is_upload;//是否需要上传图片

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCertificate_id() {
            return certificate_id;
        }

        public void setCertificate_id(String certificate_id) {
            this.certificate_id = certificate_id;
        }

        public String getCertificate_name() {
            return certificate_name;
        }

        public void setCertificate_name(String certificate_name) {
            this.certificate_name = certificate_name;
        }

        public String getIs_upload() {
            return is_upload;
        }

        public void setIs_upload(String is_upload) {
            this.is_upload = is_upload;
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_decoration);
        initLeftIv();
        initTextTitle("装修管理");
        this.initRightOne("装修历史", new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DecorationHistoryAct.class);
            }
        });
        clause = (TextView) findViewById(R.id.clause);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        submit = (Button) findViewById(R.id.submit);
        selectPro = (ImageView) findViewById(R.id.selectPro);
        layout_arrow = (ImageView) findViewById(R.id.layout_arrow);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        count = (EditText) findViewById(R.id.count);
        company_name = (EditText) findViewById(R.id.company_name);
        selectTxt = (TextView) findViewById(R.id.selectTxt);
        container = ViewHelper.get(DecorationManagerAct.this, R.id.container);

    }

    @Override
    protected void initData() {
        path_prefix = ViewHelper.getFileSavePath(this);
        // Only a certified user gets the form; otherwise the action string is saved and the
        // activity finishes without loading anything.
        if (MainFragment.isCertification(DecorationManagerAct.this, true)) {
            mList = new ArrayList<CertificationEntity>();
            dialog = new SelectDialog(this, name);
            String str = "我同意《丽岛物业装修协议》";
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            // The span starts at index 3, so the first three characters keep the default colour
            // and the bracketed agreement title up to the end (13 characters in all) is
            // highlighted.
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_ff7800)), 3, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            clause.setText(style);
            getData();
        } else {
            ViewData.certification_action = "com.lido.view.zxgl";
            finish();
        }
    }

    @Override
    protected void initEvent() {
        selectPro.setOnClickListener(this);
        layout_arrow.setOnClickListener(this);
        submit.setOnClickListener(this);
        clause.setOnClickListener(this);
        // Submit is enabled only while the agreement box is checked, and its background is swapped
        // to match.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.btn_resp);
                } else {
                    submit.setEnabled(false);
                    submit.setBackgroundResource(R.drawable.btn_enable);
                }

            }
        });

    }

    /**
     * Loads the certificate types and builds one group view per type; the result also sets
     * mTypeList, which submitApply needs.
     */
    private void getData() {
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
        HttpUtil.post("https://203.0.113.10/community/rest/decoration/getCertificateType", params, new BusinessResponseHandler(DecorationManagerAct.this, true, false, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                Type listType = new TypeToken<List<CertificateType>>() {
                }.getType();
                Gson gson = new Gson();
                // The data field is parsed as a JSON array of CertificateType.
                List<CertificateType> list = gson.fromJson((response.optString("data")), listType);
                // An empty list leaves container and mTypeList untouched, so mTypeList stays null
                // and submitApply returns without a message.
                if (!list.isEmpty()) {
                    container.removeAllViews();
                    mTypeList = list;
                    for (int i = 0; i < list.size(); i++) {
                        // The index becomes the id so the add button's tag leads back to the same
                        // container child and mTypeList entry; for example, the third type gets
                        // "2".
                        list.get(i).setId(i + "");
                        createView(list.get(i));
                    }
                }

            }
        });
    }

    /**
     * Inflates one certificate group. A header click toggles the image area, and an add button
     * opens the image picker for this group.
     */
    private void createView(CertificateType ct) {
        View v = LayoutInflater.from(DecorationManagerAct.this).inflate(R.layout.item_group, container, false);
        View categoryLayer = v.findViewById(R.id.categoryLayer);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(ct.getCertificate_name());
        final ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
        final View layer = v.findViewById(R.id.layer);
        final ViewGroup group = (ViewGroup) v.findViewById(R.id.img_root);
        AddImgBtn addImage = (AddImgBtn) v.findViewById(R.id.add_img);
        addImage.showText(false);
        // The tag carries the type so the click handler can recover its index from the view alone.
        addImage.setTag(ct);
        addImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CertificateType cc = (CertificateType) v.getTag();
                position = Integer.valueOf(cc.getId());
                LogUtil.e(TAG, "position======" + position);
                showDialog();
            }
        });
        categoryLayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow's selected flag stores whether this group's image area is open.
                if (arrow.isSelected()) {
                    layer.setVisibility(View.GONE);
                    arrow.setSelected(false);
                } else {
                    layer.setVisibility(View.VISIBLE);
                    arrow.setSelected(true);
                }
            }
        });
        // Groups are appended in the order getData assigns ids, which keeps child index equal to
        // id.
        container.addView(v);
    }

    /**
     * Lets the user pick the image source; both paths report back through onActivityResult.
     */
    private void showDialog() {
        WghAct.GetImageDialog dialog = new WghAct.GetImageDialog(this, new WghAct.GetImageDialog.ChooseTypeListener() {
            @Override
            public void fromGallery() {
                WidgetHelper.getImageFromGallery(DecorationManagerAct.this);
            }

            @Override
            public void fromCamera() {
                startTakePhoto();
            }
        });
        dialog.show();
    }

    private void startTakePhoto() {
        // The save path plus the current milliseconds gives each capture its own file name, inside
        // the directory that onDestroy clears.
        tempUri = Uri.parse("file://" + this.path_prefix + System.currentTimeMillis());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        // Asks the camera app not to return bitmap data in the result intent; the image is read
        // from tempUri instead.
        camera.putExtra("return-data", false);
        startActivityForResult(camera, TAKE_PHOTO);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any of the clicks below.
        closeInput();
        switch (v.getId()) {
            case R.id.selectPro:
                dialog.showFilterWindow();
                dialog.setRefreshData(new SelectDialog.RefreshData() {
                    @Override
                    public void loadData(List<ProjectEntity> entity) {
                        // Rebuilds ids and the label from scratch; for example, picks with type
                        // ids 3 and 5 named A and B give ids "3,5" and the label "A/B". An empty
                        // pick leaves ids empty, which submitApply rejects.
                        selectTxt.setText("");
                        ids = new StringBuffer();
                        for (int i = 0; i < entity.size(); i++) {
                            if (i == 0) {
                                ids.append(entity.get(i).getType_id());
                                selectTxt.append(entity.get(i).getType_name());
                            } else {
                                ids.append(",");
                                ids.append(entity.get(i).getType_id());
                                selectTxt.append("/" + entity.get(i).getType_name());
                            }
                        }
                        LogUtil.i(TAG, "ids is ----------" + ids);
                    }
                });
                break;
            case R.id.layout_arrow:
                // The selected flag of layout_arrow tracks whether the whole certificate container
                // is shown.
                if (layout_arrow.isSelected()) {
                    container.setVisibility(View.GONE);
                    layout_arrow.setSelected(false);
                } else {
                    container.setVisibility(View.VISIBLE);
                    layout_arrow.setSelected(true);
                }
                break;
            case R.id.clause:
                Intent intent = new Intent(DecorationManagerAct.this, CommonWebAct.class);
                startActivity(ProtocolListAct.class);
                break;
            case R.id.submit:
                submitApply();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks fall through and change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery result: the image URI comes from the returned intent.
                case 11:
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                        return;
                    }
                    showChooseImg(data.getData());
                    break;
                case TAKE_PHOTO:
                    // Camera result: the intent carries no URI because EXTRA_OUTPUT was set, so
                    // the stored tempUri is used.
                    showChooseImg(tempUri);
                    LogUtil.i(TAG, index + "------" + "tempUri=" + tempUri);
            }
        }
    }

    /**
     * Adds the picked image to the group at position and records it in maps under that group's
     * certificate id. It then hides the add button, so each certificate holds at most one image.
     */
    private void showChooseImg(Uri uri) {
        if (uri != null) {
            ViewGroup img_root = (ViewGroup) container.getChildAt(position).findViewById(R.id.img_root);
            AddImgBtn addImage = (AddImgBtn) container.getChildAt(position).findViewById(R.id.add_img);
            // 删除时按图片所在的证件组处理
            final int group = position;
            String url = WidgetHelper.showChooseImg(this, uri, img_root, new WidgetHelper.ImgDelListener() {
                @Override
                public void deleteImg(int index) {
                    // Restores the group captured when the image was added, because position may
                    // since point at another group.
                    position = group;
                    DecorationManagerAct.this.deleteImg(index);
                }
            });
            CertificateType cc = mTypeList.get(position);
            CertificationEntity entity = new CertificationEntity();
            entity.setId(cc.getCertificate_id());
            entity.setUrl(url);
            // Keyed by certificate id, so a later image for the same certificate would replace the
            // earlier record.
            maps.put(cc.getCertificate_id(), entity);
            addImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteImg(int index) {
        AddImgBtn addImage = (AddImgBtn) container.getChildAt(position).findViewById(R.id.add_img);
        maps.remove(mTypeList.get(position).getCertificate_id());
        addImage.setVisibility(View.VISIBLE);
    }

    private void submitApply() {
        // Checks run in field order and the first failure shows a toast and returns; for example,
        // an empty name is reported before the phone is looked at.
        final String worker_name = name.getText().toString().trim();
        if (StringUtil.isEmpty(worker_name)) {
            ToastUtil.show(this, "请填写负责人姓名");
            return;
        }
        final String worker_tel = phone.getText().toString().trim();
        if (StringUtil.isEmpty(worker_tel)) {
            ToastUtil.show(this, "请填写负责人电话");
            return;
        } else if (!ViewHelper.isMobileNO(worker_tel)) {
            ToastUtil.show(this, "电话格式不正确");
            return;
        }
        final String passes_count = count.getText().toString().trim();
        if (StringUtil.isEmpty(passes_count)) {
            ToastUtil.show(this, "请填写出入证数量");
            return;
        }
        final String decoration_company = company_name.getText().toString().trim();
        if (StringUtil.isEmpty(decoration_company)) {
            ToastUtil.show(this, "请填写装修公司名称");
            return;
        }
        if (StringUtil.isEmpty(ids)) {
            ToastUtil.show(this, "请选择装修项目");
            return;
        }
        // mTypeList is null when the certificate types never loaded.
        if (maps == null || mTypeList == null) {
            return;
        } else if (maps.size() < mTypeList.size()) {
            ToastUtil.show(this, "证件还未上传完成");
            return;
        }
        // Values come out in HashMap order rather than type order, but each record carries its own
        // certificate id.
        ArrayList<CertificationEntity> datas = new ArrayList<CertificationEntity>();
        Iterator<Map.Entry<String, CertificationEntity>> it_d = maps.entrySet().iterator();
        while (it_d.hasNext()) {
            Map.Entry<String, CertificationEntity> entry_d = it_d.next();
            String str_d = entry_d.getKey();
            CertificationEntity list_d = entry_d.getValue();
            datas.add(list_d);
        }
        mList.clear();
        if (!datas.isEmpty()) {
            mList.addAll(datas);
        }
        if (mList.isEmpty()) {
            ToastUtil.show(this, "请上传证书");
            return;
        }
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("worker_name", worker_name).add("worker_tel", worker_tel).add("passes_count", passes_count).add("decoration_company", decoration_company).add("ids", ids).end();
        // All images travel as one binary stream under "imgs", laid out by mergeStream.
        params.put("imgs", mergeStream(mList));
        HttpUtil.post("https://203.0.113.10/community/rest/decoration/submitApplyV101", params, new BusinessResponseHandler(DecorationManagerAct.this, true, false, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // The pass count is forwarded so the price screen can request fees for it;
                // finishing removes the filled form from the back stack.
                Intent intent = new Intent(DecorationManagerAct.this, PricePreviewAct.class);
                intent.putExtra("passes_count", passes_count);
                startActivity(intent);
                finish();

            }
        });

    }

    // Stream layout: entry count, then for each certificate its id, byte length and image bytes
    private InputStream mergeStream(List<CertificationEntity> pathList) {
        // DataOutputStream writes big-endian 4-byte ints. For example, two certificates with
        // images of 1200 and 800 bytes give 4 + (8 + 1200) + (8 + 800) = 2020 bytes. If an
        // IOException occurs, the bytes written so far are still returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream result = new DataOutputStream(baos);
        try {

            result.writeInt(pathList.size());
            for (int i = 0; i < pathList.size(); i++) {

                // Each image is read fully into memory before it is written.
                byte[] buffer = WidgetHelper.readFully(this, pathList.get(i).getUrl());

                // The certificate id must parse as a decimal int; Integer.parseInt throws
                // NumberFormatException otherwise, and only IOException is caught here.
                result.writeInt(Integer.parseInt(pathList.get(i).getId()));
                result.writeInt(buffer.length);
                result.write(buffer);

            }
        } catch (IOException e) {
            LogUtil.w(TAG, e.getMessage());
        }
        return new ByteArrayInputStream(baos.toByteArray());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the files under the save path, including the camera captures written by
        // startTakePhoto.
        ViewHelper.deleteTempFiles(ViewHelper.getFileSavePath(this));
    }

    private void closeInput() {
        // peekDecorView returns null before the window has a decor view; then there is no keyboard
        // to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
