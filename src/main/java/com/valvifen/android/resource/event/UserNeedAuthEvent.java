/*
 * Stateless marker class; an instance carries no data beyond its type.
 */
package com.valvifen.android.resource.event;

public class UserNeedAuthEvent {
    /**
     * 如果匿名身份查看某些资源需要登录的情况下的跳转登录页事件
     */
    public UserNeedAuthEvent(){

    }
}
