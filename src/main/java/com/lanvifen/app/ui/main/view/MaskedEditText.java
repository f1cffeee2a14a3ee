package com.lanvifen.app.ui.main.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Phone number field: whatever is typed or set is shown through MASK, one digit per '#', up to the
 * last digit, e.g. "90012" shows "(900) 12". getText(true) gives the digits alone.
 */
public class MaskedEditText extends ValidatedEditText {

    private static final String MASK = "(###) ###-##-##";

    private boolean formatting = false;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    String masked = applyMask(unmask(s));
                    if (!masked.equals(s.toString())) {
                        formatting = true;
                        s.replace(0, s.length(), masked);
                        formatting = false;
                    }
                }
            }
        });
    }

    /**
     * The digits of the text, at most as many as the mask holds.
     */
    private static String unmask(CharSequence text) {
        String digits = text.toString().replaceAll("[^0-9]", "");
        int max = MASK.replaceAll("[^#]", "").length();
        return digits.length() > max ? digits.substring(0, max) : digits;
    }

    private static String applyMask(String digits) {
        StringBuilder sb = new StringBuilder();
        int d = 0;
        for (int i = 0; i < MASK.length() && d < digits.length(); i++) {
            sb.append(MASK.charAt(i) == '#' ? digits.charAt(d++) : MASK.charAt(i));
        }
        return sb.toString();
    }

    /**
     * With unmasked true, only the digits the user typed; otherwise the text as shown.
     */
    public String getText(boolean unmasked) {
        return unmasked ? unmask(getText()) : getText().toString();
    }
}
