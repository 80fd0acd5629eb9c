package com.selrozo.fm.doctor.api;

/**
 * Result of a user authentication with the family-doctor service.
 */
public interface AuthCallback {
    void onSuccess(String response);

    void onFailure(String message);
}
