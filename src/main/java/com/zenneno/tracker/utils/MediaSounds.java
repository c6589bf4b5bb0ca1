package com.zenneno.tracker.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Plays the device's default sound of a RingtoneManager type, such as TYPE_NOTIFICATION.
 */
public class MediaSounds {

    public MediaSounds(Context context, int type) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(type));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
