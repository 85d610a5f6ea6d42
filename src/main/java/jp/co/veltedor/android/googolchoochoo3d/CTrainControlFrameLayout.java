/*
 * Runs the train control panel: a speed bar, start, stop and back buttons, and a speed meter, all
 * driven through static ChooChooIF calls. initControl restores the open or closed flag from the
 * default shared preferences, wires the listeners and calls updateControl. updateControl syncs the
 * widgets with the train's state. While the panel is open and a train is out, a 500 ms timer
 * re-runs updateControl through mHandler; otherwise the timer is stopped. openTrainControl saves
 * the open flag, and detaching from the window stops the timer.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class CTrainControlFrameLayout extends FrameLayout {
	private final static String TAG = "CTrainControlFrameLayout";
	// sharedPrefernce key
	private final static String PREF_SHOW_TRAIN_CONTROL = "PREF_SHOW_TRAIN_CONTROL";

	private CSpeedSeekBar mTrainSpeedSeekBar = null;
	private CImageButton mTrainStartButton = null;
	private CImageButton mTrainStopButton = null;
	private CImageButton mTrainBackButton = null;
	private CImageButton mOpenButton = null;
	private CImageButton mCloseButton = null;
	private CSpeedMater mCSpeedMater = null;
	private LinearLayout mControlBaseView = null;


	/**
	 * The user's wish to see the panel; updateControl shows it only when a train is also out.
	 */
	private boolean mIsOpendControl = true;
	private Context mContext = null;
	/**
	 * Created on the thread that builds the view; timer ticks post to it so updateControl runs
	 * there and not on the Timer thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null means no periodic refresh is running; the start and stop methods use that null test.
	 */
	private Timer mTimer = null;


	public CTrainControlFrameLayout(Context context)
	{
		super(context);
		mContext = context;
	}

	public CTrainControlFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public CTrainControlFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Must run after the children are inflated, since it looks them up by id; a missing child
	 * stays null and gets no listener.
	 */
	public void initControl(){

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		mIsOpendControl = sp.getBoolean(PREF_SHOW_TRAIN_CONTROL, true);

		mTrainSpeedSeekBar = (CSpeedSeekBar)findViewById(R.id.speed_bar_id);
		mTrainStartButton = (CImageButton)findViewById(R.id.train_start_button_id);
		mTrainStopButton = (CImageButton)findViewById(R.id.train_stop_button_id);
		mTrainBackButton = (CImageButton) findViewById(R.id.train_back_button_id);
		mControlBaseView = (LinearLayout) findViewById(R.id.control_base_view_id);
		mOpenButton = (CImageButton)findViewById(R.id.open_button_id);
		mCloseButton = (CImageButton)findViewById(R.id.close_button_id);
		mCSpeedMater = (CSpeedMater)findViewById(R.id.speed_mater_id);


		if(mTrainStartButton != null){
			mTrainStartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doTrainStart();
				}
			});
		}

		if(mTrainStopButton != null){
			mTrainStopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doTrainStop();
				}
			});
		}

		if(mTrainBackButton != null){
			mTrainBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doTrainBack();
				}
			});
		}

		// onProgressChanged also fires for the setProgress call in updateControl; only a change
		// made by the user is written back, so a refresh keeps the train's own speed.
		if(mTrainSpeedSeekBar != null){
			mTrainSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
			    	doChangeTrainSpeed();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
			    	doChangeTrainSpeed();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
			    	if(fromUser){
			    		doChangeTrainSpeed();
			    	}

				}
			});
		}

		if(mOpenButton != null){
			mOpenButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			        doOpenTrainControl(true);
				}
			});
		}

		if(mCloseButton != null){
			mCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			        doOpenTrainControl(false);
				}
			});
		}

		// 表示状態を更新
		updateControl();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Cancelling first keeps the timer from posting refreshes for a view that has left the
		// window.
		stopUpdateTimer();
		super.onDetachedFromWindow();
	}

	private void doOpenTrainControl(boolean isOpend){

		// クリック音
		playSoundEffect(SoundEffectConstants.CLICK);

		// オープン状態
		openTrainControl(isOpend);
	}

	private void doTrainStart(){
        ChooChooIF.TrainStart();

        // 表示更新
        updateControl();
	}

	private void doTrainStop(){
        ChooChooIF.TrainStop();

        // 表示更新
        updateControl();
	}

	private void doTrainBack(){
        ChooChooIF.TrainBack();

        // 表示更新
        updateControl();
	}

	private void doChangeTrainSpeed(){
		if(mTrainSpeedSeekBar != null){
	        // Turns progress into a 0..1 fraction, e.g. progress 30 of max 100 gives 0.3.
	        float speed = (mTrainSpeedSeekBar.getProgress() - 0.0f) / (mTrainSpeedSeekBar.getMax() - 0.0f);

	        ChooChooIF.TrainSetSpeedMax(speed);
		}
	}

	private void startUpdateTimer(){
		// updateControl calls this on every tick, so the null guard keeps those calls from
		// stacking up extra timers.
		if(mTimer == null){
	        mTimer = new Timer(false);
			// Runs the first tick at once and then every 500 ms on the Timer's own background
			// thread.
			mTimer.schedule(new TimerTask() {
				public void run() {
					// 定時的な処理
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							updateControl();
						}
					});
				}
			}, 0, 500);
		}
	}

	private void stopUpdateTimer(){
		if(mTimer != null){
			// Stops further ticks; a runnable already posted to mHandler can still run once.
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void updateControl(){
		// 汽車がでているか？
		boolean isOutTrain = ChooChooIF.HasTrain();
		// The panel is shown only when the user has opened it and a train is present.
		if(mIsOpendControl && isOutTrain){

			// 汽車のスピードを取得
			float maxSpeed = ChooChooIF.TrainGetSpeedMax();
			// 汽車が後進中か
			boolean isBack = ChooChooIF.TrainIsStepBackward();
			// 汽車が走行中か
			boolean isStart = ChooChooIF.TrainIsRunning();

			// スピードバーの表示更新
			if(mTrainSpeedSeekBar != null){
				float maxProgress = mTrainSpeedSeekBar.getMax();
				// Inverse of doChangeTrainSpeed: speed 0.375 with max 100 gives 37.5, truncated to
				// 37. Because fromUser is false here, the listener does not write this back.
				float progress = maxProgress*maxSpeed;
				int progressi = (int)progress;
				mTrainSpeedSeekBar.setProgress(progressi);
			}
			// スピードメーターの表示更新
			if(mCSpeedMater != null){
				mCSpeedMater.invalidate();
			}

			// Running forward disables start and enables back; running backward does the opposite;
			// stopped disables only stop.
			if(isStart){
				mTrainStopButton.setEnabled(true);
				if(isBack){
					mTrainStartButton.setEnabled(true);
					mTrainBackButton.setEnabled(false);
				}else{
					mTrainStartButton.setEnabled(false);
					mTrainBackButton.setEnabled(true);
				}
			}else{
				mTrainStopButton.setEnabled(false);
				mTrainStartButton.setEnabled(true);
				mTrainBackButton.setEnabled(true);
			}

			mTrainStopButton.invalidate();
			mTrainStartButton.invalidate();
			mTrainBackButton.invalidate();

			mOpenButton.setVisibility(View.INVISIBLE);
			mControlBaseView.setVisibility(View.VISIBLE);

			// 定時更新開始
			startUpdateTimer();
		}else{
			// The open button stays visible so the user can reopen the panel once a train is out.
			mOpenButton.setVisibility(View.VISIBLE);
			mControlBaseView.setVisibility(View.INVISIBLE);

			// 定時更新停止
			stopUpdateTimer();
		}
	}

	private void openTrainControl(boolean isOpend){

		ChooChooIF.Get3DViewType();

		// With no train out, any open request is forced to closed, and that forced value is what
		// gets saved.
		if(ChooChooIF.HasTrain() == false){
			// 汽車がでていない場合表示しない
			isOpend = false;
		}

		if(mOpenButton != null && mControlBaseView != null){
			mOpenButton.setVisibility(isOpend ? View.INVISIBLE : View.VISIBLE);
			mControlBaseView.setVisibility(isOpend ? View.VISIBLE : View.INVISIBLE);
		}

		mIsOpendControl = isOpend;

		// オプションに設定保存
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		if(sp != null){
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null){
				editor.putBoolean(PREF_SHOW_TRAIN_CONTROL, mIsOpendControl);
				// commit writes synchronously, so the flag is on disk before the timer is started
				// or stopped.
				editor.commit();
			}
		}

		if(mIsOpendControl){
			// 定時更新開始
			startUpdateTimer();
		}else{
			// 定時更新停止
			stopUpdateTimer();
		}
	}
}
