package com.ixterel.enterprises.mvp.model.entity;

/**
 * Not Parcelable. expires_in is 0 when absent, and the strings are null.
 * Java, because Kotlin callers read it both as properties and through its getters.
 */
public class LoginResult {
    private String access_token; //用户系统秘钥
    private String token_type;
    private String refresh_token; //刷新秘钥
    private String msg;
    private long expires_in; //过期时间
    private String handsetCode;

    public String getAccess_token() { return access_token; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }
    public String getToken_type() { return token_type; }
    public void setToken_type(String token_type) { this.token_type = token_type; }
    public String getRefresh_token() { return refresh_token; }
    public void setRefresh_token(String refresh_token) { this.refresh_token = refresh_token; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public long getExpires_in() { return expires_in; }
    public void setExpires_in(long expires_in) { this.expires_in = expires_in; }
    public String getHandsetCode() { return handsetCode; }
    public void setHandsetCode(String handsetCode) { this.handsetCode = handsetCode; }
}
