package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

// Firebase installation ids (FIDs): made at random once, then kept in the app's preferences.
public final class InstallationsImpl implements InstallationsApi {
    private static final String KEY_FID = "fid";

    private final SharedPreferences preferences;

    public InstallationsImpl(Context context) {
        preferences = context.getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized TaskImpl getId() {
        String fid = preferences.getString(KEY_FID, null);
        if (fid == null) {
            // 16 bytes encode, without padding, to 22 URL-safe base64 characters (128 bits over 6
            // bits per character, rounded up).
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            // A FID's first four bits are 0111, so it starts with c, d, e or f.
            bytes[0] = (byte) (0x70 | (bytes[0] & 0x0F));
            fid = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            // apply writes in the background, but later getString calls see the value at once.
            preferences.edit().putString(KEY_FID, fid).apply();
        }
        TaskCompletionSource source = new TaskCompletionSource();
        source.setResult(fid);
        return source.task;
    }
}
