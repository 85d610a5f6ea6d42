/*
 * Hosts the item palette and the elevated-level edit palette and keeps their tab frames in step
 * with its own size. setup must be called after the children exist, because it finds both palettes
 * by id and initializes the edit palette's controls. Before that, both fields are null and the
 * size and layout hooks skip them. On every size change and layout pass, each palette recomputes
 * its tab frame and is redrawn.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

//---------------------------------------------------------------------------------------
/**
 * define Control Frame class.
 *
 */
public class CEditControlFrameLayout extends FrameLayout {

    private static final String TAG = "CEditControlFrameLayout";
    private CItemPalletView mCItemPalletView = null;
    private CEditPalletView mCEditPalletView = null;

    private Context mContext = null;

    //---------------------------------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param context	: Context Information
     */
    //---------------------------------------------------------------------------------------
    public CEditControlFrameLayout(Context context) {
        super(context);
        mContext = context;
    }

    //---------------------------------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param context	: Context Information
     * @param attrs	: Attribute Set
     */
    //---------------------------------------------------------------------------------------
    public CEditControlFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    //---------------------------------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param context	: Context Information
     * @param attrs	: Attribute Set
     * @param defStyle	: Style
     */
    //---------------------------------------------------------------------------------------
    public CEditControlFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * findViewById searches this layout's children, so calling setup before inflation leaves both
     * fields null and nothing is initialized.
     */
    public void setup() {

        mCItemPalletView = (CItemPalletView)findViewById( R.id.edit_pallet_3ditems_layout);
        mCEditPalletView = (CEditPalletView)findViewById( R.id.edit_pallet_elevatedlevel_layout);

        // Only the edit palette gets initControl; the item palette loads its items in its own
        // onLayout.
        if (mCEditPalletView != null) {
            mCEditPalletView.initControl();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mCItemPalletView != null) {
            mCItemPalletView.updatePalletTabFrame();
            mCItemPalletView.invalidate();
        }

        if (mCEditPalletView != null) {
            mCEditPalletView.updatePalletTabFrame();
            mCEditPalletView.invalidate();
        }

    }

    /**
     * Runs the same refresh as onSizeChanged, so the tab frames are recomputed on each layout pass
     * even when this view's size is unchanged.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mCItemPalletView != null) {
            mCItemPalletView.updatePalletTabFrame();
            mCItemPalletView.invalidate();
        }

        if (mCEditPalletView != null) {
            mCEditPalletView.updatePalletTabFrame();
            mCEditPalletView.invalidate();
        }

    }


}
