/*
 * Helpers for the SDK: mapping an ApiException onto the HydraException family, and giving a device
 * id that stays the same across calls.
 */
package shared.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.vpn.client.storage.LocalStorage;

import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.NetworkException;

import java.io.IOException;
import java.util.UUID;

public class SdkUtils {
    /**
     * LocalStorage key under which the generated fallback id is kept.
     */
    public static final String KEY_DEVICE_ID = "com.anchorfree.hydrasdk.KEY_DEVICE_ID";

    /**
     * A transport failure becomes a NetworkException (so it is retried), an HTTP error an
     * ApiHydraException with the same code and result.
     */
    public static HydraException toHydraException(ApiException e) {
        // Only the direct cause is checked, so an IOException wrapped one level deeper falls
        // through to ApiHydraException.
        if (e.getCause() instanceof IOException) {
            return new NetworkException(e.getCause());
        }
        return new ApiHydraException(e.getCode(), e.getContent());
    }

    /**
     * ANDROID_ID, or else a random id kept in LocalStorage.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        LocalStorage storage = LocalStorage.getInstance(context);
        id = storage.getString(KEY_DEVICE_ID, "");
        // The first call without ANDROID_ID generates and commits a UUID; later calls read it
        // back, so the same id is returned each time.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            LocalStorage.Editor editor = storage.edit();
            editor.values.put(KEY_DEVICE_ID, id);
            editor.commit();
        }
        return id;
    }
}
