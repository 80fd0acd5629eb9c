package com.syteza.ngaridoctor.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for the app's server calls. Each one runs the call on the io scheduler, delivers
 * on the main thread, ends the stream at the lifecycle event it is given (if any) and turns
 * errors into {@link ExceptionHandle.ResponeThrowable}, whose cause is the original error;
 * only {@link #applyApiSchedulers} leaves errors as they are. The other names are the same
 * transformer under the names the screens use.
 * <p>
 * The transformers are raw so that a screen may compose them onto any call whatever the type it
 * names, as the screens do (a wrapped call observed through its body type, for one).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RxSchedulers {

    private static final Function ERROR_MAPPER = new Function<Throwable, ObservableSource>() {
        @Override
        public ObservableSource apply(Throwable throwable) {
            return Observable.error(ExceptionHandle.handleException(throwable));
        }
    };

    private static ObservableTransformer schedule(final ObservableTransformer lifecycle, final boolean mapErrors) {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable upstream) {
                Observable observable = upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                if (lifecycle != null) {
                    observable = observable.compose(lifecycle);
                }
                if (mapErrors) {
                    observable = observable.onErrorResumeNext(ERROR_MAPPER);
                }
                return observable;
            }
        };
    }

    public static <T> ObservableTransformer applySchedulers() {
        return schedule(null, true);
    }

    public static <T> ObservableTransformer applySchedulers(ObservableTransformer lifecycle) {
        return schedule(lifecycle, true);
    }

    /**
     * Like applySchedulers, but the error reaches the observer as it was raised (an
     * APIException stays an APIException).
     */
    public static <T> ObservableTransformer applyApiSchedulers(ObservableTransformer lifecycle) {
        return schedule(lifecycle, false);
    }

    public static <T> ObservableTransformer applySchedulersUntil(ObservableTransformer lifecycle) {
        return applySchedulers(lifecycle);
    }

    public static <T> ObservableTransformer bindLifecycle(ObservableTransformer lifecycle) {
        return applySchedulers(lifecycle);
    }

    public static <T> ObservableTransformer withLifecycle(ObservableTransformer lifecycle) {
        return applySchedulers(lifecycle);
    }

    public static <T> ObservableTransformer applyLifecycle(ObservableTransformer lifecycle) {
        return applySchedulers(lifecycle);
    }

    public static <T> ObservableTransformer bindToLifecycle(ObservableTransformer lifecycle) {
        return applySchedulers(lifecycle);
    }

    public static <T> ObservableTransformer bindUntil(ObservableTransformer lifecycle) {
        return applySchedulers(lifecycle);
    }

    public static <T> ObservableTransformer ioToMain() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer ioToMain(ObservableTransformer lifecycle) {
        return applySchedulers(lifecycle);
    }

    public static <T> ObservableTransformer ioMain() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer ioMain(ObservableTransformer lifecycle) {
        return applySchedulers(lifecycle);
    }

    /**
     * The call runs on the io scheduler; its result, as with the others, comes on the main
     * thread, where the screens that use it go on to touch their views.
     */
    public static <T> ObservableTransformer io() {
        return applySchedulers();
    }

    /**
     * Results on the main thread; the call itself runs on the io scheduler, as network work may
     * not run on the main thread.
     */
    public static <T> ObservableTransformer mainThread() {
        return applySchedulers();
    }
}
