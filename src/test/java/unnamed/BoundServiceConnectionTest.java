package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service is bound through Robolectric's shadow application, so no real service process is
 * involved.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundServiceConnectionTest {
    private static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceConnectionManager manager = new ServiceConnectionManager(app, 5000);
    private final ComponentName[] seen = new ComponentName[1];
    private final IBinder[] seenBinder = new IBinder[1];
    private final ServiceConnection listener = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            seen[0] = name;
            seenBinder[0] = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            seenBinder[0] = null;
        }
    };

    @Test
    public void bindConnectsTheListeners() {
        ComponentName service = new ComponentName(app, "es.taldatro.app.TaldaTroMessagingService");
        IBinder binder = new Binder();
        // Robolectric hands this name and binder to any bindService call for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder);

        assertSame(BindResult.SUCCESS, connect(new ConnectionKey(ACTION, app.getPackageName())));
        // The shadow posts onServiceConnected to the main looper, so the listener fields stay null
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(service, seen[0]);
        assertSame(binder, seenBinder[0]);
        // A new, equal key must reach the connection bound above.
        assertEquals(1, manager.connectionFor(new ConnectionKey(ACTION, app.getPackageName())).connectionState);
    }

    @Test
    public void bindFailuresAreReported() {
        // Robolectric's bindService returns false for this action, which the connection must
        // report as status 16.
        shadowOf(app).declareActionUnbindable(ACTION);
        assertEquals(16, connect(new ConnectionKey(ACTION, app.getPackageName())).statusCode);
        // No service resolves for this action and package, which is reported apart from a failed
        // bind.
        assertEquals(BindIntents.SERVICE_MISSING, connect(new ConnectionKey("no.such.ACTION", "no.such")).statusCode);
    }

    private BindResult connect(ConnectionKey key) {
        BoundServiceConnection connection = manager.connectionFor(key);
        // The listener is registered before binding so it receives the connect callback.
        connection.listeners.put(listener, listener);
        // Runnable::run runs any handed-off work on the test thread before bindService returns.
        return connection.bindService("test", Runnable::run);
    }
}
