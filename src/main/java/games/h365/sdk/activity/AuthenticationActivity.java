package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.auth.AuthenticationManager;

/**
 * Opens the platform's page in the browser and hands the deep link that comes back to the
 * waiting manager. Coming back with no deep link hands on the first intent, which has no data.
 */
public class AuthenticationActivity extends Activity {
    private static final String EXTRA_URI = "uri";
    private boolean isPageOpened = false;

    public static void authenticate(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, AuthenticationActivity.class).putExtra(EXTRA_URI, uri));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isPageOpened || getIntent().getData() != null) {
            AuthenticationManager.receiveAuthentication(getIntent());
            finish();
        }
        else {
            isPageOpened = true;
            startActivity(new Intent(Intent.ACTION_VIEW, (Uri) getIntent().getParcelableExtra(EXTRA_URI)));
        }
    }
}
