/*
 * Draws a floating square preview of the item being dragged, up and to the left of the touch
 * point, with a blurred drop shadow, a fill, the item's image and an outline. A caller hands it
 * the item through setDragItem and moves it with setLocation, which stores the square in
 * mLocationGlobalRect and invalidates. onDraw paints only while the drag-drop view found in
 * onLayout reports a drag in progress. Sizes are held in dp and scaled by the display density each
 * time they are used.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class DragItemView extends View 
{

    //-------------------------------------------------------------------------
    //defined define
    //-------------------------------------------------------------------------
    private static final String TAG = "DragItemView";
    /**
     * Side of the preview square in dp, before the shadow margin is added; setLocation scales it
     * by density and rounds it.
     */
    public static int DRAG_ITEM_WIDTH = 80;
    /**
     * Shadow offset in dp; setLocation also adds it to the side length, so it enlarges the square.
     */
    public static int DRAG_SHADOW_WIDTH = 10;
    
    //-------------------------------------------------------------------------
    //member value
    //-------------------------------------------------------------------------
    protected LayoutDragDropView mLayoutDragDropView;
    /**
     * Square in this view's coordinates, null until the first setLocation; onDraw draws nothing
     * while it is null.
     */
    protected Rect mLocationGlobalRect = null;
    protected Paint mPaint;
    protected Paint mShadowPaint;
    protected Paint mLinePaint;
    protected Paint mDebugPaint;
    protected DragItem mDragItem;

    //-------------------------------------------------------------------------
    //Constructor
    //-------------------------------------------------------------------------
    public DragItemView(Context context)
    {
        super(context);
        initValue();
    }
    public DragItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initValue();
    }
    public DragItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initValue();
    }
    
    //-------------------------------------------------------------------------
    //public method
    //-------------------------------------------------------------------------
    /**
     * 初期化処理
     */
    public void initValue()
    {
        //------------------------
        //描画設定
        //------------------------
        //塗りつぶし描画設定
        mPaint = new Paint();
        // Opaque fill painted under the image, so transparent parts of the bitmap show it.
        mPaint.setARGB(0xFF,0xFF,0xFF,0);
        mPaint.setStyle(Paint.Style.FILL);
        //デバッグ用
        mDebugPaint = new Paint();
        mDebugPaint.setARGB(64,0,0xFF,0);
        mDebugPaint.setStyle(Paint.Style.FILL);
        //線用ペイント
        mLinePaint = new Paint();
        mLinePaint.setARGB(0xFF,0,0,0);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        //影用ペイント
        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(Color.argb(64, 0, 0, 0));
        // A blur radius of 8 px softens the shadow edges.
        BlurMaskFilter blurFilter = new BlurMaskFilter(8,BlurMaskFilter.Blur.NORMAL);
        mShadowPaint.setMaskFilter(blurFilter);
        mShadowPaint.setAntiAlias(true);
        // Blur mask filters are not drawn by the hardware-accelerated pipeline, so the view is
        // rendered in software for the shadow to appear.
        setLayerType( View.LAYER_TYPE_SOFTWARE, null );
    }
    /**
     * layout変化アクション
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // The root-view lookup runs until it succeeds; before then onDraw returns at once.
        if( mLayoutDragDropView == null )
        {
            mLayoutDragDropView = (LayoutDragDropView)getRootView().findViewById(R.id.layout_drag_drop_view);
        }
    }
    
    /**
     * ドラッグアイテム設定
     */
    public void setDragItem(DragItem dragItem)
    {
        mDragItem = dragItem;
    }
    
    /**
     * ロケーションの設定
     * (タッチ位置の左上方向にアイテムを配置する)
     * @param x
     * @param y
     */
    public void setLocation(int x,int y)
    {
        // Worked example at density 1.5: side (int)(80*1.5+0.5)=120, shadow (int)(10*1.5+0.5)=15,
        // total 135. A touch at (300,500) gives left 165, top 230, right 300, bottom 365, so the
        // right edge is at the finger and the bottom is one side-length above it.
        float fDensity = getResources().getDisplayMetrics().density;
        int nRectWidth = DRAG_ITEM_WIDTH;
        int nShadowWidth = DRAG_SHADOW_WIDTH;
        
        nRectWidth = (int)(nRectWidth * fDensity+0.5f);
        nShadowWidth = (int)(nShadowWidth * fDensity+0.5f);
        
        int nWidth = nRectWidth+ nShadowWidth;
        
        // Left is one side-length left of x and top is two side-lengths above y, so the preview
        // sits clear of the finger.
        int nLeft = (int)(x - 1.0*nWidth);
        int nTop = (int)(y - 2.0*nWidth);
        int nRight = nLeft+ nWidth;
        int nBottom =  nTop+ nWidth;
        mLocationGlobalRect = new Rect(nLeft,nTop,nRight,nBottom);
        
        invalidate();
    }
    //-------------------------------------------------------------------------
    //protected method
    //-------------------------------------------------------------------------
    
    /**
     * RectFをオフセットしたコピーを作成
     * @param rect
     * @param x
     * @param y
     * @return
     */
    protected RectF offsetRect(RectF rect,int x,int y)
    {
        // Copying first leaves the caller's rect unchanged; the copy is shifted by x horizontally
        // and y vertically.
        RectF r = new RectF(rect);
        r.left += x;
        r.right += x;
        r.top = rect.top + y;
        r.bottom = rect.bottom + y;
        return r;
    }
    /**
     * ドラッグ中のアイテムを描画
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn unless a drag is running, so a location left from an earlier drag stays
        // hidden.
        if( mLayoutDragDropView == null 
        ||  mLayoutDragDropView.isDragging() == false )
        {
            return;
        }
        canvas.save();
        //------------------
        //描画処理
        //------------------
        super.onDraw(canvas);
        if( mLocationGlobalRect != null )
        {
            // The shadow offset is computed the same way as in setLocation, so both agree at the
            // current density.
            float fDensity = getResources().getDisplayMetrics().density;
            int nShadowWidth = DRAG_SHADOW_WIDTH;
            
            nShadowWidth = (int)(nShadowWidth * fDensity+0.5f);
            
            Rect rect = mLocationGlobalRect;

            //影を描画
            RectF shadowRect = new RectF(rect);
            shadowRect = offsetRect(shadowRect,nShadowWidth,nShadowWidth);
            // The shadow is drawn first, shifted right and down, so the fill covers all but its
            // lower-right band.
            canvas.drawRect(shadowRect, mShadowPaint);
            
            //枠を描画
            RectF new_rect = new RectF(rect);
            canvas.drawRect(new_rect, mPaint);

            //アイテム内容(画像)を表示
            if( mDragItem != null )
            {
                if( mDragItem.image != null )
                {
                    drowImage(canvas,new_rect,mDragItem.image);
                }
            }
            //枠線l描画
            canvas.drawRect(new_rect, mLinePaint);
        }

        //レイヤースタックの復旧
        canvas.restore();
    }
    
    /**
     * イメージの描画処理
     */
    private void drowImage(Canvas canvas,RectF new_rect,Bitmap image)
    {
        if( image != null )
        {
            canvas.save();
            float fDensity = getResources().getDisplayMetrics().density;
            // There are three cases by bitmap size. Both sides over 40 px crops the centre. Both
            // at least 40 with one side exactly 40 stretches the whole bitmap. Otherwise the
            // bitmap is centred at density scale.
            if( image.getWidth() > 40 && image.getHeight()> 40)
            {
                Rect src = new Rect();  //表示元座標
                Rect des = new Rect();  //表示先座標
                // The source window is the box size divided by density, centred in the bitmap.
                // Example: a 180 px box at density 2 gives a 90 px window, so a 120x120 bitmap
                // yields src (15,15,105,105), scaled up to fill the 180 px box.
                src.set((int)((image.getWidth()-new_rect.width()/fDensity)/2),
                        (int)((image.getHeight()-new_rect.height()/fDensity)/2),
                        (int)((image.getWidth()-new_rect.width()/fDensity)/2+new_rect.width()/fDensity),
                        (int)((image.getHeight()-new_rect.height()/fDensity)/2+new_rect.height()/fDensity));
                des.set((int)new_rect.left,(int)new_rect.top,(int)new_rect.right,(int)new_rect.bottom);
                canvas.drawBitmap(image, src,des,null);
                canvas.drawRect(new_rect,mLinePaint);
            }else if( image.getWidth() >= 40 && image.getHeight() >= 40)
            {
                Rect src = new Rect();  //表示元座標
                Rect des = new Rect();  //表示先座標
                src.set(   0,   0,   image.getWidth(),   image.getHeight());
                des.set((int)new_rect.left,(int)new_rect.top,(int)new_rect.right,(int)new_rect.bottom);
                canvas.drawBitmap(image, src,des,null);
                canvas.drawRect(new_rect,mLinePaint);
            }else
            {
                Rect src = new Rect();  //表示元座標
                Rect des = new Rect();  //表示先座標
                src.set(0,0,image.getWidth(),image.getHeight());
                // Centring offset: a 30x30 bitmap at density 2 draws 60 px wide, so in a 180 px
                // box it starts 60 px in from the left and top.
                float fOffsetX = (new_rect.width()-(image.getWidth()*fDensity))/2;
                float fOffsetY = (new_rect.height()-(image.getHeight()*fDensity))/2;
                des.set((int)(new_rect.left+fOffsetX), 
                        (int)(new_rect.top+fOffsetY), 
                        (int)(new_rect.left+fOffsetX+image.getWidth()*fDensity),
                        (int)(new_rect.top+fOffsetY+image.getHeight()*fDensity));
                canvas.drawBitmap(image, src, des, null);
                canvas.drawRect(new_rect,mLinePaint);
            }
            canvas.restore();
        }
    }
    
}
