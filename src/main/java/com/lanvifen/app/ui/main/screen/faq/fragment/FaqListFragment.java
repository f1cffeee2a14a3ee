/*
 * Loads the FAQ catalogue from the server, shows it grouped by category in an expandable list, and
 * lets the user filter it by text. load builds a connection and queues a task; onResult copies the
 * result into faqs and rebuilds filteredFaqs. filteredFaqs is the same list object the adapter
 * displays, so applyFilter changes it in place and then calls notifyDataSetChanged. Only one group
 * stays expanded at a time, and that group's index is saved and restored across recreation.
 * Tapping a question swaps in a FaqFragment and adds it to the back stack.
 */
package com.lanvifen.app.ui.main.screen.faq.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.FaqListRespConverter;
import com.lanvifen.app.core.model.Faq;
import com.lanvifen.app.core.model.wrapper.FaqListWrapper;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.faq.adapter.FaqAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.List;

public class FaqListFragment extends LoadFragment<List<FaqListWrapper>> implements ExpandableListView.OnChildClickListener {
    private View mainView;
    private ExpandableListView listView;
    private FaqAdapter adapter;
    private EditText searchView;
    
    /**
     * faqs holds the full server result, which applyFilter reads but never changes.
     */
    private List<FaqListWrapper> faqs;
    /**
     * This must stay the same instance that was handed to the adapter; reassigning it would leave
     * the adapter showing a stale list.
     */
    private List<FaqListWrapper> filteredFaqs;

    /**
     * -1 means no group. prevGroup is the group to collapse on the next expand; curGroup is saved
     * in state and re-expanded after a load.
     */
    private int prevGroup = -1;
    private int curGroup = -1;
    /**
     * String.contains("") is true for any string, so the empty filter keeps every entry whose
     * question or normalized answer is non-null.
     */
    private String filter = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // user must be restored here, because load reads the language from it.
        this.user = retrieveParcelable(savedInstanceState, "user");
        this.curGroup = retrieveInt(savedInstanceState, "group", -1);

        // Both lists are created once and kept for the fragment's life, because the adapter holds
        // a reference to filteredFaqs.
        faqs = new ArrayList<>();
        filteredFaqs = new ArrayList<>();
    }

    @Override
    public void onRefresh() {
        load(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.view_faq_list, container, false);
        
        adapter = new FaqAdapter(filteredFaqs, getActivity());

        listView = (ExpandableListView) mainView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);

        // Keep only one group expanded at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 1 open, expanding group 3 collapses group 1 and sets
                // prevGroup to 3. The first expand (prevGroup is -1) or re-expanding the same
                // group collapses nothing.
                if (groupPosition != prevGroup && prevGroup >= 0) {
                    listView.collapseGroup(prevGroup);
                }
                
                prevGroup = groupPosition;
                curGroup = groupPosition;
            }
        });

        // Hide the keyboard when the main layout gets focus
        mainView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Runs when clearFocus moves focus to the root view, which closes the soft
                    // keyboard after a search.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Search
        searchView = (EditText) mainView.findViewById(R.id.find);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;

                // Either the search action or an Enter key-down runs the search; a null event also
                // counts. For an Enter press, the ACTION_DOWN event is handled and the ACTION_UP
                // event returns false, so the filter runs once.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        && (actionId == EditorInfo.IME_ACTION_SEARCH
                            || event == null
                            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    isHandled = true;

                    clearFocus();
                    // Lower-casing matches the lower-cased questions in applyFilter, so question
                    // matching ignores case.
                    filter = v.getText().toString().toLowerCase();
                    applyFilter();
                }
                
                return isHandled;
            }
        });

        return mainView;
    }

    protected void clearFocus() {
        // mainView is null until onCreateView has run.
        if (mainView != null) {
            mainView.requestFocus();
        }
    }
    
    @Override
    protected void load(Boolean useCache) {
        // beforeExecute is paired with afterExecute, which both onResult and onError call.
        beforeExecute();

        IServerConnection conn = UrlUtils.createServerConnection(
                OfflineCache.getInstance(useCache),
                UrlUtils.getHttpsUrl(R.string.url_faq, getActivity()),
                new FaqListRespConverter(),
                BaseParam.getInstance("lang", String.valueOf(user.getLang())));

        ConnectionTask<List<FaqListWrapper>> task = new ConnectionTask<>(getActivity(), conn, this, this);
        // The task reports back through onResult or onError, because this fragment is passed as
        // both listeners.
        RequestDisplacement.getInstance().put(task);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("user", user);
        // After recreation, onCreate reads this value and onResult expands that group again.
        outState.putInt("group", curGroup);
    }

    private void applyFilter() {
        // The list is cleared in place rather than replaced, because the adapter reads this exact
        // list.
        filteredFaqs.clear();

        // Filter faq by question and answer
        for (FaqListWrapper faqGroup : faqs) {
            // This local list shadows the faqs field inside the loop.
            List<Faq> faqs = new ArrayList<>();

            for (Faq faq : faqGroup.getFaqs()) {
                // Questions are lower-cased before matching, but normalized answers are compared
                // as returned. Groups with no matches are dropped, so group positions in
                // filteredFaqs can differ from those in faqs.
                if ((faq.getQuestion() != null && faq.getQuestion().toLowerCase().contains(filter))
                        || (faq.getNormalizedAnswer() != null && faq.getNormalizedAnswer().contains(filter))) {
                    faqs.add(faq);
                }
            }

            if (!faqs.isEmpty()) {
                // The new wrapper copies only the category and the matched entries, leaving the
                // source wrapper unchanged.
                FaqListWrapper faqFiltered = new FaqListWrapper();
                
                faqFiltered.setCat(faqGroup.getCat());
                faqFiltered.setFaqs(faqs);
                filteredFaqs.add(faqFiltered);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(List<FaqListWrapper> result, Object tag) {
        // A null result keeps the current list but still ends the loading state.
        if (result != null) {
            faqs.clear();
            faqs.addAll(result);
            applyFilter();

            // A group that a search has left out of the filtered list is not expanded.
            if (curGroup >= 0 && curGroup < filteredFaqs.size()) {
                listView.expandGroup(curGroup);
            }
        }
        
        afterExecute();
    }

    @Override
    public void onError(ConnectionException e, long timestamp, Object tag) {
        super.onError(e, timestamp, tag);

        Analytic.sendErrorTiming(getActivity(), "Faq",
                e.toString(), timestamp);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        
        afterExecute();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Positions index filteredFaqs, since that is the list the adapter shows.
        Faq faq = filteredFaqs.get(groupPosition).getChild(childPosition);
        
        if (faq != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("FAQ", faq);

            Fragment fragment = new FaqFragment();
            fragment.setArguments(bundle);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .addToBackStack("FAQLST")
                    .commit();
        }
        
        // Returns true even when no entry is found, so the click always counts as handled.
        return true;
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_faq;
    }
}
