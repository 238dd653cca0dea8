/*
 * Drives the app inside Robolectric against the replacement backend. It starts the server, sets up
 * FristActivity, takes the intent that activity launches and builds MainActivity from it, then
 * polls until the headline ListView has rows. It then renders the decor view into a PNG and prints
 * the visible texts. runUntil and runFor advance the paused main looper in small steps while also
 * sleeping in real time, so replies from the server's own threads can arrive between steps.
 */
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.info.R;
import com.torsalix.info.activity.FristActivity;
import com.torsalix.info.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device: the start command. Robolectric hosts the app; this starts the
 * replacement backend, launches FristActivity, follows it to MainActivity, waits for the
 * headline list, saves what the screen shows to target/screen.png and prints its texts.
 * Run it with: mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        stubserver.Server.start();
        // With the choreographer paused and a 16 ms frame delay, frames run only as the looper
        // clock is idled forward, one per 16 ms as on a 60 Hz display.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));

        Robolectric.buildActivity(FristActivity.class).setup();
        Intent[] main = new Intent[1];
        // The one-element array lets the lambda hand back the intent FristActivity started, which
        // becomes MainActivity's launch intent.
        runUntil(() -> (main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Activity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Rows exist only once the headline request has been answered and the adapter filled, so
        // this waits on the network as well as on layout.
        runUntil(() -> headlineRows(screen) > 0);
        // Half a second more of looper time and wall time before the screenshot lets work queued
        // after the first rows run.
        runFor(500);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png; its texts:");
        printTexts(screen);
    }

    private static int headlineRows(View view) {
        // Counts only the children of the visible ListView with id listview, that is, the rows
        // currently laid out, not the adapter's item count.
        if (view instanceof ListView && view.getId() == R.id.listview && view.isShown()) {
            return ((ListView) view).getChildCount();
        }
        int rows = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += headlineRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }

    private static void printTexts(View view) {
        // A view that is hidden or lies wholly off-screen is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void runUntil(java.util.function.BooleanSupplier condition) {
        // The limit is in wall-clock time; each failed check advances the looper and sleeps 16 ms
        // before trying again.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 15 s");
            }
            runFor(16);
        }
    }

    private static void runFor(long millis) {
        // idleFor moves Robolectric's main looper clock forward and runs what falls due, while the
        // sleep gives the server's threads the same real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
