/*
 * Runs the sign-in screen. onCreateView fills the form from secure preferences, or from the
 * application's msisdn, and signs in at once on first entry or widget launch when the stored
 * credentials are valid. login and requestPassword each check the form, show one shared progress
 * dialog and queue a ConnectionTask through RequestDisplacement. The task is tagged with a sender
 * constant and reports back to this fragment's onResult or onError, which branch on that tag. A
 * successful sign-in saves the preferences, starts ResourceLoader and calls onSuccessLogin, which
 * clears the static firstEnter flag for every later instance.
 */
package com.lanvifen.app.ui.main.screen.login;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.application.SecurePreference;
import com.lanvifen.app.application.SmsReceiver;
import com.lanvifen.app.application.Tele2Application;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.LockTimeRespConverter;
import com.lanvifen.app.core.connection.conveter.resp.UserRespConverter;
import com.lanvifen.app.core.model.LoginPassword;
import com.lanvifen.app.core.model.Sim;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.type.Code;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.PhoneUtils;
import com.lanvifen.app.core.utils.T2Log;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.core.utils.Validator;
import com.lanvifen.app.ui.main.view.MaskedEditText;
import com.lanvifen.app.ui.main.view.ValidatedEditText;

import connection.conn.IServerConnection;
import connection.converter.request.MapReqConverter;
import connection.converter.response.BooleanRespConverter;
import connection.converter.response.StringRespConverter;
import connection.exception.ConnectionException;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.Date;
import java.util.HashMap;

/**
 * Sign in screen
 */
public abstract class LoginFragment extends Fragment implements View.OnClickListener, OnResultListener<Object>, OnErrorListener  {

    /**
     * Argument key read in onCreateView; when true, stored credentials trigger an automatic
     * sign-in even after the first entry.
     */
    public final static String IS_INVOKED_FROM_WIDGET =  "IS_INVOKED_FROM_WIDGET";
    private static final int READ_SMS_PERMISSION = 1;
    // Sender tags of the connection tasks
    private static final int LOGIN_ASK = 0;
    private static final int RESET_PASS_ASK = 1;
    private RelativeLayout loginForm;
    private ProgressDialog progressDialog;
    private MaskedEditText loginText;
    private ValidatedEditText passwordText;
    private CheckBox savePass;
    private LinearLayout loginContainer;
    /**
     * Set by onClick before any request starts and cleared by stopRunning, which onDestroy calls.
     */
    private boolean running = false;
    /**
     * Static, so it is shared by every instance for the life of the process; only onSuccessLogin
     * clears it.
     */
    private static boolean firstEnter = true;
    private boolean invokedFromWidget = false;
    private SmsReceiver smsReceiver;

    /**
     * An override that skips super leaves firstEnter true, so each new instance with valid stored
     * credentials signs in again automatically.
     */
    protected void onSuccessLogin(User user){
        firstEnter = false;
    }

    private SecurePreference spref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments may be null when the fragment was created without arguments; the flag then
        // stays false.
        invokedFromWidget = getArguments() != null && getArguments().getBoolean(IS_INVOKED_FROM_WIDGET, false);
        View view = inflater.inflate(R.layout.login_layout, container, false);

        // Must be created before getCredentials and processView, because both read spref.
        spref = new SecurePreference(getContext(),"TeLe2ApP","SECURE_PREFERENCE_SECRET_KEY",true);

        LoginPassword credentials = getCredentials();
        processView(credentials, view);
        // Example: the second creation of this fragment with saved credentials shows the form,
        // unless IS_INVOKED_FROM_WIDGET is true, which signs in with the form hidden.
        if ((firstEnter || invokedFromWidget) && credentials.isValid()){
            hideLoginForm();
            login();
        } else {
            showLoginForm();
        }
        return view;
    }

    /**
     * A stored login takes priority, and the stored password is read only alongside it; otherwise
     * the password stays empty.
     */
    protected LoginPassword getCredentials() {
        String password = "";
        String msisdn = spref.getString("usr_login", null);
        if (msisdn == null){
            // Falls back to the application's msisdn only when it is non-null and non-empty, else
            // an empty login.
            if (((Tele2Application) getApplication()).getMsisdn() != null && !((Tele2Application) getApplication()).getMsisdn().isEmpty()){
                msisdn = ((Tele2Application) getApplication()).getMsisdn();
            } else msisdn = "";
        } else {
            password = spref.getString("usr_code", "");
        }
        return new LoginPassword(msisdn, password);
    }

    private void processView(LoginPassword credentials, View view) {
        view.findViewById(R.id.sign_in).setOnClickListener(this);
        view.findViewById(R.id.sign_get_password).setOnClickListener(this);

        loginForm = (RelativeLayout) view.findViewById(R.id.login_form);
        // clearFocus moves focus onto this form on every click, so this listener hides the soft
        // keyboard before a request starts.
        loginForm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        loginContainer = (LinearLayout) view.findViewById(R.id.login_container);
        savePass = (CheckBox) view.findViewById(R.id.sign_remember);

        savePass.setChecked(spref.getBoolean("usr_choice", true));

        loginText = (MaskedEditText) view.findViewById(R.id.login);

        loginText.setValidator(new Validator() {
            @Override
            public boolean test() {
                // The phone is valid only when the text from getText(true) has exactly 10
                // characters.
                return getPhone().length() == 10;
            }
        });

        passwordText = (ValidatedEditText) view.findViewById(R.id.password);
        passwordText.setValidator(new Validator() {
            @Override
            public boolean test() {
                // Any non-empty password passes; the server decides whether it is correct.
                return passwordText.length() >= 1;
            }
        });

        setPhone(credentials.getMsisdn());
        passwordText.setText(credentials.getPassword());

        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Any editor action with a nonzero action id starts sign-in; an action id of 0
                // does not.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    login();
                    result = true;
                }
                return result;
            }
        });
    }

    private String getPhone() {
        return loginText.getText(true).toString();
    }

    private void setPhone(String phone) {
        loginText.setText(phone == null ? "" : phone);
    }

    /**
     * Relies on the fragment being attached, since getActivity returns null otherwise.
     */
    private Object getSystemService(String name) {
        return getActivity().getSystemService(name);
    }

    private Application getApplication() {
        return getActivity().getApplication();
    }

    public void showProcessDialog(int messageResId) {
        try {
            // Only one dialog exists at a time; a second call while it is shown just replaces its
            // message.
            if (progressDialog==null) {            
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(messageResId));
                // The user cannot dismiss it, so every result and error path must call hideDialog.
                progressDialog.setCancelable(false);
                progressDialog.show();                
            } else progressDialog.setMessage(getString(messageResId));

        } catch(Exception e) {
            // Failures such as a window that is already gone are reported to analytics instead of
            // being thrown.
            Analytic.sendErrorTrace(getActivity(), e);
        }                
    }

    public void hideDialog() {
        try {
            if (progressDialog!=null) {
                progressDialog.dismiss();
                // Cleared so that the next showProcessDialog builds a new dialog instead of
                // updating a dismissed one.
                progressDialog=null;
            }
        } catch (Exception e){
            Analytic.sendErrorTrace(getActivity(),e);
        }

    }

    public void login() {
        String phone = getPhone();
        String password = passwordText.getText().toString();
        // The phone is checked before the password, so the user sees only one error message at a
        // time.
        if (!loginText.revalidate(false)){
            showMessage(getString(R.string.login_incorrect_number));
            showLoginForm();
        } else if (!passwordText.revalidate(false)) {
            showMessage(getString(R.string.login_empty_password));
            showLoginForm();
        } else {
            showProcessDialog(R.string.login_auth);

            Sim sim = PhoneUtils.getSimInfo(getActivity());
            CellLocation cellLocation = PhoneUtils.gsmCellLocation(getActivity());
            Location loc = PhoneUtils.getLocation(getActivity());

            HashMap<String,String> params = new HashMap<>();
            params.put("msisdn", phone);
            params.put("password", password);
            // Without a location fix, lat and lng are put into the map as null values.
            params.put("lat", loc != null ? FormatUtils.coordinateFormat(loc.getLatitude()) : null);
            params.put("lng", loc != null ? FormatUtils.coordinateFormat(loc.getLongitude()) : null);
            // Cell, device and version fields are sent only on GSM phones.
            if (TelephonyManager.PHONE_TYPE_GSM == PhoneUtils.getPhoneType(getContext())){
                // If the cast or any other step throws, the keys put before the failure stay and
                // the rest are skipped without notice.
                try {
                    params.put("lac", cellLocation != null ? String.valueOf(((GsmCellLocation) cellLocation).getLac()) : null);
                    params.put("cid", cellLocation != null ? String.valueOf(((GsmCellLocation) cellLocation).getCid()) : null);
                    params.put("psc", cellLocation != null ? String.valueOf(((GsmCellLocation) cellLocation).getPsc()) : null);
                    params.put("model", PhoneUtils.getDeviceName());
                    params.put("ntype", String.valueOf(PhoneUtils.getNetworkType(getContext())));
                    params.put("os_version", PhoneUtils.getAndroidVersion());
                    params.put("app_version", getString(R.string.version));
                } catch(Exception ignored){
                }
            }
            // icc and imei are sent only when SIM info is available.
            if (sim != null){
                params.put("icc", sim.getSerialNo());
                params.put("imei", sim.getImei());
            }

            IServerConnection connection = UrlUtils.createServerConnection(null, UrlUtils.getHttpsUrl(R.string.url_login_with_user_info, getContext()), new MapReqConverter(params),
                                                                            new UserRespConverter(), new LockTimeRespConverter());
            // This fragment receives both the result and the error of the task.
            ConnectionTask task = new ConnectionTask(getContext(), connection, this, this);
            task.setSender(LOGIN_ASK);
            // The task is handed to the RequestDisplacement singleton rather than run here.
            RequestDisplacement.getInstance().put(task);
        }
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            // The finally block drops the reference even when unregistering throws; onDestroy
            // catches that exception.
            super.getContext().unregisterReceiver(receiver);
        } finally {
            smsReceiver = null;
        }
    }

    private void requestPassword() {
        if (!loginText.revalidate(false)) {
            showMessage(getString(R.string.login_incorrect_number));
            showLoginForm();
        } else {
            showProcessDialog(R.string.login_reset);
            // The Boolean result is not examined: onResult only hides the dialog for this tag.
            IServerConnection connection = UrlUtils.createServerConnection(null, UrlUtils.getHttpsUrl(R.string.url_release, getContext()), new BooleanRespConverter(), new StringRespConverter(),
                    BaseParam.getInstance("msisdn", getPhone()));
            connection.setContext(getContext());
            ConnectionTask<Boolean> task = new ConnectionTask<>(getContext(), connection, this, this);
            task.setSender(RESET_PASS_ASK);
            RequestDisplacement.getInstance().put(task);
        }
    }

    private void showMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true at most once per button press, because running is reset here.
     */
    public synchronized boolean stopRunning() {
        boolean result = false;
        if (running){
            running = false;
            result = true;
        }
        return result;
    }

    private void showLoginForm(){
        loginContainer.setVisibility(View.VISIBLE);
    }
    private void hideLoginForm(){
        // Tolerates a null container, so it is safe to call only after processView.
        if (loginContainer != null)
            loginContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * The login is always saved, and the password is saved only while the checkbox is checked.
     * usr_choice is stored so that processView restores the checkbox, which defaults to checked.
     */
    private void updatePreferences(){
        SecurePreference.Editor editor = spref.edit();
        editor.putString("usr_login", getPhone());
        if (savePass.isChecked()){
            editor.putBoolean("usr_choice", true);
            editor.putString("usr_code", passwordText.getText().toString());
            editor.commit();
        } else {
            editor.putBoolean("usr_choice", false);
            // Unchecking removes any password saved earlier, so the next getCredentials returns an
            // empty one.
            editor.remove("usr_code");
            editor.commit();
        }
    }

    protected void clearFocus(){
        // Focusing the form triggers the listener in processView that hides the keyboard.
        loginForm.requestFocus();
    }

    public boolean isInvokedFromWidget() {
        return invokedFromWidget;
    }

    public static boolean isFirstEnter(){
        return firstEnter;
    }

    @Override
    public void onClick(View v) {
        clearFocus();
        // running is set for any clicked view, including ids the switch does not handle.
        running = true;
        switch (v.getId()) {
            // The analytics event is sent after login returns, whether or not validation passed.
            case R.id.sign_in: login();Analytic.sendEvent(getActivity(), "UI Action", "Button Pressed", "Login");break;
            case R.id.sign_get_password: requestPassword();Analytic.sendEvent(getActivity(), "UI Action", "Button Pressed", "Request Password");break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (smsReceiver != null){
                // smsReceiver is only unregistered when a receiver is held.
                unregisterReceiver(smsReceiver);
            }
        } catch (Exception e){
            Analytic.sendErrorTrace(getActivity(), e);
        }
        // The result is ignored here; the call only resets running.
        stopRunning();
        // Hides the dialog of an automatic sign-in too, which no button press started.
        hideDialog();
        // Tells ResourceLoader that the sign-in screen has closed.
        ResourceLoader.loginActivityClosed();
    }

    private void processLoginResult(User user){
        // A null user, or a user without a phone, counts as a client error, and the form is shown
        // again.
        if (user == null || user.getPhone() == null){
            hideDialog();
            showLoginForm();
            Snackbar.make(loginContainer, R.string.err_client, Snackbar.LENGTH_SHORT)
                    .show();
        }else {
            hideDialog();
            // Preferences are written from the current field values before onSuccessLogin, so
            // subclasses see the saved state.
            updatePreferences();
            // Stamps the user with the moment of sign-in before it is handed to ResourceLoader.
            user.setUpDate(new Date());
            ResourceLoader.initLoader(user,getContext());
            onSuccessLogin(user);
        }
    }

    @Override
    public void onResult(final Object resultObject, Object tag) {
        // The tag is the sender set on the task; the reset request only needs its dialog closed.
        if (RESET_PASS_ASK == (Integer) tag){
            hideDialog();
        } else if (LOGIN_ASK == (Integer) tag){
            // Processing is posted to the main looper with a 500 ms delay, so the dialog and form
            // updates run on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            processLoginResult((User)resultObject);
                        }
                    },500);
        }
    }

    @Override
    public void onError(ConnectionException e, long time, Object tag) {
        // The form is shown again for every error, including the automatic sign-in that hid it.
        showLoginForm();
        if (RESET_PASS_ASK == (Integer) tag){
            // Exceptions here are swallowed, including one from reading the error body as a
            // String.
            try {
                hideDialog();
                Analytic.sendErrorTiming(getActivity(), "RequestCode", e.toString(), time);
                Analytic.sendErrorTrace(getActivity(), e);
                showMessage(e.getErrorBody(String.class));
            } catch(Exception ignored){}
        }
        else if (LOGIN_ASK == (Integer) tag){
            hideDialog();
            Analytic.sendErrorTiming(getActivity(),  "Login", e.toString(), time);
            // Only a blocked account gets a message with an argument; every other code maps to a
            // plain error string.
            switch (e.getCode()) {
                case Code.ERR_ACC_BLOCKED: {
                    // The lock time is read from the error body as a Long and formatted into text
                    // for the message.
                    String locString = FormatUtils.getLockTime(e.getErrorBody(Long.class),getContext());
                    showMessage(getString(FormatUtils.getErrorString(e.getCode()), locString));
                    break;
                }
                default:
                    // Unhandled codes are logged before the generic message is shown.
                    T2Log.e(e.getCode().toString());
                    showMessage(getString(FormatUtils.getErrorString(e.getCode())));
                    break;
            }
        }

    }
}
