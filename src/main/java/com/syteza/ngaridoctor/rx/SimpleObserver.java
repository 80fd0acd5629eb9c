package com.syteza.ngaridoctor.rx;

import android.util.Log;

import com.syteza.ngaridoctor.http.response.ResponseWraper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of calls that answer a whole {@link ResponseWraper}: it takes the wrapper apart and
 * hands its body (null included) to {@link #onSuccess}, which passes it on to {@link #onResult}
 * unless a subclass overrides it.
 */
public abstract class SimpleObserver<T> implements Observer<ResponseWraper<T>> {

    /**
     * The subscription of this observer; null until onSubscribe has run.
     */
    public Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(ResponseWraper<T> response) {
        onSuccess(response == null ? null : response.body);
    }

    public void onSuccess(T body) {
        onResult(body);
    }

    public void onResult(T body) {
    }

    @Override
    public void onError(Throwable e) {
        Log.w("SimpleObserver", "request failed: " + e.getMessage(), e);
    }

    @Override
    public void onComplete() {
    }
}
