/*
 * Updates the user's profile using the stored token and reduces the outcome to an integer. 1 means
 * edited, 0 means rejected, -2 means unknown host and -10 means any other exception. onPostExecute
 * maps the first three to result codes.
 */
package tasks;

import adapter.WebserviceAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import entities.User;

import helper.ConstantHelper;

import java.net.UnknownHostException;

import listener.OnSimpleTaskListener;

public class PutUserTask extends AsyncTask<Void, Void, Integer> {

    private User user;
    private OnSimpleTaskListener listener;
    private Context context;

    public PutUserTask(Context context, OnSimpleTaskListener taskListener, User user) {
        this.context = context;
        this.listener = taskListener;
        this.user = user;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress(true);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            SharedPreferences sp = context.getSharedPreferences(ConstantHelper.USER_PREFERENCES, Context.MODE_PRIVATE);
            String token = sp.getString("token", "");

            // The boolean returned by putUser becomes 1 or 0, so that onPostExecute can tell these
            // results apart from the negative error values.
            return (WebserviceAdapter.putUser(user, token)? 1 : 0);
        } catch(UnknownHostException uhe) {
            uhe.printStackTrace();
            // -2 is a local value, different from RESULT_UNKNOWN_HOST's 15; onPostExecute converts
            // it.
            return -2;
        } catch(Exception e) {
            e.printStackTrace();
            return -10;
        }
    }

    @Override
    protected void onPostExecute(Integer success) {
        if(success == 1) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_USER_EDITED);
        }
        else if(success == 0) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_USER_NOT_EDITED);
        }
        else if(success == -2) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_UNKNOWN_HOST);
        }
        else {
            // Only -10 can reach this branch from doInBackground, so the listener receives -10
            // unchanged.
            listener.onTaskReady(success);
        }
    }
}
