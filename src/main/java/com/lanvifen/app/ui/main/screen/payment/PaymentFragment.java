/*
 * Shows a payment top-up web page in a WebView and reacts to how the load ends. onCreateView
 * builds the WebView and attaches a WebViewClient that reports back through this fragment's
 * IResultHandler methods. onStart posts load, which opens the progress state with beforeExecute
 * and loads the page. Each client callback goes through onResult, which closes that state with
 * afterExecute and shows the WebView only on success.
 */
package com.lanvifen.app.ui.main.screen.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.WebViewClient;
import com.lanvifen.app.ui.main.Fragment;

public class PaymentFragment extends Fragment implements WebViewClient.IResultHandler {
    private View mainView;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_payment, container, false);

        mainView = view.findViewById(R.id.payment_main);
        webView = (WebView) view.findViewById(R.id.payment_view);
        // The client receives this fragment as its IResultHandler, so onSuccess, onHttpFailure and
        // onWebClientFailure are invoked from it.
        webView.setWebViewClient(new WebViewClient(this));
        // The page's scripts may run, open windows on their own and use DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        return view;
    }

    /**
     * Shared end step for every outcome: it is the counterpart of beforeExecute in load, and a
     * failed load hides the WebView so no broken page stays on screen.
     */
    private void onResult(boolean isSuccess) {
        afterExecute();
        mainView.requestFocus();
        webView.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHttpFailure(int status) {
        onResult(false);
        // FormatUtils receives both the HTTP status and the server-error string id to build the
        // message.
        Toast.makeText(getActivity(), FormatUtils.getErrorString(status, R.string.err_server), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        onResult(true);
    }

    @Override
    public void onWebClientFailure(int code) {
        onResult(false);
        Toast.makeText(getActivity(), FormatUtils.getWebClientErrorString(code), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the inherited user field from the saved state under the key "user".
        user = retrieveParcelable(savedInstanceState, "user");
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        if (view != null) {
            // Posting to the view's queue defers the load until the view is attached, and nothing
            // loads when getView() returns null.
            view.post(new Runnable() {
                @Override
                public void run() {
                    PaymentFragment.this.load();
                }
            });
        }
    }

    private void load() {
        beforeExecute();

        webView.loadUrl("https://www.payment.example/ru/customers/Topup_Step1.aspx");
    }

    @Override
    public void onRefresh() {
        // Reloads the current page without calling beforeExecute again.
        webView.reload();
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_payment;
    }
}
