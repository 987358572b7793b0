package com.tterpell.restaurantdroid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import entities.User;

import listener.OnSimpleTaskListener;
import listener.OnUserGetTaskListener;

import tasks.GetUserTask;
import tasks.PutUserTask;

/**
 * Shows and saves the user's category weights and sort order; the web service computes each
 * restaurant's overall rating and the list's order from them.
 */
public class SettingsActivity extends AppCompatActivity implements OnUserGetTaskListener, OnSimpleTaskListener {

    private EditText ambienteGewicht;
    private EditText wcGewicht;
    private EditText karteGewicht;
    private EditText essenGewicht;
    private EditText preisLeistungGewicht;
    private EditText serviceGewicht;
    private Spinner sortierung;
    private View progress;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ambienteGewicht = (EditText) findViewById(R.id.ambienteGewicht);
        wcGewicht = (EditText) findViewById(R.id.wcGewicht);
        karteGewicht = (EditText) findViewById(R.id.karteGewicht);
        essenGewicht = (EditText) findViewById(R.id.essenGewicht);
        preisLeistungGewicht = (EditText) findViewById(R.id.preisLeistungGewicht);
        serviceGewicht = (EditText) findViewById(R.id.serviceGewicht);
        sortierung = (Spinner) findViewById(R.id.sortierung);
        progress = findViewById(R.id.progress);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        new GetUserTask(this, this).execute();
    }

    @Override
    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaskReady(User user) {
        this.user = user;
        if (user == null) {
            Toast.makeText(this, R.string.toast_user_not_loaded, Toast.LENGTH_LONG).show();
            return;
        }
        ambienteGewicht.setText(String.valueOf(user.getAmbienteGewicht()));
        wcGewicht.setText(String.valueOf(user.getWcGewicht()));
        karteGewicht.setText(String.valueOf(user.getKarteGewicht()));
        essenGewicht.setText(String.valueOf(user.getEssenGewicht()));
        preisLeistungGewicht.setText(String.valueOf(user.getPreisLeistungGewicht()));
        serviceGewicht.setText(String.valueOf(user.getServiceGewicht()));
        sortierung.setSelection(user.getSortierung());
    }

    private void save() {
        if (user == null) {
            return;
        }
        try {
            user.setAmbienteGewicht(Double.parseDouble(ambienteGewicht.getText().toString()));
            user.setWcGewicht(Double.parseDouble(wcGewicht.getText().toString()));
            user.setKarteGewicht(Double.parseDouble(karteGewicht.getText().toString()));
            user.setEssenGewicht(Double.parseDouble(essenGewicht.getText().toString()));
            user.setPreisLeistungGewicht(Double.parseDouble(preisLeistungGewicht.getText().toString()));
            user.setServiceGewicht(Double.parseDouble(serviceGewicht.getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.error_weight, Toast.LENGTH_LONG).show();
            return;
        }
        user.setSortierung(sortierung.getSelectedItemPosition());
        new PutUserTask(this, this, user).execute();
    }

    @Override
    public void onTaskReady(int result) {
        showProgress(false);
        switch (result) {
            case RESULT_USER_EDITED:
                Toast.makeText(this, R.string.toast_user_edited, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;
            case RESULT_USER_NOT_EDITED:
                Toast.makeText(this, R.string.toast_user_not_edited, Toast.LENGTH_LONG).show();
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
