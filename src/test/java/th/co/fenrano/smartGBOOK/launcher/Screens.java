package th.co.fenrano.smartGBOOK.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Opens launcher screens the way their callers do, and waits for answers on the main thread. */
public final class Screens {
    private Screens() {}

    /** Runs open with a screen in front (the caller), then starts the screen that it asked for. */
    public static <T extends Activity> T open(Class<T> screen, Consumer<Activity> open) {
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        open.accept(front);
        return Robolectric.buildActivity(screen, shadowOf(front).getNextStartedActivity()).setup().get();
    }

    /** Runs the main thread's posted work until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** Clicks button, waits for a message dialog (not the progress dialog) and returns its message. */
    public static String dialogAfter(View button) throws InterruptedException {
        ShadowAlertDialog.reset();
        button.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
