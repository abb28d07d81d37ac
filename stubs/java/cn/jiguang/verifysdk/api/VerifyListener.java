/*
 * Stand-in for the JVerification SDK's VerifyListener: the callback loginAuth reports to
 * (code, content, operator). The stand-in only ever reports a failure code.
 */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
