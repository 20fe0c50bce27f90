// Stand-in for the Yxme channel SDK's init result; the game reads nothing from it.
package com.yxme.sdk;

public class InitResult {
}
