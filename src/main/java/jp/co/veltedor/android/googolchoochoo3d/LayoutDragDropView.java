/*
 * Hosts a floating preview of a dragged item and relays each touch of the drag to the view that
 * receives drops. setDragItem starts a drag. The touches methods then send begin, move, end or
 * cancel notifications carrying the current point, and move or hide the preview. End and cancel
 * clear the item, so isDragging then returns false. Both helper views are looked up in onLayout,
 * so before the first layout a drag is recorded but neither shown nor relayed.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LayoutDragDropView extends FrameLayout {

	private static final String TAG = "LayoutDragDropView";

	protected Context mContext = null;
	/**
	 * Resolved from the whole root view hierarchy rather than this layout's children. It stays
	 * null, and notifications are skipped, until a layout pass finds it.
	 */
	protected LayoutRecieveDropView	mLayoutRecieveDropView	= null;
	protected DragItemView mDragItemView = null;
	protected DragItem mDragItem = null;

	public LayoutDragDropView(Context context) {
		super(context);
		mContext = context;
	}

	public LayoutDragDropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LayoutDragDropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Replaces any drag already in progress. The preview is shown at (x, y) only when
	 * mDragItemView has already been found.
	 */
	public void setDragItem(String path, Bitmap image, int x, int y) {
		mDragItem = new DragItem(path, image, new Point(x, y), this);
	    if (mDragItemView != null) {
	    	mDragItemView.setDragItem(mDragItem);
	    	mDragItemView.setVisibility(View.VISIBLE);
		    mDragItemView.setLocation(x, y);
		    mDragItemView.invalidate();
	    }
	}

	/**
	 * Moves only the preview; the item's own drag point is updated separately in
	 * postNotifyTouchPoint.
	 */
	public void moveDragItem(int x, int y) {
	    if (mDragItemView != null) {
		    mDragItemView.setLocation(x, y);
	    }
	}

	public void clearDragItem() {
		mDragItem = null;
	    if (mDragItemView != null) {
	    	mDragItemView.setVisibility(View.GONE);
	    }
	}

	public boolean isDragging() {
		return mDragItem != null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Each lookup is repeated on later layouts until it succeeds, then cached.
		if (mLayoutRecieveDropView == null) {
			mLayoutRecieveDropView = (LayoutRecieveDropView) getRootView().findViewById(R.id.layout_recieve_drop_view);
		}

		if (mDragItemView == null) {
			mDragItemView = (DragItemView) findViewById(R.id.drag_item_view);
		}
	}

	void touchesBegan(float x, float y) {
		postNotifyTouchPoint(x, y, LayoutRecieveDropView.NOTIFICATION_DRAG_BEGIN);
	}

	void touchesMoved(float x, float y) {
		postNotifyTouchPoint(x, y, LayoutRecieveDropView.NOTIFICATION_DRAG_MOVE);
        moveDragItem((int)x, (int)y);
	}

	void touchesEnded(float x, float y) {
		// The notification goes out before clearDragItem because postNotifyTouchPoint does nothing
		// once mDragItem is null; swapping the two lines would lose the end event.
		postNotifyTouchPoint(x, y, LayoutRecieveDropView.NOTIFICATION_DRAG_END);
        clearDragItem();
	}

	void touchesCanceled(float x, float y) {
		postNotifyTouchPoint(x, y, LayoutRecieveDropView.NOTIFICATION_DRAG_CANCEL);
        clearDragItem();
	}

	/**
	 * Float coordinates are truncated, e.g. 12.9 becomes 12. With no active item nothing is
	 * recorded or sent. With no receiver the point is still stored on the item.
	 */
	private void postNotifyTouchPoint(final float x, final float y, final String notification) {
		if (mDragItem != null) {
			mDragItem.setDragPoint((int)x, (int)y);
			mDragItem.layoutDragDropView = this;
			if (mLayoutRecieveDropView != null) {
				mLayoutRecieveDropView.handleNotification(notification, mDragItem);
			}
		}
	}
}
