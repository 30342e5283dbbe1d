// Stand-in for Umeng push's message: only the custom JSON that the app's click handler reads.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
