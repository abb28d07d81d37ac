package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of {@code Activity.startActivityIfNeeded}: on a device the activity manager starts
 * the screen (a new instance is needed whenever the target is not the calling screen itself); under
 * Robolectric the call goes to an empty activity-manager proxy and nothing is started or recorded.
 * Here it starts the screen for its result, as the device does, so it shows among the started screens.
 */
@Implements(Activity.class)
public class ShadowStartIfNeeded extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
