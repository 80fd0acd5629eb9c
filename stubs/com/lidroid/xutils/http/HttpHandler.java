/*
 * Stands in for xUtils 2's com.lidroid.xutils.http.HttpHandler: the handle of one running
 * HttpUtils request, through which it can be cancelled.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

import okhttp3.Call;

public class HttpHandler<T> {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private volatile Call call;
    private volatile boolean cancelled;
    private volatile State state = State.WAITING;
    private RequestCallBack<T> callback;

    public HttpHandler(RequestCallBack<T> callback) {
        this.callback = callback;
    }

    /** Set by HttpUtils once the HTTP call exists. */
    public void setCall(Call call) {
        this.call = call;
        if (cancelled) {
            call.cancel();
        }
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callback;
    }

    public void setRequestCallBack(RequestCallBack<T> callback) {
        this.callback = callback;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stops the request: the HTTP call is cancelled and, instead of onSuccess or onFailure, the
     * callback gets onCancelled (on the main thread).
     */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        state = State.CANCELLED;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        final RequestCallBack<T> cb = callback;
        if (cb != null) {
            com.lidroid.xutils.HttpUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onCancelled();
                }
            });
        }
    }
}
