package com.lanvifen.app.ui.main.screen.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.app.R;
import com.lanvifen.app.ui.main.Fragment;

/**
 * The radio screen. The code names no stream to play, so it only tells the user the radio is not
 * on air; it has nothing to refresh.
 */
public class RadioFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_radio, container, false);
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_radio;
    }
}
