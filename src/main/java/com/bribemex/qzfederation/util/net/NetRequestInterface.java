/*
 * Callback contract for a finished request, giving status code, headers, raw body and the caller's
 * request code.
 */
package com.bribemex.qzfederation.util.net;

import cz.msebera.android.httpclient.Header;

public interface NetRequestInterface
{
    public void onResponseSuccess(int statusCode, Header[] headers, byte[] response, int requestCode);

    public void onResponseFailed(int statusCode, Header[] headers, byte[] responseBody, int requestCode);
}
