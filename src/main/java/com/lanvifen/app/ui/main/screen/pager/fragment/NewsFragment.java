/*
 * A pager with a news list tab followed by a message list tab. Each child receives the user under
 * "user" after the base postCreate has marked it nested.
 */
package com.lanvifen.app.ui.main.screen.pager.fragment;

import android.os.Bundle;

import com.lanvifen.app.ui.main.Fragment;
import com.lanvifen.app.ui.main.screen.news.fragment.MessageListFragment;
import com.lanvifen.app.ui.main.screen.news.fragment.NewsListFragment;

import java.util.Arrays;
import java.util.List;

public class NewsFragment extends PagerFragment {

    @Override
    protected List<Class<? extends Fragment>> getFragments() {
        return Arrays.asList(NewsListFragment.class, MessageListFragment.class);
    }

    @Override
    protected void postCreate(int index, Fragment fragment, Bundle fragmentArguments) {
        super.postCreate(index, fragment, fragmentArguments);
        fragmentArguments.putParcelable("user", user);
    }
}
