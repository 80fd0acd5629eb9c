package com.syteza.ngaridoctor.rx;

import io.reactivex.ObservableTransformer;

/**
 * Older name of {@link RxSchedulers} used by some screens.
 */
@SuppressWarnings("rawtypes")
public class RxUtils {

    public static <T> ObservableTransformer bindLifecycle(ObservableTransformer lifecycle) {
        return RxSchedulers.bindLifecycle(lifecycle);
    }
}
