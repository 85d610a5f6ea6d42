/*
 * Palette of 3D items with its tab mode set to TAB_BOTTOMLEFT. Its Structure, Track and Train
 * buttons switch the folder whose item files are listed in the track item view. Each layout pass
 * looks up the item view and buttons and attaches their listeners, and the first pass loads the
 * Structure folder. Its width is capped at 400 dp during measuring, and addLocation moves it by a
 * pixel offset.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

//---------------------------------------------------------------------------------------
/**
 * define 3D Items pallet class.
 *
 */
//---------------------------------------------------------------------------------------
public class CItemPalletView extends CPalletView {

    private static final String TAG = "CItemPalletView";
    /**
     * Refreshed on each layout pass; setupItems looks the view up again rather than reading this
     * field.
     */
    protected CTrackItemView mCTrackItemView;

    /**
     * Name of the folder last requested; it stays null until the first layout, which is how
     * onLayout knows to load the default.
     */
    protected String mFolderName;

    //---------------------------------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param context	: Context Information
     */
    //---------------------------------------------------------------------------------------
    public CItemPalletView(Context context) {
        super(context);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param context	: Context Information
     * @param attrs	: Attribute Set
     */
    //---------------------------------------------------------------------------------------
    public CItemPalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    public CItemPalletView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initTabMode() {
        // The edit palette uses TAB_TOPRIGHT.
        _tabMode = TAB_BOTTOMLEFT;
    }

    @Override
    protected void setup() {
        super.setup();
    }

    @Override
    protected String getName() {
        return mContext.getString(R.string.label_3d_items);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Lookups and listeners are redone on every layout pass; setting a listener replaces the
        // previous one, so each button keeps a single handler.
        mCTrackItemView = (CTrackItemView)findViewById( R.id.trackitemview );

        // These button ids must be present among the palette's children, because the lookup
        // results are used without a null check.
        Button structureButton = (Button)findViewById(R.id.structure_button);
        structureButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                setupItems("Structure");
            }
        });
        Button trackButton = (Button)findViewById(R.id.track_button);
        trackButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                setupItems("Track");
            }
        });
        Button trainButton = (Button)findViewById(R.id.train_button);
        trainButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                setupItems("Train");
            }
        });

        if (mFolderName == null) {
            setupItems("Structure");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final float density = getResources().getDisplayMetrics().density;
        final int maxWidthDp = 400;
        // Converts the offered width to dp, rounding to nearest, and only ever narrows the spec.
        // With density 2.0, 1000 px is 500 dp, which is over the cap, so the width becomes 800 px
        // with the same mode; 700 px (350 dp) is left unchanged.
        int widthDp = (int)(widthSize / density + 0.5f);
        if (widthDp > maxWidthDp) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(maxWidthDp * density + 0.5f), widthMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void openTabView() {
        super.openTabView();
    }

    public void setupItems(String folderName) {
        // Reloading is skipped when the same folder is asked for again, and folderName must not be
        // null since equals is called on it. mFolderName is set before the list is fetched, so a
        // repeat request for a folder whose list came back null also returns early.
        if (!folderName.equals(mFolderName)) {
            mFolderName = folderName;
            String[] files = ChooChooIF.GetC3DItemObjectFullPathList(folderName);
            if (files != null) {
                ArrayList<String> fileLis = new ArrayList<String>();
                for (int i = 0; i < files.length; i++) {
                    fileLis.add(files[i]);
                }
                CTrackItemView trackItemView = (CTrackItemView)findViewById(R.id.trackitemview);
                if (trackItemView != null) {
                    // The names are copied into an ArrayList in the array's order, and no
                    // completion callback is given.
                    trackItemView.setTrackItemFileLis(fileLis, null/*callback*/);
                }
            }
        }
    }

    public void addLocation(int x, int y) {

        Rect rc = new Rect();
        getHitRect(rc);

        // The offset is added to the view's current rect in its parent, and negatives are clamped
        // to 0. For example, a rect at (100, 50) with x = -150 and y = 20 gives l = 0 (from -50)
        // and t = 70.
        int l = rc.left + x;
        int t = rc.top + y;
        if (l < 0) { l = 0;}
        if (t < 0) { t = 0;}
        layout(l, t, l + getWidth(), t + getHeight());
    }

}
