// Stands in for Umeng push: a received message.
package com.umeng.message.entity;

public class UMessage {
    public String msg_id;
    public String message_id;
    public String title;
    public String text;
    public String custom;
    /** What a click does: "go_custom" hands the message to dealWithCustomAction, anything else opens the app. */
    public String after_open;
}
