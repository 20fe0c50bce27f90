/*
 * Adds nothing; all its behavior comes from UnityPlayerNativeActivity.
 */
package com.zalbetro.thequeen;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{

}
