/*
 * Stand-in for iFlytek MSC's InitListener: told the engine's init code (0 = ready). The stand-in
 * recognizer always reports a non-zero code.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
