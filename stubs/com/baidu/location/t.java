// Stand-in for Baidu location's internal class t: only its callback type a, which y stores.
package com.baidu.location;

public class t {

    public interface a {
    }
}
