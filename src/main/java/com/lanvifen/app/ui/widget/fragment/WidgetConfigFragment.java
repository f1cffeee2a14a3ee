/*
 * Lets the user pick which resource a home-screen widget shows, then returns that widget id to the
 * host. The widget id comes from the fragment arguments, and loading goes through the shared
 * ResourceLoader; while the fragment is resumed, its broadcasts are passed to
 * ResourceLoader.processReceivedIntent with this fragment as target. onResult flattens prepaids,
 * accumulators and discounts into the list the adapter shows. A row tap stores the widget's
 * resource in Preferences, asks the provider to redraw and finishes the activity, and a lost
 * session sends the user back to login.
 */
package com.lanvifen.app.ui.widget.fragment;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.application.Preferences;
import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.model.Resource;
import com.lanvifen.app.core.model.wrapper.ResourceWrapper;
import com.lanvifen.app.core.type.Code;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.activity.WidgetConfigActivity;
import com.lanvifen.app.ui.widget.adapter.WidgetAdapter;
import com.lanvifen.app.ui.widget.provider.WidgetProvider;

import connection.exception.ConnectionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for configure widget.
 * You can choose resource than will be display on widget.
 * Started from {@link com.lanvifen.app.ui.main.activity.WidgetConfigActivity}
 *
 * @see com.lanvifen.app.ui.widget.adapter.WidgetAdapter
 * @see ResourceLoader
 */
public class WidgetConfigFragment extends LoadFragment<ResourceWrapper> {
	/**
	 * Widget id argument key
	 */
	public static final String WIDGET_ID = "WIDGET_ID";
	private RecyclerView list;
	private WidgetAdapter adapter;
	private List<Resource> resources = new ArrayList<>();
	/**
	 * Stays 0 until onCreateView reads the argument; 0 is also the fallback when the key is
	 * absent.
	 */
	private int widgetId = 0;

	/**
	 * Send back widget id
	 */
	private void finishActivity() {
		// The widget host expects RESULT_OK carrying EXTRA_APPWIDGET_ID before it keeps a newly
		// configured widget.
		Intent resultIntent = new Intent();
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.widget_resource_layout, container, false);
		// The fragment must be created with an arguments bundle, or this call throws.
		widgetId = getArguments().getInt(WIDGET_ID, 0);

		// The adapter wraps the same list that onResult refills, so notifyDataSetChanged alone
		// shows new data.
		adapter = new WidgetAdapter(resources, getContext()) {
			@Override
			public void onRowClickListener(Resource resource) {
				// The id is registered first because sendUpdateIndent broadcasts only the ids
				// stored in Preferences.
				Preferences.addWidgetId(getContext(), widgetId);
				Preferences.setResourceToWidget(getContext(), widgetId, resource.getId());
				// The host sends no update after configuration: draw the new widget now.
				WidgetProvider.sendUpdateIndent(getContext());
				finishActivity();
			}
		};
		list = (RecyclerView)root.findViewById(R.id.widget_config_list);
		list.setAdapter(adapter);
		list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so broadcasts sent while paused are not received.
		getActivity().registerReceiver(receiver, ResourceLoader.getIntentFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResourceLoader.processReceivedIntent(WidgetConfigFragment.this, intent);
		}
	};

	@Override
	public void onRefresh() {
		// A user refresh asks for a load without the cache.
		load(false);
	}

	@Override
	protected void load(Boolean useCache) {
		// beforeExecute starts the loading state, which afterExecute in onResult or onError ends.
		beforeExecute();
		ResourceLoader.getInstance().reload();
	}

	@Override
	public void onResult(ResourceWrapper resourceWrapper, Object sender) {
		// A null wrapper leaves the current list untouched.
		if(resourceWrapper != null) {
			// Clearing first keeps a reload from duplicating rows; the add order puts prepaids
			// first, then accumulators, then discounts.
			resources.clear();
			resources.addAll(resourceWrapper.getPrepaids());
			resources.addAll(resourceWrapper.getAccumulators());
			resources.addAll(resourceWrapper.getDiscounts());

			// The adapter is null until onCreateView has run.
			if(adapter != null)
				adapter.notifyDataSetChanged();
			afterExecute();
		}
	}

	@Override
	public void onError(ConnectionException subError, long timing, Object sender) {
		// A lost session drops the loader's state and returns to login: if the back stack has more
		// than one entry, entries above "WIDGET_LOGIN" are popped, otherwise the activity opens
		// the login fragment.
		if(subError.getCode() == Code.ERR_SESSION_NOT_EXST) {
			ResourceLoader.dispose();

			if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
				getActivity().getSupportFragmentManager().popBackStackImmediate("WIDGET_LOGIN", 0);
			else if(getActivity() instanceof WidgetConfigActivity) {
				((WidgetConfigActivity) getActivity()).openLoginFragment();
			}
		}
		// Every error, session or not, is reported with its timing and shown as a short toast.
		Analytic.sendErrorTiming(getActivity(), "WidgetConfig", subError.toString(), timing);
		Toast.makeText(getActivity(), FormatUtils.getErrorString(subError.getCode()), Toast.LENGTH_SHORT).show();
		afterExecute();
	}

	@Override
	public Integer getTitle() {
		return R.string.resource;
	}
}
