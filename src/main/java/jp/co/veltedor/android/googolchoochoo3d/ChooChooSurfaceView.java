/*
 * Renders through a GLSurfaceView that uses ChooChooIF as its renderer, and turns touch input into
 * camera, zoom and edit actions. onTouchEvent reports touch begin and end to the renderer
 * instance, then sends single-pointer events to onShingleTouchEvent and multi-pointer events to
 * onMultiTouchEvent. Single-finger drags feed checkMouseDown, which rotates or moves the view
 * depending on the 3D view type. In edit mode a tap selects a grid cell, and holding still for one
 * second opens the context menu via a background thread and the UI handler. Two-finger pinches
 * change the zoom, clamped to 0.5–4.0.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

public  class ChooChooSurfaceView extends GLSurfaceView  {

    private final static String TAG = "ChooChooSurfaceView";

    private ChooChooIF mChooChooIF = null;					// レンダークラス

	/**
	 * Display density; scales the 10-unit tap slop into pixels.
	 */
	private float scaledDensity = 1.0f;

	/**
	 * True from touch down until the finger moves past the slop; while it is true the gesture
	 * counts as a tap.
	 */
	private boolean _clickedFlg = false;					// クリック中フラグ
	private PointF _startPt;								// クリック開始座標
	private PointF _endPt;									// クリック最終座標
	private PointF _clickedPt;								// クリック座標
	/**
	 * Volatile because the long-tap thread writes these fields and the UI thread reads them.
	 */
	private volatile boolean _longtaped = false;			// ロングタップ判定フラグ
	private volatile Thread _longtapThread = null;			// ロングタップ判定用スレッド
	private Handler mHandler = null;
	/**
	 * -1 means there is no baseline finger distance, so the next two-finger move sets one instead
	 * of zooming.
	 */
	private float _previousDistance = -1;					// タップ移動開始距離
	private float _scale = 1;								// 拡大率
	private boolean _multiTuchedFlg = false;					// マルチタッチ中か


    public ChooChooSurfaceView(Context context, ChooChooIF chooChooIF) {

		super(context);
    	setDebugFlags(
				DEBUG_LOG_GL_CALLS |
				DEBUG_CHECK_GL_ERROR);

        // コンフィグ設定(GLの256色対策)
        try {
	        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and a
	        // 1-bit stencil. Both calls must come before setRenderer; a failure is only logged.
	        setEGLConfigChooser(8, 8, 8, 8, 16, 1);
	        setEGLContextClientVersion(1);
		} catch (Exception e) {
        	Log.e(TAG,"==ChooChooIF setEGLConfigChooser:"+e.toString());
		}

		// 画面密度
		scaledDensity = this.getResources().getDisplayMetrics().density;

     	// UIスレッド用ハンドラ作成
    	mHandler = new Handler();


		setRenderer(chooChooIF);
		mChooChooIF = chooChooIF;

	}


    /**
     * Runs r on the GL rendering thread rather than on the caller's thread.
     */
    public void addQueueEvent(Runnable r) {
        queueEvent(r);
    }

    /**
     * ロングタップ開始
     */
    private void startLongtapThread(){

		// The timer thread is cancelled only by nulling _longtapThread. After its one-second sleep
		// it acts only if the field still holds that thread.
		if (ChooChooIF.GetRenderMode() == ChooChooIF.eRenderMode_edit) {
			// 編集モードの場合ロングタップ判定を開始する

			if (_longtapThread == null) {
				// 判定中でなければ、新規ロングタップ判定スレッドを作成

				_longtaped = false;
				// 1.0秒移動しなかったらロングタップ とする
				_longtapThread = new Thread(new Runnable() {
					public void run() {

						try {
							Thread.sleep(1 * 1000);
						} catch (Exception e) {
						}

						if (_longtapThread == Thread.currentThread()) {
							// まだタイムアウトしていないなら
							_longtaped = true;
							_longtapThread = null;
							// Posting moves the view work off the sleeping worker thread.
							mHandler.post(new Runnable(){
								public void run(){
							    	// ロングタップ設定
									_longtaped = true;
									showLongtapContextMenu(); // ロングタップメニュー表示

								}
							});
						}
					}
				});
				_longtapThread.start();
			}
		}
    }

    /**
     * ロングタップスレッド中止
     */
    private void cancelLongtapThread(){
		if (_longtapThread != null) {
			// 既存スレッドを中止
			_longtapThread = null;
		}
    }

	/**
	 * ロングタップメニュー表示
	 */
	private void showLongtapContextMenu(){
		// Skips the menu if a second finger touched down after the first.
		if(_multiTuchedFlg == false){
			// 最終座標をロングタップ座標として設定
			ChooChooIF.SetEditColRow(ChooChooIF.GetEditPointCol(_endPt.x), ChooChooIF.GetEditPointRow(_endPt.y));
    		showContextMenu();
		}
	}

	/*
	 * タッチイベント
	 *
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {

		// Begin and end are reported before the pointer-count split, so the renderer hears them
		// whichever path handles the event.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			mChooChooIF.TouchesBegan();
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			mChooChooIF.TouchesEnd();
		}
		if(event.getPointerCount() == 1){
			return onShingleTouchEvent(event);
		}else{
			return onMultiTouchEvent(event);
		}
	}

	/*
	 * マルチタッチイベント
	 *
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onMultiTouchEvent(MotionEvent event) {

		// 編集モードの場合
		if(ChooChooIF.GetRenderMode() == ChooChooIF.eRenderMode_edit){
			// ロングタップキャンセル
			cancelLongtapThread();
		}

		// Measures the gap between the first two pointers; this path is reached only when
		// getPointerCount is above one.
		final int stid = 0;
		final int endid = 1;
		final int pid_stid = event.getPointerId(stid);
		final int pid_endid = event.getPointerId(endid);
		final int pid_stid_idx = event.findPointerIndex(pid_stid);
		final int pid_endid_idx = event.findPointerIndex(pid_endid);

		float xdiff = event.getX(pid_endid_idx) - event.getX(pid_stid_idx);
		float ydiff = event.getY(pid_endid_idx) - event.getY(pid_stid_idx);
		float distance = (float)Math.sqrt(xdiff*xdiff + ydiff*ydiff);

        switch(event.getActionMasked()){
        	// タッチしたとき
        	case MotionEvent.ACTION_POINTER_DOWN:

        		// 移動開始距離を設定
				_previousDistance = distance;
				// マルチタッチ中
				_multiTuchedFlg = true;

				// ズーム値取得
				_scale = ChooChooIF.GetZoomScale();
				break;
            // タッチを離したとき
        	case MotionEvent.ACTION_POINTER_UP:

				// 移動開始距離を未設定
				_previousDistance = -1;
				break;
            // タッチしたポインタが動いた時
        	case MotionEvent.ACTION_MOVE:

				// マルチタッチ中
				_multiTuchedFlg = true;

				// 開始距離未設定なら新たな距離とする
				if (_previousDistance < 0) {
					_previousDistance = distance;
					// ズーム値取得
					_scale = ChooChooIF.GetZoomScale();
				}else{

					// Normalizes by the shorter side: on a 1080×1920 view, spreading the fingers
					// 108 px further gives scaleDiff 0.1, so scale 1.0 becomes 1.1.
					float NOMALIZE_FACTOR = Math.min(getWidth(), getHeight());
					float scaleDiff = (distance - _previousDistance) / NOMALIZE_FACTOR;

					if (Math.abs(scaleDiff) == 0) {
						// 拡大率が0なら何もしない
					}else{
						// 拡大率が0以外

						// スケールを変更する
						_scale += scaleDiff;
						if(_scale < 0.5f){
							_scale = 0.5f;
						}else if(_scale > 4.0f){
							_scale = 4.0f;
						}

						// ズーム値設定
						ChooChooIF.SetZoomScale(_scale);

						// 今回の距離を開始時距離とする
						_previousDistance = distance;
		        	}
				}

				// 開始距離更新
				_previousDistance = distance;

				break;
        }

        return true;
	}

	/*
	 * シングルタッチイベント
	 *
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onShingleTouchEvent(MotionEvent event) {

        // Created on first use and reused afterward; each touch down overwrites their coordinates.
        if (_startPt == null) {
        	_startPt = new PointF(0, 0);
        }
        if (_endPt == null) {
        	_endPt = new PointF(0, 0);
        }
        if (_clickedPt == null) {
        	_clickedPt = new PointF(0, 0);
        }

		// 描画中止判定
		if(ChooChooIF.isDrawStop() == false){

			float x, y;// マウス座標
			float x2, y2;// 距離計算用
			x = event.getX();
			y = event.getY();

	        switch(event.getAction()){
	            // タッチしたとき
	        	case MotionEvent.ACTION_DOWN:

	        		// クリック開始座標設定
					_startPt.x = x;
					_startPt.y = y;
					_endPt.x = x;
					_endPt.y = y;
					_clickedPt.x = x;
					_clickedPt.y = y;
					// クリックフラグON
					_clickedFlg = true;
					// ロングタップ設定OFF
					_longtaped = false;
					// ロングタップ判定スレッド初期化
					_longtapThread = null;
					// マルチタッチ中OFF
					_multiTuchedFlg = false;

					// ズーム値取得
					_scale = ChooChooIF.GetZoomScale();

			    	// 編集モードの場合のみロングタップ開始
					startLongtapThread();	// ロングクリック開始

					// マウスの状態確認
					checkMouseDown(_startPt, _endPt);

	        		break;
	            // タッチしたポインタが動いた時
	            case MotionEvent.ACTION_MOVE:

			    	x2 = x - _clickedPt.x;
			    	y2 = y - _clickedPt.y;
			    	// Slop is 10×density, e.g. 20 px at density 2; once passed, _clickedFlg stays
			    	// false until the next touch down.
			    	if (Math.sqrt(x2 * x2 + y2 * y2) > scaledDensity*10) {
			    		// 移動している
			    		_clickedFlg = false;
			    	}

		    		// Each move passes only the delta since the last move to checkMouseDown, then
		    		// resets the start point, so rotation builds up step by step.
		    		if (_clickedFlg == false && _multiTuchedFlg == false) {
		    			// クリックされていない場合

				    	// 該当座標にて判定
				    	_endPt.x = x;
				    	_endPt.y = y;

						// マウスの状態確認
				    	checkMouseDown(_startPt, _endPt);

				    	// スタート座標置き換え
        				_startPt.x = x;
        				_startPt.y = y;
			    	}

			    	if(_clickedFlg == false){
				    	// ロングタップキャンセル
				    	cancelLongtapThread();
				    }

	            	break;
	            // タッチを離したとき
	        	case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:

				    // ロングタップキャンセル
			    	cancelLongtapThread();

					// 移動開始距離を未設定
					_previousDistance = -1;

			    	// Applies the last bit of drag that happened between the final move and the
			    	// release.
			    	if (_clickedFlg == false && _multiTuchedFlg == false) {
		    			// クリックされていない場合

				    	// 該当座標にて判定
				    	_endPt.x = x;
				    	_endPt.y = y;

						// マウスの状態確認
				    	checkMouseDown(_startPt, _endPt);

				    	// スタート座標置き換え
				    	_startPt.x = x;
				    	_startPt.y = y;
			    	}

		        	if(ChooChooIF.GetRenderMode() == ChooChooIF.eRenderMode_edit){

			        	// 編集モードの場合
			        	if(_clickedFlg && _longtaped == false && _multiTuchedFlg == false){
			            	// クリックとして確定
			    			ChooChooIF.SetEditColRow(ChooChooIF.GetEditPointCol(_endPt.x),ChooChooIF.GetEditPointRow(_endPt.y));
			        	}
		        	}
			}
		}

		return true;
	}


    /**
     * マウス状態チェック
     *
     * @param startPt 移動前座標
     * @param endPt 移動後座標
     *
     * 移動前と移動後の座標からどの動き化を求める　横軸ならY回転、縦軸ならX回転を設定する
     */

    public void checkMouseDown(PointF startPt, PointF endPt) {

    	// ２点の座標が同じ時は何もしない
    	if (mChooChooIF == null
    			|| (startPt.x == endPt.x && startPt.y == endPt.y)) {
    		return;
    	}

    	// カメラモード

    	int viewType = ChooChooIF.Get3DViewType();


    	// Rotation is the pixel delta divided by 5: a 50 px drag adds 10 degrees. Truncating to
    	// long and then taking % 360 keeps the sign, so -370.5 becomes -370 and then -10.
    	if(viewType == ChooChooIF.e3DViewType_default){
    		// 自動回転モード
			if((endPt.x - startPt.x) != 0){
		    	double angleY = ChooChooIF.GetRenderYrot();			// 現在の回転値取得
		    	angleY += ((endPt.x - startPt.x) / 10.0) * 2;		// 移動量を設定(割り算でマイルドに)(並進は2倍とする)
		    	long rotY = (long)(float)angleY % 360;				// 360度以内に補正
		    	ChooChooIF.SetRenderYrot(rotY);
			}

			if((endPt.y - startPt.y) != 0){
		    	double angleX = ChooChooIF.GetRenderXrot();			// 現在の回転値取得
				angleX += ((endPt.y - startPt.y) / 10.0) * 2;		// 移動量を設定(割り算でマイルドに)(並進は2倍とする)
				long rotX = (long)(float)angleX % 360;				// 360度以内に補正
				ChooChooIF.SetRenderXrot(rotX);
			}

    	}else if(viewType == ChooChooIF.e3DViewType_edit){
    		// 編集モード
    		if (((endPt.x - startPt.x) != 0 || (endPt.y - startPt.y) != 0) && _longtaped == false) {
    			// カメラ視点位置設定
    			ChooChooIF.MoveEditCameraEye((endPt.x - startPt.x), (endPt.y - startPt.y));
    		}
    	}else{
    		// Any other view type turns the camera, using the same divide-by-5 rule as the default
    		// view.
    		if((endPt.x - startPt.x) != 0){
    	    	double angleH = ChooChooIF.GetCameraRotateH();			// 現在の回転値取得
    			angleH += ((endPt.x - startPt.x) / 10.0) * 2;		// 移動量を設定(割り算でマイルドに)(並進は2倍とする)
    			long rotH = (long)(float)angleH % 360;				// 360度以内に補正
    			ChooChooIF.SetCameraRotateH(rotH);
    		}
    		if((endPt.y - startPt.y) != 0){
    	        // 現在カメラ回転角度取得
    	    	double angleV = ChooChooIF.GetCameraRotateV();			// 現在の回転値取得
    	    	angleV += ((endPt.y - startPt.y) / 10.0) * 2;		// 移動量を設定(割り算でマイルドに)(並進は2倍とする)
    			float rotV = (long)(float)angleV % 360;				// 360度以内に補正
    			// 上下は90ﾟ直視以内の場合のみ反映
    			if(-90 < rotV && rotV < 90){
	    			ChooChooIF.SetCameraRotateV(rotV);
    			}
    		}
		}
    }

    public void refresh() {
    }
}
