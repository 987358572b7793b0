/*
 * Deletes one restaurant on the web service in the background. The request is authenticated with
 * the user ID and token that LoginTask stored in the preferences file. The outcome reaches the
 * listener as either the deleted or the not-deleted result code.
 */
package tasks;

import adapter.WebserviceAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import entities.Restaurant;

import helper.ConstantHelper;

import listener.OnSimpleTaskListener;

public class DeleteRestaurantTask extends AsyncTask<Void, Void, Boolean> {
    private OnSimpleTaskListener listener;
    private Context context;
    private Restaurant restaurant;

    public DeleteRestaurantTask(Context context, OnSimpleTaskListener listener, Restaurant restaurant) {
        this.context = context;
        this.listener = listener;
        this.restaurant = restaurant;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress(true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            SharedPreferences sp = context.getSharedPreferences(ConstantHelper.USER_PREFERENCES, Context.MODE_PRIVATE);
            // Missing preferences fall back to ID 0 and an empty token. These are still sent
            // rather than stopping the request, and the server decides the outcome.
            long userID = sp.getLong("userID", 0);
            String token = sp.getString("token", "");

            return WebserviceAdapter.deleteRestaurant(restaurant.getID(), userID, token);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a network failure, is reported as not deleted.
            return false;
        }
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_RESTAURANT_DELETED);
        } else {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_RESTAURANT_NOT_DELETED);
        }
    }
}
