package com.tterpell.restaurantdroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adapter.WebserviceAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import entities.Restaurant;

import helper.ConstantHelper;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import listener.OnSimpleTaskListener;

import tasks.LoginTask;
import tasks.PostUserTask;

import webservice.RatingsServer;

/**
 * Runs the web service replacement once for all tests, points the JVM's HTTPS proxy at it and
 * trusts its certificate, and waits for the app's background work.
 */
class TestSupport {
    static final String PASSWORD = "geheim";
    static RatingsServer server;
    static long userID;
    static String token;

    static void startServer() throws Exception {
        if (server == null) {
            server = new RatingsServer(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
        }
        proxyTo(server.getPort());
    }

    static void proxyTo(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    static String newEmail() {
        return UUID.randomUUID() + "@example.org";
    }

    /** Registers a new account and logs it in, so that the app holds its userID and token. */
    static void login(Context context) {
        String email = newEmail();
        final int[] result = {0};
        OnSimpleTaskListener listener = new OnSimpleTaskListener() {
            public void showProgress(boolean show) {}
            public void onTaskReady(int r) { result[0] = r; }
        };
        new PostUserTask(context, listener, email, PASSWORD).execute();
        waitFor(() -> result[0] == OnSimpleTaskListener.RESULT_USER_CREATED);
        new LoginTask(context, listener, email, PASSWORD).execute();
        waitFor(() -> result[0] == OnSimpleTaskListener.RESULT_USER_LOGGED_IN);
        userID = prefs(context).getLong("userID", 0);
        token = prefs(context).getString("token", "");
    }

    /** Stores a restaurant of the logged-in user as the app does; ratings in the order ambiente, wc, karte, essen, preisLeistung, service. */
    static long post(String name, String location, String kommentar, int... werte) throws Exception {
        Restaurant r = new Restaurant(name, location, location == null ? null : name + " Platz", kommentar,
                werte[0], werte[1], werte[2], werte[3], werte[4], werte[5], 0, 0, 0, 0, 0, 0, 0, 0, false);
        return WebserviceAdapter.postRestaurant(r, userID, token);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ConstantHelper.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Lets the main looper run, as the app's tasks and Picasso post to it, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
