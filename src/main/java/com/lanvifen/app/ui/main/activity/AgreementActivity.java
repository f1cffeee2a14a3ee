package com.lanvifen.app.ui.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanvifen.app.R;

/**
 * Shows the user agreement. Accepting it is remembered in the preferences SplashActivity reads,
 * then the login screen opens; declining closes the app.
 */
public class AgreementActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        findViewById(R.id.agreement_accept).setOnClickListener(this);
        findViewById(R.id.agreement_decline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agreement_accept) {
            getSharedPreferences("TeLe2ApP", MODE_PRIVATE).edit().putBoolean("agree_accepted", true).commit();
            startActivity(LoginActivity.getLoginIntent(this));
        }
        finish();
    }
}
