/*
 * Holds one shared copy of the loaded resources and reports changes through broadcasts. initLoader
 * stores the context, and optionally the user, in static fields. reload then does one of two
 * things: when the user or context is missing it opens the login screen, and otherwise it builds a
 * ConnectionTask whose outcome comes back to onResult or onError on the singleton. onResult stores
 * the result and broadcasts RESOURCES_UPDATED, while onError broadcasts FAILED_TO_LOAD with the
 * exception and timeout as extras; receivers registered with getIntentFilter pass either intent to
 * processReceivedIntent.
 */
package com.lanvifen.app.application;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanvifen.app.R;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;
import com.lanvifen.app.core.connection.conveter.resp.ResourceRespConverter;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.model.wrapper.ResourceWrapper;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.activity.LoginActivity;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.exception.ConnectionException;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

/**
 * Follows singleton pattern, providing global access to processed resources.
 */
public class ResourceLoader implements OnResultListener<ResourceWrapper>, OnErrorListener {
    /**
     * Static, so it is shared by every caller; reload, openLoginPage and the broadcasts all depend
     * on it being set by initLoader.
     */
    private static Context context;
    private static User user;

    public static String RESOURCES_UPDATED = "com.lanvifen.app.RESOURCES_UPDATED";
    public static String FAILED_TO_LOAD = "com.lanvifen.app.FAILED_TO_LOAD";
    public static String EXCEPTION_KEY = "Exception";
    public static String TIMEOUT_KEY = "timeout";
    /**
     * Set to true by reload when it starts a load and set back to false by onResult and onError.
     */
    private static boolean lock = false;
    /**
     * Stops reload from opening the login screen again while one is marked open; it is cleared by
     * loginActivityClosed, initLoader(User, Context) and dispose.
     */
    private static boolean openedLogin = false;

    private static ResourceLoader resourceLoader = null;
    private ResourceWrapper resources = null;

    private ResourceLoader() {}

    public static void loginActivityClosed() {
        openedLogin = false;
    }

    /**
     * Stores only the context, so isInitialized stays false until the two-argument overload also
     * supplies a user.
     */
    public static void initLoader(Context context) {
        ResourceLoader.context = context;
    }

    public static void initLoader(User user, Context context) {
        ResourceLoader.user = user;
        ResourceLoader.context = context;
        openedLogin = false;
    }

    /**
     * notifyListeners sends the success action, so receivers go through onResult and read null
     * resources.
     */
    public static void dispose() {
        getInstance().resources = null;
        user = null;
        openedLogin = false;
        notifyListeners();
    }

    public static boolean isInitialized() {
        return user != null && context != null;
    }

    public ResourceWrapper getResources() {
        return resources;
    }

    /**
     * Synchronized on the class, so that two threads making the first call at the same moment
     * still create a single instance.
     */
    public synchronized static ResourceLoader getInstance() {
        if (resourceLoader == null) {
            resourceLoader = new ResourceLoader();
        }

        return resourceLoader;
    }

    /**
     * Convenience method used by listeners to process received <code>Intent</code>s.
     * @param listener Listener that will receive <code>Intent</code>s.
     * @param intent Intent that is to be processed.
     * @param <T> Bound to the <code>OnResultListener&lt;ResourceWrapper&gt;</code> and <code>OnErrorListener</code>, that means <code>T</code> has to implement both.
     */
    public static <T extends OnResultListener<ResourceWrapper> & OnErrorListener> void processReceivedIntent(T listener, Intent intent) {
        // Both outcomes pass 1 as the sender, and an intent with any other action is ignored. For
        // failures, the exception and timeout are read back from the extras that onError wrote.
        if (intent.getAction().equals(RESOURCES_UPDATED)) {
            listener.onResult(ResourceLoader.getInstance().getResources(), 1);
        } else if (intent.getAction().equals(FAILED_TO_LOAD)) {
            Bundle bundle = intent.getExtras();
            listener.onError((ConnectionException) bundle.getSerializable(ResourceLoader.EXCEPTION_KEY), bundle.getLong(ResourceLoader.TIMEOUT_KEY), 1);
        }
    }

    /**
     * Provides an <code>IntentFilter</code>, that is used to receive <code>Intent</code>s from <code>ResourceLoader</code>.
     * @return IntentFilter used to receive resource load notifications.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ResourceLoader.RESOURCES_UPDATED);
        intentFilter.addAction(ResourceLoader.FAILED_TO_LOAD);

        return intentFilter;
    }

    /**
     * Does nothing without a context. NEW_TASK is needed because the stored context may not be an
     * activity, and CLEAR_TASK removes the existing task so that the login screen starts alone;
     * openedLogin is set before the start.
     */
    public static void openLoginPage() {
        if (context != null) {
            openedLogin = true;
            Intent intent = LoginActivity.getLoginIntent(context, false);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Provides a tag used for requests and caching.
     * Should belong only to one user.
     * @param url Requested address.
     * @return A tag for the request.
     */
    public String getCacheTag(int url) {
        // Puts the user's phone in front of the URL so that users with different phones get
        // different tags: phone "123" and resource URL U give "123_U". user must be non-null here.
        return user.getPhone() + "_" + UrlUtils.getHttpsUrl(url, context);
    }

    /**
     * Reload resources. Broadcast on failure or success <code>Intent</code> will be sent.
     */
    public synchronized void reload() {
        // Without both a user and a context, no request is made; the login screen opens only if it
        // is not already marked as open.
        if (!isInitialized()) {
            if (!openedLogin) {
                openLoginPage();
            }

            return;
        } else if (!lock) {
            lock = true;
        }

        // The connection targets the resources URL through the offline cache, carries the user's
        // session in the request converter and parses the reply with ResourceRespConverter.
        IServerConnection connection = UrlUtils.createServerConnection(OfflineCache.getInstance(false),
                UrlUtils.getHttpsUrl(R.string.url_resources, context),
                new UniReqConverter(user.getSessionForRequest()),
                new ResourceRespConverter(),
                null);

        // The tag from getCacheTag ties both the request and its cache entry to this user.
        connection.setTag(getCacheTag(R.string.url_resources));
        // The singleton acts as both the result listener and the error listener, so completion
        // arrives in onResult or onError below; this task gets sender 0.
        ConnectionTask<ResourceWrapper> task = new ConnectionTask<>(context, connection, this, this);
        task.setSender(0);
        RequestDisplacement.getInstance().put(task);
    }

    private static void notifyListeners() {
        if (context != null) {
            Intent intent = new Intent(RESOURCES_UPDATED);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onResult(ResourceWrapper result, Object sender) {
        // The resources are stored before the broadcast, so receivers that call getResources see
        // the new value.
        resources = result;
        notifyListeners();
        lock = false;
    }

    @Override
    public void onError(ConnectionException e, long timeout, Object sender) {
        // The exception goes in as a Serializable so that processReceivedIntent can cast it back
        // to ConnectionException.
        Intent intent = new Intent(FAILED_TO_LOAD);
        Bundle extras = new Bundle();
        extras.putSerializable(EXCEPTION_KEY, e);
        extras.putLong(TIMEOUT_KEY, timeout);
        intent.putExtras(extras);

        context.sendBroadcast(intent);
        lock = false;
    }

    public static User getUser() {
        return user;
    }
}
