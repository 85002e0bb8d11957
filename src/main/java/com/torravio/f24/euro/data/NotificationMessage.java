/*
 * Builds one displayable push notification from a message data map and picks its sound and
 * vibration. The constructor reads the match, title, name, text and type keys and passes them
 * through setters in a fixed order: setText runs after setTitle, so a second text line can replace
 * the title. setType looks up the icon and sound for the event type. applySound fills a
 * notification builder and configureChannel a notification channel, both driven by settings
 * entries 7 and 8.
 */
package com.torravio.f24.euro.data;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.Map;

public class NotificationMessage {
    public String title;
    public String name;
    public Integer type;
    public String text;
    public String matchString;
    public Integer matchId;
    /**
     * Number of texts merged into this message; it starts at 1 and grows with each appendText.
     */
    public int count;
    public int iconResource;
    public int soundResource;

    public NotificationMessage(Map data) {
        // With no match key, matchId becomes 100; a non-numeric value makes Integer.parseInt
        // throw.
        matchString = (String) data.get("match");

        if (matchString != null) {
            matchId = Integer.parseInt(matchString);
        } else {
            matchId  = 100;
        }

        setTitle((String) data.get("title"));
        setName((String) data.get("name"));
        setText((String) data.get("text"));
        // setType parses with Integer.parseInt, so a missing or non-numeric type throws here and
        // the message is never built.
        setType((String) data.get("type"));
        count = 1;
    }

    public String getDisplayName() {
        return this.name == null ? this.title : this.name;
    }

    /**
     * Joins with a newline, unlike setText, which turns newlines into dashes. Example: text "A"
     * followed by appendText("B") gives "A\nB" and count 2.
     */
    public void appendText(String text) {
        this.text += "\n"+ text;
        count++;
    }

    public void setTitle(String title) {
        if (AppHelper.isEmpty(title)) {
            this.title = "Futbol24";
        } else {
            this.title = title;
        }
    }

    public void setName(String name) {
        if (AppHelper.isEmpty(name)) {
            this.name = null;
        } else {
            this.name = name;
        }
    }

    /**
     * A multi-line text sets title to its second line and flattens the text. Example: "Goal\nHome
     * 1-0" gives title "Home 1-0" and text "Goal - Home 1-0". A null text becomes "-".
     */
    public void setText(String text) {
        if (text != null) {
            String[] lines = text.split("\n");
            if (lines != null && lines.length > 1) {
                title = lines[1];
            }

            this.text = text.replace("\n", " - ");
        } else {
            this.text = "-";
        }
    }

    public void setType(String type) {
        this.type = Integer.parseInt(type);

        // Icon and sound both depend on the parsed type; a soundResource of 0 means there is no
        // event sound, and the sound choices fall back to the default.
        iconResource = F24.getNotificationIcon(this.type);
        soundResource = F24.getApp().getSoundForEventType(this.type);
    }

    public String getMatchString() {
        return matchString;
    }

    /**
     * In the background: with setting 7 on, it uses the event sound, or the default notification
     * sound when there is none; with setting 7 off, it uses the bundled whistle. Setting 8 adds
     * the vibration pattern {0, 1000}, which starts at once and vibrates for one second. In the
     * foreground only the default sound is set and no vibration.
     */
    public void applySound(NotificationCompat.Builder notificationBuilder, boolean appBackground) {
        if (appBackground) {
            if (AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[7], AppConstants.SettingKeys.settingDefaults[7])) {
                if (soundResource != 0) {
                    notificationBuilder.setSound(Uri.parse("android.resource://"+ F24.getAppContext().getPackageName() + "/" + soundResource));
                } else {
                    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
            } else {
                notificationBuilder.setSound(Uri.parse("android.resource://"+ F24.getAppContext().getPackageName() + "/" + R.raw.whistle));
            }

            boolean vib = AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[8], AppConstants.SettingKeys.settingDefaults[8]);
            if (vib) {
                // Vibration
                notificationBuilder.setVibrate(new long[] { 0, 1000 });
            }
        } else {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
    }

    /**
     * Makes the same sound choice as the background branch of applySound, but sets it on the
     * channel with notification-usage audio attributes. Vibration is turned on only when setting 8
     * is on; otherwise the channel keeps its own setting.
     */
    public void configureChannel(NotificationChannel mChannel) {
        AudioAttributes att = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();

        if (AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[7], AppConstants.SettingKeys.settingDefaults[7])) {
            if (soundResource != 0) {
                mChannel.setSound(Uri.parse("android.resource://"+ F24.getAppContext().getPackageName() + "/" + soundResource), att);
            } else {
                mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), att);
            }
        } else {
            mChannel.setSound(Uri.parse("android.resource://"+ F24.getAppContext().getPackageName() + "/" + R.raw.whistle), att);
        }

        if (AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[8], AppConstants.SettingKeys.settingDefaults[8])) {
            // Vibration
            mChannel.enableVibration(true);
        }
    }
}
