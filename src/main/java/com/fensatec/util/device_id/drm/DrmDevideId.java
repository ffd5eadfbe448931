package com.fensatec.util.device_id.drm;

import android.media.MediaDrm;
import android.util.Log;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * A device id from the Widevine DRM's unique device id, hashed with the app id so that each app
 * sees its own; "" when the device gives none.
 */
public class DrmDevideId {
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    public static String getMd5DeviceId(String appId) {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] deviceId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            if (deviceId == null || deviceId.length == 0) {
                return "";
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(deviceId);
            md5.update(String.valueOf(appId).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Throwable e) {
            Log.d("DrmDevideId", "no drm id: " + e);
            return "";
        } finally {
            if (mediaDrm != null) {
                mediaDrm.close();
            }
        }
    }
}
