package com.tterpell.restaurantdroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import listener.OnSimpleTaskListener;

import tasks.LoginTask;
import tasks.PostUserTask;

/**
 * Logs a user in, or registers a new account, and then opens the restaurant list.
 */
public class LoginActivity extends AppCompatActivity implements OnSimpleTaskListener {

    private EditText email;
    private EditText password;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        progress = findViewById(R.id.progress);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new LoginTask(LoginActivity.this, LoginActivity.this, email.getText().toString(), password.getText().toString()).execute();
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new PostUserTask(LoginActivity.this, LoginActivity.this, email.getText().toString(), password.getText().toString()).execute();
            }
        });
    }

    @Override
    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaskReady(int result) {
        showProgress(false);
        switch (result) {
            case RESULT_USER_LOGGED_IN:
                startActivity(new Intent(this, RestaurantsActivity.class));
                finish();
                break;
            case RESULT_USER_NOT_EXISTING:
                email.setError(getString(R.string.error_user_not_existing));
                break;
            case RESULT_USER_DISABLED:
                email.setError(getString(R.string.error_user_disabled));
                break;
            case RESULT_USER_ALREADY_EXISTS:
                email.setError(getString(R.string.error_user_already_exists));
                break;
            case RESULT_USER_WRONG_PASSWORD:
                password.setError(getString(R.string.error_wrong_password));
                break;
            case RESULT_USER_CREATED:
                Toast.makeText(this, R.string.toast_user_created, Toast.LENGTH_LONG).show();
                break;
            case RESULT_UNKNOWN_HOST:
                Toast.makeText(this, R.string.toast_unknown_host, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, getString(R.string.toast_error, result), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
