/*
 * Holds a Location, a t.a value and a long in static fields; each is set through an overload of a
 * and read back through a(), b() or c().
 */
package com.baidu.location;

import android.location.Location;

public class y {

    private static Location c;
    private static t.a b;
    private static long a;

    public static long a() {
        return a;
    }

    public static void a(long time) {
        a = time;
    }

    public static void a(Location location) {
        c = location;
    }

    public static void a(t.a callback) {
        b = callback;
    }

    public static t.a b() {
        return b;
    }

    public static Location c() {
        return c;
    }
}
