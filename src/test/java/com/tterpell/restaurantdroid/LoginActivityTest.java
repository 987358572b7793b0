package com.tterpell.restaurantdroid;

import static com.tterpell.restaurantdroid.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.WebserviceAdapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import entities.Restaurant;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;
    private EditText email;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = (EditText) activity.findViewById(R.id.email);
        password = (EditText) activity.findViewById(R.id.password);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.startServer();
    }

    private void press(int button, String mail, String pass) {
        email.setText(mail);
        password.setText(pass);
        ShadowToast.reset();
        activity.findViewById(button).performClick();
    }

    private void waitForToast(int message, Object... args) {
        waitFor(() -> activity.getString(message, args).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registeringNewEmailThenSameAgain() {
        String mail = TestSupport.newEmail();
        press(R.id.btn_register, mail, "geheim");
        waitForToast(R.string.toast_user_created);

        press(R.id.btn_register, mail, "anders");
        waitFor(() -> email.getError() != null);
        assertEquals(activity.getString(R.string.error_user_already_exists), email.getError().toString());
    }

    @Test
    public void loggingInWithWrongPasswordUnknownEmailAndRightOne() throws Exception {
        String mail = TestSupport.newEmail();
        long userID = WebserviceAdapter.postUser(mail, "geheim");

        press(R.id.btn_login, mail, "falsch");
        waitFor(() -> password.getError() != null);
        assertEquals(activity.getString(R.string.error_wrong_password), password.getError().toString());

        press(R.id.btn_login, TestSupport.newEmail(), "geheim");
        waitFor(() -> email.getError() != null);
        assertEquals(activity.getString(R.string.error_user_not_existing), email.getError().toString());

        press(R.id.btn_login, mail, "geheim");
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestaurantsActivity.class.getName(), next.getComponent().getClassName());

        String token = TestSupport.prefs(activity).getString("token", "");
        WebserviceAdapter.postRestaurant(new Restaurant("Curry House", null, null, "", 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false), userID, token);
        RestaurantsActivity restaurants = Robolectric.buildActivity(RestaurantsActivity.class, next).setup().get();
        RecyclerView recycler = (RecyclerView) restaurants.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter() != null);
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void registeringWithServerDownReportsError() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            TestSupport.proxyTo(socket.getLocalPort());
        }
        press(R.id.btn_register, TestSupport.newEmail(), "geheim");
        waitForToast(R.string.toast_error, -5);
        assertTrue(!activity.isFinishing());
    }
}
