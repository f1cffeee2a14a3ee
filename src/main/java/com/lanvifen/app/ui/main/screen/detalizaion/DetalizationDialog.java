/*
 * Shows a small dialog for one dialed number, read from the "dialed" argument, that either opens
 * the phone dialer with it or copies it to the clipboard. The number lives in one field: onCreate
 * restores it, and onSaveInstanceState writes it back. Both buttons dismiss the dialog after
 * acting.
 */
package com.lanvifen.app.ui.main.screen.detalizaion;

import android.app.Activity;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvifen.app.R;

public class DetalizationDialog extends DialogFragment implements View.OnClickListener {

    private static final int REQUEST_CODE = 747;

    private String dialed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialed = retrieve(savedInstanceState, "dialed");
    }

    /**
     * Arguments win over saved state. The saved bundle is read only when there are no arguments or
     * they lack the tag, so a null result means neither bundle holds it.
     */
    protected String retrieve(Bundle savedStatce, String tag) {
        String res = null;
        if (getArguments() != null) {
            res = getArguments().getString(tag);
        }
        if (savedStatce != null && res == null) {
            res = savedStatce.getString(tag);
        }
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(dialed);

        View v = inflater.inflate(R.layout.dialog_detalization, container);

        v.findViewById(R.id.dialog_detalization_call).setOnClickListener(this);
        v.findViewById(R.id.dialog_detalization_copy).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_detalization_copy:
                // If copying throws, the toast is skipped, but the dialog is still dismissed
                // below.
                try {
                    // Before Honeycomb only the older text clipboard exists. That path copies the
                    // bare number, while the newer path prefixes "+".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        copyToClipboardV9();
                    } else {
                        copyToClipboardV11();
                    }
                    Toast.makeText(getActivity(), R.string.detalization_copied, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
                dismiss();
                break;
            case R.id.dialog_detalization_call:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call;
                // for dialed "123" the URI is "tel:+123".
                String uri = "tel:+" + dialed;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivityForResult(intent, REQUEST_CODE);
                dismiss();
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void copyToClipboardV9() {
        android.text.ClipboardManager
                clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
        clipboard.setText(dialed);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboardV11() {
        android.content.ClipboardManager
                clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("phone", "+" + dialed);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dialed", dialed);
    }
}
