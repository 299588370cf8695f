/*
 * Undimmed popup list with two entries, built from parallel label and icon arrays turned into maps
 * and bound by a SimpleAdapter. Tapping the first row starts the activity registered for the
 * action named by the main_view_action string. Every tap, handled or not, dismisses the popup.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elvivia.lido.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页弹出下拉列表框
 */
public class MoreDialog extends Dialog {

    private Context mContext;
    private ListView more_list_view;

    public MoreDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_more);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        more_list_view = (ListView) findViewById(R.id.more_list_view);
        String[] arrs = new String[]{"首页", "分享"};
        int[] images = new int[]{R.drawable.icon_more_home, R.drawable.icon_share};
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        for (int i = 0; i < arrs.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("more_item_icon", images[i]);
            map.put("more_item_text", arrs[i]);
            lstImageItem.add(map);
        }
        SimpleAdapter moreAdapter = new SimpleAdapter(mContext,
                lstImageItem,
                R.layout.pop_more_item,
                new String[]{"more_item_icon", "more_item_text"},
                new int[]{R.id.more_item_icon, R.id.more_item_text});
        more_list_view.setAdapter(moreAdapter);
        more_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 has an action; tapping the second row only dismisses.
                switch (position) {
                    case 0:
                        // Implicit intent resolved by action string. CLEAR_TOP together with
                        // SINGLE_TOP brings an existing instance of the target to the front,
                        // finishing activities above it, and delivers the intent to that instance
                        // instead of creating a new one.
                        Intent intent = new Intent(mContext.getString(R.string.main_view_action));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                        break;
                }
                dismiss();
            }
        });
    }

}
