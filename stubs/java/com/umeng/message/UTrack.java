// Stand-in for Umeng push's UTrack: holds the callback interface of PushAgent's alias calls.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
