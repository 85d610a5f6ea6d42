/*
 * Startup screen that prepares the native engine and then hands over to GoogolChooChoo3DActivity.
 * The static block loads two native libraries when the class is initialized. onCreate shows the
 * main layout and starts a worker thread. That thread sets the resource and temp paths, refreshes
 * the unpacked resources from a bundled zip, initializes item paths and the renderer, and waits so
 * the screen lasts at least one second. It then starts the main activity and finishes this one.
 * The zip is unpacked again only when its asset length differs from the length saved after the
 * last successful unpack.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
	private static final String PREF_RESOURCE_ZIP_FILE_LENGTH = "PREF_RESOURCE_ZIP_FILE_LENGTH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// レイアウトをメインとして割り当てます
		setContentView(R.layout.main);

	    // Resource unpacking and renderer setup run off the UI thread so the layout can be shown
	    // meanwhile.
	    Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
		        long nStartTimeFrom1970 = System.currentTimeMillis();
		        ChooChooIF.SetAppResourceFolderPath(AppConstants.getChooChooResourceDirPath(getApplicationContext()));
		        ChooChooIF.SetAppTempFolderPath(AppConstants.getChooChooTempDirPath(getApplicationContext()));
				copyAssetsData();
				ChooChooIF.InitC3DItemObjectFullPath();
		        ChooChooIF.InitRenderer();
		        long nElapsedTime = System.currentTimeMillis() - nStartTimeFrom1970;
		        // Pads the startup time to one second. For example, 300 ms of work sleeps 700 ms,
		        // while 1500 ms sleeps not at all. An interrupt is only printed, and startup
		        // continues.
		        if (nElapsedTime < 1000) {
		        	try {
						Thread.sleep(1000 - nElapsedTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
				Intent intent = new Intent(MainActivity.this, GoogolChooChoo3DActivity.class);
				startActivity(intent);
				finish();
			}
	    });
	    thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returned result ends this activity and then calls ChooChooIF.Destory.
		finish();

		ChooChooIF.Destory();
	}

	private void copyAssetsData() {
		final Context context = getApplicationContext();
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Zero is the default, so a first launch always unpacks unless the asset length is itself
		// zero.
		final long lastResourceZipFileLength = pref.getLong(PREF_RESOURCE_ZIP_FILE_LENGTH, 0);

		try {
			// assetsからzipファイルをコピーして展開する
			String	resZipFilePath;
			File outFile;
			resZipFilePath = AppConstants.getChooChooDirPath(context) + File.separator + "ChooChooResources.zip";
			outFile = new File(resZipFilePath);
			AssetManager  assets = getAssets();
			
			// openFd works only for assets stored uncompressed in the package; otherwise it throws
			// an IOException, which is caught below and skips the whole refresh.
			AssetFileDescriptor inFile = assets.openFd("ChooChooResources.zip");
			if (inFile != null && inFile.getLength() != lastResourceZipFileLength) {
				copyFile("ChooChooResources.zip", resZipFilePath);

			    String appResourceFolderPath = AppConstants.getChooChooDirPath(getApplicationContext());
				// The old unpacked folder is removed first so files absent from the new zip do not
				// linger.
				deleteDirectory(new File(appResourceFolderPath + File.separator + "ChooChooResources"));
			    ChooChooIF.ExtractZip(resZipFilePath, appResourceFolderPath);
			    File dirFile = new File(AppConstants.getChooChooResourceDirPath(context));
				// The length is saved only if the resource folder exists after extraction, so a
				// failed unpack is retried on the next launch. The copied file's length is saved
				// and later compared with the asset descriptor's length.
				if (dirFile.exists() && dirFile.isDirectory()) {
				    SharedPreferences.Editor editor = pref.edit();
				    if (editor != null) {
				    	editor.putLong(PREF_RESOURCE_ZIP_FILE_LENGTH, outFile.length());
				    	editor.commit();
				    }
				}
			}
			if (inFile != null) {
				inFile.close();
			}

			// The copied zip is removed once unpacked; when no copy was made this is skipped.
			if (outFile.exists()) {
				outFile.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth first, stopping at the first child that cannot be deleted and returning false.
	 * The result of deleting the target itself is ignored. A null, missing or non-directory target
	 * returns true without deleting anything.
	 */
	public static boolean deleteDirectory(File target) {
	    boolean isSuccess = true;
	    if (target != null && target.exists() && target.isDirectory()) {
		    // 内包するフォルダ、ファイルを削除
		    File[] children = target.listFiles();
		    for (int i = 0; i < children.length; i++){
		        if (children[i].isDirectory()) {
		            // 内包するフォルダ内を削除
		            isSuccess = deleteDirectory(children[i]);
		        } else if (children[i].isFile()) {
		            // 内包するファイルを削除
		            isSuccess = children[i].delete();
		        }
		        if (isSuccess == false) {
		            break;
		        }
		    }
		    // 自身を削除
		    target.delete();
	    }
	    return isSuccess;
	}

	private void copyFile(String origPath, String destPath)  throws IOException {
		// 4 MiB, i.e. 4,194,304 bytes per read.
		final int BUFF_SIZE = 1024 * 1024 * 4; 

		AssetManager  assets = getAssets();
		byte[] buff = new byte[BUFF_SIZE];
		int readSize;
		InputStream is = null;
		OutputStream os = null;
		
		try { 
			is = assets.open(origPath);
			os = new FileOutputStream(destPath);
			while (true) {
				// read returns -1 at end of stream; each chunk is written with its actual length,
				// since the last one is usually shorter than the buffer.
				readSize = is.read(buff);
				if (readSize == -1) {
					break;
				}
				os.write(buff, 0, readSize);
			}
			is.close();
			os.flush();
			os.close();
		
		} catch (IOException e) {
			Log.e(TAG, "==copyFile Exception: " + origPath, e);
			// Thrown on, so the caller keeps the extracted resources and tries again next launch.
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}		
	}

	/**
	 * Runs once at class initialization, before onCreate can reach any ChooChooIF call.
	 */
	static 
	{
		System.loadLibrary("choochoo");
		System.loadLibrary("choochooif");
	}
}
