/*
 * Robolectric tests for the screens that the main screen starts. Settings and help come from its
 * menu through fromMenu, which checks the started intent and request code before building the
 * activity; the file picker is started with FileOpenDlalog.open. Each test drives its screen with
 * real touches, item clicks or a WebViewClient call, then checks labels, preferences, loaded URLs,
 * list rows and the result handed back. The help test changes the default Locale, so the locale is
 * saved at construction and put back after each test.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Settings, help and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Locale mLocale = Locale.getDefault();

    /**
     * JUnit runs this after every test, including a failing one, so a changed default locale does
     * not reach the tests that follow.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    /** Chooses the menu item on the main screen and starts the activity it asks for. */
    private static <T extends Activity> T fromMenu(Class<T> activityClass, int itemId, int requestCode)
            throws InterruptedException {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        AppRunner.menu(activity, itemId);
        // The menu must start the activity for a result. Its class and request code are checked,
        // and then Robolectric builds the activity from the same intent with setup, which takes it
        // through create, start and resume.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activityClass.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(activityClass, started.intent).setup().get();
    }

    /**
     * Touches the bar at the given fraction of its track between the paddings; fractions outside 0
     * to 1, such as 1.2 or -0.2, land past an end, so the bar goes to its maximum or minimum.
     */
    private static void slide(SeekBar bar, float fraction, int action) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        AppRunner.touch(bar, action, x, bar.getHeight() / 2f);
    }

    @Test
    public void settingsShowTheSizeLiveAndSaveItOnRelease() throws Exception {
        AppSettingsActivity settings = fromMenu(AppSettingsActivity.class, R.id.menu_settings,
                AppConstants.LAUNCH_SETTINGS_ACTIVITY);
        TextView columns = (TextView) settings.findViewById(R.id.settings_col_count);
        TextView rows = (TextView) settings.findViewById(R.id.settings_row_count);
        assertEquals("11", columns.getText().toString());

        SeekBar columnBar = (SeekBar) settings.findViewById(R.id.settings_col_seekbar);
        // Pressing past the right end shows the maximum of 20 at once, while the stored column
        // count stays 11 until the finger lifts.
        slide(columnBar, 1.2f, MotionEvent.ACTION_DOWN);
        assertEquals("20", columns.getText().toString());
        assertEquals(11, AppPreferences.getLayoutColumns(mContext));
        slide(columnBar, 1.2f, MotionEvent.ACTION_UP);
        assertEquals(20, AppPreferences.getLayoutColumns(mContext));

        SeekBar rowBar = (SeekBar) settings.findViewById(R.id.settings_row_seekbar);
        // Past the left end, the rows drop to their minimum of 5, which is shown and then saved on
        // release.
        slide(rowBar, -0.2f, MotionEvent.ACTION_DOWN);
        slide(rowBar, -0.2f, MotionEvent.ACTION_UP);
        assertEquals("5", rows.getText().toString());
        assertEquals(5, AppPreferences.getLayoutRows(mContext));
    }

    @Test
    public void helpLoadsThePageOfTheLocaleAndShowsItOnceLoaded() throws Exception {
        Locale.setDefault(Locale.US);
        GoogolChooChoo3DHelpActivity help = fromMenu(GoogolChooChoo3DHelpActivity.class, R.id.menu_help,
                AppConstants.LAUNCH_HELP_ACTIVITY);
        WebView webView = (WebView) help.findViewById(R.id.webview);
        // Under Locale.US the page comes from the en folder of the help assets, and the view stays
        // INVISIBLE until onPageFinished is called.
        assertEquals("file:///android_asset/help/en/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        Locale.setDefault(Locale.JAPAN);
        // A new help activity under Locale.JAPAN loads its page from the jp folder instead.
        help = Robolectric.buildActivity(GoogolChooChoo3DHelpActivity.class).setup().get();
        webView = (WebView) help.findViewById(R.id.webview);
        assertEquals("file:///android_asset/help/jp/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Builds each row's view through the adapter and reads its file_name text, so the names come
     * in the adapter's order.
     */
    private static List<String> rows(ListView listView) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private static void click(ListView listView, String name) {
        int position = rows(listView).indexOf(name);
        listView.performItemClick(null, position, position);
    }

    @Test
    public void filePickerListsTheFolderOpensFoldersAndReturnsThePickedFile() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        File dir = new File(LayoutListActivity.getLayoutDocumentDirPath(mContext));
        File sub = new File(dir, "sub");
        File picked = new File(sub, "c.cho");
        assertTrue(sub.mkdir() && picked.createNewFile());
        // Of these, a.cho should be listed; b.txt has the wrong extension and .hidden.cho starts
        // with a dot.
        for (String name : new String[] { "a.cho", "b.txt", ".hidden.cho" }) {
            assertTrue(new File(dir, name).createNewFile());
        }

        FileOpenDlalog.open(activity, 7, dir.getAbsolutePath(), new String[] { ".cho" });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        FileOpenDlalog dialog = Robolectric.buildActivity(FileOpenDlalog.class, started.intent).setup().get();
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        List<String> names = rows(listView);
        // Only ../ has a fixed place, first; the other rows are compared sorted. Folders carry a
        // trailing slash, and b.txt and .hidden.cho are left out.
        assertEquals("../", names.get(0));
        assertEquals(Arrays.asList("../", "a.cho", "sub/"), Arrays.asList(names.stream().sorted().toArray()));
        // The title is the folder being shown.
        assertEquals(dir.getAbsolutePath(), dialog.getTitle().toString());

        click(listView, "sub/");
        assertEquals(Arrays.asList("../", "c.cho"), rows(listView));
        click(listView, "c.cho");
        // Picking a file ends the picker with RESULT_OK and the file's absolute path under
        // PARAM_STRING_FILE_PATH.
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(picked.getAbsolutePath(),
                shadowOf(dialog).getResultIntent().getStringExtra(FileOpenDlalog.PARAM_STRING_FILE_PATH));

        // Up to the filesystem root, whose "../" row has no folder.
        while (!"/".equals(dialog.getTitle().toString())) {
            // Each ../ click goes up one folder until the title is the root.
            click(listView, "../");
        }
        assertEquals("../", rows(listView).get(0));
    }
}
