package com.lanvifen.app.core.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher that runs validate() after every change of the text.
 */
public abstract class TextViewValidator implements TextWatcher {

    public abstract void validate();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validate();
    }
}
