/*
 * Shared static steps for the shop tests. launch signs in through StandIns and runs SplashAct
 * through to MainAct; business moves on to the 商圈 tab, and product goes on to a shop's page and
 * then a product's page. next builds whatever activity the previous one started, so each test
 * walks from screen to screen by real clicks. count, item and texts read lists and windows, while
 * token and postJson let a test send its own requests with the app's session. The constants are
 * the phone numbers of the accounts the tests sign in as.
 */
package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.clickItem;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.base.App;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.SplashAct;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps the shop tests share: the launcher as a signed-in resident, the 商圈 tab, lists and requests to the stand-in. */
final class Shopper {

    /** 林峰: an empty cart. */
    static final String BROWSER = "13500000001";
    /** 何芳: 可口可乐 and 乐事薯片 of 绿洲便利店, 海南香蕉 of 鲜果时光 in the cart. */
    static final String CART = "13500000002";
    /** 马强: 维达抽纸 in the cart, two addresses, none the default. */
    static final String BUYER = "13500000003";
    /** 许静: an unpaid order (8801) and one to evaluate (8802). */
    static final String ORDERS = "13500000004";
    /** 罗杰: two addresses, the one at home the default. */
    static final String ADDRESSES = "13500000005";
    /** 宋雨: two shops and two products collected. */
    static final String FAVOURITES = "13500000006";

    /** Signs in on the stand-in, leaves the session as LoginAct does and starts the launcher: MainAct. */
    static MainAct launch(String phone) throws Exception {
        // Signs in before the splash is built, so the splash starts with the session already in
        // place.
        StandIns.signIn(phone, "123456");
        Activity splash = Robolectric.buildActivity(SplashAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .setup().get();
        // The splash finishes once it has started the next screen; Screens.next then builds that
        // screen, which is expected to be MainAct.
        waitFor(splash::isFinishing);
        return (MainAct) Screens.next(splash);
    }

    /** The launcher's 商圈 tab, with its nearby shops listed. */
    static MainAct business(String phone) throws Exception {
        MainAct main = launch(phone);
        main.findViewById(R.id.main_business).performClick();
        // Polls until the fjwd list exists and has shops, since the tab builds its view and loads
        // its data asynchronously.
        waitFor(() -> main.findViewById(R.id.fjwd_list) != null && count(main.findViewById(R.id.fjwd_list)) > 0);
        return main;
    }

    /** From the 商圈 tab: the shop's page, then the product's page from its hot products. */
    static Activity product(MainAct main, String shop, String product) {
        clickItem(main.findViewById(R.id.fjwd_list), shop);
        Activity page = next(main);
        // At least one category block must exist before the hot grids are scanned.
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.hot_product_layout)).getChildCount() > 0);
        ViewGroup hot = page.findViewById(R.id.hot_product_layout);
        for (int i = 0; i < hot.getChildCount(); i++) {
            AdapterView<?> grid = hot.getChildAt(i).findViewById(R.id.hot_item_grid);
            // The first grid whose texts contain the name is used; if no grid does, the
            // AssertionError below ends the test.
            if (items(grid).contains(product)) {
                clickItem(grid, product);
                Activity detail = next(page);
                // Returns only once the model group is filled, so callers can pick a model right
                // away.
                waitFor(() -> ((ViewGroup) detail.findViewById(R.id.product_model_linearLayout)).getChildCount() > 0);
                return detail;
            }
        }
        throw new AssertionError("no product " + product);
    }

    /**
     * Makes the activity's starts marshal their intent at once, as the system does: the screens that put a list in
     * the extras and clear it right after starting (ProductDetailsAct's and CartFragment's buy now) then hand it on whole.
     */
    static void marshalStarts(Activity a) throws Exception {
        // Replaces Activity's private mInstrumentation by reflection, keeping the one found there.
        // The change affects only this activity, so it must be made before the click that starts
        // the next screen.
        Field f = Activity.class.getDeclaredField("mInstrumentation");
        f.setAccessible(true);
        Instrumentation real = (Instrumentation) f.get(a);
        f.set(a, new Instrumentation() {
            @Override
            public ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target, Intent intent, int requestCode,
                    Bundle options) {
                // Only execStartActivity is overridden: it forwards to the kept instrumentation
                // with the intent passed through Screens.parceled.
                return real.execStartActivity(who, thread, token, target, Screens.parceled(intent), requestCode, options);
            }
        });
    }

    /** Like Screens.next, by the started intent's class. */
    static Activity next(Activity from) {
        // Waits for a recorded start and then pops it, so each start is taken only once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The intent must name an explicit component. The activity is built with that intent
            // and taken through Robolectric's setup lifecycle.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's session token, for a test's own request to the stand-in. */
    static String token() {
        // Reads the token the app kept after signing in, so launch must have run first.
        return App.getInstance().appData.getToken();
    }

    /** Posts the JSON envelope (`params`) with data to the stand-in. */
    static JSONObject postJson(String path, JSONObject data) throws Exception {
        // The data object is wrapped as {"data": …} and sent as the string value of a single
        // params field.
        return StandIns.post(path, "params", new JSONObject().put("data", data).toString());
    }

    static String texts(Activity a) {
        // Texts of the whole window, read from its decor view.
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** The list's items, without its header and footer views. */
    static int count(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // Header and footer views wrap the adapter; unwrapping it keeps them out of the count. A
        // missing adapter counts as 0, so waitFor keeps polling until one is set.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    /** The item view of the list whose texts contain text, bound as the list would show it. */
    static View item(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // getView with no recycled view binds a new item view, not the one on screen. With a
            // wrapping adapter, headers and footers are searched too. A null adapter skips the
            // loop and ends in the AssertionError.
            View v = adapter.getView(i, null, list);
            if (Screens.texts(v).contains(text)) return v;
        }
        throw new AssertionError("no item " + text);
    }
}
