// Stand-in for the ReYun tracking SDK's settings.
package com.reyun.common;

public class ReYunConst {
    public static boolean DebugMode = false;
}
