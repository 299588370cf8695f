/*
 * Lets the user pick several project types from a full-screen popup list and hands the chosen ones
 * to a callback. The constructor starts a network request whose response replaces the shared
 * mList. showFilterWindow builds an adapter over that same list, so a response arriving after the
 * popup opens refreshes it in place. Row taps toggle each entry's select flag, and the submit
 * button collects the flagged entries, passes them to the RefreshData set through setRefreshData,
 * and closes the popup.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.entity.ProjectEntity;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectDialog implements AdapterView.OnItemClickListener {

    Context mContext;
    SelectAdapter adapter;
    View referView;
    /**
     * The adapter holds this same list object, so it must be changed in place rather than
     * replaced, or the shown list would stop updating.
     */
    List<ProjectEntity> mList = new ArrayList<>();
    PopWindow popWindow;
    RefreshData refreshData;

    public SelectDialog(Context ctx, View v) {
        this.mContext = ctx;
        this.referView = v;
        addData();
    }

    private void addData() {
        RequestParams params = RequestParamsBuilder.begin()
                .addToken()
                .addUserInfo()
                .end();

        HttpUtil.post("https://203.0.113.10/community/rest/decoration/getDecorationType", params,
                new BusinessResponseHandler(mContext, true, false, true) {
                    @Override
                    protected void onBusinessSuccess(JSONObject response, Object extra) {
                        super.onBusinessSuccess(response, extra);
                        // TypeToken keeps the generic element type, which Gson needs to build
                        // ProjectEntity objects rather than plain maps from the data array.
                        Type listType = new TypeToken<List<ProjectEntity>>() {}.getType();
                        // Clearing before adding makes each response replace the list instead of
                        // appending to it.
                        mList.clear();
                        Gson gson = new Gson();
                        List<ProjectEntity> list = gson.fromJson(response.optString("data"), listType);
                        mList.addAll(list);
                        // The adapter is null until showFilterWindow has run; in that case the
                        // data is simply kept for when the list is built.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tapped row flips, so selections accumulate, and tapping a row twice clears it
        // again.
        for (int i = 0; i < mList.size(); i++) {
            if (i == position)
                mList.get(i).setSelect(!mList.get(i).isSelect());
        }
        adapter.notifyDataSetChanged();
    }

    public void showFilterWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.widget_select_dialog, null);
        ListView pop_list_view = (ListView) contentView.findViewById(R.id.gridView);
        // Each call makes a new adapter and popup over the same mList, so selections from an
        // earlier showing are still set.
        adapter = new SelectAdapter(mContext, R.layout.widget_item_dialog, mList);
        Button submit = (Button) contentView.findViewById(R.id.submit);
        pop_list_view.setAdapter(adapter);
        pop_list_view.setOnItemClickListener(this);
        popWindow = new PopWindow(contentView);
        popWindow.showAtLocation(referView, Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field marks that no popup is showing.
                popWindow = null;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with rows 0 and 2 of four flagged, the callback receives a new list
                // holding those two entries in list order.
                ArrayList<ProjectEntity> list = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isSelect()) {
                        list.add(mList.get(i));
                    }
                }

                refreshData.loadData(list);
                popWindow.dismiss();
            }
        });
    }


    public void setRefreshData(RefreshData refreshData) {
        this.refreshData = refreshData;
    }

    private static class PopWindow extends PopupWindow {
        public PopWindow(View view) {
            super(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            // The popup covers the whole window with a translucent background. Because it is
            // focusable, it takes key and touch input until dismissed.
            setBackgroundDrawable(view.getContext().getResources().getDrawable(R.color.translucence_6));
        }
    }

    public interface RefreshData {
        public void loadData(List<ProjectEntity> typeEntityList);
    }

    class SelectAdapter extends CommonAdapter<ProjectEntity> {

        public SelectAdapter(Context context, int layoutId, List<ProjectEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, ProjectEntity t) {
            TextView tv = holder.getView(R.id.ban_txt);
            tv.setText(t.getType_name());
            ImageView iv = holder.getView(R.id.tag);
            if (t.isSelect()) {
                iv.setVisibility(View.VISIBLE);
                tv.setSelected(true);
            } else {
                iv.setVisibility(View.GONE);
                tv.setSelected(false);
            }
        }
    }
}
