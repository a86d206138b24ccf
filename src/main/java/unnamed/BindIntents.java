/*
 * Builds an explicit-package intent for a ConnectionKey and fails early when no service resolves
 * it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class BindIntents {
    public static final int SERVICE_MISSING = 1;

    public static Intent create(Context context, ConnectionKey key) throws BindIntentException {
        Intent intent = new Intent(key.action).setPackage(key.packageName);
        // If no service in the key's package answers the action, it throws with SERVICE_MISSING
        // and the key's "action in package" text.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            throw new BindIntentException(new BindResult(SERVICE_MISSING, null, "No service answers " + key));
        }
        return intent;
    }
}
