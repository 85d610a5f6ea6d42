/*
 * Turns drag notifications into edits of the layout grid, and acts only while ChooChooIF reports
 * edit render mode. It converts the drag point into this view's local coordinates and asks
 * ChooChooIF for the grid column and row. When the item is acceptable there, that cell is
 * highlighted. On end the item is placed as a track item, a train item, or both. Placement is
 * given a callback that refreshes the owning activity's undo control. The constructors cast the
 * context to GoogolChooChoo3DActivity, so this view only works inside that activity.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LayoutRecieveDropView extends View {

	private static final String TAG = "LayoutRecieveDropView";

    /**
     * Compared by equals, so any other notification name is ignored.
     */
    public static final String NOTIFICATION_DRAG_BEGIN = "NOTIFICATION_DRAG_BEGIN";
    public static final String NOTIFICATION_DRAG_MOVE = "NOTIFICATION_DRAG_MOVE";
    public static final String NOTIFICATION_DRAG_END = "NOTIFICATION_DRAG_END";
    public static final String NOTIFICATION_DRAG_CANCEL = "NOTIFICATION_DRAG_CANCEL";

    protected GoogolChooChoo3DActivity	mGoogolChooChoo3DActivity = null;
    /**
     * Last accepted cell. Both are reset to -1 after end, cancel or a rejected point, and start at
     * 0.
     */
    protected int _dragCellCol;
    protected int _dragCellRow;

    /**
     * Passed to the put calls so undo controls can be refreshed; it does nothing if the activity
     * reference is null.
     */
    protected Runnable	mUpdateUndoCallback = new Runnable() {
		@Override
		public void run() {
			if (mGoogolChooChoo3DActivity != null) {
				mGoogolChooChoo3DActivity.updateUndoControl();
			}
		}
    };	
	
	public LayoutRecieveDropView(Context context) {
		super(context);
		// Throws ClassCastException if inflated under any other context.
		mGoogolChooChoo3DActivity = (GoogolChooChoo3DActivity)getContext();
	}

	public LayoutRecieveDropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGoogolChooChoo3DActivity = (GoogolChooChoo3DActivity)getContext();
	}

	public LayoutRecieveDropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGoogolChooChoo3DActivity = (GoogolChooChoo3DActivity)getContext();
	}

	public void handleNotification(String notificationName, DragItem dragItem) {
	    if ((notificationName.equals(NOTIFICATION_DRAG_BEGIN) == true) ||
	        (notificationName.equals(NOTIFICATION_DRAG_MOVE) == true) ||
	        (notificationName.equals(NOTIFICATION_DRAG_END) == true) ||
	        (notificationName.equals(NOTIFICATION_DRAG_CANCEL) == true)) {
	    	// Outside edit mode every notification, including end, is dropped and nothing is
	    	// placed.
	    	if (ChooChooIF.GetRenderMode() == ChooChooIF.eRenderMode_edit) {
	            if (dragItem != null) {
	                Point touchPoint = new Point(dragItem.dragPoint());
	                dragItem.layoutDragDropView();
	                Rect rect = new Rect();                                                                     
	                // タッチ座標をこのビュー内の座標に変換する
					getGlobalVisibleRect(rect);
                    touchPoint.x -= rect.left;
                    touchPoint.y -= rect.top;
	                int touchCol = ChooChooIF.GetEditPointCol(touchPoint.x);
	                int touchRow = ChooChooIF.GetEditPointRow(touchPoint.y);
	                int elevatedLevel = ChooChooIF.GetEditElevatedLevel();
	                // The current elevated level is used as the layer for both the check and the
	                // placement.
	                if (isAcceptableDragItem(dragItem, elevatedLevel, touchCol, touchRow) == true) {
		                _dragCellCol = touchCol;
		                _dragCellRow = touchRow;
		                // The cell is stored and highlighted before the notification type is
		                // examined, so end and cancel also move the selection to the final cell
		                // before clearing it.
		                setSelectCell(touchCol, touchRow);
			            if ((notificationName.equals(NOTIFICATION_DRAG_BEGIN) == true) ||
	                        (notificationName.equals(NOTIFICATION_DRAG_MOVE) == true)) {
			                // Highlight colour values are set only while the drag continues, and
			                // reset when it ends or is cancelled.
			                ChooChooIF.SetEditSelectColor(0.0f, 1.0f, 0.0f, 1.0f);
			            }
	                	if ((notificationName.equals(NOTIFICATION_DRAG_END) == true) ||
                            (notificationName.equals(NOTIFICATION_DRAG_CANCEL) == true)) {
	                		if (notificationName.equals(NOTIFICATION_DRAG_END) == true) {
				                // Because an accepted point has a column and row of at least 0 and
				                // was just stored, this check passes whenever it is reached.
				                if ((_dragCellCol != -1) && (_dragCellRow != -1)) {
			                		receiveDragItem(dragItem, elevatedLevel, _dragCellCol, _dragCellRow);
					            }
	                		}
			                _dragCellCol = -1;
			                _dragCellRow = -1;
                            clearSelectCell();
			                ChooChooIF.ResetEditSelectColor();
	                	}
	                } else {
		                // A rejected point only clears the cell, so an end over a rejected point
		                // places nothing.
		                _dragCellCol = -1;
		                _dragCellRow = -1;
		                clearSelectCell();
	                }
	            }
	        }
	    }
	}

    public void setSelectCell(int selectCol, int selectRow) {
    	ChooChooIF.SetEditColRow(selectCol, selectRow);
    }

    public void clearSelectCell() {
    	// -1 for both column and row clears the selection.
    	ChooChooIF.SetEditColRow(-1, -1);
    }

    public boolean isAcceptableDragItem(DragItem dragItem, int layer, int col, int row) {
    	// A null item or a negative column or row is rejected here without asking ChooChooIF.
    	if (dragItem != null && col >= 0 && row >= 0) {
	    	return ChooChooIF.IsAcceptableDragItem(dragItem.filePath, layer, col, row);
    	}
    	return false;
	}

    public void	receiveDragItem(DragItem dragItem, int layer, int col, int row) {
    	if (dragItem != null && col >= 0 && row >= 0) {
    		// The two type tests are independent; an item matching neither is ignored.
    		final boolean isCTrackTypeItem = ChooChooIF.IsCTrackTypeItem(dragItem.filePath);
    		final boolean isCTrainTypeItem = ChooChooIF.IsCTrainTypeItem(dragItem.filePath);
    		if (isCTrackTypeItem == true) {
    			ChooChooIF.PutTrackItem(dragItem.filePath, layer, col, row, mUpdateUndoCallback);
    		}
    		if (isCTrainTypeItem == true) {
    			ChooChooIF.PutTrainItem(dragItem.filePath, layer, col, row, mUpdateUndoCallback);
    		}
    	}
	}
}
