package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import games.h365.platform.PlatformServer;
import games.h365.sdk.R;
import games.h365.sdk.activity.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Runs ExampleActivity under Robolectric against the stand-in platform server, playing the browser and the player. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer();
        ExampleActivity.domain = server.getDomain();
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // The browser: the login page sends its callback, the app's deep link, back with a token
        ActivityController<AuthenticationActivity> page =
                Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Uri loginPage = shadowOf(page.get()).getNextStartedActivity().getData();
        System.out.println("login page: " + loginPage);
        page.pause().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(loginPage.getQueryParameter("callback") + "&token=token-42&newUserInService=false"))).resume();

        // The player taps the ball, then FAQ on the panel that shows beside a ball on the left
        ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.floatBall.getMenuLayout().getChildAt(1).findViewById(R.id.faq_item).performClick();
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag(ExampleActivity.TAG).size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowLog.getLogsForTag(ExampleActivity.TAG).forEach(log -> System.out.println("game: " + log.msg));
        for (PlatformServer.Request request; (request = server.requests.poll(1, TimeUnit.SECONDS)) != null; ) {
            System.out.println("server got: " + request);
        }
        server.stop();
    }
}
