/*
 * Manages delivery addresses through the person tab of MainAct. addresses() launches MainAct
 * through Shopper, switches to the person tab and opens the address list once its rows have
 * loaded. The tests add or edit in the editor, pass its result back with Screens.result, then
 * check the rows. The second test calls addresses() again at the end, so its last checks read a
 * freshly loaded list rather than the one it edited.
 */
package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.shop.Shopper.item;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.shop.Shopper.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 收货地址 from the person tab: add one (not without a name or phone), edit, make default, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Test
    public void addressIsAddedOnlyWithNameAndPhone() throws Exception {
        Activity list = addresses();
        list.findViewById(R.id.addr_add).performClick();
        Activity edit = next(list);
        // A new address starts with the phone field filled with Shopper.ADDRESSES, the same value
        // MainAct was launched with.
        assertEquals(Shopper.ADDRESSES, text(edit, R.id.addr_tel));
        edit.findViewById(R.id.addr_confirm).performClick();
        // The name is checked first, so the phone check only shows its message once a name is set.
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.addr_name)).setText("罗敏");
        ((TextView) edit.findViewById(R.id.addr_tel)).setText("");
        // The phone field was cleared just above, so this click fails on the phone check.
        edit.findViewById(R.id.addr_confirm).performClick();
        assertEquals("请输入收货人手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.addr_tel)).setText("13500000015");
        edit.findViewById(R.id.addr_zone_1).performClick();
        for (String zone : new String[] {"广东省", "深圳市", "福田区"}) {
            // Each choice leads to the next level, so the latest dialog is looked up again for
            // every zone.
            Screens.clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.choose_addr_list), zone);
        }
        ((TextView) edit.findViewById(R.id.addr_detail)).setText("福华路8号");
        edit.findViewById(R.id.addr_confirm).performClick();
        waitFor(edit::isFinishing);

        Screens.result(list, edit);
        AdapterView<?> rows = list.findViewById(R.id.addr_list);
        waitFor(() -> items(rows).contains("罗敏"));
        // The row shows the three zones joined by spaces before the detail, along with the phone.
        assertTrue(items(rows), items(rows).contains("广东省 深圳市 福田区 福华路8号") && items(rows).contains("13500000015"));
    }

    /** The office address edited, made the default, and the home address deleted; the list reloaded shows the same. */
    @Test
    public void addressIsEditedMadeDefaultAndDeleted() throws Exception {
        Activity list = addresses();
        AdapterView<?> rows = list.findViewById(R.id.addr_list);
        // Clicking a row opens the editor already filled with that address.
        Screens.clickItem(rows, "科技园路1号A座");
        Activity edit = next(list);
        assertEquals("罗杰", text(edit, R.id.addr_name));
        assertEquals("广东省", text(edit, R.id.addr_zone_1));
        ((TextView) edit.findViewById(R.id.addr_detail)).setText("科技园路1号B座");
        edit.findViewById(R.id.addr_confirm).performClick();
        waitFor(edit::isFinishing);
        Screens.result(list, edit);
        waitFor(() -> items(rows).contains("科技园路1号B座"));

        item(rows, "科技园路1号B座").findViewById(R.id.addr_item_def).performClick();
        // The default marker is polled until it is selected, after which the other address's
        // marker must be off.
        waitFor(() -> item(rows, "科技园路1号B座").findViewById(R.id.addr_item_def).isSelected());
        assertFalse(item(rows, "绿洲花园1栋2单元102").findViewById(R.id.addr_item_def).isSelected());
        item(rows, "绿洲花园1栋2单元102").findViewById(R.id.addr_item_del).performClick();
        // Deleting asks for confirmation first; the row disappears only after btn_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !items(rows).contains("绿洲花园1栋2单元102"));

        // A fresh MainAct and list show that the deletion and the new default were stored.
        AdapterView<?> again = addresses().findViewById(R.id.addr_list);
        assertFalse(items(again).contains("绿洲花园1栋2单元102"));
        assertTrue(item(again, "科技园路1号B座").findViewById(R.id.addr_item_def).isSelected());
    }

    /** The person tab's 收货地址: AddressListAct in edit mode, its addresses loaded. */
    private static Activity addresses() throws Exception {
        MainAct main = Shopper.launch(Shopper.ADDRESSES);
        main.findViewById(R.id.main_mine).performClick();
        // The person tab's views appear after the tab switch, so the button is polled.
        waitFor(() -> main.findViewById(R.id.btn_person_address) != null);
        main.findViewById(R.id.btn_person_address).performClick();
        Activity list = next(main);
        // The list is returned only once Shopper.count finds rows, so callers can click them
        // straight away.
        waitFor(() -> Shopper.count(list.findViewById(R.id.addr_list)) > 0);
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
