/*
 * Holds one logged-in user's session as plain mutable fields: the credentials and handset code
 * entered at login, the token values from the server, the selected organisation, the user's id and
 * name, and the three mtr_ settings. Getters and setters do no checks, so until set every String
 * is null and both longs are 0. AppDriver clears the stored user by passing a fresh User() to
 * upDateUser, so that user has every String null and both longs 0.
 */
package com.ixterel.enterprises.mvp.model.entity;

/**
 * 登录用户信息，由UserManager加密保存到文件。
 * A Java bean so that Kotlin callers can use both the property form and getX()/setX().
 * tokenFirstTime is the login time in seconds; expires_in is 0 when the server gave none.
 */
public class User {
    private String userCode;        //账号
    private String userPwd;         //密码
    private String handsetCode;     //手持机注册码
    private long tokenFirstTime;    //获取token的时间
    /**
     * The underscore names carry into the accessors, so Kotlin reads these as access_token,
     * token_type and refresh_token.
     */
    private String access_token;    //用户系统秘钥
    private String token_type;
    private String refresh_token;   //刷新秘钥
    /**
     * A fresh User() also holds 0 here, so a zero cannot tell an unset user from a server that
     * gave no expiry.
     */
    private long expires_in;        //过期时间
    private String currentOrg;      //当前公司id
    private String currentOrgName;  //当前公司名称
    private String user;            //用户id
    private String userName;        //用户姓名
    private String mtr_ip;          //MTR700地址
    private String mtr_user;
    private String mtr_pwd;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getHandsetCode() {
        return handsetCode;
    }

    public void setHandsetCode(String handsetCode) {
        this.handsetCode = handsetCode;
    }

    public long getTokenFirstTime() {
        return tokenFirstTime;
    }

    public void setTokenFirstTime(long tokenFirstTime) {
        this.tokenFirstTime = tokenFirstTime;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getCurrentOrg() {
        return currentOrg;
    }

    public void setCurrentOrg(String currentOrg) {
        this.currentOrg = currentOrg;
    }

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMtr_ip() {
        return mtr_ip;
    }

    public void setMtr_ip(String mtr_ip) {
        this.mtr_ip = mtr_ip;
    }

    public String getMtr_user() {
        return mtr_user;
    }

    public void setMtr_user(String mtr_user) {
        this.mtr_user = mtr_user;
    }

    public String getMtr_pwd() {
        return mtr_pwd;
    }

    public void setMtr_pwd(String mtr_pwd) {
        this.mtr_pwd = mtr_pwd;
    }
}
