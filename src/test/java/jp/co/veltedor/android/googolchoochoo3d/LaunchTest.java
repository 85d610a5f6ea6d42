package jp.co.veltedor.android.googolchoochoo3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The launch and the main screen it hands on to. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void launchHandsOnToTheMainScreenWithItsPanelsJoined() throws Exception {
        Intent intent = AppRunner.launch();
        assertEquals(GoogolChooChoo3DActivity.class.getName(), intent.getComponent().getClassName());

        GoogolChooChoo3DActivity activity = AppRunner.mainScreen(intent);
        assertTrue(AppRunner.glView(activity) instanceof ChooChooSurfaceView);
        assertTrue(ChooChooIF.getInitedChooChooIF());
        assertTrue(activity.findViewById(R.id.layout_drag_drop_view) instanceof LayoutDragDropView);
        // Play mode at the start: the train panel shows, the edit palettes and undo don't.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.train_control_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_control_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.undo_button).getVisibility());
    }

    @Test
    public void launchExtractsTheResourcesOnlyWhenTheZipChanges() throws Exception {
        AppRunner.launch();
        File sampleDir = new File(LayoutListActivity.getLayoutSampleDirPath(mContext));
        assertTrue(new File(sampleDir, "Loop.cho").isFile());
        assertTrue(new File(sampleDir, "Town.cho").isFile());
        assertFalse(new File(AppConstants.getChooChooDirPath(mContext), "ChooChooResources.zip").exists());

        File marker = new File(sampleDir, "marker.cho");
        assertTrue(marker.createNewFile());
        AppRunner.launch();
        assertTrue(marker.exists());

        // A zip that cannot be copied keeps the resources there and is tried at the next launch.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        pref.edit().putLong("PREF_RESOURCE_ZIP_FILE_LENGTH", 1).commit();
        File zip = new File(AppConstants.getChooChooDirPath(mContext), "ChooChooResources.zip");
        assertTrue(zip.mkdir());
        AppRunner.launch();
        assertTrue(marker.exists());
        assertEquals(1, pref.getLong("PREF_RESOURCE_ZIP_FILE_LENGTH", 0));

        // An extraction that leaves no resource folder is tried again too.
        assertTrue(zip.delete());
        File resources = new File(AppConstants.getChooChooResourceDirPath(mContext));
        MainActivity.deleteDirectory(resources);
        assertTrue(resources.createNewFile());
        AppRunner.launch();
        assertTrue(resources.delete());
        AppRunner.launch();
        assertTrue(new File(sampleDir, "Loop.cho").isFile());
        assertFalse(marker.exists());
    }

    @Test
    public void mainScreenOpensTheRememberedDocument() throws Exception {
        Intent intent = AppRunner.launch();
        String loop = LayoutListActivity.getLayoutSampleDirPath(mContext) + "/Loop.cho";
        AppPreferences.setDocumentFilePath(mContext, loop);

        GoogolChooChoo3DActivity activity = AppRunner.mainScreen(intent);
        assertEquals(loop, ChooChooIF.GetDocumentFilePath());
        assertTrue(ChooChooIF.HasTrain());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_base_view_id).getVisibility());
    }

    @Test
    public void mainScreenWithoutDocumentMakesALayoutOfTheSettingsSize() throws Exception {
        AppPreferences.setLayoutColumns(mContext, 7);
        AppPreferences.setLayoutRows(mContext, 9);
        // A remembered layout that was deleted since counts as none.
        File gone = new File(LayoutListActivity.getLayoutDocumentDirPath(mContext), "gone.cho");
        assertTrue(gone.createNewFile());
        AppPreferences.setDocumentFilePath(mContext, gone.getAbsolutePath());
        assertTrue(gone.delete());

        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        assertEquals("", ChooChooIF.GetDocumentFilePath());
        assertEquals(null, AppPreferences.getDocumentFilePath(mContext));
        assertEquals(7, ShadowChooChooIF.sCols);
        assertEquals(9, ShadowChooChooIF.sRows);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.control_base_view_id).getVisibility());
    }
}
