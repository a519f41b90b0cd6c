/*
 * The body handed over may be fresh, a cached copy, or a synthesized failure.
 */
package com.dorvolin.sdk.net.http;

/**
 * Receives the body of a RequestTask on the main thread. A network failure also arrives here, as
 * a body whose state is not 1.
 */
public interface RequestCallback {

    void onResponse(String response);
}
