/*
 * Authenticates an email and password against the web service in the background. On success it
 * stores the returned token, mail and user ID in the preferences file, which the other tasks read.
 * The outcome becomes an integer that onPostExecute maps onto OnSimpleTaskListener result codes.
 */
package tasks;

import adapter.WebserviceAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import helper.ConstantHelper;

import java.net.UnknownHostException;

import listener.OnSimpleTaskListener;

public class LoginTask extends AsyncTask<Void, Void, Integer> {

    private final String mEmail;
    private final String mPassword;
    private OnSimpleTaskListener listener;
    private Context context;

    public LoginTask(Context context, OnSimpleTaskListener taskListener, String email, String password) {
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
    protected Integer doInBackground(Void... params) {
        try {
            String result = WebserviceAdapter.authenticate(mEmail, mPassword);
            if (result == null) {
                // -5 marks a missing response. It has no case in onPostExecute, so it reaches the
                // listener unchanged.
                return -5;
            }
            else {
                try {
                    // Expected response: token, mail and user ID on separate lines
                    String[] results = result.split("\n");

                    // If the response has fewer than three lines, or its third line is not a
                    // number, the exception sends control to the fallback below.
                    SharedPreferences settings = context.getSharedPreferences(ConstantHelper.USER_PREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("token", results[0]);
                    editor.putString("mail", results[1]);
                    editor.putLong("userID", Long.valueOf(results[2]));
                    // commit writes synchronously, which is acceptable because doInBackground runs
                    // off the main thread.
                    editor.commit();
                    return 1;
                } catch(Exception e) {
                    e.printStackTrace();
                    // The fallback reads the first space-separated word as a status number. For
                    // example, a response starting with "0 " returns 0, which maps to wrong
                    // password. A non-numeric word throws again, and the outer catch turns that
                    // into -5.
                    int value = Integer.valueOf(result.split(" ")[0]);
                    Log.v("sd", result + " hallo");
                    return value;
                }
            }
        } catch(UnknownHostException uhe) {
            uhe.printStackTrace();
            return -6;
        }
        catch(Exception e) {
            e.printStackTrace();
            return -5;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The values -1, -4, 0, 1 and -6 map to named results. Anything else, such as -5 or
        // another status number, is passed to the listener as the raw integer.
        switch (result) {
            case -1:
                listener.onTaskReady(OnSimpleTaskListener.RESULT_USER_NOT_EXISTING);
                break;
            case -4:
                listener.onTaskReady(OnSimpleTaskListener.RESULT_USER_DISABLED);
                break;
            case 0:
                listener.onTaskReady(OnSimpleTaskListener.RESULT_USER_WRONG_PASSWORD);
                break;
            case 1:
                listener.onTaskReady(OnSimpleTaskListener.RESULT_USER_LOGGED_IN);
                break;
            case -6:
                listener.onTaskReady(OnSimpleTaskListener.RESULT_UNKNOWN_HOST);
                break;
            default:
                listener.onTaskReady(result);
                break;
        }
    }
}
