/*
 * Creates a restaurant on the web service using the stored user ID and token. If an image was
 * given, a successful creation starts a PostImageTask with the new ID. In that case the listener
 * receives the image upload result instead of restaurant created.
 */
package tasks;

import adapter.WebserviceAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import entities.Restaurant;

import helper.ConstantHelper;

import listener.OnSimpleTaskListener;

public class PostRestaurantTask extends AsyncTask<Void, Void, Long> {
    private OnSimpleTaskListener listener;
    private Context context;
    private Restaurant restaurant;
    private Bitmap toUploadImage;

    public PostRestaurantTask(Context context, OnSimpleTaskListener listener, Restaurant restaurant, Bitmap toUploadImage) {
        this.context = context;
        this.listener = listener;
        this.restaurant = restaurant;
        this.toUploadImage = toUploadImage;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress(true);
    }

    @Override
    protected Long doInBackground(Void... voids) {
        try {
            SharedPreferences sp = context.getSharedPreferences(ConstantHelper.USER_PREFERENCES, Context.MODE_PRIVATE);
            long userID = sp.getLong("userID", 0);
            String token = sp.getString("token", "");

            return WebserviceAdapter.postRestaurant(restaurant, userID, token);
        } catch (Exception e) {
            e.printStackTrace();
            // -1 falls in the non-positive range that onPostExecute treats as not created.
            return -1L;
        }
    }

    @Override
    protected void onPostExecute(Long restaurantID) {
        // IDs of 0 or below count as failure, whether they come from the server or from the catch
        // above.
        if (restaurantID <= 0) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_RESTAURANT_NOT_CREATED);
        } else {
            if (this.toUploadImage != null) {
                PostImageTask task = new PostImageTask(context, listener, this.toUploadImage, restaurantID);
                // The image task reuses the same listener, so each branch ends with exactly one
                // onTaskReady call.
                task.execute();
            } else {
                listener.onTaskReady(OnSimpleTaskListener.RESULT_RESTAURANT_CREATED);
            }
        }
    }
}
