/*
 * Draws home-screen widgets that each show one resource, chosen earlier and stored in Preferences,
 * as a circle bitmap with its title and a refresh button. Loaded data lives in static fields
 * because the system may build a new provider instance for each broadcast. onResult takes the
 * loader's wrapper, indexes it by id in resourceProcessed and, one second later, broadcasts an
 * update for every stored widget id, which redraws from that map. A refresh tap comes back as
 * REFRESH_RESOURCES, which sets isLoading, redraws with the progress bar and asks ResourceLoader
 * to reload.
 */
package com.lanvifen.app.ui.widget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.application.Preferences;
import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.model.Resource;
import com.lanvifen.app.core.model.ResourceAccumulator;
import com.lanvifen.app.core.model.ResourceDiscount;
import com.lanvifen.app.core.model.ResourcePrepaid;
import com.lanvifen.app.core.model.wrapper.ResourceWrapper;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.ui.main.screen.account.view.ResourceDrawer;

import connection.exception.ConnectionException;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides widget to android widget array
 *
 * @see ResourceLoader
 * @see com.lanvifen.app.ui.main.activity.WidgetConfigActivity
 */
public class WidgetProvider extends AppWidgetProvider implements OnResultListener<ResourceWrapper>, OnErrorListener {

	/**
	 * Action of the refresh tap; onReceive starts a reload when it sees it.
	 */
	public static String REFRESH_RESOURCES = "com.lanvifen.app.widget.REFRESH_RESOURCES";

	/**
	 * True while a user refresh is running; it picks progress bar or refresh button and decides
	 * whether errors show a toast.
	 */
	private static boolean isLoading = false;
	private static ResourceWrapper resources;
	private ResourceDrawer drawer;
	/**
	 * Resources keyed by id; an id found in more than one list keeps the last one put, so a
	 * prepaid wins over a discount or accumulator.
	 */
	private static final Map<Long, Resource> resourceProcessed = new HashMap<>();
	/**
	 * MIN_VALUE means not read yet; getCircleSize fills it once a context is known.
	 */
	private static int circleSize = Integer.MIN_VALUE;
	private Context context;

	/**
	 * Send intent to update widget
	 */
	public static void sendUpdateIndent(Context context) {
		// The explicit component sends the update only to this provider, and only for widget ids
		// stored in Preferences.
		Intent intent = new Intent(context, WidgetProvider.class);
		int[] appWidgetIds = Preferences.getWidgetIdsAsArray(context);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.sendBroadcast(intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		setContext(context);
		// Each widget is redrawn from the cached map; nothing is loaded here.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++)
			updateWidget(context, appWidgetManager, appWidgetIds[i], null);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private void setProgress(RemoteViews updateView) {
		if(isLoading)
			startProgress(updateView);
		else
			stopProgress(updateView);
	}

	private ResourceDrawer getDrawer() {
		// Built lazily and only once a context is set, so this returns null before any callback
		// has supplied one.
		if (drawer == null && context != null) {
			drawer = new ResourceDrawer(context, true);
			drawer.setSize(getCircleSize());
		}
		return drawer;
	}

	private void startProgress(RemoteViews updateView) {
		updateView.setViewVisibility(R.id.widget_refresh, View.GONE);
		updateView.setViewVisibility(R.id.progress_bar, View.VISIBLE);
	}

	private void stopProgress(RemoteViews updateView) {
		updateView.setViewVisibility(R.id.progress_bar, View.GONE);
		updateView.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
	}

	private static void resetResources() {
		resourceProcessed.clear();
	}

	private static void processResources() {
		// put resources to map
		if(resources != null) {
			// The map is cleared only when a wrapper exists, so earlier data stays until new data
			// arrives.
			resetResources();
			// Each list may be null and is then skipped.
			if(resources.getAccumulators() != null)
				for (ResourceAccumulator bonus : resources.getAccumulators())
					resourceProcessed.put(bonus.getId(), bonus);
			if(resources.getDiscounts() != null)
				for (ResourceDiscount discount : resources.getDiscounts())
					resourceProcessed.put(discount.getId(), discount);
			if(resources.getPrepaids() != null)
				for (ResourcePrepaid prepaids : resources.getPrepaids())
					resourceProcessed.put(prepaids.getId(), prepaids);
		}
	}

	private Float getFloat(BigDecimal big) {
		if(big == null)
			return null;
		return big.floatValue();
	}

	private PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, this.getClass());
		intent.setAction(action);
		// With request code 0 and no flags, all widgets share one PendingIntent for this action.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	private int getCircleSize() {
		// getDimension gives pixels as a float and the cast truncates it, so 96.7 becomes 96; the
		// value is cached for the process.
		if(context != null && circleSize == Integer.MIN_VALUE)
			circleSize = (int) context.getResources().getDimension(R.dimen.widget_circle_size);
		return circleSize;
	}

	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
		setContext(context);
		// Get the layout for the App Widget and attach an on-click listener
		// to the button
		RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget);
		// Visibility follows isLoading at the moment of drawing.
		setProgress(updateView);
		updateView.setOnClickPendingIntent(R.id.widget_refresh_section, getPendingSelfIntent(context, REFRESH_RESOURCES));

		// If the widget has no stored resource or nothing is loaded yet, the lookup gives null and
		// only the layout and button state are sent.
		Long resourceId = Preferences.getResourceOfWidget(context, widgetId);
		Resource resourceToDisplay = resourceProcessed.get(resourceId);
		if(resourceToDisplay != null) {
			ResourceDrawer drawer = getDrawer();

			drawer.setResource(resourceToDisplay);

			// A square bitmap of the circle size; ARGB_8888 keeps the area around the circle
			// transparent.
			Bitmap bitmap = Bitmap.createBitmap(getCircleSize(), getCircleSize(), Bitmap.Config.ARGB_8888);
			drawer.draw(new Canvas(bitmap));

			updateView.setImageViewBitmap(R.id.widget_res, bitmap);
			updateView.setTextViewText(R.id.widget_res_title, resourceToDisplay.getTitle());
		}

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(widgetId, updateView);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		setContext(context);
		// Removed ids are forgotten so later update broadcasts skip them.
		Preferences.removeWidgetIds(context, appWidgetIds);
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		setContext(context);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		setContext(context);
		super.onEnabled(context);
	}

	private void setContext(Context context) {
		if(context != null)
			this.context = context;
	}
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
		// Redraws the widget when its options change, such as on resize.
		updateWidget(context, appWidgetManager, widgetId, newOptions);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super routes the standard widget actions to the callbacks above before the loader and
		// refresh checks run.
		super.onReceive(context, intent);
		setContext(context);
		ResourceLoader.processReceivedIntent(this, intent);

		// Only the refresh tap starts a reload; other actions end once the loader has seen them.
		if (intent.getAction().equals(REFRESH_RESOURCES)) {
			onRefresh();
		}
	}

	/**
	 * Force refresh in widget
	 */
	public void onRefresh() {
		// Set before the update is sent so the redraw shows the progress bar while reloading.
		isLoading = true;
		sendUpdateIndent(context);
		ResourceLoader.getInstance().reload();
	}

	public static boolean isResourcesLoaded() {
		// True once any onResult has run in this process.
		return resources != null;
	}

	/**
	 * @see #sendUpdateIndent(Context)
	 */
	private void sendUpdateIntentDelayed() {
		// send update intent after a delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Uses the context from the latest callback, since this runs a second later.
				sendUpdateIndent(context);
			}
		}, 1000);
	}
	@Override
	public void onError(ConnectionException subError, long timing, Object sender) {
		Analytic.sendErrorTiming(context, "AccountInfo", subError.toString(), 10000L);
		if(isLoading) // display toast only if refresh was called
			Toast.makeText(context, FormatUtils.getErrorString(subError.getCode()), Toast.LENGTH_SHORT).show();
		// Cleared after the toast check; the delayed update then swaps the progress bar for the
		// refresh button.
		isLoading = false;

		sendUpdateIntentDelayed();
	}

	@Override
	public void onResult(ResourceWrapper resourceWrapper, Object sender) {
		// Reads the data from the loader singleton rather than from the passed wrapper.
		resources = ResourceLoader.getInstance().getResources();
		isLoading = false;

		// Indexing happens before the update is scheduled so the redraw can find each widget's
		// resource.
		processResources();
		sendUpdateIntentDelayed();
	}
}
