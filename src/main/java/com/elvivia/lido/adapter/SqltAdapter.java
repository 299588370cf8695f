/*
 * Shows community posts as list rows with the author's rounded avatar, name, time, title, content,
 * agree and response counts, and up to four thumbnails. getView fills a recycled row and tags the
 * avatar, agree and response views with the row position. The adapter's own onClick then
 * dispatches on the clicked view's id. The avatar opens the author's profile, and the response
 * button opens the post detail for a result. The agree button posts a toggle and updates the Info
 * and the button only after the server succeeds, while thumbnails carry an ImageWrapper tag so a
 * tap opens a dialog over the post's image list.
 */
package com.elvivia.lido.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.ui.user.OtherUserProfileAct;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.ImageDialog;
import com.elvivia.lido.widget.OperateButton;

import java.util.List;

import org.json.JSONObject;

public class SqltAdapter extends ArrayAdapter<Info> implements View.OnClickListener {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.img_def)
            .cacheInMemory(true).cacheOnDisc(true).build();

    private DisplayImageOptions iconOptions;

    {
        iconOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(getContext().getResources().getDimensionPixelSize(R.dimen.user_icon_w)))
                .cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(R.drawable.user_icon_def).showImageOnFail(R.drawable.user_icon_def).build();
    }

    private Context mContext;

    public SqltAdapter(Context context, int resource, List<Info> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.sqlt_item, parent, false);
        }

        TextView sqlt_item_name = (TextView) ViewHolderHelper.get(convertView, R.id.sqlt_item_name);
        TextView sqlt_item_time = (TextView) ViewHolderHelper.get(convertView, R.id.sqlt_item_time);
        OperateButton sqlt_item_response = (OperateButton) ViewHolderHelper.get(convertView, R.id.sqlt_item_response);
        OperateButton sqlt_item_agree = (OperateButton) ViewHolderHelper.get(convertView, R.id.sqlt_item_agree);
        TextView sqlt_item_title = (TextView) ViewHolderHelper.get(convertView, R.id.sqlt_item_title);
        TextView sqlt_item_content = (TextView) ViewHolderHelper.get(convertView, R.id.sqlt_item_content);
        GridLayout img_root = (GridLayout) ViewHolderHelper.get(convertView, R.id.img_root);
        ImageView user_icon = (ImageView) ViewHolderHelper.get(convertView, R.id.user_icon);

        Info info = getItem(position);

        String icon = info.getIcon_url();
        imageLoader.displayImage(icon, user_icon, iconOptions);

        sqlt_item_name.setText(info.getHuman_name());
        sqlt_item_time.setText(ViewHelper.getDisplayData(info.getCreate_time()));
        sqlt_item_response.setText(String.valueOf(info.getResponse_count()));
        sqlt_item_agree.setText(String.valueOf(info.getAgree_count()));
        sqlt_item_agree.setSelected(info.isAgree());
        sqlt_item_title.setText(info.getTitle());
        sqlt_item_content.setText(info.getContent());

        // All three clickable views carry the position because onClick turns the tag back into an
        // Info through getItem; recycled rows get fresh tags here.
        sqlt_item_agree.setTag(position);
        sqlt_item_agree.setOnClickListener(this);

        sqlt_item_response.setTag(position);
        sqlt_item_response.setOnClickListener(this);

        user_icon.setTag(position);
        user_icon.setOnClickListener(this);

        showImgView(img_root, info);

        return convertView;
    }

    private android.view.View.OnClickListener imgClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageWrapper imageWrapper = (ImageWrapper) v.getTag();
            new ImageDialog(mContext, imageWrapper.imgs, imageWrapper.index).show();
        }
    };

    @Override
    public void onClick(final View v) {
        // The cast expects an Integer tag, which holds for the three views tagged in getView;
        // thumbnails use imgClickListener instead because their tag is an ImageWrapper.
        final int index = (Integer) v.getTag();
        final Info info = getItem(index);
        Bundle bundle = null;
        Intent intent = null;
        int id = v.getId();
        if (id == R.id.user_icon) {
            // The context given to the constructor must be an Activity for this cast and for
            // starting screens from the adapter.
            Activity act = ((Activity) mContext);
            bundle = new Bundle();
            intent = new Intent(act, OtherUserProfileAct.class);
            intent.putExtra("user_id", info.getResident_id());
            intent.putExtra("info_type_id", "02");
            intent.putExtras(bundle);
            act.startActivity(intent);
        } else if (id == R.id.sqlt_item_agree) {

            // The operate_type sent depends on the current state: "10" when the post is already
            // agreed, "11" otherwise.
            RequestParams params = RequestParamsBuilder.begin()
                    .addToken().addUserInfo()
                    .add("info_id", info.getInfo_id())
                    .add("operate_type", info.isAgree() ? "10" : "11").end();
            HttpUtil.post("https://203.0.113.10/community/rest/info/operateInfo", params, new BusinessResponseHandler(mContext, false, false, true) {
                @Override
                protected void onBusinessSuccess(JSONObject response, Object extra) {
                    super.onBusinessSuccess(response, extra);
                    // The count is adjusted before the flag flips because both steps read isAgree.
                    // An agreed post with count 5 becomes 4 with is_agree "0", and an unagreed
                    // post with count 5 becomes 6 with "1".
                    info.setAgree_count(String.valueOf(info.getIntAgree_count() + (info.isAgree() ? -1 : 1)));
                    info.setIs_agree(info.isAgree() ? "0" : "1");
                    // Only an OperateButton gets its text and selected state refreshed here; the
                    // Info is already updated either way, so the next bind shows the new values.
                    if (v instanceof OperateButton) {
                        ((OperateButton) v).setText(String.valueOf(info.getAgree_count()));
                        v.setSelected(info.isAgree());
                    }
                }
            });
        } else if (id == R.id.sqlt_item_response) {
            Activity act = ((Activity) mContext);
            bundle = new Bundle();
            bundle.putString("info_id", info.getInfo_id());
            bundle.putInt("index", index);
            bundle.putBoolean("focus", true); //自动获取焦点
            intent = new Intent(act, SqltDetailAct.class);
            intent.putExtras(bundle);
            // Starts the detail screen with request code 2, passing the post id, this row's index
            // and a focus flag set to true.
            act.startActivityForResult(intent, 2);
        }
    }

    private void showImgView(final GridLayout img_root, Info info) {
        String imgStr = info.getImgs();
        // Clearing comes first because a recycled row still holds the thumbnails of the post it
        // showed before.
        img_root.removeAllViews();
        if (!StringUtil.isEmpty(imgStr)) {
            String[] imgs = imgStr.split(",");
            int showSize = imgs.length;
            // No more than four thumbnails are built: for six URLs showSize is 4, while each
            // wrapper still holds all six.
            if (showSize > 4) {
                showSize = 4;
            }
            int gap = mContext.getResources().getDimensionPixelSize(R.dimen.imgs_gap);
            // Fits four equal squares with three gaps and a 10 dp inset on each side. With width
            // 1080, gap 8 and a dip2px result of 30 this gives (1080 - 24 - 60) / 4 = 249 pixels.
            int w = (App.getInstance().appData.getWidth() - gap * 3 - AppUtil.dip2px(mContext, 10) * 2) / 4;

            for (int i = 0; i < showSize; i++) {
                ImageView imageView = new ImageView(mContext);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.height = w;
                params.width = w;
                // Only images after the first get a left margin, so four images use exactly the
                // three gaps counted in w.
                if (i != 0) {
                    params.leftMargin = gap;
                }

                imageView.setLayoutParams(params);

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.displayImage(imgs[i], imageView, mOptions);

                img_root.addView(imageView);

                // Each thumbnail keeps its own index together with the full URL array, so the
                // dialog opens at the tapped image.
                imageView.setTag(new ImageWrapper(i, imgs));
                imageView.setOnClickListener(imgClickListener);
            }
            img_root.setVisibility(View.VISIBLE);
        } else {
            img_root.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs a thumbnail's position with the post's split image URLs for imgClickListener.
     */
    private static class ImageWrapper {
        int index;
        String[] imgs;

        ImageWrapper(int index, String[] imgs) {
            this.index = index;
            this.imgs = imgs;
        }
    }

}
