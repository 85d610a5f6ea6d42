/*
 * Draws a rounded pallet panel joined to a tab on one of eight edge positions, and lets a tap on
 * that tab fold the panel down to a small labelled tab and back. updatePalletTabFrame splits the
 * view bounds into a tab rectangle and a pallet rectangle held in parent coordinates. The display*
 * helpers shift them by -getLeft()/-getTop() into view-local coordinates for hit-testing and
 * drawing. Touches inside the tab or pallet go to touchesBegan/Moved/Ended/Canceled. A tap on the
 * tab calls closeTabView, which hides the children and sets _isTab, and a tap on the closed tab
 * calls openTabView. onDraw paints either the open pallet or the closed tab, depending on _isTab.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;

@SuppressLint("WrongCall")
public class CPalletView extends LinearLayout {
	private static final String TAG = CPalletView.class.getSimpleName();
	/**
	 * Values 0–3 put the tab along the top or bottom edge, so it is TAB_WIDTH wide and TAB_HEIGHT
	 * tall; values 4–7 put it along the left or right edge, where those two sizes swap.
	 */
	public static final int TAB_TOPLEFT = 0;
	public static final int TAB_TOPRIGHT = 1;
	public static final int TAB_BOTTOMLEFT = 2;
	public static final int TAB_BOTTOMRIGHT = 3;
	public static final int TAB_LEFTTOP = 4;
	public static final int TAB_LEFTBOTTOM = 5;
	public static final int TAB_RIGHTTOP = 6;
	public static final int TAB_RIGHTBOTTOM = 7;

	protected Paint mPaint;
	protected Paint mLinePaint;
	protected Paint mShadowPaint;
	/**
	 * Sizes in density-independent units; setup multiplies each by the display density into the
	 * matching non-final field below.
	 */
	private static final float ORG_DEFAULT_SHADOW_WIDTH = 5f;
	private static final float ORG_PICUP_SHADOW_WIDTH = 10f;
	private static final float ORG_PICUP_MOVE_DISTANCE_Y = 1f;
	private static final float ORG_PICUP_MOVE_DISTANCE_X = 1f;
	private static final float ORG_TAB_CLOSED_WIDTH = 100f;
	private static final float ORG_TAB_WIDTH = 60f;
	private static final float ORG_TAB_HEIGHT = 40f;
	private static final float ORG_LINE_WIDTH = .5f;
	/**
	 * Pixel values derived in setup; the initializers here are replaced before any frame is
	 * computed.
	 */
	private float DEFAULT_SHADOW_WIDTH = 10f;
	private float PICUP_SHADOW_WIDTH = 20f;
	private float PICUP_MOVE_DISTANCE_Y = 2f;
	private float PICUP_MOVE_DISTANCE_X = 2f;
	private float TAB_CLOSED_WIDTH = 200f;
	private float TAB_WIDTH = 120f;
	private float TAB_HEIGHT = 80f;
	private float LINE_WIDTH = 1f;
	
	protected Context mContext;
	protected float cornerRadius;
	protected boolean enableDragPallet;
	protected boolean busyOpenCloseTabView;
	protected int mFontSize;
	
	protected RectF mShadowRectF;
	protected RectF mPalletRectF;
	
	protected boolean temporaryHiddenFlg;
	/**
	 * Rectangle last passed to setFrame; it starts empty.
	 */
	protected RectF currentRectF = new RectF(0f, 0f, 0f, 0f);
	
	/**
	 * One of the TAB_* constants; only setTabMode and initTabMode change it.
	 */
	protected int _tabMode;
	/**
	 * True while the pallet is folded to its closed tab; it picks the drawing path and which
	 * rectangles count as hits.
	 */
	protected boolean _isTab;
	/**
	 * Set when a press lands on the pallet body outside the tab, and cleared on release or cancel,
	 * which calls dropDownFrame.
	 */
	protected boolean _isTouched;
	/**
	 * These three hold parent coordinates, each inset by 1 pixel. _tabPalletFrame covers the whole
	 * view, and the other two exclude the shadow strip along the right and bottom edges.
	 */
	protected RectF _tabFrame;
	protected RectF _palletFrame;
	protected RectF _tabPalletFrame;
	
	protected Paint minimamSize;
	protected Paint maximamSize;

	public CPalletView(Context context)
	{
		super(context);
		mContext = context;
		setup();
	}

	public CPalletView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		setup();
	}

	public CPalletView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		setup();
	}
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Default position is the top-left tab; setup calls this before the first frame computation.
     */
    protected void initTabMode() {
		_tabMode = CPalletView.TAB_TOPLEFT;
    }

	/**
	 * The order is needed because updatePalletTabFrame reads the scaled sizes. With density 2 they
	 * become shadow 10, tab 120×80 and closed tab width 200.
	 */
	protected void setup()
	{
		
		float density = getResources().getDisplayMetrics().density;
		DEFAULT_SHADOW_WIDTH = ORG_DEFAULT_SHADOW_WIDTH * density;			// 影枠 / shadow with frame 
		PICUP_SHADOW_WIDTH = ORG_PICUP_SHADOW_WIDTH * density;				// 影枠 / shadow with frame 
		PICUP_MOVE_DISTANCE_Y = ORG_PICUP_MOVE_DISTANCE_Y * density;		// pick-up move distance Y
		PICUP_MOVE_DISTANCE_X = ORG_PICUP_MOVE_DISTANCE_X * density;		// pick-up move distance X
		TAB_CLOSED_WIDTH = ORG_TAB_CLOSED_WIDTH * density;					// パレットを隠しているときのタブの幅 / Width of the tab how to hide the palette.
		TAB_WIDTH = ORG_TAB_WIDTH * density;								// タブ幅 / Width
		TAB_HEIGHT = ORG_TAB_HEIGHT * density;								// 高さ / height
		LINE_WIDTH = ORG_LINE_WIDTH * density;								// line width

		initTabMode();
		cornerRadius = 20f;
		enableDragPallet = true;
		busyOpenCloseTabView = false;
		_isTab = false;

		// Before the first layout getLeft..getBottom are all 0, so this yields degenerate frames,
		// for example _tabPalletFrame (1,1,-1,-1). onDraw detects that and recomputes.
		updatePalletTabFrame();
		
		mPaint = new Paint();
		mPaint.setARGB(255, 255, 255, 255); 					// fill color
		mPaint.setStyle(Paint.Style.FILL);

		mLinePaint = new Paint();
		mLinePaint.setARGB(255, 0, 0, 0); 						// outline color
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);

		mShadowPaint = new Paint();
		mShadowPaint.setStyle(Paint.Style.FILL);
		mShadowPaint.setColor(Color.argb(64, 0, 0, 0));
		BlurMaskFilter bmf = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
		mShadowPaint.setMaskFilter(bmf);
		mShadowPaint.setAntiAlias(true);
		
		mFontSize = 20;
		
		// Hardware-accelerated drawing does not apply mask filters such as the BlurMaskFilter on
		// mShadowPaint, so the view renders in a software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	public void showPallet()
	{
		setVisibility(View.VISIBLE);
	}

	public void hidePallet()
	{
		setVisibility(View.INVISIBLE);
	}

	// パレットをクローズするボタンの四角を返却 / returns the frame of the button that closes the pallet
	protected RectF clickableTabCloseFrame() {
		return tabFrame();
	}
	
    public int tabMode(){
    	return _tabMode;
    }

    /**
     * Frames are rebuilt only on a real change; while the pallet is closed the rebuild does
     * nothing, because updatePalletTabFrame skips that state.
     */
    public void setTabMode(int tabMode){
    	if(_tabMode != tabMode) {
    		_tabMode = tabMode;
    		
    		updatePalletTabFrame();
    		
    		invalidate();
    	}
    }
    
    public boolean isTab(){
    	return _isTab;
    }
    
    /**
     * Returns a shifted copy and leaves the input untouched; offsets are whole pixels.
     */
    protected RectF offsetRect(RectF frame, int x, int y)
    {
    	RectF result = new RectF(frame);
    	result.left += x;
    	result.right += x;
    	result.top += y;
    	result.bottom += y;
    	
    	return result;
    }
    
    /**
     * Returns a copy shrunk by x on the left and right and by y on the top and bottom, so each
     * dimension loses 2x or 2y.
     */
    protected RectF insetRect(RectF frame, int x, int y)
    {
    	RectF result = new RectF(frame);
    	result.left += x;
    	result.right -= x;
    	result.top += y;
    	result.bottom -= y;
    	
    	return result;
    }
    
    /**
     * Example at density 2, view (0,0,400,300), mode TAB_TOPLEFT: frame (0,0,390,290), tab
     * (0,0,120,80), pallet (0,80,390,290), then after the inset tab (1,1,119,79), pallet
     * (1,81,389,289), whole (1,1,399,299). The frames are left as they are while closed, so the
     * open geometry survives for openedPalletFrame.
     */
    protected void updatePalletTabFrame() {
    	if(!_isTab) {
			// Drops a DEFAULT_SHADOW_WIDTH strip on the right and bottom, where drawPallet paints
			// the offset shadow.
			RectF frame = new RectF(getLeft(), getTop(), getRight() - DEFAULT_SHADOW_WIDTH, getBottom() - DEFAULT_SHADOW_WIDTH);
			
	    	if(_tabMode == TAB_TOPLEFT) {
				_tabFrame = new RectF(frame.left, frame.top, frame.left + TAB_WIDTH, frame.top + TAB_HEIGHT);
				_palletFrame = new RectF(frame.left, frame.top + TAB_HEIGHT, frame.right, frame.bottom);
	    	} else if(_tabMode == TAB_TOPRIGHT) {
				_tabFrame = new RectF(frame.right - TAB_WIDTH, frame.top, frame.right, frame.top + TAB_HEIGHT);
				_palletFrame = new RectF(frame.left, frame.top + TAB_HEIGHT, frame.right, frame.bottom);
	    	} else if(_tabMode == TAB_BOTTOMLEFT) {
				_tabFrame = new RectF(frame.left, frame.bottom - TAB_HEIGHT, frame.left + TAB_WIDTH, frame.bottom);
				_palletFrame = new RectF(frame.left, frame.top, frame.right, frame.bottom - TAB_HEIGHT);
	    	} else if(_tabMode == TAB_BOTTOMRIGHT) {
				_tabFrame = new RectF(frame.right - TAB_WIDTH, frame.bottom - TAB_HEIGHT, frame.right, frame.bottom);
				_palletFrame = new RectF(frame.left, frame.top, frame.right, frame.bottom - TAB_HEIGHT);
	    	} else if(_tabMode == TAB_LEFTTOP) {
				_tabFrame = new RectF(frame.left, frame.top, frame.left + TAB_HEIGHT, frame.top + TAB_WIDTH);
				_palletFrame = new RectF(frame.left + TAB_HEIGHT, frame.top, frame.right, frame.bottom);
	    	} else if(_tabMode == TAB_LEFTBOTTOM) {
				_tabFrame = new RectF(frame.left, frame.bottom - TAB_WIDTH, frame.left + TAB_HEIGHT, frame.bottom);
				_palletFrame = new RectF(frame.left + TAB_HEIGHT, frame.top, frame.right, frame.bottom);
	    	} else if(_tabMode == TAB_RIGHTTOP) {
				_tabFrame = new RectF(frame.right - TAB_HEIGHT, frame.top, frame.right, frame.top + TAB_WIDTH);
				_palletFrame = new RectF(frame.left, frame.top, frame.right - TAB_HEIGHT, frame.bottom);
	    	} else if(_tabMode == TAB_RIGHTBOTTOM) {
				_tabFrame = new RectF(frame.right - TAB_HEIGHT, frame.bottom - TAB_WIDTH, frame.right, frame.bottom);
				_palletFrame = new RectF(frame.left, frame.top, frame.right - TAB_HEIGHT, frame.bottom);
	    	}
	    	
	    	_tabPalletFrame = new RectF(getLeft(), getTop(), getRight(), getBottom());
			
			_tabFrame = insetRect(_tabFrame, 1, 1);
			_palletFrame = insetRect(_palletFrame, 1, 1);
			_tabPalletFrame = insetRect(_tabPalletFrame, 1, 1);
    	}
    }
    
    /**
     * _isTab is set before anything else, so tabFrame() and the hit tests switch to the closed tab
     * at once; children are hidden as GONE.
     */
    public void closeTabView() {
    	if(!_isTab) {
			_isTab = true;
			RectF closedTabFrame = closedTabFrame();
			
			setHiddenSubviews(true);
			setFrame(closedTabFrame);
	    } else
	    	invalidate();
    }
    
    /**
     * _isTab is cleared before openedPalletFrame and the redraw, so drawing and hit-testing use
     * the open frames again.
     */
    public void openTabView(){
    	if(_isTab) {
    		_isTab = false;
			setFrame(openedPalletFrame());
    		invalidate();
			setHiddenSubviews(false);
	    } else
	    	invalidate();
    }
    
    /**
     * Stores the target rectangle and requests a new layout pass.
     */
    protected void setFrame(RectF frame){
    	currentRectF = frame;
    	
 		requestLayout();
    }
    
    protected void setHiddenSubviews(boolean hidden) {
    	int	count = getChildCount();
    	for(int i = 0; i < count; ++i){
    		getChildAt(i).setVisibility((hidden) ? View.GONE : View.VISIBLE);
    	}
    }
    
    /**
     * Starts from the whole-view frame, aligns it against the closed tab for the current mode,
     * then resizes it to the pallet's width and height. For TAB_TOPLEFT the left edges match, and
     * the top is placed one view-height above the closed tab's bottom.
     */
    protected RectF openedPalletFrame() {
    	RectF frame = new RectF(_tabPalletFrame); 
		RectF closedTabFrame = closedTabFrame();

    	if(_tabMode == TAB_TOPLEFT) {
    		frame.left = closedTabFrame.left;
    		frame.top = closedTabFrame.bottom - frame.height();
    	} else if(_tabMode == TAB_TOPRIGHT) {
    		frame.left = closedTabFrame.right - frame.width();
    		frame.top = closedTabFrame.bottom - frame.height();
    	} else if(_tabMode == TAB_BOTTOMLEFT) {
    		frame.left = closedTabFrame.left;
    		frame.top = closedTabFrame.top;
    	} else if(_tabMode == TAB_BOTTOMRIGHT) {
    		frame.left = closedTabFrame.right - frame.width();
    		frame.top = closedTabFrame.top;
    	} else if(_tabMode == TAB_LEFTTOP) {
    		frame.left = closedTabFrame.right - frame.width();
    		frame.top = closedTabFrame.top;
    	} else if(_tabMode == TAB_LEFTBOTTOM) {
    		frame.left = closedTabFrame.right - frame.width();
    		frame.top = closedTabFrame.bottom - frame.height();
    	} else if(_tabMode == TAB_RIGHTTOP) {
    		frame.left = closedTabFrame.left;
    		frame.top = closedTabFrame.top;
    	} else if(_tabMode == TAB_RIGHTBOTTOM) {
    		frame.left = closedTabFrame.left;
    		frame.top = closedTabFrame.bottom - frame.height();
    	}
    	
		frame.right = frame.left + _palletFrame.width();
		frame.bottom = frame.top + _palletFrame.height();
		
    	return frame;
    }
    
    /**
     * The closed tab is at least TAB_CLOSED_WIDTH wide and is placed at the edge opposite its open
     * position. In TAB_TOPLEFT it sits at the view's bottom-left. For modes 4–7 no branch applies
     * and the result is a copy of _tabFrame.
     */
    protected RectF closedTabFrame() {
    	RectF frame = new RectF(getLeft(), getTop(), getRight(), getBottom());
    	RectF result = new RectF(_tabFrame);
    
    	int tabCloseWidh = (int)TAB_CLOSED_WIDTH;
    	String name = getName();
    	if(name != null) {
	    	Rect rect = new Rect();
	    	Paint paint = new Paint();
	        // Label size is 40% of the tab height. For a 78 px tab that gives 31. A label
	        // measuring 200 px then needs 240 px, which beats 200, so the tab widens to 240.
	        paint.setTextSize((int)((double)result.height() * 0.4d));
	        paint.getTextBounds(name, 0, name.length(), rect);
	        // Side effect read by drawTab, which draws the label at this size.
	        mFontSize = (int)((double)result.height() * 0.4d);
	        if((double)rect.width() * 1.2d > tabCloseWidh)
	        	tabCloseWidh = (int)((double)rect.width() * 1.2d);
    	}
		
    	if(_tabMode == TAB_TOPLEFT) {
    		result.left = frame.left;													// 左端 / left.
    		result.top = frame.bottom - TAB_HEIGHT;								// 上端 / top
    		result.right = result.left + tabCloseWidh;										// 右端 / right.
    		result.bottom = result.top + TAB_HEIGHT;								// 下端 / bottom
    	} else if(_tabMode == TAB_TOPRIGHT) {
    		result.left = frame.right - tabCloseWidh;										// 左端 / left.
    		result.top = frame.bottom - TAB_HEIGHT;								// 上端 / top
    		result.right = result.left + tabCloseWidh;										// 右端 / right.
    		result.bottom = result.top + TAB_HEIGHT;								// 下端 / bottom
    	} else if(_tabMode == TAB_BOTTOMLEFT) {
    		result.left = frame.left;													// 左端 / left.
    		result.top = frame.top;													// 上端 / top
    		result.right = result.left + tabCloseWidh;										// 右端 / right.
    		result.bottom = result.top + TAB_HEIGHT;								// 下端 / bottom
    	} else if(_tabMode == TAB_BOTTOMRIGHT) {
    		result.left = frame.right - tabCloseWidh;										// 左端 / left.
    		result.top = frame.top;													// 上端 / top
    		result.right = result.left + tabCloseWidh;										// 右端 / right.
    		result.bottom = result.top + TAB_HEIGHT;								// 下端 / bottom
    	}
    	return result;
    }    	
    	
	protected RectF palletFrame()	{
		return new RectF(_palletFrame);
	}
	/**
	 * Returns a fresh copy in either state, so callers may change the result freely.
	 */
	protected RectF tabFrame()	{
		if(isTab() )
			return closedTabFrame();
		else
			return new RectF(_tabFrame);
	}
	
	/**
	 * The button side is 20 dp truncated to whole pixels. The margin centres it across the tab's
	 * short side. At density 2 on a 78 px tall top tab that gives button 40 and margin 19, so the
	 * button sits 19 px in from the tab's right and top. Side tabs put it at the top-left corner.
	 */
	protected RectF tabButtonFrame(){
		float density = getResources().getDisplayMetrics().density;

		RectF frame = tabFrame();
		float buttonLength =(int) (20f * density + 0.5f);
		float length = frame.width();
		if(_tabMode == TAB_TOPLEFT || _tabMode == TAB_TOPRIGHT || _tabMode == TAB_BOTTOMLEFT || _tabMode == TAB_BOTTOMRIGHT)
			length = frame.height();
		float margin = (length - buttonLength)/2f;

		RectF btnFrame;
		if(_tabMode == TAB_TOPLEFT || _tabMode == TAB_TOPRIGHT)
			btnFrame = new RectF(frame.right-buttonLength-margin,frame.top+margin,frame.right-buttonLength-margin+buttonLength,frame.top+margin+buttonLength);
		else if(_tabMode == TAB_BOTTOMLEFT || _tabMode == TAB_BOTTOMRIGHT)
			btnFrame = new RectF(frame.right-buttonLength-margin,frame.bottom-margin-buttonLength,frame.right-buttonLength-margin+buttonLength,frame.bottom-margin-buttonLength+buttonLength);
		else
			btnFrame = new RectF(frame.left+margin,frame.top+margin,frame.left+margin+buttonLength,frame.top+margin+buttonLength);
		return btnFrame;
	}
	
	/**
	 * The display* helpers convert parent coordinates to this view's own coordinates, which
	 * MotionEvent and Canvas use.
	 */
	protected RectF displayPalletFrame()	{
		return offsetRect(palletFrame(), -getLeft(), -getTop());
	}
	protected RectF displayTabFrame()	{
		return offsetRect(tabFrame(), -getLeft(), -getTop());
	}
	protected RectF displayClosedTabFrame()	{
		return offsetRect(closedTabFrame(), -getLeft(), -getTop());
	}
	
	protected RectF displayTabButtonFrame()	{
		return offsetRect(tabButtonFrame(), -getLeft(), -getTop());
	}
	
    /**
     * While open, the tab and pallet rectangles count; while closed, only the closed tab counts.
     * Touches on the shadow strip or elsewhere never count.
     */
    protected boolean isPalletEvent(MotionEvent event){
    	RectF tabFrame = displayTabFrame();
    	RectF palletFrame = displayPalletFrame();
    	RectF closedTabFrame = displayClosedTabFrame();

    	float x = event.getX();
    	float y = event.getY();
    	
    	return !_isTab && (tabFrame.contains(x, y) || palletFrame.contains(x, y)) || _isTab && closedTabFrame.contains(x, y);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning false lets a touch outside the pallet shape pass to whatever lies beneath the
		// view.
		if(!isPalletEvent(event))
			return false;
			
        float x = event.getX();
        float y = event.getY();

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:   
                touchesBegan(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                touchesMoved(x, y);
                break;

            case MotionEvent.ACTION_UP:
                touchesEnded(x, y);
                break;

            case MotionEvent.ACTION_CANCEL:
                touchesCanceled(x, y);
                break;

            case MotionEvent.ACTION_OUTSIDE:
                touchesCanceled(x, y);
                break;

            default:
                break;
        }
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Inverted: events inside the pallet are not intercepted and reach the children, while
		// events outside are taken by this view, and its onTouchEvent then declines them.
		return (isPalletEvent(event)) ? false : true;
	}
	
    /**
     * Only a press on the pallet body, not on the tab, starts a pick-up. picUpFrame is an empty
     * hook here.
     */
    void touchesBegan(float x, float y){
		if(!enableDragPallet || _isTab)
			return;
			
		RectF tabFrame = displayTabFrame();
    	RectF palletFrame = displayPalletFrame();
		
		if(!tabFrame.contains(x, y) && palletFrame.contains(x, y)){
			_isTouched = true;
			picUpFrame();
		}
    }

    void touchesMoved(float x, float y){
		if(!enableDragPallet || _isTab)
			return;
			
		RectF tabFrame = displayTabFrame();

		if(!tabFrame.contains(x, y) && _isTouched){
		}
    }

    /**
     * When closed, any release inside the closed tab reopens it. When open with dragging disabled,
     * a release does nothing, not even on the tab.
     */
    void touchesEnded(float x, float y){
		if(!enableDragPallet || _isTab){
		   if(_isTab){
			   openTabView();
			   playSoundEffect(SoundEffectConstants.CLICK);
		   }
		}
		else{
			RectF tabFrame = displayTabFrame();

			if(tabFrame.contains(x, y)){
				closeTabView();
				playSoundEffect(SoundEffectConstants.CLICK);
			} 
			else if(_isTouched){
				if(_isTouched){
					_isTouched = false;
					dropDownFrame();
				}
			}	
		}
    }

	
	void touchesCanceled(float x, float y){
		if(!enableDragPallet || _isTab)
			return;
			
		if(_isTouched){
			_isTouched = false;
			dropDownFrame();
		}
	}
	
	/**
	 * Empty hooks; touch handling calls the first two at the start and end of a press on the
	 * pallet body.
	 */
	protected void picUpFrame(){
		
	}
	
	protected void dropDownFrame(){
		
	}

	protected void setTemporaryHidden(boolean temporaryHiddenFlg) {
		
	}
	
	/**
	 * Returning null keeps the closed tab at TAB_CLOSED_WIDTH with no label; an override supplies
	 * the text that closedTabFrame measures and drawTab draws.
	 */
	protected String getName() {
		return null;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// Recomputes the frames only when the stored frame has no width or height left after the
		// inset, as when it was computed before the first layout.
		if(_tabPalletFrame.right - _tabPalletFrame.left <= 0 || _tabPalletFrame.bottom - _tabPalletFrame.top <= 0)
			updatePalletTabFrame();
		
	    // Both states share one save/restore, so clip changes in drawPallet or drawTab do not leak
	    // to later drawing.
	    drawPalletTab(canvas);
	    
	}
	
	protected void drawPalletTab(Canvas canvas) {
        canvas.save();
        
    	if(_isTab)
    		drawTab(canvas);
    	else
    		drawPallet(canvas);
 
        canvas.restore();
	}
	
	protected void drawPallet(Canvas canvas) {
        canvas.save();
        RectF displayTabFrame = displayTabFrame();
        RectF displayPalletFrame = displayPalletFrame();
        
		// extend the tab frame into the pallet so the two shapes join
		if(_tabMode == TAB_TOPLEFT || _tabMode == TAB_TOPRIGHT)
			displayTabFrame.bottom += TAB_HEIGHT;
		if(_tabMode == TAB_BOTTOMLEFT || _tabMode == TAB_BOTTOMRIGHT)
			displayTabFrame.top -= TAB_HEIGHT;
    	
		RectF fm = new RectF(displayTabFrame);
		RectF fp = new RectF(displayPalletFrame);

		// 影枠 / shadow with frame 
		float shadowWidth = DEFAULT_SHADOW_WIDTH;

		// Shadow is the same two rounded rectangles moved down-right by DEFAULT_SHADOW_WIDTH,
		// filled with the blurred translucent black paint before the white fills.
		fm = offsetRect(fm, (int)shadowWidth,(int)shadowWidth);
		fp = offsetRect(fp, (int)shadowWidth,(int)shadowWidth);

		Path shadow = new Path();
		shadow.addRoundRect(fm, cornerRadius, cornerRadius,Path.Direction.CW);
		shadow.addRoundRect(fp, cornerRadius, cornerRadius, Path.Direction.CW);
		
		canvas.drawPath(shadow, mShadowPaint);
		
		canvas.drawRoundRect(displayTabFrame, cornerRadius, cornerRadius, mPaint);
		canvas.drawRoundRect(displayPalletFrame, cornerRadius, cornerRadius, mPaint);

		// The clip removes a band where the tab meets the pallet: the tab rectangle moved by
		// cornerRadius toward the pallet, and the pallet's interior between its corner arcs. The
		// outline then shows only the outer edge of the joined shape.
		Path clip = new Path();
		RectF fmt = new RectF(displayTabFrame);
		// clip out the seam between tab and pallet so the outline is drawn as one shape
		if(_tabMode == TAB_TOPLEFT || _tabMode == TAB_TOPRIGHT){
			fmt.top += cornerRadius;
			fmt.bottom += cornerRadius;
		} 
		if(_tabMode == TAB_BOTTOMLEFT || _tabMode == TAB_BOTTOMRIGHT){
			fmt.top -= cornerRadius;
			fmt.bottom -= cornerRadius;
		}
		fmt.left += LINE_WIDTH;
		fmt.right -= LINE_WIDTH;
		clip.addRect(fmt, Path.Direction.CW);
		RectF fpt = insetRect(displayPalletFrame, 1, 1);
		fpt.left += cornerRadius;
		fpt.right -= cornerRadius;
		clip.addRect(fpt, Path.Direction.CW);
		canvas.clipPath(clip, Region.Op.DIFFERENCE);

		Path collatedFrame = new Path();
		collatedFrame.addRoundRect(displayTabFrame, cornerRadius, cornerRadius, Path.Direction.CW);
		collatedFrame.addRoundRect(displayPalletFrame, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.drawPath(collatedFrame, mLinePaint);
		
		
		canvas.restore();
        canvas.save();

    	
		// The close icon is scaled from its full bitmap bounds into the tab button rectangle.
		RectF btnFrame = new RectF(displayTabButtonFrame());

		final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tab_close_button);
		if(icon != null){
			int w = icon.getWidth();
			int h = icon.getHeight();
			canvas.drawBitmap(icon, new Rect(0,0,w,h), btnFrame, null);
		}
        canvas.restore();
        
        
	}
	
	protected void drawTab(Canvas canvas) {
        canvas.save();

    	RectF displayClosedTabFrame = displayClosedTabFrame();
		// 影枠 / shadow with frame
		RectF shadow = offsetRect(displayClosedTabFrame, (int)DEFAULT_SHADOW_WIDTH, (int)DEFAULT_SHADOW_WIDTH);
        canvas.drawRoundRect(shadow, cornerRadius, cornerRadius, mShadowPaint);
		canvas.drawRoundRect(displayClosedTabFrame, cornerRadius, cornerRadius, mPaint);
		Path circle = new Path();
		circle.addRoundRect(displayClosedTabFrame, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.drawPath(circle, mLinePaint);	
		String name = getName();
		if(name != null) {
	    	Rect rect = new Rect();
			Paint paint = new Paint();
	        paint.setARGB(0xff, 0, 0, 0);
	        paint.setTextSize(mFontSize);
			paint.getTextBounds(name, 0, name.length(), rect);
			// Centres the label. Using bottom minus half the spare height as the baseline places
			// the text bounds roughly in the middle, for text that has little descent.
			float x = (displayClosedTabFrame.width() - rect.width()) / 2.0f;
			float y = ((displayClosedTabFrame.height() - rect.height()) / 2.0f);
			canvas.drawText(name, displayClosedTabFrame.left + x, displayClosedTabFrame.bottom - y, paint);
		}
		canvas.restore();
	}
}
