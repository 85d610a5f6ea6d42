/*
 * Robolectric tests that act on the main screen as a user would, through AppRunner's launch, menu,
 * tap, touch, drag and key helpers. They then check which views are shown or enabled, and the
 * engine state read through ChooChooIF or straight from ShadowChooChooIF's static fields. The
 * engine behind ChooChooIF is that in-memory shadow, so the asserted numbers are the values its
 * methods stored: cell keys, zoom, rotation and eye position. Several results appear only after a
 * wait, so each test keeps an order of calls: AppRunner.waitEngine after a control acts on the
 * engine, AppRunner.frame before camera values are read, and sleeps with idle loops where the
 * panel refresh and the long-tap menu run on timers. The private helpers open sample layouts,
 * build two-finger pinches, read the panel's private timer and collect context-menu titles.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the user does on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Application context, used only for the preferences the tests write and for the sample,
     * document and resource folder paths.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The path is stored between AppRunner.launch and AppRunner.mainScreen(intent), so the main
     * screen built from that intent finds the named file from the layout sample folder in the
     * preferences; the samples used are Loop.cho and Town.cho.
     */
    private GoogolChooChoo3DActivity sampleScreen(String name) throws InterruptedException {
        Intent intent = AppRunner.launch();
        AppPreferences.setDocumentFilePath(mContext, LayoutListActivity.getLayoutSampleDirPath(mContext) + "/" + name);
        return AppRunner.mainScreen(intent);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE; an id that is not in the activity's layout makes
     * findViewById return null, and this then throws NullPointerException.
     */
    private static int visibility(GoogolChooChoo3DActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void newLayoutTakesTheSettingsSizeAndForgetsTheDocument() throws Exception {
        GoogolChooChoo3DActivity activity = sampleScreen("Loop.cho");
        // The size is written after the screen is up, so the asserts below show that New reads the
        // settings when it is chosen, not when the screen started.
        AppPreferences.setLayoutColumns(mContext, 6);
        AppPreferences.setLayoutRows(mContext, 8);

        AppRunner.menu(activity, R.id.menu_new);
        // ShadowChooChooIF.choochooNewFile stores the size it was given in sCols and sRows, so 6
        // and 8 here are the values passed on from the settings.
        assertEquals(6, ShadowChooChooIF.sCols);
        assertEquals(8, ShadowChooChooIF.sRows);
        // The new layout starts with an empty cell map, so the train from Loop.cho is gone, and
        // the stored document path is cleared as well.
        assertFalse(ChooChooIF.HasTrain());
        assertNull(AppPreferences.getDocumentFilePath(mContext));
        // With no train, the train control base is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.control_base_view_id));
    }

    @Test
    public void editAndPlayShowTheirOwnPanels() throws Exception {
        // Edit mode shows the editing controls, the 3D item palette and Undo, and hides the train
        // panel with GONE.
        GoogolChooChoo3DActivity activity = AppRunner.editScreen();
        assertEquals(ChooChooIF.eRenderMode_edit, ChooChooIF.GetRenderMode());
        assertEquals(View.VISIBLE, visibility(activity, R.id.edit_control_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.edit_pallet_3ditems_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.undo_button));
        assertEquals(View.GONE, visibility(activity, R.id.train_control_layout));

        // Play swaps them: the edit controls and Undo go GONE and the train panel shows.
        AppRunner.menu(activity, R.id.menu_play);
        assertEquals(ChooChooIF.eRenderMode_play, ChooChooIF.GetRenderMode());
        assertEquals(View.GONE, visibility(activity, R.id.edit_control_layout));
        assertEquals(View.GONE, visibility(activity, R.id.undo_button));
        assertEquals(View.VISIBLE, visibility(activity, R.id.train_control_layout));
    }

    @Test
    public void viewTypeComesFromTheMenuInPlayAndFromTheToggleInEdit() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        // In play mode the view menu sets the engine's view type directly.
        AppRunner.menu(activity, R.id.menu_view_front);
        assertEquals(ChooChooIF.e3DViewType_front, ChooChooIF.Get3DViewType());

        AppRunner.menu(activity, R.id.menu_edit);
        View toggle = activity.findViewById(R.id.edit_control_viewtype);
        // In edit mode the toggle alternates: the first click leaves the edit view type for the
        // default one and hides the item palette, and the second click brings both back.
        toggle.performClick();
        // AppRunner.waitEngine comes before each read so that the engine state reflects the click.
        AppRunner.waitEngine();
        assertEquals(ChooChooIF.e3DViewType_default, ChooChooIF.Get3DViewType());
        assertEquals(View.GONE, visibility(activity, R.id.edit_pallet_3ditems_layout));
        toggle.performClick();
        AppRunner.waitEngine();
        assertEquals(ChooChooIF.e3DViewType_edit, ChooChooIF.Get3DViewType());
        assertEquals(View.VISIBLE, visibility(activity, R.id.edit_pallet_3ditems_layout));
    }

    @Test
    public void dragTurnsTheViewAtTheNextFrameAndPinchZooms() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        ChooChooSurfaceView glView = AppRunner.glView(activity);
        // A drag of 50 px to the right, from x 100 to 150 at the same y, is worth 10 degrees of Y
        // rotation.
        AppRunner.touch(glView, MotionEvent.ACTION_DOWN, 100, 100);
        AppRunner.touch(glView, MotionEvent.ACTION_MOVE, 150, 100);
        AppRunner.touch(glView, MotionEvent.ACTION_UP, 150, 100);
        // The touches only record the turn; the engine value stays 0 until AppRunner.frame runs a
        // frame.
        assertEquals(0f, ShadowChooChooIF.sRenderYrot, 0f);
        AppRunner.frame();
        assertEquals(10f, ShadowChooChooIF.sRenderYrot, 0f);

        // pinch puts its two pointers distance apart, so these moves spread them from 100 px to
        // 200 px: the first move sets the starting spread and the second grows it by 100.
        pinch(glView, MotionEvent.ACTION_MOVE, 100);
        pinch(glView, MotionEvent.ACTION_MOVE, 200);
        AppRunner.frame();
        // The zoom grows by the change in spread divided by the shorter side of the view; on a 480
        // by 800 view, for example, 1 + 100 / 480 gives about 1.2083.
        assertEquals(1f + 100f / Math.min(glView.getWidth(), glView.getHeight()), ShadowChooChooIF.sZoomScale, 1e-4);
        // A finger lifted and put down elsewhere: the pinch starts again from the new spread.
        pinch(glView, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        pinch(glView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        // A move at the new spread of 50 is no change from where this pinch began, so the scale
        // stays as it was before the finger was lifted.
        pinch(glView, MotionEvent.ACTION_MOVE, 50);
        AppRunner.frame();
        assertEquals(1f + 100f / Math.min(glView.getWidth(), glView.getHeight()), ShadowChooChooIF.sZoomScale, 1e-4);
        // Going from a spread of 50 to 2000 would pass 4 by far; the exact 4 shows the zoom is
        // held at that upper limit.
        pinch(glView, MotionEvent.ACTION_MOVE, 2000);
        AppRunner.frame();
        assertEquals(4f, ShadowChooChooIF.sZoomScale, 0f);
    }

    @Test
    public void dragInTheEditViewMovesTheEye() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.editScreen();
        AppRunner.frame();
        ChooChooSurfaceView glView = AppRunner.glView(activity);
        AppRunner.touch(glView, MotionEvent.ACTION_DOWN, 100, 100);
        // The move is +30 in x and -20 in y.
        AppRunner.touch(glView, MotionEvent.ACTION_MOVE, 130, 80);
        AppRunner.touch(glView, MotionEvent.ACTION_UP, 130, 80);
        AppRunner.frame();
        // The eye moves by the raw pixel change, one unit per pixel: 130 - 100 = 30 and 80 - 100 =
        // -20, added by the shadow to an eye that starts at 0.
        assertEquals(30f, ShadowChooChooIF.sEditCameraEyeX, 0f);
        assertEquals(-20f, ShadowChooChooIF.sEditCameraEyeY, 0f);
    }

    /**
     * Sends one two-pointer event with ids 0 and 1 on the line y = 100, at x = 10 and x = 10 +
     * distance, so the spread equals distance; a distance of 200 puts them at 10 and 210. For
     * ACTION_POINTER_UP or ACTION_POINTER_DOWN the caller ORs the pointer index into the bits
     * above ACTION_POINTER_INDEX_SHIFT.
     */
    private static void pinch(View view, int action, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + i * distance;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are meta state, button state, x and y precision, device id, edge
        // flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event comes from MotionEvent's pool, so it is recycled once it has been dispatched.
        event.recycle();
    }

    @Test
    public void trainPanelFollowsTheTrainAndTheSpeedBarSetsTheSpeed() throws Exception {
        GoogolChooChoo3DActivity activity = sampleScreen("Loop.cho");
        View start = activity.findViewById(R.id.train_start_button_id);
        View stop = activity.findViewById(R.id.train_stop_button_id);
        View back = activity.findViewById(R.id.train_back_button_id);
        // Loop.cho holds a train, so the panel shows at once, with Start and Back enabled and Stop
        // disabled.
        assertEquals(View.VISIBLE, visibility(activity, R.id.control_base_view_id));
        assertTrue(start.isEnabled() && back.isEnabled() && !stop.isEnabled());

        AppRunner.tap(start);
        // The buttons change only when the panel's timer refreshes it, so waitForPanel is used
        // here instead of waitEngine alone.
        waitForPanel();
        assertTrue(ChooChooIF.TrainIsRunning());
        // While the train runs forward, Start is disabled and the other two buttons are enabled.
        assertTrue(!start.isEnabled() && back.isEnabled() && stop.isEnabled());

        AppRunner.tap(back);
        waitForPanel();
        assertTrue(ChooChooIF.TrainIsStepBackward());
        // Running backward disables Back and enables Start again.
        assertTrue(start.isEnabled() && !back.isEnabled() && stop.isEnabled());

        AppRunner.tap(stop);
        waitForPanel();
        assertFalse(ChooChooIF.TrainIsRunning());

        SeekBar speedBar = (SeekBar) activity.findViewById(R.id.speed_bar_id);
        // A tap three quarters of the way along the bar moves the progress past the middle. The
        // engine's maximum speed is the progress divided by 100, so a progress of 75 gives 0.75.
        AppRunner.touch(speedBar, MotionEvent.ACTION_DOWN, speedBar.getWidth() * 0.75f, speedBar.getHeight() / 2f);
        AppRunner.touch(speedBar, MotionEvent.ACTION_UP, speedBar.getWidth() * 0.75f, speedBar.getHeight() / 2f);
        AppRunner.waitEngine();
        assertTrue(speedBar.getProgress() > 50);
        assertEquals(speedBar.getProgress() / 100f, ChooChooIF.TrainGetSpeedMax(), 1e-6);

        // Close hides the control base, shows the open button and saves PREF_SHOW_TRAIN_CONTROL as
        // false; the read below defaults to true, so a false there must have been written.
        AppRunner.tap(activity.findViewById(R.id.close_button_id));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.control_base_view_id));
        assertEquals(View.VISIBLE, visibility(activity, R.id.open_button_id));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("PREF_SHOW_TRAIN_CONTROL", true));
        AppRunner.tap(activity.findViewById(R.id.open_button_id));
        assertEquals(View.VISIBLE, visibility(activity, R.id.control_base_view_id));

        // The refresh timer stops when the panel leaves the window, and when the train is gone.
        View panel = activity.findViewById(R.id.train_control_layout);
        // Removing the panel from its parent detaches it, which clears mTimer; it goes back at the
        // same index so the layout order is kept.
        ViewGroup parent = (ViewGroup) panel.getParent();
        int index = parent.indexOfChild(panel);
        parent.removeView(panel);
        assertNull(timer(panel));
        parent.addView(panel, index);
        // Once the panel is back, Open starts the timer again.
        AppRunner.tap(activity.findViewById(R.id.open_button_id));
        assertNotNull(timer(panel));
        // New leaves the layout with no train, and the timer is cleared again.
        AppRunner.menu(activity, R.id.menu_new);
        assertNull(timer(panel));
    }

    /**
     * Reads the panel's private mTimer by reflection; null means no refresh is scheduled. Renaming
     * that field makes this throw NoSuchFieldException.
     */
    private static Object timer(View panel) throws ReflectiveOperationException {
        Field field = CTrainControlFrameLayout.class.getDeclaredField("mTimer");
        field.setAccessible(true);
        return field.get(panel);
    }

    /** The panel refreshes itself on a 500 ms timer. */
    private static void waitForPanel() throws InterruptedException {
        // The 1100 ms sleep covers two 500 ms periods, so at least one refresh falls after the
        // engine change; AppRunner.idle then gives the main thread time to apply it to the views.
        AppRunner.waitEngine();
        Thread.sleep(1100);
        AppRunner.idle(20);
    }

    @Test
    public void levelBarSetsTheEditLevelShownOneBased() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.editScreen();
        TextView levelNum = (TextView) activity.findViewById(R.id.elevated_level_num);
        // Level 0 is shown as 1.
        assertEquals("1", levelNum.getText().toString());
        ((SeekBar) activity.findViewById(R.id.edit_control_elevatedlevel_seekbar)).setProgress(2);
        // Progress 2 sets engine level 2, and the label shows it one-based as 3.
        assertEquals(2, ChooChooIF.GetEditElevatedLevel());
        assertEquals("3", levelNum.getText().toString());
    }

    @Test
    public void itemPaletteListsTheFolderItemsWithIconsAndItsTabClosesAndReopens() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.editScreen();
        CTrackItemView itemView = (CTrackItemView) activity.findViewById(R.id.trackitemview);
        // The palette opens on the Structure items. The shadow lists the non-PNG files of each
        // item folder sorted by name, so the names come in alphabetical order and the icon files
        // are left out.
        assertEquals(Arrays.asList("Station01.c3d", "Tree01.c3d"), names(itemView));
        activity.findViewById(R.id.track_button).performClick();
        assertEquals(Arrays.asList("Cross01.c3d", "Curve01.c3d", "Straight01.c3d"), names(itemView));
        // Every Track item has its PNG icon here, so all three icons are loaded.
        assertEquals(3, itemView.getItemImageCount());
        activity.findViewById(R.id.train_button).performClick();
        assertEquals(Arrays.asList("SteamLoco01.c3d", "Tram01.c3d"), names(itemView));

        CItemPalletView pallet = (CItemPalletView) activity.findViewById(R.id.edit_pallet_3ditems_layout);
        int top = pallet.getTop();
        // A move of 0, 0 leaves the palette where it was.
        pallet.addLocation(0, 0);
        assertEquals(top, pallet.getTop());
        RectF tab = pallet.displayTabFrame();
        // A tap on the open tab folds the palette: isTab turns true and the item buttons go GONE.
        AppRunner.touch(pallet, MotionEvent.ACTION_DOWN, tab.centerX(), tab.centerY());
        AppRunner.touch(pallet, MotionEvent.ACTION_UP, tab.centerX(), tab.centerY());
        assertTrue(pallet.isTab());
        assertEquals(View.GONE, activity.findViewById(R.id.item_button_base_layout).getVisibility());
        AppRunner.idle(20);
        // The folded palette has a tab frame of its own, and a tap there opens the palette again.
        tab = pallet.displayClosedTabFrame();
        AppRunner.touch(pallet, MotionEvent.ACTION_DOWN, tab.centerX(), tab.centerY());
        AppRunner.touch(pallet, MotionEvent.ACTION_UP, tab.centerX(), tab.centerY());
        assertFalse(pallet.isTab());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_button_base_layout).getVisibility());
    }

    /**
     * Keeps only the file names, so the asserts hold whatever the absolute path of the resource
     * folder is.
     */
    private static List<String> names(CTrackItemView itemView) {
        List<String> names = new ArrayList<String>();
        for (String path : itemView.trackItemFileList()) {
            names.add(new java.io.File(path).getName());
        }
        return names;
    }

    @Test
    public void droppedItemsArePlacedAndUndoTakesThemBack() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.editScreen();
        // An item without its icon leaves the later items' icons with them.
        assertTrue(new File(AppConstants.getChooChooResourceDirPath(mContext), "Track/Cross01.png").delete());
        View undo = activity.findViewById(R.id.undo_button);
        // Nothing has been edited yet, so the undo list is empty and Undo is disabled.
        assertFalse(undo.isEnabled());

        // A train onto an empty cell is refused.
        AppRunner.dragItem(activity, R.id.train_button, 0, 4, 4);
        // The shadow accepts a train only on a cell that holds a track, so nothing is placed; no
        // snapshot is pushed, so Undo stays disabled.
        assertFalse(ChooChooIF.HasTrain());
        assertFalse(undo.isEnabled());

        AppRunner.dragItem(activity, R.id.track_button, 2, 4, 4);
        // ChooChooIF.FindTrackCell takes level, column and row: level 0, column 4, row 4 now holds
        // a track.
        assertTrue(ChooChooIF.FindTrackCell(0, 4, 4));
        assertTrue(undo.isEnabled());
        // After the drop no cell is selected: the edit column is -1 and the selection colour has
        // been reset to null.
        assertEquals(-1, ChooChooIF.GetEditCol());
        assertNull(ShadowChooChooIF.sEditSelectColor);

        // The cell now holds a track, so the same train drop is accepted.
        AppRunner.dragItem(activity, R.id.train_button, 0, 4, 4);
        assertTrue(ChooChooIF.IsTrackHasTrain(0, 4, 4));

        // Each undo step brings back the layout from before one edit: the first removes the train
        // and keeps the track, and the second removes the track.
        AppRunner.tap(undo);
        AppRunner.waitEngine();
        assertFalse(ChooChooIF.HasTrain());
        assertTrue(ChooChooIF.FindTrackCell(0, 4, 4));
        AppRunner.tap(undo);
        AppRunner.waitEngine();
        assertFalse(ChooChooIF.FindTrackCell(0, 4, 4));
        // With both snapshots popped, the undo list is empty and Undo is disabled again.
        assertFalse(undo.isEnabled());
    }

    @Test
    public void tapSelectsTheCellInEditMode() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.editScreen();
        // AppRunner.cellPoint gives the screen point of column 3, row 7; the shadow maps that
        // point back to the cell from square cells centred in the viewport.
        Point point = AppRunner.cellPoint(activity, 3, 7);
        ChooChooSurfaceView glView = AppRunner.glView(activity);
        AppRunner.touch(glView, MotionEvent.ACTION_DOWN, point.x, point.y);
        AppRunner.touch(glView, MotionEvent.ACTION_UP, point.x, point.y);
        // A tap without a move in edit mode selects the cell under it.
        assertEquals(3, ChooChooIF.GetEditCol());
        assertEquals(7, ChooChooIF.GetEditRow());
    }

    /** Long taps the cell and returns the context menu's items; the chosen one is then run. */
    private static List<String> longTap(GoogolChooChoo3DActivity activity, int col, int row, String choose)
            throws InterruptedException {
        // Clearing the latest dialog first means a null later can only mean that this press raised
        // no menu, as on an empty cell.
        ShadowDialog.reset();
        Point point = AppRunner.cellPoint(activity, col, row);
        ChooChooSurfaceView glView = AppRunner.glView(activity);
        AppRunner.touch(glView, MotionEvent.ACTION_DOWN, point.x, point.y);
        // The view's own timer thread raises the menu after a second without a move.
        Thread.sleep(1000);
        // After the first second the menu may still be on its way, so this polls every 100 ms for
        // up to 2 seconds.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            AppRunner.idle(20);
        }
        // The finger is lifted only after the wait, so the press lasts the whole time.
        AppRunner.touch(glView, MotionEvent.ACTION_UP, point.x, point.y);
        List<String> titles = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog is showing, the returned list stays empty.
        if (dialog != null && dialog.isShowing()) {
            ListAdapter adapter = ((AlertDialog) dialog).getListView().getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // The titles are the text of the adapter's items, in menu order.
                titles.add(adapter.getItem(i).toString());
            }
            if (choose != null) {
                // The choice is clicked by its position among the titles, and waitEngine then lets
                // its engine call land.
                shadowOf((AlertDialog) dialog).clickOnItem(titles.indexOf(choose));
                AppRunner.waitEngine();
            }
            // The dialog is dismissed so that the next long tap starts with no dialog showing.
            dialog.dismiss();
        }
        return titles;
    }

    @Test
    public void longTapOffersOnlyWhatTheCellAllows() throws Exception {
        GoogolChooChoo3DActivity activity = sampleScreen("Loop.cho");
        AppRunner.menu(activity, R.id.menu_edit);
        // On Loop.cho the cell at column 0, row 0 is empty and nothing has been copied yet, so no
        // menu appears.
        assertEquals(Arrays.asList(), longTap(activity, 0, 0, null));
        assertEquals(Arrays.asList("Copy", "Delete", "Rotate", "Flip horizontal", "Flip vertical"),
                longTap(activity, 1, 2, "Rotate"));
        // The shadow keys its cells as "level,col,row", so "0,1,2" is level 0, column 1, row 2;
        // the turned track there now stands at 90 degrees.
        assertEquals(90, ShadowChooChooIF.sCells.get("0,1,2").rot);
        // Rotate is an edit, so it leaves an undo step.
        assertTrue(activity.findViewById(R.id.undo_button).isEnabled());

        longTap(activity, 1, 2, "Copy");
        // While a copy is held, the empty cell offers only Paste, which puts the copied track
        // there.
        assertEquals(Arrays.asList("Paste"), longTap(activity, 0, 0, "Paste"));
        assertTrue(ChooChooIF.FindTrackCell(0, 0, 0));
        // A cell with a train offers Delete train, and Paste as well while a copy is held;
        // deleting that train leaves Loop.cho with none.
        assertTrue(longTap(activity, 2, 1, "Delete train").contains("Paste"));
        assertFalse(ChooChooIF.HasTrain());
        longTap(activity, 0, 0, "Flip vertical");
        // The pasted track at level 0, column 0, row 0 is now flipped.
        assertTrue(ShadowChooChooIF.sCells.get("0,0,0").flipV);

        // A tap, then a press held within the second: the menu waits for a second of that press.
        ShadowDialog.reset();
        Point point = AppRunner.cellPoint(activity, 1, 2);
        ChooChooSurfaceView glView = AppRunner.glView(activity);
        AppRunner.touch(glView, MotionEvent.ACTION_DOWN, point.x, point.y);
        AppRunner.touch(glView, MotionEvent.ACTION_UP, point.x, point.y);
        Thread.sleep(500);
        AppRunner.touch(glView, MotionEvent.ACTION_DOWN, point.x, point.y);
        Thread.sleep(750);
        AppRunner.idle(20);
        // The second press starts 500 ms after the tap, so 750 ms later it is 1250 ms after the
        // tap but only 750 ms into this press, and no menu has appeared yet.
        assertNull(ShadowDialog.getLatestDialog());
        // The menu then comes up while the finger is still down.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            AppRunner.idle(20);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppRunner.touch(glView, MotionEvent.ACTION_UP, point.x, point.y);
    }

    @Test
    public void elevatedTrackOffersDepthAndBridgeStand() throws Exception {
        GoogolChooChoo3DActivity activity = sampleScreen("Town.cho");
        AppRunner.menu(activity, R.id.menu_edit);
        ((SeekBar) activity.findViewById(R.id.edit_control_elevatedlevel_seekbar)).setProgress(1);
        // Progress 1 makes level 1 the edit level. Town.cho has a track on level 1, column 3, row
        // 1, and its menu offers Depth and Bridge stand.
        List<String> titles = longTap(activity, 3, 1, "Bridge stand");
        assertTrue(titles.containsAll(Arrays.asList("Depth", "Bridge stand")));
        // Choosing Bridge stand twice ends first at 0 and then at 1, so each choice switches the
        // stand.
        assertEquals(0, ChooChooIF.GetElevatedTrackBridgeStandEnum(1, 3, 1));
        longTap(activity, 3, 1, "Bridge stand");
        assertEquals(1, ChooChooIF.GetElevatedTrackBridgeStandEnum(1, 3, 1));

        // On level 3 the depth submenu offers 1 to 3, the track's own depth checked.
        ((SeekBar) activity.findViewById(R.id.edit_control_elevatedlevel_seekbar)).setProgress(3);
        // The shadow gives a newly placed track a depth equal to its level, so this level 3 track
        // has depth 3.
        AppRunner.dragItem(activity, R.id.track_button, 0, 4, 3);
        longTap(activity, 4, 3, "Depth");
        // Depth opens a second dialog with the depth choices, which is now the latest one.
        AlertDialog depthDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = depthDialog.getListView().getAdapter();
        assertEquals(3, adapter.getCount());
        // Items 0 to 2 stand for depths 1 to 3, so the checked item 2 is the track's depth of 3.
        assertTrue(((android.view.MenuItem) adapter.getItem(2)).isChecked());
        // Item 0 sets depth 1, inside the range of 1 to level that the shadow accepts.
        shadowOf(depthDialog).clickOnItem(0);
        AppRunner.waitEngine();
        assertEquals(1, ChooChooIF.GetElevatedTrackDepth(3, 4, 3));
    }

    @Test
    public void arrowKeysWalkWhileHeld() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        // The walkthrough view reads the arrow keys.
        AppRunner.menu(activity, R.id.menu_view_walkthrough);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        AppRunner.frame();
        // The shadow stores the flags in the order up, down, left, right, step left, step right,
        // so Up and Left held are entries 0 and 2.
        assertArrayEquals(new boolean[] { true, false, true, false, false, false }, ShadowChooChooIF.sKeyDown);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        AppRunner.frame();
        // Releasing Up clears only its own entry; Left stays held.
        assertArrayEquals(new boolean[] { false, false, true, false, false, false }, ShadowChooChooIF.sKeyDown);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // A touch on the 3D view drops every held key, so after the next frame all six flags are
        // false even though Up was pressed again.
        AppRunner.touch(AppRunner.glView(activity), MotionEvent.ACTION_DOWN, 10, 10);
        AppRunner.frame();
        assertArrayEquals(new boolean[6], ShadowChooChooIF.sKeyDown);
    }
}
