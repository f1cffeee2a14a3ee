package com.lanvifen.app.ui.main.screen.others;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.app.R;

/**
 * About the app: its name, version and what it is for.
 */
public class AboutDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.about_title);
        return inflater.inflate(R.layout.dialog_about, container, false);
    }
}
