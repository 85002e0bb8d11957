/*
 * Holds the three row views that NotificationAdapter.bindView keeps as a row's tag, avoiding
 * repeated lookups.
 */
package com.torravio.f24.euro.ui.Notifications;

import android.widget.ImageView;
import android.widget.TextView;

class NotificationViewHolder {
	ImageView icon;
	TextView name;
	ImageView selector;
}
