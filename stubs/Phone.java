// Stand-in for the phone: runs the app under Robolectric against the portal stand-in, as a user would.
// mvn -q test -Dtest=Phone -Dsteps="Archive,Films,back" [-Dportal=folder]
// A step is a row's title to tap, back, offline or online. Each screen is printed and saved as a PNG in target/.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitro.proje_pakhsh1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Toast toast;
    private int shots;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PortalServer server = new PortalServer(new File(System.getProperty("portal", "stubs/portal")));
        server.connect(app);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (String step : System.getProperty("steps", "").split(",")) {
            if (screens.isEmpty() || step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            Activity top = screens.peek().get();
            if (step.equals("offline") || step.equals("online")) {
                shadowOf(connectivity).setActiveNetworkInfo(step.equals("online") ? network : null);
                continue;
            } else if (step.equals("back")) {
                // The back key is handed straight to the activity's dispatchKeyEvent rather than
                // arriving through the window as a real key press does.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (!tap(top, step)) {
                System.out.println("| no row titled " + step);
                continue;
            }
            settle(false);
        }
        server.stop();
    }

    private void open(Intent intent) throws Exception {
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        settle(true);
    }

    // lets the clock and Ion's answers run until the screen starts another or a few seconds pass
    private void settle(boolean opened) throws Exception {
        Activity top = screens.peek().get();
        Intent next = null;
        // Waiting ends after 40 rounds of 100 ms of main-looper time, about four simulated
        // seconds, so work that a real phone would finish later is never shown.
        for (int i = 0; i < 40 && next == null; i++) {
            frame(top);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(top).getNextStartedActivity();
        }
        if (opened && next != null) {
            show(top);
        }
        if (top.isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (next == null && !screens.isEmpty()) {
                screens.peek().restart().resume();
            }
        }
        if (next != null) {
            open(next);
        } else if (screens.isEmpty()) {
            System.out.println("| the app is closed");
        } else {
            show(screens.peek().get());
        }
    }

    private boolean tap(Activity top, String title) {
        ListView list = top.findViewById(R.id.list);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // The row clicked is a fresh view built by the adapter, not the one drawn on screen,
            // unlike a real touch, which lands on the displayed row.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(title(row))) {
                return list.performItemClick(row, i, i);
            }
        }
        return false;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.rowahkam_txt)).getText().toString();
    }

    private void show(Activity activity) throws Exception {
        System.out.println("| screen: " + activity.getClass().getSimpleName());
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            System.out.println("|   " + title(list.getAdapter().getView(i, null, list)));
        }
        WebView web = activity.findViewById(R.id.wv);
        if (web != null) {
            System.out.println("|   url " + shadowOf(web).getLastLoadedUrl());
            System.out.println("|   " + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "portrait")
                    + ", header " + (activity.findViewById(R.id.wv_header_top).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("|   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = frame(activity);
        File file = new File("target", "screen-" + ++shots + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("|   saved " + file);
    }

    // draws the screen as the display does: Ion loads an image once it is drawn
    private Bitmap frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
