/*
 * Bridges WebView page-load callbacks to an IResultHandler. A per-load error flag is cleared in
 * onPageStarted and set by any error callback, so onPageFinished reports success only for a load
 * that had no error. The API 23 error callbacks count only main-frame failures, while the legacy
 * one counts every error it receives. Every link navigation is loaded back into the same WebView.
 */
package com.lanvifen.app.core.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    /**
     * Shared by all callbacks and valid only for the current load; it depends on onPageStarted
     * running before the errors of that load.
     */
    private boolean isErrorOccurred = false;

    /*
    * Interface for result handlers of a WebView
    * */
    public interface IResultHandler {
        void onSuccess();
        void onWebClientFailure(int errorCode);
        void onHttpFailure(int errorCode);
    }

    private IResultHandler handler;

    public WebViewClient(IResultHandler webResultHandler){
        handler = webResultHandler;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Clears the previous page's failure so that a retry can report success.
        isErrorOccurred = false;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
        // onPageFinished still fires after a failed load, so this check is what stops onSuccess
        // from following a failure callback.
        if(!isErrorOccurred){
            handler.onSuccess();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        isErrorOccurred = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
        handler.onWebClientFailure(errorCode);
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures, such as a missing image, are ignored so that they do not suppress
        // onSuccess for the page.
        if(request.isForMainFrame()){
            isErrorOccurred = true;
            handler.onWebClientFailure(error.getErrorCode());
        }
    }

    @TargetApi(23)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if(request.isForMainFrame()){
            isErrorOccurred = true;
            // The HTTP status is passed through, so a 404 main-frame response calls
            // onHttpFailure(404).
            handler.onHttpFailure(errorResponse.getStatusCode());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        Uri.parse(urlNewString);
        // As in the newer overload: loaded in this same view, and true stops the default handling.
        view.loadUrl(urlNewString);
        return true;
    }

    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
        // Returning true means the WebView does not handle the URL itself, and this explicit load
        // keeps the navigation inside the view.
        view.loadUrl(request.getUrl().toString());
        return true;
    }
}
