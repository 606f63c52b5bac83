/*
 * Channel through which billing results reach Unity as a type, a response code and a text.
 */
package com.telrotra.shooting;

public interface UnityCallBack {
    public void OnMessage(int type, int responseCode, String message);
}
