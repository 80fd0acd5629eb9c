/*
 * Supplies the retryWhen handler for the login streams: each upstream error is paired with an
 * attempt number from 1 to 3. Network failures on attempts 1 and 2 get a growing delay, and
 * anything else becomes the final error. A timer emission makes retryWhen resubscribe to the
 * request, while an error emission ends the stream with that error.
 */
package com.syteza.ngaridoctor.loginsdk;

import com.android.sys.utils.StringUtils;
import com.ytjojo.http.exception.APIException;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RetryWithDelay implements Function {

    /**
     * Allows two resubscriptions; the range below yields maxRetries + 1 numbers so the third error
     * still gets paired and then surfaced.
     */
    private int maxRetries = 2;
    private long retryDelayMillis = 3000;
    private long delayIncrementMillis = 3000;

    @Override
    public Object apply(@NonNull Object o) throws Exception {
        return retryHandler((Observable<? extends Throwable>) o);
    }

    public Observable<?> retryHandler(Observable<? extends Throwable> errors){
        // zipWith pairs the nth error with the number n; once the range runs out the zip
        // completes.
        return errors.zipWith(Observable.range(1, maxRetries + 1),new BiFunction<Throwable, Integer, RetryAttempt>() {
            @Override
            public RetryAttempt apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                return toAttempt(throwable, integer);
            }
            public RetryAttempt toAttempt(Throwable throwable, Integer integer){
                return new RetryAttempt(throwable, integer);
            }

        }).flatMap(new Function<RetryAttempt, Observable<?>>() {
            @Override
            public Observable<?> apply(@NonNull RetryAttempt retryAttempt) throws Exception {
                return retryOrFail(retryAttempt);
            }
            public Observable<?> retryOrFail( RetryAttempt retryAttempt) throws Exception {

                // 网络类错误在次数内延时重试，其余错误直接抛出
                if (retryAttempt.error instanceof ConnectException || retryAttempt.error instanceof SocketTimeoutException ||
                        retryAttempt.error instanceof TimeoutException || retryAttempt.error instanceof UnknownHostException
                        ||retryAttempt.error instanceof EOFException) {
                    if (retryAttempt.attemptCount < maxRetries + 1) {
                        // The delay grows linearly: attempt 1 waits 3000 ms, and attempt 2 waits
                        // 3000 + 1 × 3000 = 6000 ms.
                        long nextRetryDelay = retryDelayMillis + (retryAttempt.attemptCount - 1)
                                * delayIncrementMillis;

                        return Observable.timer(nextRetryDelay, TimeUnit.MILLISECONDS).observeOn(Schedulers.io());

                    }
                }
                // An API 500 error while no client id is known starts a new client id request so
                // later calls can carry one; the current error is still emitted.
                if (retryAttempt.error instanceof APIException && ((APIException) retryAttempt.error).code == 500 && StringUtils.isEmpty(LoginManager.getInstance().getClientId())) {
                    LoginManager.getInstance().initClientId();
                }
                return Observable.error(retryAttempt.error);
            }
        });

    }

    /**
     * Pairs an error with its 1-based attempt number.
     */
    private class RetryAttempt {
        private int attemptCount;
        private Throwable error;

        public RetryAttempt(Throwable throwable, int attemptCount) {
            this.attemptCount = attemptCount;
            this.error = throwable;
        }
    }
}
