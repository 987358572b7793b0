/*
 * Saves edits to an existing restaurant using the stored credentials. A failure always reports not
 * edited. A success reports edited only when refresh is true; otherwise the listener gets no
 * onTaskReady call.
 */
package tasks;

import adapter.WebserviceAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import entities.Restaurant;

import helper.ConstantHelper;

import listener.OnSimpleTaskListener;

public class PutRestaurantTask extends AsyncTask<Void, Void, Boolean> {
    private OnSimpleTaskListener listener;
    private Context context;
    private Restaurant restaurant;
    private boolean refresh;

    public PutRestaurantTask(Context context, OnSimpleTaskListener listener, Restaurant restaurant, boolean refresh) {
        this.context = context;
        this.listener = listener;
        this.restaurant = restaurant;
        this.refresh = refresh;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress(true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            SharedPreferences sp = context.getSharedPreferences(ConstantHelper.USER_PREFERENCES, Context.MODE_PRIVATE);
            long userID = sp.getLong("userID", 0);
            String token = sp.getString("token", "");

            return WebserviceAdapter.putRestaurant(restaurant, userID, token);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as a failed save.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!success) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_RESTAURANT_NOT_EDITED);
        } else if (refresh) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_RESTAURANT_EDITED);
        }
    }
}
