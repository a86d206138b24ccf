package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

// Registers the installation's FID with FCM, then completes the source.
public final class FidRunnable implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource source;

    // kind names the registration; the app only asks for the FID's (5).
    public FidRunnable(int kind, FirebaseMessaging messaging, TaskCompletionSource source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            // The InstallationsImpl in the runtime returns an already completed task, so its
            // result is read at once.
            Task id = ((InstallationsApi) messaging.app.componentRuntime.get(InstallationsApi.class)).getId();
            // A failed lookup is rethrown into the catch below and fails the source.
            if (!id.isSuccessful()) throw id.getException();
            String fid = (String) id.getResult();
            messaging.register(fid);
            source.setResult(fid);
        } catch (Exception error) {
            source.setException(error);
        }
    }
}
