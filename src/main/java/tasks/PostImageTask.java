/*
 * Uploads a bitmap as a restaurant's thumbnail by POSTing it with the stored token, then reports
 * either image uploaded or image not uploaded. It shows no progress of its own; when started by
 * PostRestaurantTask, that task has already shown progress.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import gateways.WebserviceGateway;

import helper.ConstantHelper;

import listener.OnSimpleTaskListener;

public class PostImageTask extends AsyncTask<Void, Void, Boolean> {
    private Bitmap bmp;
    private Context context;
    private OnSimpleTaskListener listener;
    private long restaurantID;

    public PostImageTask(Context context, OnSimpleTaskListener listener, Bitmap bmp, long restaurantID) {
        this.context = context;
        this.listener = listener;
        this.bmp = bmp;
        this.restaurantID = restaurantID;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            SharedPreferences sp = context.getSharedPreferences(ConstantHelper.USER_PREFERENCES, Context.MODE_PRIVATE);
            String token = sp.getString("token", "");

            // The URL is the base URL followed by the thumbnails path and the ID. For example,
            // restaurant ID 42 is posted to the base URL plus thumbnails/42.
            WebserviceGateway.requestImage(ConstantHelper.URL_TO_WEBSERVICE + "thumbnails/" + restaurantID, "POST", bmp, token);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Success here means only that requestImage did not throw.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_IMAGE_UPLOADED);
        } else {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_IMAGE_NOT_UPLOADED);
        }
    }
}
