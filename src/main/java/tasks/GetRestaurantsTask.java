/*
 * Fetches restaurants near a coordinate, optionally filtered by a search term. The caller passes
 * in the user ID and token instead of the task reading them from preferences. Progress is shown
 * before the request and hidden only after the listener has received the result.
 */
package tasks;

import adapter.WebserviceAdapter;

import android.os.AsyncTask;

import entities.Restaurant;

import java.util.ArrayList;

import listener.OnRestaurantGetTaskListener;

public class GetRestaurantsTask extends AsyncTask<Void, Void, ArrayList<Restaurant>> {

    private OnRestaurantGetTaskListener listener;
    private long userID;
    private double lat;
    private double lon;
    private String searchTerm;
    private String token;

    public GetRestaurantsTask(final OnRestaurantGetTaskListener taskListener, long userID, String token, final double lat, final double lon, final String searchTerm) {
        this.listener = taskListener;
        this.userID = userID;
        this.lat = lat;
        this.lon = lon;
        this.searchTerm = searchTerm;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress(true);
    }

    @Override
    protected ArrayList<Restaurant> doInBackground(Void... voids) {
        try {
            return WebserviceAdapter.getRestaurants(userID, lat, lon, searchTerm, token);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed request delivers null rather than an empty list, so onTaskReady has to
            // handle a missing list.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Restaurant> newRestaurants) {
        // The list is handed over before progress is hidden.
        listener.onTaskReady(newRestaurants);
        listener.showProgress(false);
    }
}
