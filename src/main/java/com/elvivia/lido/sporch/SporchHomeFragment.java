/*
 * Shows the smart-home scene row and a back button, and switches scenes when a scene is tapped.
 * The fragment registers an observer with the shared PPManager in initData and asks for scene
 * info. The observer's response is moved onto the UI thread and rebuilt into the RadioGroup by
 * showSceneView. Each scene view carries its scene ID as a tag, which sceneListener passes back to
 * PPManager.changeScene. The observer stays registered until onDestroy.
 */
package com.elvivia.lido.sporch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerZWaveObserver;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.ViewHelper;

import java.util.List;

/**
 * SporchMainAct 的首页：场景一行（点选切换场景）和功能入口（布局 onClick 交给 SporchMainAct）。
 * 与 SporchHomeAct 做同一件事，服务由 SporchMainAct 启停。
 */
public class SporchHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until initView runs, so the observer callback checks it before drawing.
     */
    private RadioGroup scene_category;
    private PPManager mPPManager = PPManager.getInstance();

    /**
     * The callback may arrive while the fragment has no activity, or off the UI thread. It returns
     * when detached and otherwise posts the redraw to the UI thread.
     */
    private PPManagerZWaveObserver mObserver = new PPManagerZWaveObserver() {
        @Override
        public void onSceneInfoResponse(final PPResponse.AllSceneInfo paramAllSceneInfo) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scene_category != null) {
                        showSceneView(scene_category, paramAllSceneInfo, sceneListener);
                    }
                }
            });
        }
    };

    /**
     * Shared by every scene view. The tag is the boxed sceneID set in showSceneView, so the Byte
     * cast holds only while that tag type is kept.
     */
    private View.OnClickListener sceneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPPManager.changeScene((Byte) v.getTag());
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sporch_home, container, false);
        ((TextView) view.findViewById(R.id.top_title)).setText("智能家居");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // Kept in a field so later scene responses can redraw into it after the view exists.
        scene_category = ViewHelper.get(view, R.id.scene_category);
        return view;
    }

    @Override
    protected void initData() {
        // The observer is added before the request so the response to getSceneInfo is not missed.
        mPPManager.addObserver(mObserver);
        mPPManager.getSceneInfo();
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in initData, so the manager no longer calls back into a destroyed
        // fragment.
        mPPManager.delObserver(mObserver);
    }

    /** 场景一行：每个场景等宽，当前场景高亮，tag 为场景id（SporchHomeAct 同样可用） */
    static void showSceneView(RadioGroup scene_category, PPResponse.AllSceneInfo allSceneInfo, View.OnClickListener sceneListener) {
        // Clearing first means each response replaces the row instead of appending to it.
        scene_category.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(scene_category.getContext());
        List<PPResponse.SceneInfo> list = allSceneInfo.sceneList;
        for (PPResponse.SceneInfo si : list) {
            View view = inflater.inflate(R.layout.profile_item, scene_category, false);
            // Width 0 with weight 1 splits the row equally. For example, three scenes each take
            // one third.
            RadioGroup.LayoutParams rgParams = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT);
            rgParams.weight = 1;
            scene_category.addView(view, rgParams);
            TextView profile_item_name = (TextView) view.findViewById(R.id.profile_item_name);
            profile_item_name.setText(getSceneShowName(si.sceneName));
            // Only the scene whose ID equals currentSceneID gets the highlighted background. All
            // the others are made transparent, so a stale highlight is cleared.
            view.setBackgroundResource(si.sceneID == allSceneInfo.currentSceneID ? R.drawable.radio_bg : R.drawable.transparent);
            view.setTag(si.sceneID);
            view.setOnClickListener(sceneListener);
        }
    }

    /** 场景名对应的显示名，其他名字原样显示 */
    static String getSceneShowName(String name) {
        // Matching ignores case, so "AWAY" and "Away" both get the away label.
        if ("away".equalsIgnoreCase(name)) {
            return "外出";
        } else if ("home".equalsIgnoreCase(name)) {
            return "在家";
        } else if ("scene 3".equalsIgnoreCase(name)) {
            return "场景3";
        } else if ("scene 4".equalsIgnoreCase(name)) {
            return "场景4";
        } else if ("scene 5".equalsIgnoreCase(name)) {
            return "场景5";
        }
        // Unknown names, and null, are returned unchanged.
        return name;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().finish();
        }
    }
}
