package com.syteza.ngaridoctor.rx;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Base observer of the app's server calls. It keeps its Disposable in {@link #disposable}, so a
 * caller can cancel a running call, and hands each value to {@link #onSuccess}, which subclasses
 * override when they do not override onNext themselves. Errors are only logged unless a subclass
 * overrides onError.
 */
public abstract class RxObserver<T> implements Observer<T> {

    /**
     * The subscription of this observer; null until onSubscribe has run.
     */
    public Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T value) {
        onSuccess(value);
    }

    /**
     * Receives each value when onNext is not overridden.
     */
    public void onSuccess(T value) {
    }

    @Override
    public void onError(Throwable e) {
        Log.w("RxObserver", "request failed: " + e.getMessage(), e);
    }

    @Override
    public void onComplete() {
    }
}
