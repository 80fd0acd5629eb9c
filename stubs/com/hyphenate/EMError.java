// Stand-in for the Easemob IM SDK (com.hyphenate): error codes reported to callbacks and listeners.
package com.hyphenate;

public class EMError {
    public static final int EM_NO_ERROR = 0;
    public static final int GENERAL_ERROR = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int USER_NOT_FOUND = 204;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
}
