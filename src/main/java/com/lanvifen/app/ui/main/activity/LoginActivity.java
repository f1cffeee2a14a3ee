/*
 * Login entry screen. It continues at once when ResourceLoader is already initialized; otherwise
 * it shows MainLoginFragment and continues after that fragment reports a successful login. Whether
 * the caller was the app or a widget comes from the INVOKED_FROM_APP extra. For a widget, proceed
 * reloads resources and returns RESULT_OK to the caller; for the app, it opens MainActivity with
 * the user and finishes.
 */
package com.lanvifen.app.ui.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lanvifen.app.R;
import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.ui.main.screen.login.LoginFragment;

public class LoginActivity extends AppCompatActivity {

    public static final String INVOKED_FROM_APP = "INVOKED_FROM_APP";

    private boolean invokedFromWidget = false;
    /**
     * Builds an intent whose extras tell onCreate who launched the login; the one-argument form
     * marks the launch as from the app.
     */
    public static Intent getLoginIntent(Context context, boolean isInvokedFromApp) {
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(INVOKED_FROM_APP, isInvokedFromApp);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent getLoginIntent(Context context) {
        return getLoginIntent(context, true);
    }

    /**
     * Defaults to widget: only extras holding INVOKED_FROM_APP true count as the app, so an intent
     * without extras is treated as coming from a widget.
     */
    protected boolean isInvokedFromWidget() {
        boolean invokedFromWidget = true;
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null && extras.getBoolean(INVOKED_FROM_APP, Boolean.FALSE)) {
                invokedFromWidget = false;
            }
        }

        return invokedFromWidget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.invokedFromWidget = isInvokedFromWidget();

        if (ResourceLoader.isInitialized()) {
            proceed(ResourceLoader.getUser());
        } else {
            Fragment fragment = new MainLoginFragment();
            Bundle bundle = new Bundle();
            // The fragment learns who the caller was through its arguments, under
            // IS_INVOKED_FROM_WIDGET.
            bundle.putBoolean("IS_INVOKED_FROM_WIDGET", this.invokedFromWidget);
            fragment.setArguments(bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_content, fragment)
                    .commit();
        }
    }

    protected void proceed(User user) {
        if (this.invokedFromWidget) {
            ResourceLoader.getInstance().reload();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("user", user);
            finish();
            startActivity(intent);
        }
    }

    public static class MainLoginFragment extends LoginFragment {

        @Override
        protected void onSuccessLogin(User user) {
            super.onSuccessLogin(user);
            // proceed runs only when the hosting activity is a LoginActivity.
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity)getActivity()).proceed(user);
            }
        }
    }
}
