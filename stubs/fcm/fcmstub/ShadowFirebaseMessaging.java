// Stand-in for the push-token service (Google Play services and Firebase's backend), which this
// host lacks: a Robolectric shadow of FirebaseMessaging whose getToken() completes with one random
// token made once, as the real service gives one token per installation.
// Applied through src/test/resources/robolectric.properties.
package fcmstub;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    private static final String TOKEN = UUID.randomUUID().toString();

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
