/*
 * Registers new residents starting from LoginAct's register_type button. chooseRoom walks city,
 * community, building, unit and room into CommunityInfoAct; the tests then either skip
 * certification, certify with reserved-phone boxes and a role, or open RegisterAct directly with a
 * community id. Each test ends by reading the default shared preferences or the mine tab to see
 * what registration left.
 */
package com.elvivia.lido.signin;

import static com.elvivia.lido.signin.Flow.click;
import static com.elvivia.lido.Screens.clickItem;
import static com.elvivia.lido.signin.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.user.AreaSearchAct;
import com.elvivia.lido.ui.user.CommunityInfoAct;
import com.elvivia.lido.ui.user.RegisterAct;
import com.elvivia.lido.ui.user.RegisterSubmitAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering from LoginAct: plainly (skipping certification), and with a room whose reserved phone is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** LoginAct → city → 绿洲花园 → building 1, unit 1, the room → CommunityInfoAct with the room chosen. */
    private Activity chooseRoom(String city, String room) {
        // launchLogin has already tapped register_type, so the next activity is the city list.
        Activity area = Screens.next(launchLogin());
        ListView cities = area.findViewById(R.id.area_list);
        clickItem(cities, city);
        Activity search = Screens.next(area);
        clickItem(search.findViewById(R.id.community_list), "绿洲花园");
        Activity info = Screens.next(search);
        click(info, R.id.edit_louhao);
        Activity building = Screens.next(info);
        ListView list = building.findViewById(R.id.building_list);
        clickItem(list, "1栋");
        // Position 0 of the second level is taken without matching text, then the room is matched
        // by its text.
        list.performItemClick(null, 0, 0);
        clickItem(list, room);
        // Hands the picker's result back so info shows the chosen room.
        Screens.result(info, building);
        return info;
    }

    private Activity launchLogin() {
        // With the guide flag false, Flow.launch returns LoginAct directly.
        prefs.edit().putBoolean(com.elvivia.lido.ui.GuideAct.PRE_GUIDE_FLAG, false).commit();
        Activity login = Flow.launch();
        click(login, R.id.register_type);
        return login;
    }

    @Test
    public void plainRegistrationByLocatedCity() {
        // Location and the network provider are switched on before AreaSearchAct's city list is
        // used.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity area = Screens.next(launchLogin());
        assertTrue(area instanceof AreaSearchAct);
        ListView cities = area.findViewById(R.id.area_list);
        // Waits for the adapter so the list exists before the location fix arrives.
        Screens.waitFor(() -> cities.getAdapter() != null);
        // After this fix at 22.54, 113.95 the test expects the first row of the list to show 深圳市.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.95);
        shadowOf(lm).simulateLocation(here);
        Screens.waitFor(() -> Screens.texts(cities.getAdapter().getView(0, null, cities)).contains("深圳市"));
        // Position 0 is the row the located city filled.
        cities.performItemClick(null, 0, 0);
        Activity search = Screens.next(area);
        clickItem(search.findViewById(R.id.community_list), "绿洲花园");
        Activity info = Screens.next(search);
        // skip_certification leads to plain registration with no room.
        click(info, R.id.skip_certification);
        Activity register = Screens.next(info);

        type(register, R.id.edit_name, "新住户");
        type(register, R.id.edit_phone, "13900000401");
        type(register, R.id.edit_password, "654321");
        // Fields are typed first, then the code of type "01" is fetched and typed.
        type(register, R.id.edit_code, Flow.code(register, R.id.btn_send, "13900000401", "01"));
        click(register, R.id.btn_ok);
        assertTrue(Screens.next(register) instanceof MainAct);
        assertEquals("13900000401", prefs.getString("tel", null));
        // The defaults make a missing value fail: an absent token reads as "", which is empty, and
        // an absent flag reads as true.
        assertFalse(prefs.getString("token", "").isEmpty());
        assertFalse(prefs.getBoolean("certification", true));
    }

    @Test
    public void registrationAsRelativeOfARoom() {
        // Room 102 in building 1, unit 1 of 绿洲花园, reached from the city 深圳.
        Activity info = chooseRoom("深圳", "102");
        click(info, R.id.btn_save);
        Activity register = Screens.next(info);
        assertTrue(register instanceof RegisterAct);
        ViewGroup boxes = register.findViewById(R.id.certification_tel_layout);
        // Boxes are filled with "0" and the view with runtime id 1 is tapped before choosing a
        // role.
        for (int i = 0; i < boxes.getChildCount(); i++) ((EditText) boxes.getChildAt(i)).setText("0");
        register.findViewById(1).performClick();
        click(register, R.id.role_layout);
        Activity role = Screens.next(register);
        // 子女 is picked and its result delivered back to RegisterAct before submitting.
        clickItem(role.findViewById(R.id.role_list), "子女");
        Screens.result(register, role);
        click(register, R.id.btn_ok);
        Activity submit = Screens.next(register);
        assertTrue(submit instanceof RegisterSubmitAct);

        type(submit, R.id.edit_phone, "13900000402");
        // The code is fetched with type "20" from the submit screen's own send button.
        type(submit, R.id.edit_code, Flow.code(submit, R.id.btn_send, "13900000402", "20"));
        type(submit, R.id.edit_name, "小李");
        type(submit, R.id.edit_password, "654321");
        type(submit, R.id.edit_password2, "654321");
        click(submit, R.id.btn_ok);
        assertTrue(Screens.next(submit) instanceof MainAct);
        // Registration as a relative of a certified room stores the certification flag and
        // identity "2".
        assertTrue(prefs.getBoolean("certification", false));
        assertEquals("2", prefs.getString("identity", null));
    }

    /** A plain registration stores the identity it was given, so an owner sees the sub-account entry. */
    @Test
    public void plainRegistrationOfAReservedOwnerKeepsIdentity() {
        // StandIns.community() runs first because no launch happens in this test.
        StandIns.community();
        // A static read by the registration screens; no CommunityInfoAct runs here, and
        // Robolectric keeps statics between tests, so it is set explicitly.
        CommunityInfoAct.fromType = 0;
        // The community comes only from the community_id extra, skipping every picker.
        Activity register = Robolectric.buildActivity(RegisterAct.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterAct.class).putExtra("community_id", "1002")).setup().get();
        type(register, R.id.edit_name, "赵敏");
        type(register, R.id.edit_phone, "13800000005");
        type(register, R.id.edit_password, "654321");
        type(register, R.id.edit_code, Flow.code(register, R.id.btn_send, "13800000005", "01"));
        click(register, R.id.btn_ok);
        Activity main = Screens.next(register);
        // The identity from registration is kept as "1", and the mine tab then shows
        // btn_child_manage.
        assertEquals("1", prefs.getString("identity", null));
        click(main, R.id.main_mine);
        Screens.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_child_manage).getVisibility());
    }
}
