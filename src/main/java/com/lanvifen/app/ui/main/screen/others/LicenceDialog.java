/*
 * A dialog fragment that sets its title and inflates a fixed licence layout; it keeps no state.
 */
package com.lanvifen.app.ui.main.screen.others;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.app.R;

/**
 * The licences of the libraries the app is built with.
 */
public class LicenceDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only when the fragment is shown as a dialog.
        getDialog().setTitle(R.string.licence_title);
        return inflater.inflate(R.layout.dialog_licence, container, false);
    }
}
