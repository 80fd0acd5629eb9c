/*
 * Login reply: the inherited success and err fields plus an FMUser in data.
 */
package com.selrozo.fm.doctor.api.http.response;

import com.selrozo.fm.doctor.api.entity.FMUser;

public class LoginResponse extends BaseResponse {
    public FMUser data;
}
