package com.lanvifen.app.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.lanvifen.app.R;
import com.lanvifen.app.core.utils.TextViewValidator;
import com.lanvifen.app.core.utils.Validator;

/**
 * Edit text that shows R.attr.state_invalid in its drawable state while isValid() is false,
 * revalidating on focus loss and on every text change.
 */
public class ValidatedEditText extends EditText {
	private static final int[] STATE_INVALID = {R.attr.state_invalid};

	private boolean isValid = true;
	private Validator validator;
	private boolean isTouched = false;

	public ValidatedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so mergeDrawableStates has room for STATE_INVALID; without it
		// the merge would not fit the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
		if(!isValid())
			mergeDrawableStates(drawableState, STATE_INVALID);
		return drawableState;
	}

	protected void init() {
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// mark if editText was touched (if edit text get focus, that mean is touched)
				if(hasFocus)
					setTouched(true);
				else
					revalidate(); // revalidate after we lose focus
			}
		});

		// listen text change events
		addTextChangedListener(new TextViewValidator() {
			@Override
			public void validate() {
				// ...and revalidate after text changes
				revalidate();
			}
		});
	}

	/**
	 * Set validator (object which implements {@link com.lanvifen.app.core.utils.Validator#test()}
	 */
	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	/**
	 * Use this method to force change validation status
	 */
	protected void setValid(boolean valid) {
		isValid = valid;
		// Rebuilds the drawable state so the background picks up or drops the invalid state right
		// away.
		refreshDrawableState();
	}

	/**
	 * Return true if EditText content is considered valid
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Validate EditText content by running test validation.<br/>
	 * Weight of withTouch parameter - if this parameter is true, and EditText wasn't touched, than validation will be passed. If this is set to false,
	 * than test validation will be made no matter if EditText ever was touched
	 */
	public boolean revalidate(boolean withTouch) {
		// Reads as (!touched && withTouch) || no validator || test(). An untouched field passes
		// when withTouch is true, and test() runs only when both earlier terms are false.
		setValid(!isTouched() && withTouch || validator == null || validator.test());
		return isValid();
	}

	/**
	 * Validate EditText content by running test validation.
	 *
	 * @see #revalidate(boolean)
	 */
	public boolean revalidate() {
		revalidate(true);
		return isValid();
	}

	/**
	 * Use this to manually mark editText as touched
	 */
	protected void setTouched(boolean touched) {
		// Marking as touched revalidates at once, so a field that gains focus is tested by the
		// validator from then on.
		isTouched = touched;
		revalidate();
	}

	/**
	 * Return true if editText was touched by user
	 */
	public boolean isTouched() {
		return isTouched;
	}
}
