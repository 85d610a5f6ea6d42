/*
 * Connects an Android GLSurfaceView renderer to native code that builds, edits and animates a 3D
 * track-and-train layout. The GL callbacks call native renderer init, projection setup and a
 * per-frame update and draw. Each static wrapper either reads native state directly on the calling
 * thread, or wraps a native call in a Runnable handed to the attached surface view's queue; that
 * Runnable then posts the caller's completion Runnable to the Handler made in the constructor.
 * Camera rotation, zoom and edit-eye moves wait in static fields until onDrawFrame pushes them to
 * native and resets them. A quaternion section turns drag gestures into a rotation matrix.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One instance is kept in the static sChooChooIF, and queued wrappers only do work while that
 * instance exists and has a surface view attached.
 */
public class ChooChooIF implements GLSurfaceView.Renderer {

	private static final String TAG = "ChooChooIF";

	static {
		// The native methods below are bound against these libraries, so a library that fails to
		// load throws UnsatisfiedLinkError when the class is initialised.
		System.loadLibrary("choochoo");
		System.loadLibrary("choochooif");
	}

	/**
	 * Native entry points. Each is private and reached only through the static or instance
	 * wrappers in this class.
	 */
	private native static void choochooInitRenderer();
	private native static void choochooInitPerspective(int w, int h);
	private native static void choochooSetupCamera();
	private native static boolean choochooUpdateFrame();
	private native static void choochooDrawFrame();
	private native static void choochooDestroyRenderer();
	private native static void choochooTouchesBegan();
	private native static void choochooTouchesEnd();
	private native static void choochooSetKeyDownBool(boolean up, boolean down, boolean left, boolean right, boolean stepleft, boolean stepright);
	private native static void choochooSetZoom(float scale);
	private native static String choochooGetDocumentFilePath();
	private native static void choochooSetAppResourceFolderPath(String path);
	private native static void choochooSetAppTempFolderPath(String path);
	private native static void choochooDisposeDocument();
	private native static boolean choochooIsModified();
	private native static String[] choochooGetC3DItemObjectFullPathList(String dir_name);
	private native static void choochooInitC3DItemObjectFullPath();
	private native static int choochooExtractZip(String zip_file_path, String extrack_to_object_path);
	private native static boolean choochooNewFile(int col, int row);
	private native static boolean choochooOpenFile(String document_file_path);
	private native static boolean choochooSaveFile(String document_file_path);
	private native static boolean choochooCopyTrackItem(int level, int col, int row);
	private native static boolean choochooPasteTrackItem(int level, int col, int row);
	private native static void choochooClearCopyTrackItem();
	private native static boolean choochooIsExistCopyTrackItem();
	private native static void choochooSet3DViewType(int view_type);
	private native static int choochooGet3DViewType();
	private native static void choochooSetRenderMode(int render_mode);
	private native static int choochooGetRenderMode();
	private native static void choochooSetCameraRotateH(float degree);
	private native static float choochooGetCameraRotateH();
	private native static void choochooSetCameraRotateV(float degree);
	private native static float choochooGetCameraRotateV();
	private native static void choochooSetCameraLookAt(float[] look_at);
	private native static void choochooSetLightOFF(boolean off);
	private native static boolean choochooGetLightOFF();

// 描画更新系
	protected int mWidth;
	/**
	 * Last surface size reported to onSurfaceChanged; both stay zero until the first surface
	 * change.
	 */
	protected int mHeight;
	protected ChooChooSurfaceView glSurfaceView = null;	// 描画するViewインスタンス
	public void resetPerspective(){
	}
	/**
	 * Returns the instance saved by the most recent constructor call, or null before any
	 * construction and after Destory.
	 */
	public static ChooChooIF getInstance(){
		return sChooChooIF;
	}

	public void setGLSurfaceView(ChooChooSurfaceView glsurfaceview){
		this.glSurfaceView = glsurfaceview;
	}

	/**
	 * Handler bound to the looper of the thread that ran the constructor; postCallback uses it, so
	 * completion callbacks run on that thread.
	 */
	protected static Handler mHandler=null;
	protected static ArrayList<Runnable> mQueueEventRunnableList = null;

	/**
	 * Forwards work to the attached view's addQueueEvent. With no instance or no view attached,
	 * the Runnable is dropped, so neither its native call nor the completion callback it would
	 * post ever runs.
	 */
	public static void addQueueEvent(final Runnable runnable) {
		ChooChooIF instance = ChooChooIF.getInstance();
		if ( instance != null && instance.glSurfaceView != null ) {
			instance.glSurfaceView.addQueueEvent( runnable );	//running a Runnable
		}
	}

// 描画ON - OFFフラグ
	private static boolean mDrawStop = false;	// 描画停止フラグ
	public static void setDrawStop(boolean stop){
		mDrawStop = stop;
	}
	/**
	 * mDrawStop is set around queued document and view changes, and onDrawFrame clears it on every
	 * frame that gets past the native update.
	 */
	public static boolean isDrawStop(){
		return mDrawStop;
	}
	/**
	 * Result of the last queued NewFile, OpenFile or SaveFile; read it from the completion
	 * callback, because those methods return true before the work has run.
	 */
	private static boolean mLastStatus = false;
	public static boolean getLastStatus(){
		return mLastStatus;
	}
	/**
	 * Changed only through setInitedChooChooIF; while it is false, onDrawFrame clears the buffers
	 * instead of drawing the scene.
	 */
	public static boolean mInitedChooChooIF = false;	// 描画初期化フラグ
	public static void setInitedChooChooIF(boolean inited){
		mInitedChooChooIF = inited;
	}
	public static boolean getInitedChooChooIF(){
		return mInitedChooChooIF;
	}

	//====================================
	public ChooChooIF() {	//-constructor

		// The no-argument Handler constructor needs a Looper on the constructing thread and throws
		// without one. The key-state object has to exist before clearKeyDownBool writes its
		// fields.
		mHandler = new Handler();
		mKeyDownBool = new KeyDownBool();
		clearKeyDownBool();

		// Each new instance replaces the previous one, so the static wrappers always act on the
		// newest instance and its surface view.
		sChooChooIF = this;	// インスタンスの保存

	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

		// GLSurfaceView calls this on its rendering thread with the new GL context current, so
		// native GL setup can run here.
		choochooInitRenderer();	//-jni

	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		//OpenGLの描画領域サイズを取得
		mWidth = width;
		mHeight = height;
		// The native projection is rebuilt with the new width and height each time the surface
		// size changes.
		choochooInitPerspective(width, height);
	}

	/**
	 * Pending camera changes written by the UI-side setters and used once by onDrawFrame; a null
	 * mZoomScale means no zoom change is waiting.
	 */
	private static float mXRot=0;
	private static float mYRot=0;
	private static float mRotateH=0;
	private static float mRotateV=0;
	private static Float mZoomScale = null;
	/**
	 * Applies the native camera setup; the GL10 argument is not used.
	 */
	public void setupCamera( GL10 unused ){
		choochooSetupCamera();
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		// When the native update returns true, this frame ends with no clear and no draw.
		if ( choochooUpdateFrame() == true ) {
			return;
		}
		// The stop flag is cleared on every frame that reaches this point, so doDrawing below
		// equals mInitedChooChooIF.
		mDrawStop = false;

		boolean doDrawing = mInitedChooChooIF && !mDrawStop;

		if ( ! doDrawing ){
			// 描画しない場合は画面クリアのみ
			if ( !mDrawStop ) {
				// Clears colour, depth and stencil so that an uninitialised scene shows an empty
				// surface.
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
			}
		}else{

			if ( mKeyDownBool != null ) {
				// All six key flags are sent every frame, so a held key keeps acting until
				// SetKeyDownBool or a touch handler changes the flags.
				choochooSetKeyDownBool(mKeyDownBool.up ,mKeyDownBool.down ,mKeyDownBool.left ,mKeyDownBool.right ,mKeyDownBool.stepleft ,mKeyDownBool.stepright );
			}

// カメラ移動
			float x_rot = choochooGetRenderXrot();
			float y_rot = choochooGetRenderYrot();
			float rotateH = choochooGetCameraRotateH();
			float rotateV = choochooGetCameraRotateV();
			choochooSetRenderXrot( x_rot + mXRot );
			choochooSetRenderYrot( y_rot + mYRot );
			choochooSetCameraRotateH( rotateH + mRotateH );
			choochooSetCameraRotateV( rotateV + mRotateV );
			mXRot = 0;
			mYRot = 0;
			mRotateH = 0;
			mRotateV = 0;
			// Zoom is sent as an absolute value rather than a delta: the last SetZoomScale value
			// goes to native once and the field goes back to null.
			if ( mZoomScale != null) {
				choochooSetZoomScale( mZoomScale );
				mZoomScale = null;
			}
			// Edit-eye offsets are applied only in edit mode; in play mode they stay pending and
			// keep accumulating until edit mode is active on a frame.
			if ( ( choochooGetRenderMode() == eRenderMode_edit ) && ( mEditCameraEyeX != 0 || mEditCameraEyeY != 0 ) ) {
				choochooMoveEditCameraEye( mEditCameraEyeX, mEditCameraEyeY );
				mEditCameraEyeX = 0;
				mEditCameraEyeY = 0;
			}
			// Requested by Set3DViewType and SetRenderMode. The camera is reinitialised here for
			// whatever view type native reports at this moment.
			if ( mNeedInitCamera ) {
				choochooInitCamera( choochooGet3DViewType() );
				mNeedInitCamera = false;
			}
			// setDrawStop can be called from another thread, for example by NewFile, while this
			// frame runs; the scene is then not drawn.
			if ( !mDrawStop ) {
				choochooDrawFrame();
			}

		}

	}

	public static int Get3DViewType() {
		return choochooGet3DViewType();
	}
	public static String[] GetC3DItemObjectFullPathList(String dir_name) {
		return choochooGetC3DItemObjectFullPathList(dir_name);
	}

	public static float TrainGetSpeedHandAngle() {
		return choochooTrainGetSpeedHandAngle();
	}




	native private static byte[] choochooGet3DItemObjectIconPngData( String objectPath );

	/**
	 * Returns the icon bytes for an item path straight from native, on the calling thread.
	 */
	public static byte[] Get3DItemObjectIconPngData(String objectPath) {
		return choochooGet3DItemObjectIconPngData(objectPath);
	}

	/**
	 * The native train call runs when the queue runs this Runnable, not on the caller's thread,
	 * and its boolean result is discarded.
	 */
	public static void TrainStart() {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooTrainStart();
			}
		};
		addQueueEvent(callback);
	}
	public static void TrainStop() {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooTrainStop();
			}
		};
		addQueueEvent(callback);
	}
	public static void TrainBack() {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooTrainBack();
			}
		};
		addQueueEvent(callback);
	}

	/**
	 * speed_max is captured by the Runnable and reaches native only when the queue runs it.
	 */
	public static void TrainSetSpeedMax( float speed_max ) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooTrainSetSpeedMax(speed_max);
			}
		};
		addQueueEvent(callback);
	}

	/**
	 * These train queries read native state on the calling thread, so they can still see the state
	 * from before a just-queued TrainStart or TrainStop has run.
	 */
	public static boolean HasTrain() {
		return choochooHasTrain();
	}
	public static float TrainGetSpeedMax() {
		return choochooTrainGetSpeedMax();
	}
	public static boolean TrainIsStepBackward() {
		return choochooTrainIsStepBackward();
	}
	public static boolean TrainIsRunning() {
		return choochooTrainIsRunning();
	}

	/**
	 * Queues a renderer init for a surface that already exists; onSurfaceCreated runs the same
	 * native call when a surface is created.
	 */
	public static void InitRenderer() {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooInitRenderer();
			}
		};
		addQueueEvent(callback);
	}

	/**
	 * Clears the singleton and the flags first, so any later addQueueEvent call finds no instance
	 * and drops its work. The teardown then runs on the calling thread rather than the queue, and
	 * it ends by killing this app's own process.
	 */
	public static void Destory() {
		sChooChooIF = null;
		mDrawStop = false;
		mInitedChooChooIF = false;
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooDestroyRenderer();
				choochooDisposeDocument();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);	// プロセスごと破棄する
			}
		};
		callback.run();	// ここで直接実行する
	}

	public static int GetRenderMode() {
		return choochooGetRenderMode();
	}
	public static String GetDocumentFilePath() {
		return choochooGetDocumentFilePath();
	}

	native private static boolean choochooIsAcceptableDragItem( final String pathFileName , int level, int col, int row );

	/**
	 * Asks native whether the item file is accepted at the given level, column and row, and
	 * answers on the calling thread.
	 */
	public static boolean IsAcceptableDragItem(String pathFileName, int level, int col, int row) {
		return choochooIsAcceptableDragItem(pathFileName, level, col, row);
	}
	public static void SetAppResourceFolderPath(String folderPath) {
		choochooSetAppResourceFolderPath(folderPath);
	}

	public static void SetAppTempFolderPath(String folderPath) {
		choochooSetAppTempFolderPath(folderPath);
	}

	public static void InitC3DItemObjectFullPath() {
		choochooInitC3DItemObjectFullPath();
	}
	/**
	 * Returns native's int result unchanged.
	 */
	public static int ExtractZip(String zip_file_path, String extrack_to_object_path) {
		return choochooExtractZip(zip_file_path, extrack_to_object_path);
	}

	/**
	 * Posts the callback so it runs on the Handler's thread; a null callback or a null handler is
	 * skipped without error.
	 */
	protected static void postCallback(Handler handler, Runnable callback) {
		if ( callback != null && handler != null ) {
			handler.post(callback);
		}
	}

	public static boolean IsModified() {
		return choochooIsModified();
	}


	/**
	 * Stops drawing at once, then queues creation of a col by row document. The queued step stores
	 * the result in mLastStatus, resumes drawing and posts _callback. The returned true is fixed
	 * and says nothing about whether creation succeeded.
	 */
	public static boolean NewFile(int col, int row, final Runnable _callback) {
		setDrawStop(true);	// OpenGLES描画を停止
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				mLastStatus = choochooNewFile(col, row);
				ChooChooIF.setDrawStop(false);	// OpenGLES描画を再開
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);	// pending
		return true;
	}

	/**
	 * Same sequence as NewFile, with native opening the document at _filePath.
	 */
	public static boolean OpenFile(final String _filePath, final Runnable _callback) {
		setDrawStop(true);	// OpenGLES描画を停止
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				mLastStatus = choochooOpenFile( _filePath );
				ChooChooIF.setDrawStop(false);	// OpenGLES描画を再開
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	/**
	 * Same sequence as NewFile, except that a false save result deletes the file at _filePath
	 * before drawing resumes; _callback is posted in both cases.
	 */
	public static boolean SaveFile(final String _filePath, final Runnable _callback) {
		setDrawStop(true);	// OpenGLES描画を停止
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				mLastStatus = choochooSaveFile( _filePath );
				if ( mLastStatus == false ) {
					File filePath = new File(_filePath);
					filePath.delete();
				}
				ChooChooIF.setDrawStop(false);	// OpenGLES描画を再開
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	/**
	 * Copy and paste leave drawing running, unlike the file methods, and the native boolean is
	 * discarded, so the callback cannot tell whether the step succeeded. IsExistCopyTrackItem
	 * reports whether a copy is held.
	 */
	public static boolean CopyTrackItem(final int level, final int col, final int row, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooCopyTrackItem(level, col, row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	public static boolean PasteTrackItem(final int level, final int col, final int row, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooPasteTrackItem(level, col, row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	public static void ClearCopyTrackItem() {
		choochooClearCopyTrackItem();
	}
	public static boolean IsExistCopyTrackItem() {
		return choochooIsExistCopyTrackItem();
	}

	/**
	 * View type codes passed to native. The accepted range runs from e3DViewType_start inclusive
	 * to e3DViewType_end exclusive, which is 0 through 7; default equals start.
	 */
	public static int e3DViewType_start = 0;
	public static int	e3DViewType_default = e3DViewType_start;
	public static int	e3DViewType_front = 1;
	public static int	e3DViewType_left = 2;
	public static int	e3DViewType_right = 3;
	public static int	e3DViewType_back = 4;
	public static int	e3DViewType_walkthrough = 5;
	public static int	e3DViewType_chase_train = 6;
	public static int	e3DViewType_edit = 7;
	public static int	e3DViewType_end = 8;
	/**
	 * Queued change that ignores types outside 0 to 7. In play mode any type in range is set. In
	 * edit mode only default (0) or edit (7) is accepted, and that also flags a camera reinit, so
	 * type 5 in edit mode changes nothing. The earlier draw-stop value is restored rather than
	 * forced to false, and _callback is posted even when nothing changed.
	 */
	public static void Set3DViewType(final int _type, Runnable _callback) {
		final Runnable callback = new Runnable() {

			@Override
			public void run() {
				boolean oldLock = isDrawStop();
				setDrawStop(true);	// OpenGLES描画を停止
				if ( ChooChooIF.getInstance() != null && e3DViewType_default <= _type && _type < e3DViewType_end ) {
					int renderMode = choochooGetRenderMode();
					if ( renderMode == eRenderMode_play ) {
						choochooSet3DViewType( _type );
					}else if ( renderMode == eRenderMode_edit ) {
						if ( _type == e3DViewType_default || _type == e3DViewType_edit ) {
							choochooSet3DViewType( _type );
							mNeedInitCamera = true;	// カメラ再初期化します
						}
					}
				}
				setDrawStop(oldLock);	// OpenGLES描画停止状態を戻す
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
	}

	/**
	 * Render mode codes: play is 0, edit is 1, and end, 2, marks the upper bound.
	 */
	public static int eRenderMode_start = 0;
	public static int eRenderMode_play = eRenderMode_start;
	public static int eRenderMode_edit = 1;
	public static int eRenderMode_end = 2;
	/**
	 * Sets the native mode, then forces the matching view type (default for play, edit for edit),
	 * starts or stops the train controller and flags a camera reinit. The copied track item is
	 * cleared on every switch. Any other mode value still reaches choochooSetRenderMode but skips
	 * the view and controller steps. Draw-stop is then restored to its earlier value.
	 */
	public static void SetRenderMode(int mode, Runnable _callback) {
		final Runnable callback = new Runnable() {

			@Override
			public void run() {
				boolean oldLock = isDrawStop();
				setDrawStop(true);	// OpenGLES描画を停止
				if ( ChooChooIF.getInstance() != null ) {
					choochooSetRenderMode(mode);
					if ( mode == eRenderMode_play ) {
						choochooSet3DViewType( e3DViewType_default );	// プレイモードをデフォルトに
						choochooCTrainControlerStart();		// 列車自動運転開始
						mNeedInitCamera = true;	// カメラ再初期化します
					}else if ( mode == eRenderMode_edit ) {
						choochooSet3DViewType( e3DViewType_edit );	// 編集モードを編集用ビューに
						choochooCTrainControlerStop();		// 列車自動運転終了
						mNeedInitCamera = true;	// カメラ再初期化します
					}
					choochooClearCopyTrackItem();	//-コピー項目無効化

					if ( mode == eRenderMode_play ) {
						choochooCTrainControlerStart();		// 列車自動運転開始
					}else if ( mode == eRenderMode_edit ) {
						choochooCTrainControlerStop();		// 列車自動運転終了
					}
				}
				setDrawStop(oldLock);	// OpenGLES描画停止状態を戻す
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
	}

	public static float GetZoomScale() {
		return choochooGetZoomScale();
	}
	/**
	 * Stored as a boxed Float so that null can mean no pending zoom; onDrawFrame sends it on the
	 * next frame.
	 */
	public static void SetZoomScale(float scale) {
		mZoomScale = new Float( scale );
	}

	/**
	 * These setters overwrite the pending value rather than add to it, so only the last call
	 * before a frame counts: SetRenderXrot(3) followed by SetRenderXrot(4) turns by 4.
	 */
	public static void SetRenderXrot( float _rot ) {
		mXRot = _rot;
	}

	public static void SetRenderYrot( float _rot ) {
		mYRot = _rot;
	}

	public static void SetCameraRotateH( float _degree ) {
		mRotateH = _degree;
	}

	public static void SetCameraRotateV( float _degree ) {
		mRotateV = _degree;
	}

	/**
	 * These getters return the pending delta that has not been applied yet, which is 0 right after
	 * a frame; the renderer's actual angles are read only inside onDrawFrame.
	 */
	public static float GetRenderXrot() {
		return mXRot;
	}

	public static float GetRenderYrot() {
		return mYRot;
	}

	public static float GetCameraRotateH() {
		return mRotateH;
	}

	public static float GetCameraRotateV() {
		return mRotateV;
	}

	/**
	 * The edit-cursor wrappers call native directly on the calling thread, not through the queue.
	 */
	public static void SetEditColRow(int col, int row) {
		choochooSetEditColRow(col, row);
	}
	public static void SetEditElevatedLevel(int level) {
		choochooSetEditElevatedLevel(level);
	}
	public static int GetEditCol() {
		return choochooGetEditCol();
	}
	public static int GetEditRow() {
		return choochooGetEditRow();
	}
	public static int GetEditElevatedLevel() {
		return choochooGetEditElevatedLevel();
	}
	/**
	 * Passes x or y to native and returns its column or row result unchanged.
	 */
	public static int GetEditPointCol(float x) {
		return choochooGetEditPointCol( x );
	}
	public static int GetEditPointRow(float y) {
		return choochooGetEditPointRow( y );
	}

	/**
	 * Camera-reinit request and accumulated edit-eye offset; onDrawFrame uses both and then resets
	 * them.
	 */
	private static boolean mNeedInitCamera = false;
	private static float mEditCameraEyeX = 0;
	private static float mEditCameraEyeY = 0;

	/**
	 * Adds to the pending offset, so MoveEditCameraEye(2,0) followed by (3,1) sends (5,1) on the
	 * next edit-mode frame.
	 */
	public static void MoveEditCameraEye(float dx, float dy) {

		mEditCameraEyeX += dx;
		mEditCameraEyeY += dy;

	}
	/**
	 * Sends the four RGBA components to native directly on the calling thread.
	 */
	public static void SetEditSelectColor(
			float r,
			float g,
			float b,
			float a ) {

		choochooSetEditSelectColor( r ,g ,b ,a );
	}
	public static void ResetEditSelectColor() {
		choochooResetEditSelectColor();
	}

////////////////////////////////////////////////////////////////////////////////////////
	public static boolean PutTrackItem(final String _filePath, final int _level, final int _col, final int _row, final Runnable _callback) {
		// Every edit method from here on follows one pattern: capture the arguments, queue the
		// native call, discard its boolean, then post _callback. The returned true only means the
		// request was handed on.
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooPutTrackItem(_filePath ,_level ,_col ,_row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	public static boolean DeleteTrackItem(final int _level, final int _col, final int _row, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooDeleteTrackItem(_level ,_col ,_row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	/**
	 * _angle is passed to native as the rotation value with no range check here.
	 */
	public static boolean RotateTrackItem(final int _level, final int _col, final int _row, final int _angle, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooRotateTrackItem(_level ,_col ,_row ,_angle);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	public static boolean FlipHorizontalTrackItem(final int _level, final int _col, final int _row, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooFlipHorizontalTrackItem(_level ,_col ,_row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	public static boolean FlipVerticalTrackItem(final int _level, final int _col, final int _row, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooFlipVerticalTrackItem(_level ,_col ,_row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	public static boolean SetElevatedTrackDepth(final int _level, final int _col, final int _row, final int _depth, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooSetElevatedTrackDepth(_level ,_col ,_row ,_depth);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	/**
	 * Depth and bridge-stand queries read native directly, so they can run before earlier queued
	 * edits have been applied.
	 */
	public static int GetElevatedTrackDepth(int _level ,int _col ,int _row) {
		return choochooGetElevatedTrackDepth( _level ,_col ,_row );
	}

	public static int GetElevatedTrackBridgeStandEnum(int _level ,int _col ,int _row) {
		return choochooGetElevatedTrackBridgeStandEnum( _level ,_col ,_row );
	}

	public static boolean SetElevatedTrackBridgeStandEnum(final int _level, final int _col, final int _row, final int _inControlType, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooSetElevatedTrackBridgeStandEnum(_level ,_col ,_row ,_inControlType);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	public static boolean RemoveElevatedTrackBridgeStandEnum(final int _level, final int _col, final int _row, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooRemoveElevatedTrackBridgeStandEnum(_level ,_col ,_row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	/**
	 * Cell queries answer from native on the calling thread, without waiting for queued edits.
	 */
	public static boolean IsTrackHasTrain(int _level ,int _col ,int _row) {
		return choochooIsTrackHasTrain(_level ,_col ,_row);
	}

	public static boolean FindTrackCell(int _level ,int _col ,int _row) {
		return choochooFindTrackCell(_level ,_col ,_row);
	}
	public static boolean HasMonorailSuspendedTrack( int _level, int _col, int _row) {
		return choochooHasMonorailSuspendedTrack( _level ,_col ,_row );
	}

	public static boolean PutTrainItem(final String _filePath, final int _level, final int _col, final int _row, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooPutTrainItem(_filePath ,_level ,_col ,_row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	public static boolean DeleteTrainItem(final int _level, final int _col, final int _row, final Runnable _callback) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooDeleteTrainItem(_level ,_col ,_row);
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
		return true;
	}

	/**
	 * Native checks of an item file's type, answered on the calling thread.
	 */
	public static boolean IsCTrackTypeItem(String filePath) {
		return choochooIsCTrackTypeItem(filePath);
	}

	public static boolean IsCTrainTypeItem(String filePath) {
		return choochooIsCTrainTypeItem(filePath);
	}
	/**
	 * Undo is queued but CanUndo and CanRedo are not, so immediately after Undo they can still
	 * report the state from before it ran.
	 */
	public static boolean CanUndo() {
		return choochooCanUndo();
	}
	public static boolean CanRedo() {
		return choochooCanRedo();
	}

	public static void Undo( Runnable _callback ) {
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				choochooUndo();
				postCallback(mHandler, _callback);	//callback
			}
		};
		addQueueEvent(callback);
	}
	/**
	 * Key flags are cleared at once on the calling thread, ahead of the queued native touch call,
	 * so frames drawn after this call stop sending held keys.
	 */
	public void TouchesBegan() {
		clearKeyDownBool();

		final Runnable doUI = new Runnable() {
			@Override
			public void run() {
				choochooTouchesBegan();
			}
		};
		addQueueEvent( doUI );
	}
	public void TouchesEnd() {
		clearKeyDownBool();

		final Runnable doUI = new Runnable() {
			@Override
			public void run() {
				choochooTouchesEnd();
			}
		};
		addQueueEvent( doUI );
	}

	// キー入力系
	private class KeyDownBool{
		/**
		 * Six movement flags, copied field by field into choochooSetKeyDownBool on each drawn
		 * frame.
		 */
		public boolean up;
		public boolean down;
		public boolean left;
		public boolean right;
		public boolean stepleft;
		public boolean stepright;
	}
	/**
	 * Static, but replaced by each constructor call; the instance methods below write into
	 * whichever object the newest instance created.
	 */
	private static KeyDownBool mKeyDownBool;

	private void clearKeyDownBool(){
		mKeyDownBool.up = false;
		mKeyDownBool.down = false;
		mKeyDownBool.left = false;
		mKeyDownBool.right = false;
		mKeyDownBool.stepleft = false;
		mKeyDownBool.stepright = false;
	}
	/**
	 * Plain field stores with no locking; onDrawFrame reads these fields on its own thread.
	 */
	public void SetKeyDownBool(boolean up ,boolean down ,boolean left ,boolean right ,boolean stepleft ,boolean stepright ){
		mKeyDownBool.up = up;
		mKeyDownBool.down = down;
		mKeyDownBool.left = left;
		mKeyDownBool.right = right;
		mKeyDownBool.stepleft = stepleft;
		mKeyDownBool.stepright = stepright;
	}

	static private ChooChooIF sChooChooIF = null;	//ChooChooIF - singleton instance

	/**
	 * Narrows each double to float one element at a time; an empty input gives an empty array.
	 */
	private static float[] floatArray(double[] in) {
		float[] ret = new float[ in.length ];
		for ( int i = 0; i < in.length; i++ ){
			ret[i] = (float) in[i];
		}
		return ret;
	}





////////////////////////////////////////////////////////////////////////////////////////
// Quaternion
////////////////////////////////////////////////////////////////////////////////////////
private final static double scale = Math.PI * 2;
/**
 * Per-pixel drag factor, 1/512: a 512-pixel drag gives a normalised length of 1, which mouse_move
 * turns into a full 2π turn.
 */
private final double sensitivityX = 0.001953125;
private final double sensitivityY = 0.001953125;
/**
 * Drag origin set by mouse_down; every move is measured from this point, not from the previous
 * move.
 */
private int cx = 0;
private int cy = 0;
/**
 * currentQuat is the orientation committed at the last mouse_up, tempQuat is the orientation
 * during the current drag, and rotMatrix is the 4x4 matrix built from the latest of these.
 */
private double[] currentQuat = new double[]{1, 0, 0, 0};
private double[] tempQuat = new double[]{1, 0, 0, 0};
private double[] rotMatrix = new double[16];

/**
 * Resets to the identity quaternion (1,0,0,0), whose matrix is the identity matrix.
 */
public void reset_rotate() {
	reset_rotate(new double[]{1, 0, 0, 0});
}
/**
 * Keeps quat itself as currentQuat but stores a clone as tempQuat, so qmul never writes into an
 * array it reads from; a later mouse_up writes into the caller's array.
 */
public void reset_rotate(double[] quat) {
	currentQuat = quat;
	tempQuat = quat.clone();
	qrot(rotMatrix, currentQuat);
}
public void mouse_down(int x, int y) {
	cx = x;
	cy = y;
}
/**
 * Builds a rotation from the drag since mouse_down and composes it with currentQuat; horizontal
 * drag turns about y and vertical drag about x. Example: 256 pixels right gives nx 0.5, nrad π/2
 * and nsin 2, so dAxis is (0,0,1,0), a half turn about y. A zero-length drag changes nothing.
 */
public void mouse_move(int x, int y){
	double nx = sensitivityX * (x - cx);
	double ny = sensitivityY * (y - cy);
	double nr = Math.sqrt(nx * nx + ny * ny);
	if (nr != 0) {
		double[] dAxis = new double[4];
		// nrad is half of the turn angle, as a quaternion requires.
		double nrad = nr * scale * 0.5;
		// Dividing by nr normalises the axis (ny, nx, 0) inside the sine factor.
		double nsin = Math.sin(nrad) / nr;
		dAxis[0] = Math.cos(nrad);
		dAxis[1] = ny * nsin;
		dAxis[2] = nx * nsin;
		dAxis[3] = 0;
		// Multiplies the drag rotation onto the committed one on the left and rebuilds the matrix;
		// currentQuat itself changes only in mouse_up.
		qmul(tempQuat, dAxis, currentQuat);
		qrot(rotMatrix, tempQuat);
	}
}
/**
 * Commits the drag by copying tempQuat into currentQuat element by element; the coordinates are
 * not used.
 */
public void mouse_up(int x, int y){
	currentQuat[0] = tempQuat[0];
	currentQuat[1] = tempQuat[1];
	currentQuat[2] = tempQuat[2];
	currentQuat[3] = tempQuat[3];
}

/**
 * Hamilton product dest = a·b, with w at index 0. dest must be a different array from a and b,
 * because later lines read inputs that earlier lines would already have overwritten. Example: a
 * (0,1,0,0) times b (0,0,1,0) gives (0,0,0,1), that is i·j = k.
 */
static void qmul(double[] dest, double[] a, double[] b){
	dest[0] = a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3];
	dest[1] = a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2];
	dest[2] = a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1];
	dest[3] = a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0];
}

/**
 * Fills a 4x4 rotation matrix from a unit quaternion (w in a[0]), in the column-major order OpenGL
 * uses, with no translation. Example: (0,0,1,0) gives y2 = 2, so m[0] and m[10] are -1 and m[5] is
 * 1, a half turn about y. A quaternion that is not unit length gives a matrix that also scales.
 */
static void qrot(double[] m, double[] a){
	double x2 = 2 * a[1] * a[1];
	double y2 = 2 * a[2] * a[2];
	double z2 = 2 * a[3] * a[3];
	double xy = 2 * a[1] * a[2];
	double yz = 2 * a[2] * a[3];
	double zx = 2 * a[3] * a[1];
	double xw = 2 * a[1] * a[0];
	double yw = 2 * a[2] * a[0];
	double zw = 2 * a[3] * a[0];
	m[0]  = 1 - y2 - z2;
	m[1]  = xy + zw;
	m[2]  = zx - yw;
	m[3]  = 0;
	m[4]  = xy - zw;
	m[5]  = 1 - z2 - x2;
	m[6]  = yz + xw;
	m[7]  = 0;
	m[8]  = zx + yw;
	m[9]  = yz - xw;
	m[10] = 1 - x2 - y2;
	m[11] = 0;
	m[12] = 0;
	m[13] = 0;
	m[14] = 0;
	m[15] = 1;
}
////////////////////////////////////////////////////////////////////////////////////////
	/**
	 *
	 * <p>タイトル: MakeRotationalQuaternion</p>
	 * <p>説明: 任意軸回転クォータニオン生成</p>
	 * <br>
	 * <br>in	double	θ	回転角度
	 * <br>in	double	fX	回転軸x
	 * <br>in	double	fY	回転軸y
	 * <br>in	double	fZ	回転軸z
	 * <br>out double[]		クォータニオン
	 */
	private static double[] MakeRotationalQuaternion(double theta, double fX, double fY, double fZ)
	{
		// Example: theta π about axis (0,0,2): s = 4 becomes 0.5, the half-angle is π/2, and the
		// result is (0,0,0,1), a half turn about z. Each component passes through float, so the
		// result has only single precision.
		double q[] = {1,0,0,0};
		// 回転軸の長さを求める
		double s = fX * fX + fY * fY + fZ * fZ;

		// 回転軸の長さが0の場合は単位クォータニオンのまま
		if(s > 0){
			// 回転軸の正規化係数
			s = 1 / Math.sqrt(s);
			double thetaOver2 = theta * 0.5;
			double cos = Math.cos( thetaOver2 );
			double sin = Math.sin(thetaOver2);
			// クォータニオンの作成
			q[0] = (float)(cos);
			q[1] = (float)(fX * s * sin);
			q[2] = (float)(fY * s * sin);
			q[3] = (float)(fZ * s * sin);
		}
		return q;
	}
////////////////////////////////////////////////////////////////////////////////////////
	private native static void choochooInitCamera( int view_type );
	private native static boolean choochooTrainStart();
	private native static boolean choochooTrainStop();
	private native static boolean choochooTrainBack();
	private native static boolean choochooTrainSetSpeedMax( float speed_max );
	private native static boolean choochooHasTrain();
	private native static float choochooTrainGetSpeedHandAngle();
	private native static float choochooTrainGetSpeedMax();
	private native static boolean choochooTrainIsStepBackward();
	private native static boolean choochooTrainIsRunning();
	private native static float choochooGetZoomScale();
	private native static void choochooSetZoomScale(float scale);
	private native static void choochooSetRenderXrot( float rot );
	private native static void choochooSetRenderYrot( float rot );
	private native static float choochooGetRenderXrot();
	private native static float choochooGetRenderYrot();
	private native static void choochooResetRotateMatrix();
	private native static void choochooSetRotateMatrix(float[] rotate_offset_matrix4x4);

	private native static void choochooSetEditColRow(int ex_col, int ex_row);
	private native static void choochooSetEditElevatedLevel(int level);
	private native static int choochooGetEditCol();
	private native static int choochooGetEditRow();
	private native static int choochooGetEditElevatedLevel();
	private native static int choochooGetEditPointCol(float x);
	private native static int choochooGetEditPointRow(float y);
	private native static void choochooMoveEditCameraEye(float dx, float dy);
	private native static void choochooSetEditSelectColor(float r ,float g ,float b ,float a);
	private native static void choochooResetEditSelectColor();

	private native static boolean choochooPutTrackItem(final String _filePath, final int _level, final int _col, final int _row);
	private native static boolean choochooDeleteTrackItem(final int _level, final int _col, final int _row);
	private native static boolean choochooPutTrainItem(final String _filePath, final int _level, final int _col, final int _row);
	private native static boolean choochooDeleteTrainItem(final int _level, final int _col, final int _row);
	private native static boolean choochooCanUndo();
	private native static boolean choochooCanRedo();
	private native static void choochooUndo();
	private native static void choochooCTrainControlerStart();
	private native static void choochooCTrainControlerStop();

	private native static boolean choochooRotateTrackItem(final int level, final int col, final int row, final int cell_item_rot);
	private native static boolean choochooFlipHorizontalTrackItem(final int level, final int col, final int row);
	private native static boolean choochooFlipVerticalTrackItem(final int level, final int col, final int row);
	private native static boolean choochooSetElevatedTrackDepth(int level ,int col ,int row ,int depth);
	private native static int choochooGetElevatedTrackDepth(int level ,int col ,int row);
	private native static int choochooGetElevatedTrackBridgeStandEnum(int level ,int col ,int row);
	private native static boolean choochooSetElevatedTrackBridgeStandEnum(int level ,int col ,int row, int inControlType);
	private native static boolean choochooRemoveElevatedTrackBridgeStandEnum(int level ,int col ,int row);
	private native static boolean choochooIsTrackHasTrain(int level ,int col ,int row);
	private native static boolean choochooFindTrackCell(int level ,int col ,int row);
	private native static boolean choochooHasMonorailSuspendedTrack( int level, int col, int row);

	private native static boolean choochooIsCTrackTypeItem( final String pathFileName );
	private native static boolean choochooIsCTrainTypeItem( final String pathFileName );

}
