/*
 * Collects a new resident's move-in details (photo, name, sex, phone, ID number, address, floor
 * area, workplace and emergency phone) along with lists of family members and cars, and submits
 * them in one request. initView binds the fields and attaches two list views to adapters over
 * familyList and carList, and initEvent and onClick route taps to the photo, sex, add, edit and
 * submit flows. Family and car entries are edited in separate screens that receive the whole list
 * and return it, and onActivityResult copies the returned list back in place. The photo goes from
 * gallery or camera to a crop and then to display, and saveInfo uploads the cropped file kept in
 * outUri.
 */
package com.elvivia.lido.ui.join;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Car;
import com.elvivia.lido.entity.FamilyMember;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.ui.info.WghAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ConfirmDialog;
import com.elvivia.lido.widget.SexDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName JoinHomeAct
 * @Description 添加家庭页
 */
public class JoinHomeAct extends BaseAct implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private ImageView btn_add_family, btn_add_car;
    private ImageView iv_user_icon; // 住户照片

    private EditText edit_user_tel;
    private EditText edit_user_name;
    private EditText edit_user_code;
    private TextView edit_user_sex;
    /**
     * Holds "0" after the woman choice or "1" after the man choice in the sex dialog. It stays
     * null until a choice is made, and saveInfo rejects null.
     */
    private String sex;
    private EditText edit_user_address;
    private EditText edit_user_area;
    private EditText edit_user_workspace;
    private EditText edit_contact_phone;
    private ListView family_layout, car_layout;
    private View car_line;

    /**
     * Base directory from ViewHelper for the temporary camera and crop image Uris, so it must be
     * set before either flow starts.
     */
    private String path_prefix;

    /**
     * The adapter holds this same list object, so code changes its contents in place and then
     * calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<FamilyMember> familyList;
    private FamilyAdapter familyAdapter;
    private List<Car> carList;
    private CarAdapter carAdapter;
    private String mUri;
    /**
     * Target file of the most recent crop, created in cropImage. Its path is both displayed and
     * uploaded as imgBase.
     */
    private Uri outUri;
    /**
     * Camera output target, created just before the photo is taken and handed to cropImage when
     * request code 13 returns.
     */
    private Uri tempUri;

    @Override
    protected void initView() {
        // The top guide view is made visible here and acts as the submit control; onClick sends it
        // to saveInfo.
        setContentView(R.layout.activity_join_home);
        ((TextView) ViewHelper.get(this, R.id.top_title)).setText("入伙管理");
        ((TextView) ViewHelper.get(this, R.id.top_guide)).setVisibility(View.VISIBLE);
        iv_user_icon = ViewHelper.get(this, R.id.iv_user_icon);
        edit_user_name = ViewHelper.get(this, R.id.edit_user_name);
        edit_user_sex = ViewHelper.get(this, R.id.edit_user_sex);
        edit_user_tel = ViewHelper.get(this, R.id.edit_user_tel);
        edit_user_code = ViewHelper.get(this, R.id.edit_user_code);
        edit_user_address = ViewHelper.get(this, R.id.edit_user_address);
        edit_user_area = ViewHelper.get(this, R.id.edit_user_area);
        edit_user_workspace = ViewHelper.get(this, R.id.edit_user_workspace);
        edit_contact_phone = ViewHelper.get(this, R.id.edit_contact_phone);

        btn_add_family = ViewHelper.get(this, R.id.btn_add_family);
        btn_add_car = ViewHelper.get(this, R.id.btn_add_car);
        family_layout = ViewHelper.get(this, R.id.family_layout);
        car_line = ViewHelper.get(this, R.id.car_line);
        car_layout = ViewHelper.get(this, R.id.car_layout);
        // Both lists start empty and go to their adapters by reference, so later add, replace and
        // delete operations on them show in the list views.
        familyList = new ArrayList<FamilyMember>();
        familyAdapter = new FamilyAdapter(this, R.layout.member_item, familyList);
        family_layout.setAdapter(familyAdapter);
        carList = new ArrayList<Car>();
        carAdapter = new CarAdapter(this, R.layout.member_item, carList);
        car_layout.setAdapter(carAdapter);
    }

    @Override
    protected void initData() {
        layoutInflater = LayoutInflater.from(this);
        // Both fromCamera and cropImage build temp Uris from path_prefix, so these steps must run
        // before either is used.
        path_prefix = ViewHelper.getFileSavePath(this);
    }

    @Override
    protected void initEvent() {
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.top_guide).setOnClickListener(this);
        btn_add_family.setOnClickListener(this);
        btn_add_car.setOnClickListener(this);
        iv_user_icon.setOnClickListener(this);
        edit_user_sex.setOnClickListener(this);
        // Tapping a member row opens the edit screen in mode "2" with the full list and the row
        // index. The reply comes back under request code 1, where it replaces familyList.
        family_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JoinHomeAct.this, JoinAddFamilyAct.class);
                intent.putExtra("type", "2");
                intent.putExtra("familyList", (Serializable) familyList);
                intent.putExtra("index", position);
                startActivityForResult(intent, 1);
            }
        });
        // Tapping a car row does the same in mode "2" for cars. The reply arrives under request
        // code 2 and replaces carList.
        car_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JoinHomeAct.this, JoinAddCarAct.class);
                intent.putExtra("type", "2");
                intent.putExtra("carList", (Serializable) carList);
                intent.putExtra("index", position);
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        iv_user_icon.setOnClickListener(this);
        edit_user_sex.setOnClickListener(this);
        // Routes each tap by view id; ids that are not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.iv_user_icon:// 选择照片来源
                // The dialog offers gallery or camera. For the camera, tempUri is created first so
                // that request code 13 can crop the captured file later.
                WghAct.GetImageDialog dialog = new WghAct.GetImageDialog(JoinHomeAct.this, new WghAct.GetImageDialog.ChooseTypeListener() {
                    @Override
                    public void fromGallery() {
                        WidgetHelper.getImageFromGallery(JoinHomeAct.this);
                    }

                    @Override
                    public void fromCamera() {
                        tempUri = ViewHelper.getImageTempUri(JoinHomeAct.this, path_prefix);
                        WidgetHelper.startTakePhoto(JoinHomeAct.this, tempUri);
                    }
                });
                dialog.show();
                break;
            case R.id.edit_user_sex:// 选择性别
                // Each choice sets both the stored code and the visible label, keeping sex and the
                // text view in step.
                SexDialog sexDialog = new SexDialog(JoinHomeAct.this, new SexDialog.ChooseSexListener() {
                    @Override
                    public void selectWoman() {
                        sex = "0";
                        edit_user_sex.setText("女");
                    }

                    @Override
                    public void selectMan() {
                        sex = "1";
                        edit_user_sex.setText("男");
                    }
                });
                sexDialog.show();
                break;
            case R.id.btn_add_family:// 添加家庭成员
                addFamily();
                break;
            case R.id.btn_add_car:// 添加汽车信息
                addCar();
                break;
            case R.id.btn_back:
                finish();
                break;
            // The top guide control submits the form.
            case R.id.top_guide:// 提交信息
                saveInfo();
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast, so each tap
     * shows one message at most. The order is photo, name, sex, phone, ID, address, area,
     * workplace, emergency phone, then at least one family member. Cars are optional.
     */
    private void saveInfo() {
        iv_user_icon = ViewHelper.get(this, R.id.iv_user_icon);
        edit_user_name = ViewHelper.get(this, R.id.edit_user_name);
        edit_user_sex = ViewHelper.get(this, R.id.edit_user_sex);
        edit_user_tel = ViewHelper.get(this, R.id.edit_user_tel);
        edit_user_code = ViewHelper.get(this, R.id.edit_user_code);
        edit_user_address = ViewHelper.get(this, R.id.edit_user_address);
        edit_user_area = ViewHelper.get(this, R.id.edit_user_area);
        edit_user_workspace = ViewHelper.get(this, R.id.edit_user_workspace);
        edit_contact_phone = ViewHelper.get(this, R.id.edit_contact_phone);
        btn_add_family = ViewHelper.get(this, R.id.btn_add_family);
        btn_add_car = ViewHelper.get(this, R.id.btn_add_car);
        if (StringUtil.isEmpty(mUri)) {
            ToastUtil.show(this, "业主照片不能为空");
            return;
        }
        // Text is trimmed before the check, so input made only of spaces counts as empty.
        String resident_name = edit_user_name.getText().toString().trim();
        if (StringUtil.isEmpty(resident_name)) {
            ToastUtil.show(this, "姓名不能为空");
            return;
        }
        if (StringUtil.isEmpty(sex)) {
            ToastUtil.show(this, "性别不能为空");
            return;
        }
        String mobile = edit_user_tel.getText().toString().trim();
        if (StringUtil.isEmpty(mobile)) {
            ToastUtil.show(this, "电话不能为空");
            return;
        }
        String id_card = edit_user_code.getText().toString().trim();
        if (StringUtil.isEmpty(id_card)) {
            ToastUtil.show(this, "身份证号码不能为空");
            return;
        }
        String address = edit_user_address.getText().toString().trim();
        if (StringUtil.isEmpty(address)) {
            ToastUtil.show(this, "住址不能为空");
            return;
        }
        String covered_area = edit_user_area.getText().toString().trim();
        if (StringUtil.isEmpty(covered_area)) {
            ToastUtil.show(this, "建筑面积不能为空");
            return;
        }
        String work_unit = edit_user_workspace.getText().toString().trim();
        if (StringUtil.isEmpty(work_unit)) {
            ToastUtil.show(this, "工作单位不能为空");
            return;
        }
        String contact_phone = edit_contact_phone.getText().toString().trim();
        if (StringUtil.isEmpty(contact_phone)) {
            ToastUtil.show(this, "紧急联系人电话不能为空");
            return;
        }
        if (familyList == null || familyList.isEmpty()) {
            ToastUtil.show(this, "请添加至少一位家庭成员");
            return;
        }
        // Builds one JSON object per member, in list order. Member photos are not placed here;
        // mergeStream sends them separately in imgs, in the same order.
        JSONArray jsonArray = new JSONArray();
        for(int i= 0;i<familyList.size();i++){
            FamilyMember fm = familyList.get(i);
            JSONObject obj = new JSONObject();
            JSONUtil.putJsonString(obj,"familymember_id",fm.getFamilymember_id());
            JSONUtil.putJsonString(obj,"familymember_name",fm.getFamilymember_name());
            JSONUtil.putJsonString(obj,"familymember_sex",fm.getFamilymember_sex());
            JSONUtil.putJsonString(obj,"familymember_id_card",fm.getFamilymember_id_card());
            JSONUtil.putJsonString(obj,"familymember_relation",fm.getFamilymember_relation());
            JSONUtil.putJsonString(obj,"familymember_work_unit",fm.getFamilymember_work_unit());
            JSONUtil.putJsonString(obj,"familymember_mobile",fm.getFamilymember_mobile());
            jsonArray.put(obj);
        }
        // An empty car list gives an empty array, and that array is still sent.
        JSONArray jsonArray2 = new JSONArray();
        for(int i= 0;i<carList.size();i++){
            Car car = carList.get(i);
            JSONObject obj = new JSONObject();
            JSONUtil.putJsonString(obj,"car_type",car.getCar_type());
            JSONUtil.putJsonString(obj,"car_version",car.getCar_version());
            JSONUtil.putJsonString(obj,"car_brand",car.getCar_brand());
            JSONUtil.putJsonString(obj,"car_color",car.getCar_color());
            JSONUtil.putJsonString(obj,"car_number",car.getCar_number());
            JSONUtil.putJsonString(obj,"car_name",car.getCar_name());
            jsonArray2.put(obj);
        }
        // mUri is assigned only from outUri.getPath() after a crop, so once the photo check has
        // passed, outUri is non-null here.
        List<String> list = new ArrayList<>();
        list.add(outUri.getPath());
        // Adds the token, the user info, each trimmed text field and both JSON arrays through the
        // builder before the photo streams are attached.
        RequestParams params = RequestParamsBuilder
                .begin().addToken(true).addUserInfo(true)
                .add("resident_name", resident_name,true)
                .add("sex", sex,true)
                .add("mobile", mobile,true)
                .add("id_card",id_card,true)
                .add("address", address,true)
                .add("covered_area", covered_area,true)
                .add("work_unit", work_unit,true)
                .add("contact_phone",contact_phone,true)
                .add("familyList",jsonArray,true,true)
                .add("carList",jsonArray2,true,true).end(true);
        // imgBase carries the cropped resident photo. imgs carries every family photo in the
        // length-prefixed layout that mergeStream writes.
        params.put("imgBase",WidgetHelper.mergeStream(this,list));
        params.put("imgs",mergeStream(familyList));
        // Only the success path is overridden: it shows a toast and closes the screen. Other
        // outcomes are left to BusinessResponseHandler.
        HttpUtil.post("https://203.0.113.10/community/restV101/join/saveJoin",params,new BusinessResponseHandler(this,true){
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                ToastUtil.show(JoinHomeAct.this,"提交成功");
                JoinHomeAct.this.finish();
            }
        });
    }
    /**
     * Packs all member photos into one stream: first a 4-byte big-endian count, then for each
     * member a 4-byte big-endian length followed by that many bytes. For two photos of 10 and 20
     * bytes, the result is 4 + (4+10) + (4+20) = 42 bytes, and the photos appear in familyList
     * order.
     */
    private InputStream mergeStream(List<FamilyMember> familyList){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream result = new DataOutputStream(baos);
        try{
            result.writeInt(familyList.size());
            for(int i = 0;i<familyList.size();i++){
                byte[] buffer = WidgetHelper.readFully(this,familyList.get(i).getFamilymember_img());
                result.writeInt(buffer.length);
                result.write(buffer);
            }
        } catch (IOException e) {
            LogUtil.w(TAG, e.getMessage());
        }
        return new ByteArrayInputStream(baos.toByteArray());
    }
    private void addFamily() {
        // Caps the family list at 7. When it already holds 7, the button only shows a toast. Mode
        // "1" opens the add screen with the current list, and its reply arrives as request code 1.
        if (familyList.size() >= 7) {
            ToastUtil.show(this, "家庭成员最多添加7人");
            return;
        }
        Intent intent = new Intent(this, JoinAddFamilyAct.class);
        intent.putExtra("type", "1");
        intent.putExtra("familyList", (Serializable) familyList);
        startActivityForResult(intent, 1);
    }

    private void addCar() {
        // Caps cars at 4 in the same way. Mode "1" opens the car screen, and its reply arrives as
        // request code 2.
        if (carList.size() >= 4) {
            ToastUtil.show(this, "车辆信息最多添加4辆");
            return;
        }
        Intent intent = new Intent(this, JoinAddCarAct.class);
        intent.putExtra("type", "1");
        intent.putExtra("carList", (Serializable) carList);
        startActivityForResult(intent, 2);
    }

    /**
     * Shows each member's name in a member_item row with a delete control.
     */
    public class FamilyAdapter extends CommonAdapter<FamilyMember> {

        private Context mContext;

        public FamilyAdapter(Context context, int layoutId, List<FamilyMember> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, final FamilyMember t) {
            holder.setText(R.id.item_name, t.getFamilymember_name());
            TextView item_delete = (TextView) holder.getView(R.id.item_delete);
            // Deletion waits for a confirm dialog and then removes by the holder's position at
            // confirm time, not by the bound member object.
            item_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The activity is reached through the context, so removal happens only
                            // when the adapter was built with a JoinHomeAct.
                            if (mContext instanceof JoinHomeAct) {
                                ((JoinHomeAct) mContext).DeleteFamily(holder.getPosition());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    // The prompt text is set after show, on the dialog that is already displayed.
                    dialog.setContentText("确定删除该成员？");
                }
            });
        }
    }

    /**
     * Does nothing for an index at or past the end of the list, so a position that is out of date
     * after the list shrank removes nothing.
     */
    public void DeleteFamily(int index) {
        if (familyList.size() > index) {
            familyList.remove(index);
            familyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same member_item row layout as the family list, labelled with the car number.
     */
    public class CarAdapter extends CommonAdapter<Car> {

        private Context mContext;

        public CarAdapter(Context context, int layoutId, List<Car> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, final Car t) {
            holder.setText(R.id.item_name, t.getCar_number());
            TextView item_delete = (TextView) holder.getView(R.id.item_delete);
            item_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (mContext instanceof JoinHomeAct) {
                                ((JoinHomeAct) mContext).DeleteCar(holder.getPosition());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    dialog.setContentText("确定删除该车辆？");
                }
            });
        }
    }

    /**
     * Applies the same bound check as DeleteFamily, but to carList and carAdapter.
     */
    public void DeleteCar(int index) {
        if (carList.size() > index) {
            carList.remove(index);
            carAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only RESULT_OK replies are handled. A cancelled gallery, camera, crop or edit screen leaves
     * all state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The gallery reply carries the picked image's Uri in data. That Uri is cropped
                // and not shown directly.
                case 11://回调获取图片
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                        break;
                    }
                    cropImage(data.getData());
                    break;
                case 12:// 裁剪完成，显示图片
                    mUri = "file://" + outUri.getPath();
                    showChooseImg(mUri);
                    break;
                case 13://拍照
                    // The camera wrote to tempUri, so that file is what gets cropped.
                    cropImage(tempUri);
                    break;
                case 1://更新家庭成员列表
                    // The contents are replaced in place so the adapter sees them. If the returned
                    // list is missing or empty, the current entries are kept.
                    List<FamilyMember> familyList1 = (List<FamilyMember>) data.getSerializableExtra("familyList");
                    if (familyList1 != null && !familyList1.isEmpty()) {
                        familyList.clear();
                        familyList.addAll(familyList1);
                    }
                    familyAdapter.notifyDataSetChanged();
                    break;
                case 2://更新车辆信息列表
                    // Same in-place replacement for cars. A missing or empty returned list keeps
                    // the current cars.
                    List<Car> carList1 = (List<Car>) data.getSerializableExtra("carList");
                    if (carList1 != null && !carList1.isEmpty()) {
                        carList.clear();
                        carList.addAll(carList1);
                    }
                    carAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    // 裁剪图片
    private void cropImage(Uri inUri) {
        // Each crop writes to a new temp Uri kept in outUri, and request code 12 reads that Uri
        // when the crop returns.
        outUri = ViewHelper.getImageTempUri(JoinHomeAct.this, path_prefix);
        WidgetHelper.cropImageUri(JoinHomeAct.this, inUri, 1, 1, outUri);
    }

    /**
     * Draws the photo with a corner radius of half the member_icon_w dimension; for example, 80 px
     * gives a 40 px radius. A null uri leaves the view unchanged.
     */
    private void showChooseImg(String uri) {
        if (uri != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.member_icon_w) / 2))
                    .build();
            ImageLoader.getInstance().displayImage(uri, iv_user_icon, options);
        }
    }

    /**
     * Simple data holder for a move-in record: resident fields and a family member list, with a
     * getter and setter for each field.
     */
    public class JoinAGang {
        private String join_id,community_id,resident_name,address,sex;
        private String id_card;
        private String covered_area; // 建筑面积
        private String work_unit;
        private String mobile,resident_img,contact_phone;
        private List<FamilyMember> family_member_list;

        public String getJoin_id() {
            return join_id;
        }

        public void setJoin_id(String join_id) {
            this.join_id = join_id;
        }

        public String getCommunity_id() {
            return community_id;
        }

        public void setCommunity_id(String community_id) {
            this.community_id = community_id;
        }

        public String getResident_name() {
            return resident_name;
        }

        public void setResident_name(String resident_name) {
            this.resident_name = resident_name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getId_card() {
            return id_card;
        }

        public void setId_card(String id_card) {
            this.id_card = id_card;
        }

        public String getCovered_area() {
            return covered_area;
        }

        public void setCovered_area(String covered_area) {
            this.covered_area = covered_area;
        }

        public String getWork_unit() {
            return work_unit;
        }

        public void setWork_unit(String work_unit) {
            this.work_unit = work_unit;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getContact_phone() {
            return contact_phone;
        }

        public void setContact_phone(String contact_phone) {
            this.contact_phone = contact_phone;
        }

        public String getResident_img() {
            return resident_img;
        }

        public void setResident_img(String resident_img) {
            this.resident_img = resident_img;
        }

        public List<FamilyMember> getFamily_member_list() {
            return family_member_list;
        }

        public void setFamily_member_list(List<FamilyMember> family_member_list) {
            this.family_member_list = family_member_list;
        }
    }
}
