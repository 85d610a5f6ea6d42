/*
 * Edit palette for the 3D view, with its tab mode set to TAB_TOPRIGHT. initControl reads the
 * current edit level and view type from ChooChooIF, shows them, and wires the controls back to it.
 * The toggle switches between the edit and default view types, and the seek bar sets the edit
 * level. The view type callback shows the 3D item palette only in edit view and hides it
 * otherwise. updateControl resyncs the widgets from ChooChooIF without adding listeners again.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class CEditPalletView extends CPalletView {

    public CEditPalletView(Context context) {
        super(context);
    }

    public CEditPalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CEditPalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initTabMode() {
        // The item palette uses TAB_BOTTOMLEFT.
        _tabMode = TAB_TOPRIGHT;
    }

    @Override
    protected void setup() {
        super.setup();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected String getName() {
        return mContext.getString(R.string.label_elevated_level);
    }

    public void initControl() {

        SeekBar seekbar = (CElevatedLevelSeekBar)findViewById( R.id.edit_control_elevatedlevel_seekbar );
        ToggleButton viewTypeButton = (ToggleButton)findViewById( R.id.edit_control_viewtype );

        // These two values seed the widgets; the seek bar progress is set before its listener is
        // attached, so this first sync does not write the level back.
        int level = ChooChooIF.GetEditElevatedLevel();
        int viewType = ChooChooIF.Get3DViewType();

        updateElevateLevelNum(level);
        updateViewTypeButton(viewType);

        if (viewTypeButton != null) {
            viewTypeButton.setChecked(viewType == ChooChooIF.e3DViewType_edit);
            viewTypeButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    ToggleButton toggle = (ToggleButton)v;
                    if (toggle.isChecked()) {
                        // Passes the callback that sets the item palette's visibility from the
                        // view type read when it runs.
                        ChooChooIF.Set3DViewType(ChooChooIF.e3DViewType_edit, mSet3DViewTypeFinishedCallback);
                    } else {
                        ChooChooIF.Set3DViewType(ChooChooIF.e3DViewType_default, mSet3DViewTypeFinishedCallback);
                    }
                }
            });
        }

        if (seekbar != null) {
            seekbar.setProgress(level);
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each progress change is sent at once, and onStopTrackingTouch repeats the
                    // call with the final value. The setProgress inside updateElevateLevelNum does
                    // not loop back here, since SeekBar reports only a changed value.
                    ChooChooIF.SetEditElevatedLevel(progress);
                    updateElevateLevelNum(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar){
                    // Noop
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    ChooChooIF.SetEditElevatedLevel(progress);
                    updateElevateLevelNum(progress);
                }
            });
        }
    }

    /**
     * The label is one-based while the level is zero-based: level 0 shows "1" and level 3 shows
     * "4".
     */
    private void updateElevateLevelNum(int level) {
        TextView textView = (TextView)findViewById( R.id.elevated_level_num );
        if (textView != null) {
            textView.setText(String.valueOf(level+1));
        }
        CElevatedLevelSeekBar seekbar = (CElevatedLevelSeekBar)findViewById( R.id.edit_control_elevatedlevel_seekbar );
        if (seekbar != null) {
            seekbar.setProgress(level);
        }
    }

    private void updateViewTypeButton(int viewType) {
        ToggleButton viewTypeButton = (ToggleButton)findViewById( R.id.edit_control_viewtype );
        if (viewTypeButton != null) {
            // Checked state means edit view type
            viewTypeButton.setChecked(viewType == ChooChooIF.e3DViewType_edit);
        }
    }

    /**
     * Runs after the listeners are attached, so a changed level makes setProgress fire
     * onProgressChanged, which sends the same level back through SetEditElevatedLevel.
     */
    public void updateControl() {
        int level = ChooChooIF.GetEditElevatedLevel();
        int viewType = ChooChooIF.Get3DViewType();
        updateElevateLevelNum(level);
        updateViewTypeButton(viewType);
    }

    private Handler mHandler = new Handler();
    private Runnable mSet3DViewTypeFinishedCallback = new Runnable() {
        @Override
        public void run() {

            int viewType = ChooChooIF.Get3DViewType();
            // Searches the whole view tree from the root, so the item palette is found wherever it
            // sits; if no view with that id exists, nothing changes.
            View itemFrame = getRootView().findViewById(R.id.edit_pallet_3ditems_layout);
            if (itemFrame != null) {
                itemFrame.setVisibility(viewType == ChooChooIF.e3DViewType_edit ? View.VISIBLE : View.GONE);
            }
        }
    };
}
