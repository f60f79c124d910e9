/*
 * Runs the app's screens under Robolectric against a local HTTPS portal serving a temporary
 * folder. The splash saves setting.txt into default shared preferences and opens the top menu,
 * each menu loads config.txt and lists one level, and a tap opens a submenu or a web page. Stored
 * settings and menu must survive a failed download or a lost network. Downloads answer
 * asynchronously, so tests write files with serve, build activities with setup, then poll with
 * waitFor.
 */
package com.zalvitro.proje_pakhsh1;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public TemporaryFolder portal = new TemporaryFolder();
    private PortalServer server;
    private Application app;
    private SharedPreferences pref;

    /**
     * Points Ion's default instance at the portal before any activity is built.
     */
    @Before
    public void startPortal() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        server = new PortalServer(portal.getRoot());
        server.connect(app);
    }

    @After
    public void stopPortal() throws Exception {
        server.stop();
    }

    @Test
    public void splashStoresTheSettingsThenOpensTheMenuAfterThreeSeconds() throws Exception {
        serve("setting.txt", "https://media-portal.example/s.png", "https://media-portal.example/h.png", "khali", "khali", "1", "#112233", "#445566");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Builds whichever activity the manifest's launch intent names, so this also checks that
        // the splash is the entry screen.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        // The settings appear only when the download answers, so this polls for the last key.
        waitFor(() -> pref.contains("font_color"));
        // A TreeMap sorts the keys so the string is stable. The seven lines landed in order as
        // splash_bg, header_top, bg, logo, type, btn_color and font_color.
        assertEquals("{bg=khali, btn_color=#112233, font_color=#445566, header_top=https://media-portal.example/h.png, logo=khali, "
                + "splash_bg=https://media-portal.example/s.png, type=1}", new TreeMap<>(pref.getAll()).toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing starts before the delay; idleFor advances the main looper's clock by three
        // seconds to fire it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(0, menu.getIntExtra("cur_num", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuListsTheTopLevelItemsInOrderStyledFromTheSettings() throws Exception {
        // commit writes synchronously, so the menu reads type 0 and both colors when created.
        pref.edit().putString("type", "0").putString("btn_color", "#123456").putString("font_color", "#abcdef").commit();
        // lines without exactly 6 fields are skipped
        serve("config.txt", "5,0,u5,i5,1,A", "6,5,u6,i6,0,Child", "8,0,u8,i8,Short", "9,0,u9,i9,1,Long,x", "3,0,u3,i3,0,C");
        ListView list = list(menu(0));
        // Only six-field rows with parent 0 remain, in file order: A (id 5) before C (id 3).
        assertEquals(asList("A", "C"), titles(list));
        View row = row(list, 0);
        assertEquals(Color.parseColor("#abcdef"), ((TextView) row.findViewById(R.id.rowahkam_txt)).getCurrentTextColor());
        View button = row.findViewById(R.id.row_bg2);
        // With type 0 the row shows row_bg2, filled with btn_color.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(Color.parseColor("#123456"), ((ShapeDrawable) button.getBackground()).getPaint().getColor());
    }

    @Test
    public void aTapOpensTheChildrenOfAnItemOrThePageOfALeaf() throws Exception {
        serve("config.txt", "1,0,u1,i1,1,A", "2,1,u2,i2,0,B", "3,0,u3,i3,1,C");
        MainActivity top = menu(0);
        tap(list(top), 0);
        Intent sub = shadowOf(top).getNextStartedActivity();
        // The submenu's cur_num is the tapped item's id, so it lists the rows under 1.
        assertEquals(1, sub.getIntExtra("cur_num", -1));
        MainActivity children = menu(sub);
        assertEquals(asList("B"), titles(list(children)));
        tap(list(children), 0);
        Intent page = shadowOf(children).getNextStartedActivity();
        assertEquals(webview_act.class.getName(), page.getComponent().getClassName());
        // A leaf opens the page with its own url and type fields, here u2 and 0.
        assertEquals("u2", page.getStringExtra("url"));
        assertEquals(0, page.getIntExtra("type", -1));
    }

    @Test
    public void theWebPageFollowsItsTypeAndBackGoesBackInItsHistory() {
        webview_act full = page(0);
        WebView web = full.findViewById(R.id.wv);
        assertEquals(View.GONE, full.findViewById(R.id.wv_header_top).getVisibility());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertEquals("http://a/", web.getUrl());

        webview_act framed = page(1);
        web = framed.findViewById(R.id.wv);
        assertEquals(View.VISIBLE, framed.findViewById(R.id.wv_header_top).getVisibility());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, framed.getRequestedOrientation());
        // The client claims each link and loads it in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://b/"));
        assertEquals("http://b/", web.getUrl());
        // The shadow WebView keeps no history, so canGoBack is set by hand.
        shadowOf(web).setCanGoBack(true);
        back(framed);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(framed.isFinishing());
        shadowOf(web).setCanGoBack(false);
        back(framed);
        assertTrue(framed.isFinishing());
    }

    @Test
    public void whenTheDownloadsFailTheStoredSettingsAndMenuStay() throws Exception {
        serve("config.txt", "1,0,u1,i1,1,A");
        menu(0);
        // The assert after the failed splash shows this stays the only key.
        pref.edit().putString("type", "1").commit();
        server.stop();
        Activity splash = Robolectric.buildActivity(splash.class).setup().get();
        // The splash still moves on after its delay without setting.txt; peek leaves the intent
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("{type=1}", pref.getAll().toString());
        ListView list = list(menu(0));
        assertEquals(asList("A"), titles(list));
        // With type 1 the row shows row_bg1 instead.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.row_bg1).getVisibility());
    }

    @Test
    public void aSecondDownloadReplacesTheStoredMenu() throws Exception {
        serve("config.txt", "1,0,u1,i1,1,A", "2,0,u2,i2,1,B");
        menu(0);
        // A disappears because each download replaces the whole stored menu.
        serve("config.txt", "2,0,u2,i2,1,B", "3,0,u3,i3,1,C");
        assertEquals(asList("B", "C"), titles(list(menu(0))));
    }

    @Test
    public void offlineTheMenuIsTheStoredOneAndALeafShowsTheToast() throws Exception {
        serve("config.txt", "1,0,u1,i1,1,A");
        menu(0);
        // A null active network is how the shadow ConnectivityManager reports no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity offline = menu(0);
        tap(list(offline), 0);
        // A leaf tapped offline shows the toast and opens nothing.
        assertEquals("ابتدا به اینترنت متصل شوید!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    /**
     * Files go under _mobile/, joined with \n and no trailing newline. Writing the same name again
     * overwrites the file.
     */
    private void serve(String name, String... lines) throws Exception {
        File file = new File(portal.getRoot(), "_mobile/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s). Each round idles the main looper so
     * callbacks posted from background threads run, and the test fails if the condition never
     * holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private MainActivity menu(int parent) throws Exception {
        return menu(new Intent(app, MainActivity.class).putExtra("cur_num", parent));
    }

    private MainActivity menu(Intent intent) throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup returns before the download answers; the menu is ready once its list has an
        // adapter.
        waitFor(() -> list(menu).getAdapter() != null);
        return menu;
    }

    private webview_act page(int type) {
        return Robolectric.buildActivity(webview_act.class, new Intent().putExtra("url", "http://a/").putExtra("type", type)).setup().get();
    }

    private static ListView list(Activity menu) {
        return menu.findViewById(R.id.list);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so rows are read without laying
        // out the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.rowahkam_txt)).getText().toString());
        }
        return titles;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * Sends a full press, down then up, as the device does.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
