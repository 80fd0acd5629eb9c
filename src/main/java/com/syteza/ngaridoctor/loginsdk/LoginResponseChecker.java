/*
 * Validates a login response inside an RxJava flatMap: a doctor with status 9 fails the stream
 * with an AuthException, and any other doctor passes through with a missing department copied from
 * the employment record.
 */
package com.syteza.ngaridoctor.loginsdk;

import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.ytjojo.http.exception.AuthException;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class LoginResponseChecker implements Function<UserInfoResponse, Observable<UserInfoResponse>> {

    @Override
    public Observable<UserInfoResponse> apply(@NonNull UserInfoResponse data) throws Exception {
        return checkDoctorStatus(data);
    }

    public Observable<UserInfoResponse> checkDoctorStatus(UserInfoResponse response) {
        if (response.getBody().getProperties().getDoctor().getStatus() != 9) {
            if(response.getBody().getProperties().getDoctor().getDepartment()==null)
                response.getBody().getProperties().getDoctor().setDepartment(response.getBody().getProperties().getEmployment().getDepartment());
            return Observable.just(response);
        } else {
            // LoginManager.login reports this to its callback as code -3 with this message.
            return Observable.error(new AuthException(-3, "你的账户已经注销..."));
        }
    }
}
