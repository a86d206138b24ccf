/*
 * Opens a web URL as a Trusted Web Activity. onCreate starts the view intent unless
 * shouldLaunchImmediately returns false. The URL is the launching intent's data, or else this
 * activity's default-URL meta-data.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

// Opens the launching URL in the browser as a Trusted Web Activity.
public class TwaLauncherActivity extends Activity {
    static final String META_DATA_DEFAULT_URL = "android.support.customtabs.trusted.DEFAULT_URL";
    static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    static final String EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY =
        "android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that returns false here must call launchTwa itself.
        if (shouldLaunchImmediately()) launchTwa();
    }

    public boolean shouldLaunchImmediately() {
        // Overridable; this class always launches in onCreate.
        return true;
    }

    public Uri getLaunchingUrl() {
        // Intent data, such as a tapped deep link, takes precedence over the default URL.
        Uri data = getIntent().getData();
        if (data != null) return data;
        try {
            Bundle metaData = getPackageManager()
                .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            return Uri.parse(metaData.getString(META_DATA_DEFAULT_URL));
        } catch (PackageManager.NameNotFoundException error) {
            // This activity's own component should always resolve, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(error);
        }
    }

    public void launchTwa() {
        // Going through a Bundle makes the session key present with a null value.
        Bundle session = new Bundle();
        // No Custom Tabs session is kept: the browser gets the extra with no binder.
        session.putBinder(EXTRA_SESSION, null);
        // Sends a plain ACTION_VIEW with the TWA flag set to true.
        startActivity(new Intent(Intent.ACTION_VIEW, getLaunchingUrl())
            .putExtras(session)
            .putExtra(EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, true));
    }
}
