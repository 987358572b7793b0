/*
 * Registers a new account with an email and password and translates the ID the server returns. -1
 * means the user already exists, and any non-negative ID means the user was created. Other
 * negatives, such as -5 after an exception, reach the listener as raw integers.
 */
package tasks;

import adapter.WebserviceAdapter;

import android.content.Context;
import android.os.AsyncTask;

import listener.OnSimpleTaskListener;

public class PostUserTask extends AsyncTask<Void, Void, Long> {

    private final String mEmail;
    private final String mPassword;
    private OnSimpleTaskListener listener;
    private Context context;

    public PostUserTask(Context context, OnSimpleTaskListener taskListener, String email, String password) {
        this.context = context;
        this.listener = taskListener;
        mEmail = email;
        mPassword = password;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress(true);
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            return WebserviceAdapter.postUser(mEmail, mPassword);
        } catch(Exception e) {
            e.printStackTrace();
            // -5 lies below -1, so onPostExecute sends it through the pass-through branch.
            return -5L;
        }
    }

    @Override
    protected void onPostExecute(Long id) {
        if(id == -1) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_USER_ALREADY_EXISTS);
        }
        else if(id >= 0) {
            listener.onTaskReady(OnSimpleTaskListener.RESULT_USER_CREATED);
        }
        else {
            listener.onTaskReady(id.intValue());
        }
    }
}
