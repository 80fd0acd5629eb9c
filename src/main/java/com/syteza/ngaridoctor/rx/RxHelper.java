package com.syteza.ngaridoctor.rx;

import io.reactivex.ObservableTransformer;

/**
 * Older name of {@link RxSchedulers} used by some screens.
 */
@SuppressWarnings("rawtypes")
public class RxHelper {

    public static <T> ObservableTransformer applySchedulers() {
        return RxSchedulers.applySchedulers();
    }
}
