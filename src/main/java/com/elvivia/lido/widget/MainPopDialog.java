/*
 * Undimmed, content-sized popup menu listing three door-opening actions. It turns parallel label
 * and icon arrays into maps and binds them to the item layout through a SimpleAdapter. Selecting a
 * row launches ScanAct, asks a MainAct host to show its lock list, or opens an OpenDoorDialog. The
 * popup is dismissed after every tap.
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
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.main.ScanAct;
import com.elvivia.lido.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页弹出菜单
 */
public class MainPopDialog extends Dialog {

    private Context mContext;
    private ListView more_list_view;

    public MainPopDialog(Context context) {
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
        String[] arrs = new String[]{"扫码开门", "按钮开门", "设置开门方式"};
        // images must be at least as long as arrs, because the loop indexes both with the same i.
        int[] images = new int[]{R.drawable.menubar_index_ico02, R.drawable.menubar_index_ico02, R.drawable.menubar_index_ico02};
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        for (int i = 0; i < arrs.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("more_item_icon", images[i]);
            map.put("more_item_text", arrs[i]);
            lstImageItem.add(map);
        }
        // The key array and the id array pair by position: more_item_icon feeds the icon view and
        // more_item_text feeds the text view. SimpleAdapter treats an Integer value bound to an
        // ImageView as a drawable resource id.
        SimpleAdapter moreAdapter = new SimpleAdapter(mContext,
                lstImageItem,
                R.layout.pop_more_item,
                new String[]{"more_item_icon", "more_item_text"},
                new int[]{R.id.more_item_icon, R.id.more_item_text});
        more_list_view.setAdapter(moreAdapter);
        more_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions follow the order of arrs: 0 is scan, 1 is button, 2 is settings.
                switch (position) {
                    case 0:
                        intent = new Intent(mContext, ScanAct.class);
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        // Only a MainAct host shows the lock list; every host still gets the toast
                        // that follows.
                        if (mContext instanceof MainAct) {
                            ((MainAct) mContext).showLockListDialog();
                        }
                        ToastUtil.show(mContext, "222");
                        break;
                    case 2:
                        new OpenDoorDialog(mContext).show();
                        break;
                }
                // Runs for every position, including those that have just started an activity or
                // another dialog.
                dismiss();
            }
        });
    }

}
