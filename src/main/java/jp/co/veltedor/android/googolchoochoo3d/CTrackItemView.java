package jp.co.veltedor.android.googolchoochoo3d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import java.io.File;
import java.util.ArrayList;

/**
 * View displaying list of choo choo 3D track item objects available and the
 * user can just drop in the world correspondingly.
 */
@SuppressLint("DrawAllocation")
public class CTrackItemView extends View {
    private static final String TAG = "CTrackItemView";

    /**
     * Cell size, outer margin and gap between cells, in dp; calcFrame and getItemFrame convert
     * them to pixels with the display density.
     */
    static final private long TrackWidth = 40;
    static final private float ITEM_FRAME_MARGIN = 5.0f;
    static final private float ITEM_MARGIN = 2.0f;

    // Members
    protected int _row;
    protected Context mContext;
    protected ArrayList<String> _trackItemFileList;
    protected ArrayList<Bitmap> _trackItemImageList;
    protected Paint mBackgroundPaint;
    protected Paint mImagePaint;
    protected Handler mHandler = new Handler();
    protected HorizontalScrollView mHorizontalScrollView;
    protected LayoutDragDropView mLayoutDragDropView;
    /**
     * -1 means the last touch-down hit no item or the touch has ended; only other values let a
     * long click start a drag.
     */
    protected int mSelectedItemIndex;
    protected Point mSelectedItemPos;

    /**
     * Constructor.
     *
     * @param context Context of this view.
     */
    public CTrackItemView(Context context) {
        super(context);
        // Assigned before initValues(), which passes it to Misc.isTablet.
        mContext = context;
        initValues();
    }

    /**
     * Constructor.
     *
     * @param context Context of this view.
     * @param attrs The attribute set.
     */
    public CTrackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initValues();
    }

    /**
     * Constructor.
     *
     * @param context Context of this view.
     * @param attrs The attribute set.
     * @param defStyle Style information.
     */
    public CTrackItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initValues();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looked up once from the root view; touch handling dereferences it, so the layout must
        // contain R.id.layout_drag_drop_view.
        if (mLayoutDragDropView == null) {
            mLayoutDragDropView = (LayoutDragDropView)
                    getRootView().findViewById(R.id.layout_drag_drop_view);
        }

        // Finds the nearest HorizontalScrollView ancestor, stopping at the root view or at a
        // non-View parent; localToGlobalPoint reads its scroll offset.
        if (mHorizontalScrollView == null) {
            ViewParent parent = getParent();
            while (parent instanceof View) {
                if (parent instanceof HorizontalScrollView) {
                    mHorizontalScrollView = (HorizontalScrollView) parent;
                    break;
                }
                if (parent == getRootView()) {
                    break;
                }
                parent = parent.getParent();
            }
        }
    }

    /**
     * Launch the initial parameter, etc. of this view.
     */
    protected void initValues() {
        _trackItemFileList = new ArrayList<String>();
        _trackItemImageList = new ArrayList<Bitmap>();
        if (Misc.isTablet(mContext)) {
            _row = 3;
        } else {
            _row = 3;
        }

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setARGB(255, 128, 128, 128);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mImagePaint = new Paint();
        mImagePaint.setARGB(255, 255, 255, 255);
        mImagePaint.setStyle(Paint.Style.FILL);

        // Long click for drag and drop
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a long click whose touch-down landed on an item starts a drag.
                if (v == CTrackItemView.this && mSelectedItemIndex != -1) {
                    final Point globalPt = localToGlobalPoint(mSelectedItemPos);
                    final String filePath = _trackItemFileList.get(mSelectedItemIndex);
                    final Bitmap bitmap = _trackItemImageList.get(mSelectedItemIndex);
                    mLayoutDragDropView.setDragItem(filePath, bitmap, globalPt.x, globalPt.y);
                    // Keeps ancestors, including the scroll view, from intercepting the following
                    // moves, which must reach onTouchEvent to drive the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Posted, so this first move runs after the callback returns, at the drag
                    // start point.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutDragDropView.moveDragItem(globalPt.x, globalPt.y);
                        }
                    });
                    return true; // true if the callback consumed the long click, false otherwise
                }
                return false;
            }
        });
    }

    /**
     * Convert coordinates of the point on this view from local to global ones.
     *
     * @param point The point on this view.
     *
     * @return The corresponding point on the global coordinates.
     */
    private Point localToGlobalPoint(Point point) {
        // consider scrolling
        int scrollOffsetX = mHorizontalScrollView.getScrollX();

        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        // Local x includes the part scrolled off to the left, while the visible rect starts at the
        // first visible pixel, so scrollX is subtracted. Example: x 150, scrollX 100, visible left
        // 20 gives 70. Y gets no scroll correction.
        return new Point(point.x - scrollOffsetX + rect.left, point.y + rect.top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        // Runs for every event, dragging or not. getAction() is not masked, so secondary-pointer
        // actions match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSelectedItemIndex = findItemIndexByPt(new Point((int) x, (int) y));
                mSelectedItemPos = new Point((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                mSelectedItemIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mSelectedItemIndex = -1;
                break;
        }

        // With no drag active, the default handling runs, and that is what detects the long click.
        if (!mLayoutDragDropView.isDragging()) {
            return super.onTouchEvent(event);
        }
        // During a drag each event is converted to global coordinates, forwarded to the drag layer
        // and consumed; OUTSIDE is handled like CANCEL.
        Point point = localToGlobalPoint(new Point((int) x, (int) y));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLayoutDragDropView.touchesBegan(point.x, point.y);
                break;
            case MotionEvent.ACTION_MOVE:
                mLayoutDragDropView.touchesMoved(point.x, point.y);
                break;
            case MotionEvent.ACTION_UP:
                mLayoutDragDropView.touchesEnded(point.x, point.y);
                break;
            case MotionEvent.ACTION_CANCEL:
                mLayoutDragDropView.touchesCanceled(point.x, point.y);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                mLayoutDragDropView.touchesCanceled(point.x, point.y);
                break;
        }
        return true;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mLayoutDragDropView.isDragging()) {
            return false;
        }
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        RectF rcFrame = calcFrame();

        // All three branches replace the size in each spec with calcFrame's content size and keep
        // the parent's mode, except that an unspecified width is made exact, since the default
        // sizing would give it the minimum width; the height keeps the height mode.
        if (widthMode == MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) rcFrame.width(), widthMode);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) rcFrame.height(), heightMode);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) rcFrame.width(), widthMode);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) rcFrame.height(), heightMode);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) rcFrame.width(), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) rcFrame.height(), heightMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Return the array list of corresponding track item file.
     *
     * @return The array list of corresponding track item file.
     */
    public ArrayList<String> trackItemFileList() {
        return _trackItemFileList;
    }

    /**
     * Set the array list of corresponding track item file.
     *
     * @param trackItemFileList The array list of corresponding track item file.
     * @param callbackCompleted The callback to be posted when the list has been set.
     */
    public void setTrackItemFileLis(ArrayList<String> trackItemFileList,
                                    Runnable callbackCompleted) {
        // The caller's list is stored, not copied, so the removals below change it too.
        _trackItemFileList = trackItemFileList;

        // Remove the items whose path contains "House01".
        for (int idx = _trackItemFileList.size()-1; idx >= 0; idx--) {
            // Iterates backward so a removal does not shift entries still to be visited; the match
            // is a case-sensitive substring anywhere in the path.
            final int indexOfHouse01 = _trackItemFileList.get(idx).indexOf("House01");
            if (indexOfHouse01 != -1) {
                _trackItemFileList.remove(idx);
            }
        }

        // With a null callback, updateIconImages neither invalidates nor posts; the caller's
        // callback is posted here instead, after requestLayout.
        updateIconImages(null);
        requestLayout();

        if (callbackCompleted != null) {
            mHandler.post(callbackCompleted);
        }
    }

    /**
     * Update the thumbnail icon images of track items.
     *
     * @param callbackCompleted The callback to be invoked when the update has completed.
     */
    protected void updateIconImages(final Runnable callbackCompleted) {
        // Filled locally and swapped in at the end, so the field never holds a partial list.
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        for (int idx = 0; idx < _trackItemFileList.size(); idx++) {
            String filePath = _trackItemFileList.get(idx);
            // Icons are looked up by file name only; the directory part is dropped.
            byte[] imgage = ChooChooIF.Get3DItemObjectIconPngData(new File(filePath).getName());
            // Items with no icon data or a failed decode add null, so this list keeps the file
            // list's indexes.
            if (imgage != null) {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(imgage, 0,
                            imgage.length, null);

                    if (bitmap != null) {
                        list.add(bitmap);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "==updateIconImages Error:" + ex.toString());
                }
            }
            if (list.size() == idx) {
                list.add(null);
            }
        }
        _trackItemImageList = list;

        if (callbackCompleted != null) {
            invalidate();
            mHandler.post(callbackCompleted);
        }
    }

    /**
     * Calcurate the whole frame on this view.
     *
     * @return The whole frame on this view.
     */
    protected RectF calcFrame() {
        final float scale = getResources().getDisplayMetrics().density;
        // Columns = ceil(items / _row), since 1*(_row-1) is _row-1. Example: 7 items, 3 rows give
        // 3 columns, 3*42-2+10 = 134 dp wide; the height is always 134 dp. No items give 8 dp.
        final int width  = ((_trackItemFileList.size() + 1 * (_row-1))
                            / _row * ((int)TrackWidth+(int)ITEM_MARGIN) - (int)ITEM_MARGIN
                            + (int)(ITEM_FRAME_MARGIN*2) );
        final int height = (_row * ((int)TrackWidth+(int)ITEM_MARGIN) - (int)ITEM_MARGIN
                            + (int)(ITEM_FRAME_MARGIN*2) );
        // Rounded to the nearest pixel: 134 dp at density 1.5 is 201 px.
        return new RectF(0,
                0,
                (int) ((width*scale + 0.5f)),
                (int) ((height*scale + 0.5f)) );
    }

    /**
     * Find the frame of appropriate track item.
     *
     * @param index The index number of appropriate track item.
     *
     * @return The frame of appropriate track item.
     */
    protected RectF getItemFrame(int index) {
        // Cells fill row by row: x = index % columns, y = index / columns. Example: 7 items in 3
        // rows give 3 columns, so index 6 is at (0, 2). No items give an empty rect.
        RectF ret = new RectF(0, 0, 0, 0);
        int colmn = _trackItemFileList.size();
        int row = _row;
        colmn = (colmn + (row-1)) / row;
        if ((colmn > 0) && (row > 0)) {
            ret = getItemFrame((index % colmn), (index / colmn));
        }
        return ret;
    }

    /**
     * Find the frame of appropriate track item.
     *
     * @param x The column number of appropriate track item.
     * @param y The row number of appropriate track item.
     *
     * @return The frame of appropriate track item.
     */
    protected RectF getItemFrame(int x, int y) {
        RectF ret = new RectF(0, 0, 0, 0);
        int itemCount = _trackItemFileList.size();
        int row = _row;
        int colmn = (itemCount+(row-1)) / row;
        // Cells past the last item get an empty rect.
        if ((colmn > 0) && (row > 0) && ((x + colmn*y) < itemCount)) {
            final RectF bounds = new RectF(getLeft(), getTop(), getRight(), getBottom());
            final float scale = getResources().getDisplayMetrics().density;

            // Offset from this view's left/top in its parent; each dp value is rounded separately.
            // At density 1.5: margin 8, cell 60, gap 3 px, so column 1 starts 71 px in.
            final int left   = ((int) ((ITEM_FRAME_MARGIN)*scale + 0.5f));
            final int top    = (int) ((ITEM_FRAME_MARGIN)*scale + 0.5f);

            final int width  = ((int) (TrackWidth * scale + 0.5f) );
            final int height = (int) ((TrackWidth) *scale + 0.5f);
            final int margin = (int) (ITEM_MARGIN*scale + 0.5f);
            ret = new RectF(bounds.left + left + (width+margin)*x,
                            bounds.top + top + (height+margin)*y,
                            bounds.left + left + width + (width+margin)*x,
                            bounds.top + top + height + (height+margin)*y);
        }
        return ret;
    }

    /**
     * Find the index of appropriate track item corresponding to the local coordinates.
     *
     * @param position The local position corresponding to the desired track item.
     *
     * @return The index of appropriate track item, or -1 when such track item is not found.
     */
    protected int findItemIndexByPt(Point position) {
        RectF bounds = new RectF(getLeft(), getTop(), getRight(), getBottom());

        // Points outside getLeft..getBottom are rejected first; points in the gaps between cells
        // also give -1.
        if (bounds.contains(position.x, position.y)) {
            int numberOfFiles = _trackItemFileList.size();
            for (int index = 0; index < numberOfFiles; index++) {
                RectF itemFrame = getItemFrame(index);
                if (itemFrame.contains(position.x, position.y)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Return the array list of frames of all track items.
     *
     * @return The array list of frames of all track items.
     */
    protected ArrayList<RectF> getItemFrameList() {
        ArrayList<String> nodes = _trackItemFileList;
        ArrayList<RectF> ret = new ArrayList<RectF>();

        for (int index = 0; index < nodes.size(); index++) {
            final RectF frame = getItemFrame(index);
            ret.add(frame);
        }
        return ret;
    }

    /**
     * Return the thumbnail image of appropriate track item.
     *
     * @param index The index number of appropriate track item.
     *
     * @return The thumbnail image of appropriate track item.
     */
    protected Bitmap getItemImage(int index) {
        Bitmap ret = null;
        if ((_trackItemImageList != null)
                && (index >= 0) && (index < _trackItemImageList.size())) {
            ret = _trackItemImageList.get(index);
        }
        return ret;
    }

    /**
     * Return the file path of appropriate track item.
     *
     * @param index The index number of appropriate track item.
     *
     * @return The file path of appropriate track item.
     */
    protected String getItemFilePath(int index) {
        String ret = null;
        if ((_trackItemFileList != null)
                && (index >= 0) && (index < _trackItemFileList.size())) {
            ret = _trackItemFileList.get(index);
        }
        return ret;
    }

    /**
     * Return the number of track items having the thumbnail image.
     *
     * @return The number of track items having the thumbnail image.
     */
    public int getItemImageCount() {
        // Counts the items without a decodable icon too, whose entries are null.
        if (_trackItemImageList != null) {
            return _trackItemImageList.size();
        }
        return 0;
    }

    /**
     * Return the number of track items having the file path.
     *
     * @return The number of track items having the file path.
     */
    public int getItemFileCount() {
        if (_trackItemFileList != null) {
            return _trackItemFileList.size();
        }
        return 0;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        super.onDraw(canvas);

        // Clear screen
        canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), mBackgroundPaint);

        if (_trackItemFileList != null) {
            final float scale = getResources().getDisplayMetrics().density;

            // Draw track node list items
            ArrayList<String> nodes = _trackItemFileList;
            for (int idx = 0; idx < nodes.size(); idx++) {
                RectF rcItem = getItemFrame(idx);
                canvas.drawRect(rcItem, mImagePaint);

                Bitmap bitmap = null;
                // Images are taken by index, only while the image list is long enough; cells past
                // its end stay plain white.
                if (idx < _trackItemImageList.size()) {
                    bitmap = _trackItemImageList.get(idx);

                    if (bitmap != null) {
                        // Bitmap pixels are compared with the cell size divided by density. Both
                        // larger: a centred crop of that size fills the cell; at density 2, an 80
                        // px cell and a 60x60 bitmap give source (10,10)-(50,50). No side smaller
                        // but one equal: the whole bitmap is stretched to the cell.
                        if (bitmap.getWidth() > (rcItem.width()/scale)
                                && bitmap.getHeight() > (rcItem.height()/scale)) {
                            canvas.drawBitmap(bitmap,
                                    new Rect((int) ((bitmap.getWidth() - (rcItem.width()/scale)) / 2),
                                            (int) ((bitmap.getHeight() - (rcItem.height()/scale)) / 2),
                                            (int) ((bitmap.getWidth() - (rcItem.width()/scale)) / 2
                                                    + (rcItem.width()/scale)),
                                            (int) ((bitmap.getHeight() - (rcItem.height()/scale)) / 2
                                                    + (rcItem.height()/scale))
                                    ),
                                    new Rect((int) rcItem.left, (int) rcItem.top,
                                            (int) (rcItem.right), (int) (rcItem.bottom)),
                                    null);
                        } else if ((bitmap.getWidth() < (rcItem.width()/scale))
                                || (bitmap.getHeight() < (rcItem.height()/scale))) {
                            // A side smaller: the whole bitmap is drawn at density scale and
                            // centred; a side larger than the cell gets a negative offset and
                            // extends past it. At density 2, a 30x30 bitmap in an 80 px cell is
                            // drawn 60x60 with a 10 px border.
                            float spareWidth = (rcItem.width()
                                    - (bitmap.getWidth()*scale));
                            float spareHeight = (rcItem.height()
                                    - (bitmap.getHeight()*scale));
                            canvas.drawBitmap(bitmap,
                                    new Rect(0, 0,
                                            bitmap.getWidth(), bitmap.getHeight()),
                                    new Rect((int) (rcItem.left + spareWidth / 2),
                                            (int) (rcItem.top + spareHeight / 2),
                                            (int) (rcItem.left + spareWidth / 2
                                                    + (bitmap.getWidth())*scale),
                                            (int) (rcItem.top + spareHeight / 2
                                                    + (bitmap.getHeight())*scale)),
                                    null);
                        } else {
                            // Draw the bitmap
                            canvas.drawBitmap(bitmap,
                                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    new Rect((int) rcItem.left,  (int) rcItem.top,
                                            (int) (rcItem.right), (int) (rcItem.bottom) ),
                                    null);
                        }
                    }
                }
            }
        }
        canvas.restore();
    }
}
