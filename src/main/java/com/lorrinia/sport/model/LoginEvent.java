/*
 * Immutable carrier for four strings about a logged-in user: the constructor fixes them once and
 * the getters only return them, so every subscriber that receives the same event reads the same
 * values.
 */
package com.lorrinia.sport.model;

/**
 * 第三方登录完成后发出的EventBus事件（sticky），带用户名、头像地址、性别和用户id。
 */
public class LoginEvent {
    private String name;
    private String iconUrl;
    private String gender;
    private String id;

    public LoginEvent(String name, String iconUrl, String gender, String id) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.gender = gender;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }
}
