/*
 * Stand-in for HMSAgent's DeleteTokenHandler: the result code of deleting a Huawei push token
 * (0 = success).
 */
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {
    void onResult(int rst);
}
