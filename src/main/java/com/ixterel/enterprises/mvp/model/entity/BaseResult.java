package com.ixterel.enterprises.mvp.model.entity;

/**
 * Success defaults to false, so a missing flag reads as failure.
 * Java, because Kotlin callers read it both as properties and through its getters (getData()).
 */
public class BaseResult<T> {
    private String code;
    private String msg;
    private boolean success;
    private T data;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public boolean getSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
