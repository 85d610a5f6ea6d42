package jp.co.veltedor.android.googolchoochoo3d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the app as Android does, and acts as the GL host and as the user's finger. */
final class AppRunner {

    private AppRunner() {
    }

    /** Launches MainActivity on a fresh engine and returns the intent it starts. */
    static Intent launch() throws InterruptedException {
        ShadowChooChooIF.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            idle(0);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("MainActivity started nothing");
    }

    /** From the launcher to the main screen; the GL host gives the viewport of the GL view's size. */
    static GoogolChooChoo3DActivity mainScreen(Intent intent) throws InterruptedException {
        GoogolChooChoo3DActivity activity =
                Robolectric.buildActivity(GoogolChooChoo3DActivity.class, intent).setup().get();
        waitEngine();
        View glView = glView(activity);
        ChooChooIF.getInstance().onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
        frame();
        return activity;
    }

    static GoogolChooChoo3DActivity mainScreen() throws InterruptedException {
        return mainScreen(launch());
    }

    /** The main screen in edit mode, chosen from the menu. */
    static GoogolChooChoo3DActivity editScreen() throws InterruptedException {
        GoogolChooChoo3DActivity activity = mainScreen();
        menu(activity, R.id.menu_edit);
        return activity;
    }

    static void menu(Activity activity, int itemId) throws InterruptedException {
        assertTrue(shadowOf(activity).clickMenuItem(itemId));
        waitEngine();
    }

    static ChooChooSurfaceView glView(Activity activity) {
        return (ChooChooSurfaceView) ((ViewGroup) activity.findViewById(R.id.main_frame_layout)).getChildAt(0);
    }

    /** Waits until the GL thread has run what was queued, then runs the callbacks it posted. */
    static void waitEngine() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            ChooChooIF.addQueueEvent(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            idle(20);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One frame, as the GL host draws it. */
    static void frame() {
        ChooChooIF.getInstance().onDrawFrame(null);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        idle(20);
    }

    /** The centre of a layout cell in the GL view, found through the engine's own mapping. */
    static Point cellPoint(Activity activity, int col, int row) {
        View glView = glView(activity);
        Point point = new Point(-1, -1);
        for (int x = 0; x < glView.getWidth() && point.x < 0; x++) {
            if (ChooChooIF.GetEditPointCol(x) == col) {
                point.x = x;
            }
        }
        for (int y = 0; y < glView.getHeight() && point.y < 0; y++) {
            if (ChooChooIF.GetEditPointRow(y) == row) {
                point.y = y;
            }
        }
        point.offset(4, 4);
        return point;
    }

    /**
     * Picks a palette folder, long-presses its item at index and drags it onto the cell, as a
     * finger does; the whole drag stays on the item view that was pressed.
     */
    static void dragItem(Activity activity, int folderButtonId, int index, int col, int row)
            throws InterruptedException {
        activity.findViewById(folderButtonId).performClick();
        idle(20);
        CTrackItemView itemView = (CTrackItemView) activity.findViewById(R.id.trackitemview);
        android.graphics.RectF frame = itemView.getItemFrame(index);
        touch(itemView, MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY());
        idle(1000);
        Rect itemRect = new Rect();
        Rect glRect = new Rect();
        itemView.getGlobalVisibleRect(itemRect);
        glView(activity).getGlobalVisibleRect(glRect);
        Point cell = cellPoint(activity, col, row);
        float x = glRect.left + cell.x - itemRect.left;
        float y = glRect.top + cell.y - itemRect.top;
        touch(itemView, MotionEvent.ACTION_MOVE, x, y);
        touch(itemView, MotionEvent.ACTION_UP, x, y);
        waitEngine();
    }
}
