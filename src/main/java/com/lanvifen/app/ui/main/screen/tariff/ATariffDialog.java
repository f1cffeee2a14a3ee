/*
 * Provides the shared flow of a confirm-or-cancel tariff dialog. onCreate restores the user from
 * the arguments or the saved state. onCreateView fills a common layout with the subclass's title
 * and text. The confirm button calls the subclass's execute(), which sends a request that reports
 * back to onResult or onError. The execute flag is set before that call and cleared by both
 * callbacks, so a second tap on confirm does not start another request while one is pending.
 * Subclasses add their own data by overriding onCreate, onSaveInstanceState and additionalCheck,
 * and they call the super methods.
 */
package com.lanvifen.app.ui.main.screen.tariff;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.ui.main.LoadFragment;

import connection.exception.ConnectionException;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;

/**
 * Класс реализует логику диалога заказа тарифа.
 */
public abstract class ATariffDialog extends DialogFragment implements View.OnClickListener, OnResultListener<Boolean>, OnErrorListener {

    /** Запущено ли выполнение. */
    protected boolean execute;
    /** Объект текущего пользователя. */
    protected User user;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "user" key must match the one written in onSaveInstanceState and by callers such as
        // openDialog. A value in the arguments wins over the saved state.
        user = retrieve(savedInstanceState, "user");
        if (user == null) {
            dismiss();
        }
    }

    /**
     * Извлечь правильный вид double из переменной, или instanceState.
     *
     * @param savedState
     *            сохранившееся состояние.
     * @param tag
     *            тэг.
     */
    protected double retrieveDouble(final Bundle savedState, final String tag) {
        // The value is boxed so that "absent from the arguments" can be told apart from a stored
        // 0.0. The arguments are checked first, and the saved state only when the key is absent
        // there. Bundle.getDouble yields 0.0 for a missing key, so the result is 0 whenever
        // neither source has the tag.
        Double val = null;
        if (getArguments() != null && getArguments().containsKey(tag)) {
            val = getArguments().getDouble(tag);
        }
        if (savedState != null && val == null) {
            val = savedState.getDouble(tag);
        }
        return val == null ? 0 : val;
    }

    /**
     * Извлечь правильный вид T из переменной, или instanceState.
     *
     * @param savedState
     *            сохранившееся состояние.
     * @param tag
     *            тэг.
     * @param <T>
     *            Сохранненый тип, должен быть parcelable.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Parcelable> T retrieve(final Bundle savedState, final String tag) {
        T data = null;
        if (getArguments() != null) {
            // Bundle.get returns the raw value and the cast is unchecked, so the caller's expected
            // type decides T. A key missing from the arguments gives null, and the lookup falls
            // through to the saved state.
            data = (T) getArguments().get(tag);
        }
        if (savedState != null && data == null) {
            data = savedState.getParcelable(tag);
        }
        return data;
    }

    /**
     * Дополнительная проверка на закрытие диалога.
     * Нужна для дополнительной проверки во view. Считаем что в данных есть все что нужно.
     */
    protected boolean additionalCheck() {
        // By default nothing beyond the user is required. Subclasses return true when data that
        // getText needs is missing.
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Returning null gives the dialog no content, instead of letting getText dereference
        // missing data.
        if (user == null || additionalCheck()) {
            return null;
        }
        getDialog().setTitle(getTitle());
        final View v = inflater.inflate(R.layout.dialog_purchase_tariff, container);
        final TextView tv = (TextView) v.findViewById(R.id.order_trf_text);
        tv.setText(getText());
        v.findViewById(R.id.order_trf_dialog_cancel).setOnClickListener(this);
        v.findViewById(R.id.order_trf_dialog_confirm).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.order_trf_dialog_cancel:
                dismiss();
                break;
            case R.id.order_trf_dialog_confirm:
                // The flag ignores repeated taps on confirm until onResult or onError clears it,
                // so one dialog does not send duplicate requests.
                if (!execute) {
                    execute = true;
                    execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return текст на диалоге.
     */
    protected abstract String getText();

    /**
     * @return заголовок диалога.
     */
    protected abstract int getTitle();

    /**
     * Метод выполняет запрос.
     */
    public abstract void execute();

    /**
     * @return название для аналитики.
     */
    protected abstract String getNameForAnalytic();

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
    }

    @Override
    public void onError(final ConnectionException e, final long timing, final Object data) {
        // Every failure ends the dialog after a session check, an analytic timing report under the
        // subclass's name and a toast with the text for the error code. The flag is cleared first.
        LoadFragment.checkSession(e, getContext());
        execute = false;
        Analytic.sendErrorTiming(getActivity(), getNameForAnalytic(), e.toString(), timing);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onResult(final Boolean result, final Object sender) {
        // This only re-enables confirm. Subclasses call it first and then act on the result, so a
        // false result leaves the dialog open for another try.
        execute = false;
    }

}
