/*
 * Holds a notifications token and a push flag as plain fields.
 */
package com.torravio.f24.euro.data.model;

public class PushNotifications {
    public String notifications_token;
    public boolean push;
}
