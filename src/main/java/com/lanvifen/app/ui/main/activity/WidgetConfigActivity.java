/*
 * Configures a home-screen widget. It reads the widget id from the launch intent and sets the
 * result to cancelled up front, so leaving early keeps the widget from being placed. If
 * ResourceLoader is already initialised it shows the configuration fragment; otherwise it shows a
 * login fragment that swaps itself for configuration after a successful login. The toolbar is
 * hidden while login shows and visible for configuration. Back on login closes the activity
 * instead of popping.
 */
package com.lanvifen.app.ui.main.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanvifen.app.R;
import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.ui.main.screen.login.LoginFragment;
import com.lanvifen.app.ui.widget.fragment.WidgetConfigFragment;

public class WidgetConfigActivity extends AppCompatActivity {

    public static final String LOGIN_FRAGMENT_TAG = "WIDGET_LOGIN";

    private int appWidgetId;
    private Toolbar toolbar;
    private View toolbarContainer;

    /**
     * Passes the widget id as the WIDGET_ID argument and shows the toolbar hidden by login.
     */
    protected void openMainConfigFragment() {
        toolbarContainer.setVisibility(View.VISIBLE);
        Fragment screen = new WidgetConfigFragment();
        Bundle args = new Bundle();
        args.putInt("WIDGET_ID", appWidgetId);
        screen.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.widget_config_content, screen).commit();
    }

    /**
     * Hides the toolbar and records the login on the back stack under LOGIN_FRAGMENT_TAG.
     */
    public void openLoginFragment() {
        toolbarContainer.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.widget_config_content, new WidgetLoginFragment())
                .addToBackStack(LOGIN_FRAGMENT_TAG)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 when the intent has no extras; otherwise a missing key yields
        // INVALID_APPWIDGET_ID.
        appWidgetId = 0;
        setContentView(R.layout.activity_widget_config);
        // Remains cancelled unless something later replaces the result with success.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        toolbar = (Toolbar) findViewById(R.id.widget_config_toolbar);
        setSupportActionBar(toolbar);
        toolbarContainer = findViewById(R.id.widget_config_toolbar_container);
        if (savedInstanceState != null) {
            // The restored screen stays; only the toolbar, which is not restored, follows it.
            toolbarContainer.setVisibility(isLoginShown() ? View.GONE : View.VISIBLE);
        } else if (ResourceLoader.isInitialized()) {
            openMainConfigFragment();
        } else {
            openLoginFragment();
        }
    }

    /**
     * Checks the fragment currently in the content container, so it also works after recreation.
     */
    private boolean isLoginShown() {
        return getSupportFragmentManager().findFragmentById(R.id.widget_config_content) instanceof WidgetLoginFragment;
    }

    @Override
    public void onBackPressed() {
        // Back on login leaves the configuration, which stays cancelled.
        if (isLoginShown()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Declared public static so the framework can recreate it with its no-argument constructor.
     * The instanceof check skips the switch when the fragment is detached or hosted elsewhere,
     * where getActivity may return null.
     */
    public static class WidgetLoginFragment extends LoginFragment {
        @Override
        protected void onSuccessLogin(User user) {
            super.onSuccessLogin(user);
            if (getActivity() instanceof WidgetConfigActivity) {
                ((WidgetConfigActivity) getActivity()).openMainConfigFragment();
            }
        }
    }
}
