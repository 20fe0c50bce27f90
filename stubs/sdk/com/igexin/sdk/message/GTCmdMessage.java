// Stand-in for the push SDK's command receipt; the game reads nothing from it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
