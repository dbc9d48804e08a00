// Stand-in for Baidu location's BDLocationListener: receives each location result (a = onReceiveLocation).
package com.baidu.location;

public interface BDLocationListener {

    void a(BDLocation location);
}
