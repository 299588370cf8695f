/*
 * Shows the scene modes reported by PPManager as a two-column grid of tappable icons, and switches
 * the active scene when one is tapped. onCreate registers mObserver and calls getSceneInfo. The
 * reply reaches onSceneInfoResponse, which hands it to showSceneView on the UI thread to rebuild
 * the grid. Each tile carries a Helper tag, and viewClick uses it to move the selection among the
 * icons kept in imageViewArray before asking PPManager to change scene. onDestroy removes the
 * observer, matching the registration in onCreate.
 */
package com.elvivia.lido.sporch;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerZWaveObserver;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.ViewHelper;

import java.util.List;

/**
 * 场景模式界面
 *
 */
public class SporchModelFragment extends BaseFragment implements OnClickListener {
    /**
     * Container the scene rows are built into; it is emptied at the start of every showSceneView
     * call.
     */
    private ViewGroup model_layout;
    /**
     * Scene icons keyed by list position 0..n-1, recreated on each showSceneView so that viewClick
     * can deselect every icon except the tapped one.
     */
    private SparseArray<ImageView> imageViewArray;
    private PPManager mPPManager = PPManager.getInstance();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sporch_model, container, false);
        ((TextView) view.findViewById(R.id.top_title)).setText("情景模式");
        model_layout = (ViewGroup) ViewHelper.get(view, R.id.model_layout);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before getSceneInfo makes sure the reply to that request reaches mObserver.
        mPPManager.addObserver(mObserver);
        mPPManager.getSceneInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer added in onCreate, so replies stop reaching this fragment once it
        // is destroyed.
        mPPManager.delObserver(mObserver);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        ViewHelper.get(getActivity(), R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Lays the scenes out two per row. Every even index starts a new horizontal row, with a 1px
     * horizontal divider before it except for the first row, and gets a 1px vertical divider after
     * its tile; the odd index fills the row's second slot. For five scenes this gives rows {0,1},
     * {2,3} and {4, blank}. The icon whose sceneID equals currentSceneID starts out selected.
     */
    private void showSceneView(PPResponse.AllSceneInfo allSceneInfo) {
        imageViewArray = new SparseArray<ImageView>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        List<PPResponse.SceneInfo> list = allSceneInfo.sceneList;

        LinearLayout ll = null;
        // Clears the earlier rows so that a repeated scene-info reply replaces the grid instead of
        // adding to it.
        model_layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final PPResponse.SceneInfo si = list.get(i);
            if (i % 2 == 0) {
                if (i != 0) {
                    View lineView = new View(getActivity());
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    lineView.setBackgroundResource(R.color.list_line);
                    model_layout.addView(lineView, llParams);
                }

                ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                llParams.weight = 1;
                model_layout.addView(ll, llParams);
            }

            View view = inflater.inflate(R.layout.item_model, model_layout, false);
            // Zero width with weight 1 splits the row equally between its tiles.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            llParams.weight = 1;
            ll.addView(view, llParams);

            if (i % 2 == 0) {
                View lineView = new View(getActivity());
                LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(1,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lineView.setBackgroundResource(R.color.list_line);
                ll.addView(lineView, llParams1);
            }

            TextView model_item_name = (TextView) view.findViewById(R.id.model_item_name);
            model_item_name.setText(getSceneShowName(si.sceneName));
            ImageView model_item_icon = (ImageView) view.findViewById(R.id.model_item_icon);
            // The selected state picks the _sel image from the StateListDrawable built by
            // getSceneShowImage.
            model_item_icon.setSelected(si.sceneID == allSceneInfo.currentSceneID);
            model_item_icon.setImageDrawable(getSceneShowImage(si.sceneName));
            imageViewArray.put(i, model_item_icon);

            // The tag lets the single shared viewClick listener know which position and scene were
            // tapped.
            Helper helper = new Helper();
            helper.index = i;
            helper.si = si;
            view.setTag(helper);
            view.setOnClickListener(viewClick);
        }
        // With an odd count the last row holds one tile; a weighted empty view takes the second
        // slot, so that tile stays at half width instead of stretching across the row.
        if (list.size() % 2 != 0) {
            View blankView = new View(getActivity());
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            llParams.weight = 1;
            ll.addView(blankView, llParams);
        }
    }

    /**
     * Maps the five known scene names to display labels, ignoring case; any other name yields
     * null.
     */
    private String getSceneShowName(String name) {
        String result = null;
        if ("away".equalsIgnoreCase(name)) {
            result = "外出";
        } else if ("home".equalsIgnoreCase(name)) {
            result = "在家";
        } else if ("scene 3".equalsIgnoreCase(name)) {
            result = "场景3";
        } else if ("scene 4".equalsIgnoreCase(name)) {
            result = "场景4";
        } else if ("scene 5".equalsIgnoreCase(name)) {
            result = "场景5";
        }
        return result;
    }

    /**
     * Builds a drawable that shows the _sel image while the view is selected and the _nor image
     * otherwise. The empty state set is added last because it matches every state and acts as the
     * fallback. "scene 3" to "scene 5" share the same icons, and an unknown name gives an empty
     * StateListDrawable.
     */
    private Drawable getSceneShowImage(String name) {
        StateListDrawable result = new StateListDrawable();
        Resources res = getResources();
        if ("away".equalsIgnoreCase(name)) {
            result.addState(new int[]{android.R.attr.state_selected},
                    res.getDrawable(R.drawable.icon_away_sel));
            result.addState(new int[]{}, res.getDrawable(R.drawable.icon_away_nor));
        } else if ("home".equalsIgnoreCase(name)) {
            result.addState(new int[]{android.R.attr.state_selected},
                    res.getDrawable(R.drawable.icon_homes_sel));
            result.addState(new int[]{}, res.getDrawable(R.drawable.icon_homes_nor));
        } else if ("scene 3".equalsIgnoreCase(name)) {
            result.addState(new int[]{android.R.attr.state_selected},
                    res.getDrawable(R.drawable.icon_other_sel));
            result.addState(new int[]{}, res.getDrawable(R.drawable.icon_other_nor));
        } else if ("scene 4".equalsIgnoreCase(name)) {
            result.addState(new int[]{android.R.attr.state_selected},
                    res.getDrawable(R.drawable.icon_other_sel));
            result.addState(new int[]{}, res.getDrawable(R.drawable.icon_other_nor));
        } else if ("scene 5".equalsIgnoreCase(name)) {
            result.addState(new int[]{android.R.attr.state_selected},
                    res.getDrawable(R.drawable.icon_other_sel));
            result.addState(new int[]{}, res.getDrawable(R.drawable.icon_other_nor));
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().finish();
        }
    }

    private PPManagerZWaveObserver mObserver = new PPManagerZWaveObserver() {
        @Override
        public void onSceneInfoResponse(final PPResponse.AllSceneInfo allSceneInfo) {
            // Posted to the UI thread because showSceneView creates and attaches views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSceneView(allSceneInfo);
                }
            });
        }

        @Override
        public void onChangeSceneResponse(final byte result) {
            // A result of 1 means the switch succeeded. Either outcome is only logged, and the
            // selection already set in viewClick is left unchanged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (1 == result) {
                        Log.i(TAG, "切换成功");
                    } else {
                        Log.i(TAG, "切换失败");
                    }
                }
            });
        }
    };

    //函数功能:场景模式点击事件的监听
    private OnClickListener viewClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selects only the tapped icon right away, then asks PPManager to switch to that
            // scene; the outcome arrives in onChangeSceneResponse.
            Helper helper = (Helper) v.getTag();
            int index = helper.index;
            for (int i = 0; i < imageViewArray.size(); i++) {
                imageViewArray.get(i).setSelected(i == index);
            }
            mPPManager.changeScene(helper.si.sceneID);
        }
    };

    /**
     * Tag object that pairs a tile's grid position with the scene it represents.
     */
    private class Helper {
        private int index;
        private PPResponse.SceneInfo si;
    }
}
