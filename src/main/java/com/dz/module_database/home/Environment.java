package com.dz.module_database.home;

/**
 * A server environment offered on the login screen. url is the base URL (it must end with "/");
 * loginMode "0" hides the WeChat and QQ login buttons.
 */
public class Environment {
    public Long keyId;
    private String name;
    private String url;
    private String loginMode;

    public Environment() {
    }

    public Environment(Long keyId, String name, String url, String loginMode) {
        this.keyId = keyId;
        this.name = name;
        this.url = url;
        this.loginMode = loginMode;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }
}
