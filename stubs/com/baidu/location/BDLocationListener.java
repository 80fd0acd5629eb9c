/*
 * Stand-in for the Baidu location SDK (com.baidu.location): no location service is reached. A
 * started LocationClient reports one result without a fix (type 62), so callers fall back to
 * their own default area.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
