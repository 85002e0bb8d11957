/*
 * Holds an item's notification bits with locked and disabled masks, plus a loading flag.
 */
package com.torravio.f24.euro.data.model;

public class NotificationItemMask {
    public int id;
    public int notifications;
    public int mask_locked;
    public int mask_disabled;
    public boolean loading = false;
}
