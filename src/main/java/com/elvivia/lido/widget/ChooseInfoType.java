/*
 * Shows a full-window, titleless dialog that lists the children of one info type as an expandable
 * list, with its bottom panel sized to two thirds of the screen height. Tapping the background
 * dismisses it. Tapping a child item dismisses it and, when the host is a FlxxAddAct, hands the
 * chosen InfoType to that activity's onChooseInfoType.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;

import com.elvivia.lido.R;
import com.elvivia.lido.adapter.InfoTypeAdapter;
import com.elvivia.lido.base.App;
import com.elvivia.lido.entity.InfoType;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.ui.info.FlxxAddAct;

import java.util.List;

public class ChooseInfoType extends Dialog {
	
	/**换取传入资源Context**/
	private Context mContext;
	
	/**
	 * Key into InfoTypeHelper.infoTypeMap. The map must already hold this entry when the dialog is
	 * created, because the lookup result is dereferenced without a check.
	 */
	private static final String INFO_TYPE = "03";

	public ChooseInfoType(Context context) {
		super(context);
		mContext=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info_type); 
		Window window = getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		
		ExpandableListView mExpandableListView=(ExpandableListView) findViewById(R.id.choose_info_type_list);
		
		//--动态指定dialog的高度--//
		ViewGroup choose_info_type_bottom=(ViewGroup) findViewById(R.id.choose_info_type_bottom);
		ViewGroup.LayoutParams layoutParams=choose_info_type_bottom.getLayoutParams();
		// Multiplies first in integer math: a stored height of 1920 gives 2*1920/3 = 1280 pixels.
		layoutParams.height=2*(App.getInstance().appData.getHeight())/3;
		choose_info_type_bottom.setLayoutParams(layoutParams);
		
		final List<InfoType> list=InfoTypeHelper.infoTypeMap.get(INFO_TYPE).getChildList();
		
		final InfoTypeAdapter adapter=new InfoTypeAdapter(mContext,list);
		mExpandableListView.setAdapter(adapter);
		
		findViewById(R.id.dialog_root).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				
				dismiss();
				InfoType type2=list.get(groupPosition).getChildList().get(childPosition);
				
				// With any other host context, the dialog just closes and the choice goes nowhere.
				if(mContext instanceof FlxxAddAct){
					
					FlxxAddAct act=(FlxxAddAct)mContext;
					act.onChooseInfoType(type2);
				}
				
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});
	}
	
	

	
}
