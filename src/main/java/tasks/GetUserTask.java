/*
 * Loads the logged-in user's profile in the background, using the user ID and token from the
 * preferences file. The user is handed to the listener, and the progress display is then hidden.
 */
package tasks;

import adapter.WebserviceAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import entities.User;

import helper.ConstantHelper;

import listener.OnUserGetTaskListener;

public class GetUserTask extends AsyncTask<Void, Void, User> {

    private OnUserGetTaskListener listener;
    private Context context;

    public GetUserTask(Context context, OnUserGetTaskListener taskListener) {
        this.listener = taskListener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress(true);
    }

    @Override
    protected User doInBackground(Void... voids) {
        try {
            SharedPreferences sp = context.getSharedPreferences(ConstantHelper.USER_PREFERENCES, Context.MODE_PRIVATE);
            long userID = sp.getLong("userID", 0);
            String token = sp.getString("token", "");

            return WebserviceAdapter.getUser(userID, token);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure delivers null to onTaskReady instead of a user.
            return null;
        }
    }

    @Override
    protected void onPostExecute(User user) {
        listener.onTaskReady(user);
        listener.showProgress(false);
    }
}
