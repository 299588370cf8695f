/*
 * Builds a grid of property-service entries, each with a label and an icon, from the parallel
 * propertyTypes and propertyImgs arrays. initView finds the grid and initData fills it through a
 * SimpleAdapter. initEvent wires no click handling, so the grid only displays entries.
 */
package com.elvivia.lido.ui.fault;

import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceHomeAct extends BaseAct implements View.OnClickListener{

    private GridView service_type_grid;
    private String[] propertyTypes = {"小区公告","投票","公设预约","公共区域报修","投诉建议"};
    /**
     * Indexed in step with propertyTypes, so it must be at least as long. The loop in initData is
     * bounded by propertyTypes.length.
     */
    private int[] propertyImgs = {R.drawable.main_xqgg, R.drawable.main_xqgg, R.drawable.main_xqgg,
                                    R.drawable.main_xqgg, R.drawable.main_xqgg};
    private String[] neighborhoodTypes = {"社区办事", "网格化管理"};
    private String[] communityTypes = {"分类信息", "社区管理", "志愿者"};
    
    @Override
    protected void initView() {
        setContentView(R.layout.activity_service_home);
        service_type_grid = ViewHelper.get(this, R.id.service_type_grid);
    }

    @Override
    protected void initData() {
        ArrayList<HashMap<String, Object>> item = new ArrayList<>();
        for (int i = 0; i < propertyTypes.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("itemName", propertyTypes[i]);
            map.put("itemImg", propertyImgs[i]);
            item.add(map);
        }
        // The from and to arrays pair up by position: itemName goes to item_name, and the drawable
        // id in itemImg goes to item_img.
        SimpleAdapter mAdapter = new SimpleAdapter(
                this, item, R.layout.simple_item,
                new String[] { "itemName", "itemImg" }, new int[] {
                        R.id.item_name, R.id.item_img });
        service_type_grid.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        
    }

    @Override
    public void onClick(View v) {
        
    }
}
