package jp.co.veltedor.android.googolchoochoo3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opening, saving and deleting layouts, and the layout list's help. */
@RunWith(RobolectricTestRunner.class)
public class LayoutListTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Open from the main screen's menu; the layout list comes up with its help dialog closed. */
    private static LayoutListActivity openList(GoogolChooChoo3DActivity activity) throws InterruptedException {
        AppRunner.menu(activity, R.id.menu_open);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LayoutListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(AppConstants.LAUNCH_OPENFILEDIALOG_ACTIVITY, started.requestCode);
        LayoutListActivity list = Robolectric.buildActivity(LayoutListActivity.class, started.intent).setup().get();
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return list;
    }

    private static List<String> rows(FileOpenListView listView) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(listView.getFileInfo(i).name);
        }
        return names;
    }

    private static View row(FileOpenListView listView, String name) {
        return listView.getAdapter().getView(rows(listView).indexOf(name), null, listView);
    }

    /** The options menu as the action bar builds it. */
    private static boolean isSaveEnabled(Activity activity) {
        Menu menu = new PopupMenu(activity, AppRunner.glView(activity)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_save).isEnabled();
    }

    @Test
    public void pickedSampleIsOpenedAndRemembered() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        LayoutListActivity list = openList(activity);
        FileOpenListView samples = (FileOpenListView) list.findViewById(R.id.list1);
        assertEquals(Arrays.asList("Loop.cho", "Town.cho"), sorted(rows(samples)));

        int position = rows(samples).indexOf("Loop.cho");
        samples.performItemClick(null, position, position);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) list).getResultCode());
        shadowOf(activity).receiveResult(new Intent(activity, LayoutListActivity.class),
                Activity.RESULT_OK, shadowOf((Activity) list).getResultIntent());
        AppRunner.waitEngine();

        String loop = LayoutListActivity.getLayoutSampleDirPath(mContext) + File.separator + "Loop.cho";
        assertEquals(loop, ChooChooIF.GetDocumentFilePath());
        assertEquals(loop, AppPreferences.getDocumentFilePath(mContext));
        assertTrue(ChooChooIF.HasTrain());
        assertFalse(isSaveEnabled(activity));
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<String>(names);
        java.util.Collections.sort(copy);
        return copy;
    }

    @Test
    public void malformedLayoutShowsTheMessageAndKeepsTheOpenOne() throws Exception {
        Intent intent = AppRunner.launch();
        String loop = LayoutListActivity.getLayoutSampleDirPath(mContext) + File.separator + "Loop.cho";
        AppPreferences.setDocumentFilePath(mContext, loop);
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen(intent);
        File bad = new File(LayoutListActivity.getLayoutDocumentDirPath(mContext), "bad.cho");
        try (FileWriter writer = new FileWriter(bad)) {
            writer.write("not a layout\n");
        }
        AppRunner.menu(activity, R.id.menu_open);
        shadowOf(activity).receiveResult(new Intent(activity, LayoutListActivity.class),
                Activity.RESULT_OK, new Intent().putExtra("file_path", bad.getAbsolutePath()));
        AppRunner.waitEngine();

        assertEquals(mContext.getString(R.string.msg_open_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(loop, ChooChooIF.GetDocumentFilePath());
        assertEquals(loop, AppPreferences.getDocumentFilePath(mContext));
        assertTrue(ChooChooIF.HasTrain());
    }

    @Test
    public void saveWritesANewLayoutIntoDocumentsWhereItIsListedAsCurrent() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.editScreen();
        assertFalse(isSaveEnabled(activity));
        AppRunner.dragItem(activity, R.id.track_button, 0, 2, 2);
        assertTrue(isSaveEnabled(activity));

        AppRunner.menu(activity, R.id.menu_save);
        File[] saved = new File(LayoutListActivity.getLayoutDocumentDirPath(mContext)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".cho"));
        assertEquals(saved[0].getAbsolutePath(), AppPreferences.getDocumentFilePath(mContext));
        assertFalse(isSaveEnabled(activity));

        // A second save goes into the same file.
        AppRunner.dragItem(activity, R.id.track_button, 0, 3, 2);
        AppRunner.menu(activity, R.id.menu_save);
        assertEquals(1, new File(LayoutListActivity.getLayoutDocumentDirPath(mContext)).listFiles().length);

        LayoutListActivity list = openList(activity);
        assertEquals(1, list.getTabHost().getCurrentTab());
        FileOpenListView documents = (FileOpenListView) list.findViewById(R.id.list2);
        assertEquals(Arrays.asList(saved[0].getName()), rows(documents));
        assertEquals(View.VISIBLE, row(documents, saved[0].getName()).findViewById(R.id.checkmark_image).getVisibility());
    }

    @Test
    public void deleteButtonAsksThenDeletesAndRelistsNewestFirst() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        File dir = new File(LayoutListActivity.getLayoutDocumentDirPath(mContext));
        File older = new File(dir, "older.cho");
        File newer = new File(dir, "newer.cho");
        File folder = new File(dir, "folder");
        assertTrue(older.createNewFile() && newer.createNewFile() && folder.mkdir());
        assertTrue(new File(dir, ".hidden.cho").createNewFile() && new File(dir, "notes.txt").createNewFile());
        older.setLastModified(2000000000000L);
        newer.setLastModified(2000000100000L);
        folder.setLastModified(1000000000000L);

        LayoutListActivity list = openList(activity);
        FileOpenListView documents = (FileOpenListView) list.findViewById(R.id.list2);
        assertEquals(Arrays.asList("newer.cho", "older.cho", "folder/"), rows(documents));
        FileOpenListView samples = (FileOpenListView) list.findViewById(R.id.list1);
        assertEquals(View.GONE, row(samples, "Loop.cho").findViewById(R.id.delete_button).getVisibility());

        View delete = row(documents, "older.cho").findViewById(R.id.delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // A row that showed a file and is reused for a folder offers no delete.
        View reused = documents.getAdapter().getView(rows(documents).indexOf("folder/"), row(documents, "newer.cho"), documents);
        assertEquals(View.GONE, reused.findViewById(R.id.delete_button).getVisibility());
        delete.performClick();
        AlertDialog cancelDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        cancelDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(20);
        assertTrue(older.exists());

        row(documents, "older.cho").findViewById(R.id.delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mContext.getString(R.string.confirm_delete_file), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(20);
        assertFalse(older.exists());
        assertEquals(Arrays.asList("newer.cho", "folder/"), rows(documents));
    }

    @Test
    public void layoutHelpLinksToTheHelpPageUntilToldNotToShow() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        AppRunner.menu(activity, R.id.menu_open);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowDialog.reset();
        LayoutListActivity list = Robolectric.buildActivity(LayoutListActivity.class, intent).setup().get();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());

        View url = help.findViewById(R.id.url_text);
        AppRunner.touch(url, MotionEvent.ACTION_DOWN, 1, 1);
        Intent web = shadowOf((Activity) list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(mContext.getString(R.string.layout_help_url), web.getDataString());

        ((CheckBox) help.findViewById(R.id.help_checkbox)).setChecked(true);
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(20);
        ShadowDialog.reset();
        Robolectric.buildActivity(LayoutListActivity.class, intent).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
