/*
 * Walks from the 商圈 tab's shop list into a shop's page and a product's page as Shopper.BROWSER.
 * The shop test checks hot_product_layout, built as one block per category with a name and a grid.
 * It also opens the category search from a block and toggles the favourite, which a second opening
 * of the shop must still show. The product test covers choosing a model against stock, evaluations
 * on the page and in ProductEvaluationAct, and adding two to the cart, then reaching CartAct
 * through the confirm dialog.
 */
package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.clickItem;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.shop.Shopper.next;
import static com.elvivia.lido.shop.Shopper.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.supermarket.CartAct;
import com.elvivia.lido.ui.supermarket.ProductEvaluationAct;
import com.elvivia.lido.ui.supermarket.ProductSearchAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A shop's page (hot products by category, favourite) and a product's page (models, evaluations, adding to the cart). */
@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {

    @Test
    public void shopPageShowsHotProductsByCategoryAndIsFavoured() throws Exception {
        MainAct main = Shopper.business(Shopper.BROWSER);
        clickItem(main.findViewById(R.id.fjwd_list), "绿洲便利店");
        Activity shop = next(main);
        ViewGroup hot = shop.findViewById(R.id.hot_product_layout);
        // Three category blocks for this shop.
        waitFor(() -> hot.getChildCount() == 3);
        // The shop's address is on the page, and the shop starts out not collected.
        assertTrue(texts(shop), texts(shop).contains("绿洲花园南门商铺3号") && texts(shop).contains("未收藏"));
        TextView category = hot.getChildAt(0).findViewById(R.id.hot_item_name);
        assertEquals("饮料酒水", category.getText().toString());
        String drinks = items(hot.getChildAt(0).findViewById(R.id.hot_item_grid));
        // The first block's grid holds only its own category: water with its price range, and no
        // chips.
        assertTrue(drinks, drinks.contains("农夫山泉矿泉水") && drinks.contains("￥2.00-4.50") && !drinks.contains("薯片"));

        // The second block's name opens ProductSearchAct limited to that category, where one
        // product must appear.
        hot.getChildAt(1).findViewById(R.id.hot_item_name).performClick();
        Activity snacks = next(shop);
        assertTrue(snacks instanceof ProductSearchAct);
        AdapterView<?> grid = snacks.findViewById(R.id.search_grid);
        waitFor(() -> Shopper.count(grid) == 1);
        assertTrue(texts(snacks).contains("零食小吃") && items(grid).contains("乐事薯片"));

        shop.findViewById(R.id.smd_collection_layout).performClick();
        // The toast confirms the collect request, and the label then reads 已收藏.
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已收藏", ((TextView) shop.findViewById(R.id.smd_collection_text)).getText().toString());
        // Opening the shop again from the same list loads its state anew, so 已收藏 there shows the
        // favourite was stored.
        clickItem(main.findViewById(R.id.fjwd_list), "绿洲便利店");
        Activity again = next(main);
        waitFor(() -> "已收藏".equals(((TextView) again.findViewById(R.id.smd_collection_text)).getText().toString()));
    }

    /** A model out of stock can't be picked; two of a model in stock go to the cart, which opens on that line. */
    @Test
    public void productModelEvaluationsAndTwoToTheCart() throws Exception {
        MainAct main = Shopper.business(Shopper.BROWSER);
        // Shopper.product only finds products listed in the shop's hot grids.
        Activity product = Shopper.product(main, "绿洲便利店", "农夫山泉矿泉水");
        assertTrue(texts(product).contains("配送范围：小区周边3公里"));
        RadioGroup models = product.findViewById(R.id.product_model_linearLayout);
        assertEquals("1.5L", ((RadioButton) models.getChildAt(1)).getText().toString());
        // check takes a view id: the button with id 1 is expected to be the 1.5L model, which has
        // no stock.
        models.check(1);
        assertEquals("商品暂无库存", ShadowToast.getTextOfLatestToast());
        // The screen refuses the pick with a toast and leaves the button unchecked.
        assertFalse(((RadioButton) models.getChildAt(1)).isChecked());
        models.check(0);
        // Model 0 has stock and prices at 2.00.
        assertEquals("￥2.00", ((TextView) product.findViewById(R.id.product_price)).getText().toString());

        product.findViewById(R.id.product_evaluation_text).performClick();
        waitFor(() -> texts(product).contains("送货很快，水很新鲜"));
        assertTrue(texts(product).contains("[卖家回复]：谢谢支持"));
        // The product page shows a few evaluations; more_evaluation opens the full list, two here.
        product.findViewById(R.id.more_evaluation).performClick();
        Activity evaluations = next(product);
        assertTrue(evaluations instanceof ProductEvaluationAct);
        AdapterView<?> all = evaluations.findViewById(R.id.product_evaluation);
        waitFor(() -> Shopper.count(all) == 2);
        assertTrue(items(all).contains("价格实惠，常买"));

        product.findViewById(R.id.product_count_add).performClick();
        // One step up from the default of one.
        assertEquals("2", ((TextView) product.findViewById(R.id.product_count)).getText().toString());
        product.findViewById(R.id.add_to_cart).performClick();
        // Two waits are needed: the dialog's btn_ok must exist, and the saved cartCount must reach
        // 1, since this account's cart was empty.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(product).getInt("cartCount", 0) == 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Activity cart = next(product);
        assertTrue(cart instanceof CartAct);
        waitFor(() -> texts(cart).contains("农夫山泉矿泉水"));
        // Two bottles at 2.00 each make 4.00.
        assertEquals("￥4.00", ((TextView) cart.findViewById(R.id.select_price)).getText().toString());
    }
}
