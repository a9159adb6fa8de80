package com.example.commondataprivacy.http;

import retrofit2.Response;

/**
 * Result of a call made through HttpUtil, delivered on the main thread. onSuccess gets every
 * answer of the server, also an HTTP error (then body() is null and code() tells why); onFailed
 * gets a call that never got an answer.
 */
public interface HttpResponse<T> {
    void onSuccess(Response<T> response);

    void onFailed(Throwable t);
}
