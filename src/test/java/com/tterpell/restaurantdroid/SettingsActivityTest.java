/*
 * Drives SettingsActivity under Robolectric against the ratings server that TestSupport starts and
 * proxies to. The first test opens the settings from RestaurantsActivity's menu, checks that the
 * stored weights and sort order are shown, saves new ones and checks that the list comes back
 * reloaded and reordered. The second test checks the toasts for an invalid weight, a failed save
 * and a failed load.
 */
package com.tterpell.restaurantdroid;

import static com.tterpell.restaurantdroid.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adapter.RecyclerViewAdapter;
import adapter.WebserviceAdapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import entities.Restaurant;
import entities.User;

import helper.ConstantHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() throws Exception {
        // Only the first call creates the server; each call sets the proxy properties again.
        TestSupport.startServer();
        // Registers a fresh account on every run, so each test starts with its own user and
        // restaurants.
        TestSupport.login(RuntimeEnvironment.getApplication());
    }

    private SettingsActivity start(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The weight fields are filled only after the activity's background load returns, so a
        // non-empty field shows that the stored settings have arrived.
        waitFor(() -> ((EditText) settings.findViewById(R.id.essenGewicht)).length() > 0);
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static ArrayList<Restaurant> shown(RecyclerView recycler) {
        return ((RecyclerViewAdapter) recycler.getAdapter()).getRestaurants();
    }

    @Test
    public void showsStoredSettingsAndSavedOnesOrderTheList() throws Exception {
        // The test's assertions read these stored settings back as essen weight 3.0, ambiente
        // weight 1.0 and sort position 1.
        WebserviceAdapter.putUser(new User(null, null, TestSupport.userID, 1, 1, 1, 1, 3, 1, 1), TestSupport.token);
        TestSupport.post("Alpenhof", null, "", 5, 0, 0, 1, 0, 0);
        TestSupport.post("Zum Hirschen", null, "", 1, 0, 0, 4, 0, 0);
        RestaurantsActivity restaurants = Robolectric.buildActivity(RestaurantsActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) restaurants.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter() != null);
        // Position 1 sorts by name. The weighted total is (5·1 + 1·3)/(1+3) = 2.0, from ambiente 5
        // and essen 1.
        assertEquals("Alpenhof", shown(recycler).get(0).getName());
        assertEquals(2.0f, shown(recycler).get(0).getGesamt(), 0);

        shadowOf(restaurants).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = shadowOf(restaurants).getNextStartedActivityForResult();
        assertEquals(ConstantHelper.SETTINGS_REQUEST, request.requestCode);
        // Starts the settings with the request's own intent, as the menu would.
        SettingsActivity settings = start(request.intent);
        assertEquals("3.0", text(settings, R.id.essenGewicht));
        assertEquals("1.0", text(settings, R.id.ambienteGewicht));
        assertEquals(1, ((Spinner) settings.findViewById(R.id.sortierung)).getSelectedItemPosition());

        ((EditText) settings.findViewById(R.id.ambienteGewicht)).setText("0");
        ((Spinner) settings.findViewById(R.id.sortierung)).setSelection(0);
        // The save runs in the background, so the finish and result are awaited rather than
        // checked at once.
        settings.findViewById(R.id.btn_save).performClick();
        waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // A reload installs a new adapter, so a changed adapter identity shows that the list was
        // fetched again.
        RecyclerView.Adapter<?> before = recycler.getAdapter();
        // Hands the settings result back to the list activity, as if SettingsActivity had
        // returned.
        shadowOf(restaurants).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> recycler.getAdapter() != before);
        // With ambiente weighted 0 and sort position 0 (by total), Zum Hirschen scores 4·3/3 = 4.0
        // and Alpenhof 1·3/3 = 1.0, so their order flips.
        assertEquals("Zum Hirschen", shown(recycler).get(0).getName());
        assertEquals(4.0f, shown(recycler).get(0).getGesamt(), 0);
        assertEquals(1.0f, shown(recycler).get(1).getGesamt(), 0);
    }

    @Test
    public void failuresToLoadAndSaveAreToldToUser() {
        SettingsActivity settings = start(null);
        // Replaces the token after the settings have loaded, so only the later requests see it.
        TestSupport.prefs(settings).edit().putString("token", "abgelaufen").commit();
        ((EditText) settings.findViewById(R.id.wcGewicht)).setText("");
        settings.findViewById(R.id.btn_save).performClick();
        // Asserted without waiting, because the empty weight is rejected before any request is
        // sent.
        assertEquals(settings.getString(R.string.error_weight), ShadowToast.getTextOfLatestToast());

        ((EditText) settings.findViewById(R.id.wcGewicht)).setText("2");
        settings.findViewById(R.id.btn_save).performClick();
        waitFor(() -> settings.getString(R.string.toast_error, -10).equals(ShadowToast.getTextOfLatestToast()));

        SettingsActivity unloaded = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The token replaced above is still in the shared preferences, so this activity's load
        // fails.
        waitFor(() -> unloaded.getString(R.string.toast_user_not_loaded).equals(ShadowToast.getTextOfLatestToast()));
    }
}
