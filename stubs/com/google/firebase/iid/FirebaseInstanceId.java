// Stand-in for Firebase Instance ID: one token per process, made at run time, replaced after deleteInstanceId.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            // A random UUID, not a token issued by the Firebase servers.
            token = UUID.randomUUID().toString();
        }
        final String current = token;
        return Tasks.forResult(() -> current);
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
