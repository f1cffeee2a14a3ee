/*
 * Base for screens that fetch data. Each start of a non-nested fragment that has a view posts a
 * load without cache, the refresh menu item also loads without cache, and connection errors go
 * through checkSession. Subclasses implement load and the result callback.
 */
package com.lanvifen.app.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.ui.main.activity.LoginActivity;

import connection.exception.ConnectionException;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;

public abstract class LoadFragment<T> extends Fragment
                                      implements OnErrorListener, OnResultListener<T> {

    /**
     * Only error code 598 acts here. It disposes ResourceLoader and opens the login screen with
     * FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing login instance; other
     * codes do nothing.
     */
    public static void checkSession(ConnectionException e, Context context) {
        if (e.getCode() == 598) {
            // drop loaded resources and return to the login screen
            ResourceLoader.dispose();
            Intent intent = LoginActivity.getLoginIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        if(view != null) {
            if(!this.isNestedFragment) {
                // Posting defers the load until the view is attached to its window.
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        load(false);
                    }
                });
            }
        }
    }

    protected abstract void load(Boolean fromCache);


    @Override
    public void onRefresh() {
        load(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(ConnectionException e, long timing, Object sender) {
        checkSession(e, getContext());
    }

    private String getPhone() {
        // Falls back to "unknown" when no user was passed, so getMessage never prints null.
        return user != null ? user.getPhone() : "unknown";
    }

    protected String getMessage(ConnectionException e) {
        return "MSISDN: " + getPhone() + " Exception: " + e.toString();
    }

}
