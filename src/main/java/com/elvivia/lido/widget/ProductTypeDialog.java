/*
 * Shows a title-less, full-width dialog with a grid of product type names, one of which is drawn
 * as selected. Tapping a cell dismisses the dialog first and then reports the tapped position to
 * the registered listener. The listener can map that position back into the same list passed to
 * the constructor.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.entity.ProductType;
import com.elvivia.lido.help.ViewHolderHelper;

import java.util.List;

public class ProductTypeDialog extends Dialog {

    /**
     * The field is static so the static nested adapter can read it. Each new dialog overwrites it
     * for every instance, and a value matching no position leaves all cells unselected.
     */
    private static int mIndex;
    public List<ProductType> mList;
    private Context mContext;

    private OnTypeClickListener mListener;

    public void setOnTypeListener(OnTypeClickListener listener) {
        this.mListener = listener;
    }

    public ProductTypeDialog(Context context, List<ProductType> list, int index) {
        super(context);
        mContext = context;
        mList = list;
        mIndex = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_product_type);

        GridView gridView = (GridView) findViewById(R.id.pop_product_type_grid);
        // The resource id 0 given to ArrayAdapter goes unused, because getView inflates its own
        // item layout.
        ProductTypeAdapter adapter = new ProductTypeAdapter(mContext, 0, mList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mListener != null) {
                    mListener.onTypeClick(position);
                }

            }
        });

        Window window = this.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Touches outside close the dialog. Clearing the dim flag leaves the screen behind
        // undimmed, matching the transparent window background.
        setCanceledOnTouchOutside(true);
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static interface OnTypeClickListener {
        void onTypeClick(int position);
    }

    private static class ProductTypeAdapter extends ArrayAdapter<ProductType> {

        /**
         * This initializer runs after the ArrayAdapter constructor has stored its context, so
         * getContext is valid here.
         */
        private Resources res = getContext().getResources();

        public ProductTypeAdapter(Context context, int resource,
                                  List<ProductType> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so both branches below reset background and color each
            // time to clear the previous row's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.pop_product_type_item,
                        parent, false);
            }
            TextView textView = (TextView) ViewHolderHelper.get(convertView, R.id.pop_product_type_text);
            textView.setText(getItem(position).getType_name());

            if (mIndex == position) {
                textView.setBackgroundResource(R.drawable.product_type_bg_sel);
                textView.setTextColor(res.getColor(R.color.product_type_sel));
            } else {
                textView.setBackgroundResource(R.drawable.product_type_bg_nor);
                textView.setTextColor(res.getColor(R.color.main_text));
            }
            return convertView;
        }
    }
}
