/*
 * Roaming screen: the user picks a country in an autocomplete field and the fragment fetches and
 * lists that country's services and traffic prices. load queues a country-list request and, once a
 * country has been chosen, a country-info request. Each request is tagged with a sender constant
 * and handed to RequestDisplacement. onResult uses the tag to refill the lists the two adapters
 * share by reference, then notifies them. Every beforeExecute is paired with an afterExecute in
 * onResult or onError. While the list is scrolling, service toggles do not open the purchase
 * dialog.
 */
package com.lanvifen.app.ui.main.screen.roaming.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.CountryInfoConverter;
import com.lanvifen.app.core.connection.conveter.resp.CountryListConverter;
import com.lanvifen.app.core.model.Country;
import com.lanvifen.app.core.model.Service;
import com.lanvifen.app.core.model.ServicePrice;
import com.lanvifen.app.core.model.wrapper.FaqListWrapper;
import com.lanvifen.app.core.model.wrapper.RoamingCountryInfo;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.roaming.adapter.RoamingAdapter;
import com.lanvifen.app.ui.main.screen.service.ServicePurchaseDialog;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoamingFragment extends LoadFragment {
	private static final int LOAD_COUNTRIES = 0;
	private static final int LOAD_COUNTRY_INFO = 1;

	/**
	 * Becomes true whenever the list is not idle, so checked changes fired while rows are rebound
	 * during a scroll do not open the purchase dialog.
	 */
	private boolean isScrolling = false;
	private View mainView;
	private ExpandableListView listView;
	private View textViewContainer;
	private AutoCompleteTextView textView;
	private TextView oldSimTextView;
	private RoamingAdapter countryInfoAdapter;
	private ArrayAdapter<Country> countryListAdapter;
	private List<Country> countryList = new ArrayList<Country>();
	private List<Service> services = new ArrayList<Service>();
	private List<ServicePrice> prices = new ArrayList<ServicePrice>();

	/**
	 * Stays null until a country is picked, after which load and onRefresh fetch that country's
	 * info again.
	 */
	private Integer countryId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_roaming, container, false);

		// Hides the soft keyboard whenever the root view gains focus. onResultCountryInfo requests
		// that focus after a country is chosen.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		mainView = view;
		textViewContainer = view.findViewById(R.id.view_roaming_country_selector_container);
		oldSimTextView = (TextView) view.findViewById(R.id.view_roaming_old_sim);
		// LinkMovementMethod is what makes the links in the HTML text respond to taps.
		oldSimTextView.setMovementMethod(LinkMovementMethod.getInstance());
		oldSimTextView.setText(Html.fromHtml(getString(R.string.roaming_old_sim)));

		textView = (AutoCompleteTextView) view.findViewById(R.id.view_roaming_country_selector);

		listView = (ExpandableListView) view.findViewById(R.id.view_roaming_details_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isScrolling = scrollState != SCROLL_STATE_IDLE;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});

		// Anonymous subclass that supplies the abstract checked-change handler: it opens the
		// purchase dialog for the toggled service.
		countryInfoAdapter = new RoamingAdapter(services, prices, getActivity()) {
			@Override
			public void onCheckedChangeListener(Service service) {
				if (!isScrolling) {
					ServicePurchaseDialog.show(user, service, getChildFragmentManager());
				}
			}
		};

		// The adapter wraps countryList itself, so onResultCountryList refills that list in place
		// and does not replace it.
		countryListAdapter = new ArrayAdapter<Country>(getActivity(), R.layout.list_text_view, countryList);
		textView.setAdapter(countryListAdapter);
		textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position refers to the filtered suggestions, so the Country is resolved
				// through the adapter and not through countryList.
				int countryId = countryListAdapter.getItem(position).getId();
				RoamingFragment.this.countryId = countryId;
				loadCountryInfo(countryId);
			}
		});

		listView.setAdapter(countryInfoAdapter);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = retrieveParcelable(savedInstanceState, "user");
	}

	private void loadCountryList() {
		beforeExecute();

		// The country list goes through the offline cache, while the country info below passes
		// null as its cache strategy.
		IServerConnection connection = UrlUtils.createServerConnection(
				OfflineCache.getInstance(false),
				UrlUtils.getHttpsUrl(R.string.url_country_list, getActivity()),
				new CountryListConverter()
		);
		ConnectionTask<List<FaqListWrapper>> task = new ConnectionTask<List<FaqListWrapper>>(getActivity(), connection, this, this);

		// The sender tag is how onResult and onError tell this response from the country-info
		// response.
		task.setSender(LOAD_COUNTRIES);
		RequestDisplacement.getInstance().put(task);
	}

	private void loadCountryInfo(int countryId) {
		beforeExecute();

		Map<String, Object> sessionInfo = user.getSessionForRequest();
		sessionInfo.put("country_id", countryId);

		// The request carries the session and the country id as a decimal string.
		IServerConnection connection = UrlUtils.createServerConnection(
				null,
				UrlUtils.getHttpsUrl(R.string.url_country_info, getActivity()),
				new CountryInfoConverter(),
				new BaseParam("session", user.getSession()),
				new BaseParam("country_id", Integer.toString(countryId))
		);
		ConnectionTask<List<FaqListWrapper>> task = new ConnectionTask<List<FaqListWrapper>>(getActivity(), connection, this, this);

		task.setSender(LOAD_COUNTRY_INFO);
		RequestDisplacement.getInstance().put(task);
	}

	private void onResultCountryList(List<Country> resList) {
		countryList.clear();
		countryList.addAll(resList);
		countryListAdapter.notifyDataSetChanged();
	}

	private void onResultCountryInfo(RoamingCountryInfo roamingCountryInfo) {
		// Clearing and refilling keeps the same list instances the adapter holds, so
		// notifyDataSetChanged sees the new rows.
		services.clear();
		services.addAll(roamingCountryInfo.getServices());

		prices.clear();
		prices.addAll(roamingCountryInfo.getServicePrices());

		// With no rows at all the selector uses the full white shape; otherwise it uses the header
		// shape that joins the table below.
		textViewContainer.setBackgroundResource(prices.isEmpty() && services.isEmpty() ? R.drawable.table_bg_full_white : R.drawable.table_bg_header_white);
		oldSimTextView.setVisibility(roamingCountryInfo.isOldSim() ? View.VISIBLE : View.GONE);

		countryInfoAdapter.notifyDataSetChanged();
		// Moving focus to the root triggers its focus listener, which hides the keyboard left open
		// by the autocomplete field.
		mainView.requestFocus();
	}

	@Override
	protected void load(Boolean forceReload) {
		// Both requests may be queued at once, each with its own beforeExecute, and each one's
		// result or error calls afterExecute.
		loadCountryList();
		if (countryId != null) {
			loadCountryInfo(countryId);
		}
	}

	@Override
	public void onResult(Object result, Object sender) {
		// A null result leaves the current data untouched, but afterExecute still runs so the
		// progress state is closed.
		if (result != null) {
			switch ((Integer) sender) {
				case LOAD_COUNTRIES:
					onResultCountryList((List<Country>) result);
					break;
				case LOAD_COUNTRY_INFO:
					onResultCountryInfo((RoamingCountryInfo) result);
					break;
			}
		}

		afterExecute();
	}

	@Override
	public void onRefresh() {
		load(false);
	}

	@Override
	public void onError(ConnectionException exception, long timeDelta, Object sender) {
		// Besides the base handling, the error is reported to analytics under "Roaming" with its
		// elapsed time, shown as a toast, and the progress state is closed.
		super.onError(exception, timeDelta, sender);
		Analytic.sendErrorTiming(getActivity(), "Roaming", exception.toString(), timeDelta);
		Toast.makeText(getActivity(), FormatUtils.getErrorString(exception.getCode()), Toast.LENGTH_SHORT).show();
		afterExecute();
	}

	@Override
	public Integer getTitle() {
		return R.string.mnu_roaming;
	}
}
