/*
 * Holds nine lowercase section names as static final strings, so unlike CommandList they are
 * constants usable as switch labels.
 */
package com.utils;

public class CommandType {
    public static final String Chat = "chat";
    public static final String Push = "push";
    public static final String Channel = "channel";
    public static final String Ad = "ad";
    public static final String Sms = "sms";
    public static final String Pay = "pay";
    public static final String Feedback = "feedback";
    public static final String Track = "track";
    public static final String Other = "other";
}
