/*
 * Lets the user pick the layout's column and row counts with two seek bars, each covering 5 to 20.
 * The count is the seek bar progress (0 to 15) plus the minimum. Dragging updates the label live,
 * and the value is saved to AppPreferences only when the finger lifts. The controls are reloaded
 * from preferences in onCreate and again in every onResume.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

public class AppSettingsActivity extends Activity {

    private static final String TAG = "AppSettingsActivity";
    private static final int MIN_LAYOUT_COLUMNS = 5;
    private static final int MAX_LAYOUT_COLUMNS = 20;

    private TextView mColCountTextView = null;
    private TextView mRowCountTextView = null;
    private SeekBar mColSeekBar = null;
    private SeekBar mRowSeekBar = null;

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mColCountTextView = (TextView)findViewById(R.id.settings_col_count);
        mRowCountTextView = (TextView)findViewById(R.id.settings_row_count);

        mColSeekBar = (SeekBar)findViewById(R.id.settings_col_seekbar);
        mRowSeekBar = (SeekBar)findViewById(R.id.settings_row_seekbar);

        mSeekBarListener = new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == mColSeekBar) {
                    mColCountTextView.setText(String.valueOf(progress + MIN_LAYOUT_COLUMNS));
                } else if (seekBar == mRowSeekBar) {
                    // Rows share the column minimum, so both bars map progress the same way; for
                    // example, progress 6 shows 11.
                    mRowCountTextView.setText(String.valueOf(progress + MIN_LAYOUT_COLUMNS));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){
                // Noop
            }

            // Saving happens only at the end of a touch drag; progress changes made without a drag
            // update the label but are not stored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == mColSeekBar) {
                    AppPreferences.setLayoutColumns(AppSettingsActivity.this, seekBar.getProgress() + MIN_LAYOUT_COLUMNS);
                } else if (seekBar == mRowSeekBar) {
                    AppPreferences.setLayoutRows(AppSettingsActivity.this, seekBar.getProgress() + MIN_LAYOUT_COLUMNS);
                }
            }
        };

        mColSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        mRowSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

        updateConterol();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateConterol();
    }

    /**
     * setMax runs before setProgress so the progress is clamped to 0 to 15; a stored 11 becomes
     * progress 6. Once the listeners are attached, a changed progress also rewrites the label
     * through onProgressChanged.
     */
    private void updateConterol() {
        int columns = AppPreferences.getLayoutColumns(this);
        int rows = AppPreferences.getLayoutRows(this);
        mColCountTextView.setText(String.valueOf(columns));
        mRowCountTextView.setText(String.valueOf(rows));
        mColSeekBar.setMax(MAX_LAYOUT_COLUMNS - MIN_LAYOUT_COLUMNS);
        mColSeekBar.setProgress(columns - MIN_LAYOUT_COLUMNS);
        mRowSeekBar.setMax(MAX_LAYOUT_COLUMNS - MIN_LAYOUT_COLUMNS);
        mRowSeekBar.setProgress(rows - MIN_LAYOUT_COLUMNS);
    }

}
