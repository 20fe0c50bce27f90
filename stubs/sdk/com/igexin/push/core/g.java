// Stand-in for the push SDK's runtime values that the writers in com.igexin.push.core.b store.
package com.igexin.push.core;

public class g {
    public static String y = "";
    public static long q_2 = 0;
    public static String r = "";
}
