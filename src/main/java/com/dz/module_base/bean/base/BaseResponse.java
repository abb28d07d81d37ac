/*
 * Plain holder for a reply: a string status code, a message, a payload typed by T and an optional
 * numeric error code.
 */
package com.dz.module_base.bean.base;

/**
 * The server's reply envelope: {"code":"200","message":"…","data":…}.
 */
public class BaseResponse<T> {
    private String code;
    private String message;
    private T data;
    /**
     * Boxed, so it stays null when the reply has no such field.
     */
    private Integer errCode;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public T getData() { return data; }

    public void setData(T data) { this.data = data; }

    public Integer getErrCode() { return errCode; }

    public void setErrCode(Integer errCode) { this.errCode = errCode; }
}
