/*
 * Shows the stored alarms as a list and opens the edit screen to add or change one. initData
 * builds the adapter over mList, then getList refills that same list from DbUtils and shows or
 * hides the empty-state label. Tapping a row passes that Alarm to the edit screen, and the add
 * button opens it blank. A RESULT_OK reply triggers a reload, and each row's status icon switches
 * its alarm on or off and saves it at once.
 */
package com.elvivia.lido.ui.zhyl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.provider.DbUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JjylAct extends BaseAct implements View.OnClickListener {

    private TextView no_info;
    private ListView jjyl_list;

    private List<Alarm> mList;
    private AlarmAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jjyl);
        no_info = ViewHelper.get(this, R.id.no_info);
        jjyl_list = ViewHelper.get(this, R.id.jjyl_list);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.jjyl);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<Alarm>();
        mAdapter = new AlarmAdapter(this, 0, mList);
        jjyl_list.setAdapter(mAdapter);
        getList();
    }

    public void getList() {
        // The list is cleared and refilled rather than replaced because the adapter holds this
        // same List object; assigning a new list would leave the adapter showing the old rows.
        mList.clear();
        mList.addAll(DbUtils.getAlarmList(JjylAct.this));
        mAdapter.notifyDataSetChanged();
        // This runs after the refill, so the empty-state label shows only when the database
        // returned no alarms.
        if (mList.isEmpty()) {
            no_info.setVisibility(View.VISIBLE);
        } else {
            no_info.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child that returns RESULT_OK reloads the whole
        // list. The edit screen's back button finishes without setting a result, which leaves the
        // list as it was.
        if (resultCode == RESULT_OK) {
            getList();
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.addr_add).setOnClickListener(this);
        findViewById(R.id.addr_add).setVisibility(View.VISIBLE);

        jjyl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(JjylAct.this, JjylEditAct.class);
                intent.putExtra("alarm", (Serializable) mList.get(position));
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 返回
                finish();
                break;
            case R.id.addr_add: {
                Intent intent = new Intent(JjylAct.this, JjylEditAct.class);
                startActivityForResult(intent, 1);
            }
                break;
        }
    }

    /**
     * Record passed between the screens as a Serializable extra. days holds comma-separated
     * 1-based weekday codes, time is "HH:mm", and status "1" means on; any other value shows as
     * off.
     */
    public static class Alarm implements Serializable {
        private static final long serialVersionUID = 823827727300579509L;
        public String id;
        public String time;
        public String days;
        public String content;
        public String status;
    }

    /**
     * 适配器
     */
    public static class AlarmAdapter extends ArrayAdapter<Alarm> {
        Context mContext;
        private String[] weekdays;

        public AlarmAdapter(Context context, int resource, List<Alarm> objects) {
            super(context, resource, objects);
            // The weekday names are loaded once per adapter, and day code n maps to weekdays[n -
            // 1].
            weekdays = context.getResources().getStringArray(R.array.weekdays);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.jjyl_item, parent, false);
            }

            Alarm alarm = getItem(position);

            TextView jjyl_item_time = ViewHolderHelper.get(convertView, R.id.jjyl_item_time);
            jjyl_item_time.setText(alarm.time);

            TextView jjyl_item_content = ViewHolderHelper.get(convertView,
                    R.id.jjyl_item_content);
            // Builds the content followed by the weekday names. For example, days "1,3" appends
            // weekdays[0] and weekdays[2], each followed by a space. A null days value, or a code
            // that is not a number or is outside the array, throws inside the try, and the names
            // appended before it are kept.
            StringBuffer sb = new StringBuffer(alarm.content).append(" ");
            String days = alarm.days;
            try {
                String[] split = days.split(",");
                for (int i = 0; i < split.length; i++) {
                    int index = Integer.parseInt(split[i]) - 1;
                    sb.append(weekdays[index]).append(" ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jjyl_item_content.setText(sb);

            ImageView jjyl_item_status = ViewHolderHelper.get(convertView,
                    R.id.jjyl_item_status);
            // The selected state mirrors status. getView sets the tag again for every row, so a
            // reused convertView hands the shared listener the current row's Alarm.
            jjyl_item_status.setSelected(TextUtils.equals(alarm.status, "1"));
            jjyl_item_status.setTag(alarm);
            jjyl_item_status.setOnClickListener(statusListener);

            return convertView;
        }

        private View.OnClickListener statusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is flipped first and the new status is taken from it, then saved. No
                // reload is needed because the same Alarm in mList was changed in place.
                v.setSelected(!v.isSelected());
                Alarm alarm = (Alarm) v.getTag();
                alarm.status = v.isSelected() ? "1" : "0";
                DbUtils.addOrUpdateAlarm(mContext, alarm);
            }
        };
    }
}
