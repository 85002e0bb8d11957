/*
 * Wraps a list of NotificationItemMask entries for one notification response.
 */
package com.torravio.f24.euro.data.model;

import java.util.ArrayList;

public class NotificationListItems {
    public ArrayList<NotificationItemMask> list;
}
