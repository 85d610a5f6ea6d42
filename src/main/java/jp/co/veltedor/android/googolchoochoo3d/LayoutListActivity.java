/*
 * Tabbed picker for layout files ending in ".cho". Tab 0 lists a sample directory under the
 * resource folder and tab 1 the document folder. Tapping a folder opens it in place; tapping a
 * file returns its absolute path as the "file_path" extra with RESULT_OK and closes the activity.
 * onPause writes the tab index and the document list's folder to the default SharedPreferences.
 * onResume picks the tab from the document path held by ChooChooIF. A help dialog appears on each
 * creation until its checkbox is ticked.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;

public class LayoutListActivity extends TabActivity 
								implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = "LayoutListActivity";

	/**
	 * Keys in the default SharedPreferences shared with SetCurrentDocumentFilePath and the help
	 * dialog.
	 */
	private static final String PREF_SDCARD_DIR_PATH = "PREF_SDCARD_DIR_PATH";
	private static final String PREF_LAYOUT_DONTSHOW_HELP = "PREF_LAYOUT_DONTSHOW_HELP";
	private static final String PREF_LAYOUT_TAB_INDEX = "PREF_LAYOUT_TAB_INDEX";

	/**
	 * Resource folder plus separator plus "sample"; the application context is passed so any
	 * caller's context gives the same path.
	 */
	public static String getLayoutSampleDirPath(Context context) {
		return AppConstants.getChooChooResourceDirPath(context.getApplicationContext()) + File.separator + "sample";
	}

	public static String getLayoutDocumentDirPath(Context context) {
		return AppConstants.getChooChooDocumentDirPath(context.getApplicationContext());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TabHost tabHost = getTabHost();

		// タブに表示する内容を生成、追加。
        LayoutInflater.from(this).inflate(R.layout.layout_tab, tabHost.getTabContentView(), true); 
        
		final String tabsample_label = getString(R.string.label_sample);
		final String tabdocuments_label = getString(R.string.label_documents);
		// Tag and indicator are both the localized label. The order of these two calls fixes
		// samples as tab 0 and documents as tab 1, which the index logic in onResume and
		// SetCurrentDocumentFilePath relies on.
		tabHost.addTab(tabHost.newTabSpec(tabsample_label).setIndicator(tabsample_label).setContent(R.id.list1));
		tabHost.addTab(tabHost.newTabSpec(tabdocuments_label).setIndicator(tabdocuments_label).setContent(R.id.list2));
		 
		// タブ設定を初期化。
        tabHost.setup();
        // タブが切り変わったときのリスナーを登録。
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				getTabHost().getCurrentTab();
			}
          });
		
		initFileOpenView();
		// A missing flag reads as false, so the help is shown on first launch and on every later
		// creation until the flag is saved.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_LAYOUT_DONTSHOW_HELP, false) == false) {
			showLayoutHelp();
		}
	}

	/**
	 * Top and current directory are set to the same path so each list opens at its root. This
	 * activity handles taps for both lists.
	 */
	private void setupFileOpenListViewDir(FileOpenListView fileOpenListView, String dirPath) {
		fileOpenListView.setFilter(new String[] { ".cho" });
		fileOpenListView.setTopDirectory(new File(dirPath));
		fileOpenListView.setDirectory(new File(dirPath));
		fileOpenListView.setOnItemClickListener(this);
		fileOpenListView.setOnItemLongClickListener(this);
	}

	private void initFileOpenView() {
		FrameLayout tabContentView = getTabHost().getTabContentView();
		// Each list is configured only if its view is found; a missing one is skipped silently.
		if (tabContentView != null) {
			final FileOpenListView samplelist = (FileOpenListView)tabContentView.findViewById(R.id.list1);
			if (samplelist != null) {
				setupFileOpenListViewDir(samplelist, getLayoutSampleDirPath(this));
			}		

			final FileOpenListView documentslist = (FileOpenListView)tabContentView.findViewById(R.id.list2);
			if (documentslist != null) {
				setupFileOpenListViewDir(documentslist, getLayoutDocumentDirPath(this));
			}		
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	/**
	 * Matches by substring anywhere in the absolute path, not by prefix. The sample folder is
	 * tested first, and a path under neither folder also gives tab 0. A file that does not exist
	 * leaves the stored index unchanged.
	 */
	public static void SetCurrentDocumentFilePath(File file, Context context) {
		if (file.exists()) {
			String documentPath = file.getAbsolutePath();
			String sampleDirPath = getLayoutSampleDirPath(context);
			String documentDirPath = getLayoutDocumentDirPath(context);
			int tabIndex = 0;
			if (documentPath.indexOf(sampleDirPath) != -1) {
				tabIndex = 0;
			} else if (documentPath.indexOf(documentDirPath) != -1) {
				tabIndex = 1;
			}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt(PREF_LAYOUT_TAB_INDEX, tabIndex);
				editor.commit();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only the document folder is tested here. A path containing it selects tab 1 and any
		// other path selects tab 0, overriding the tab the user last had open.
		String documentPath = ChooChooIF.GetDocumentFilePath();
		int tabIndex = 0;
		if (documentPath.indexOf(getLayoutDocumentDirPath(this)) != -1) {
			tabIndex = 1;
		} 
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTab(tabIndex);
	}
	
	@Override
	protected void onPause() {
		// The tab index and folder are committed before super.onPause; the same editor is reused,
		// so the second commit writes the folder as well.
		final TabHost tabHost = getTabHost();
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putInt(PREF_LAYOUT_TAB_INDEX, tabHost.getCurrentTab());
			editor.commit();
		}

		FrameLayout tabContentView = tabHost.getTabContentView();
		if (tabContentView != null) {
			final FileOpenListView documentslist = (FileOpenListView)tabContentView.findViewById(R.id.list2);
			if (documentslist != null) {
				File file = documentslist.getDirectory();
				// The folder is stored only if it still exists as a directory; otherwise the
				// previously saved path is kept.
				if (file != null && file.isDirectory() == true && file.exists() == true) {
					if (editor != null) {
						editor.putString(PREF_SDCARD_DIR_PATH, file.getAbsolutePath());
					    editor.commit();
					}		    
				}
			}
		}

		super.onPause();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks from other adapter views are ignored, as are positions for which getFileInfo
		// yields no file.
		if (FileOpenListView.class.isInstance(parent)) {
			FileOpenListView listView = (FileOpenListView)parent;
			FileOpenListView.FileInfo info = listView.getFileInfo(position);
			if (info != null && info.file != null) {
				// A folder replaces the list's contents and the activity stays open; only a
				// regular file ends the picker.
				if (info.file.isDirectory()) {
					listView.setDirectory(info.file);
				} else if (info.file.isFile()) {
					Intent intent = new Intent();
					intent.putExtra("file_path", info.file.getAbsolutePath());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (FileOpenListView.class.isInstance(parent)) {
			FileOpenListView listView = (FileOpenListView)parent;
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	private void showLayoutHelp() {
		// Inflated without a parent because the layout becomes the dialog's content view.
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_help, null);

		TextView url_text = (TextView)layout.findViewById(R.id.url_text);
		if (url_text != null) {
			// The listener returns false so the TextView still receives the touch after the web
			// page is opened.
			url_text.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					String url = getString(R.string.layout_help_url);
					GoogolChooChoo3DActivity.openWeb(LayoutListActivity.this, url);
					return false;
				}
			});
		}

		final CheckBox help_checkbox = (CheckBox)layout.findViewById(R.id.help_checkbox);

		// ダイアログの生成
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String title = getString(R.string.app_name);
		alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
		alertDialogBuilder.setTitle(title);
		// ダイアログにレイアウトViewを設定
		alertDialogBuilder.setView(layout);
		// OKボタン
		alertDialogBuilder.setNegativeButton(R.string.label_ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (help_checkbox != null) {
						if (help_checkbox.isChecked()) {
							saveDontShowLayoutHelpFlg();
						}
					}
				}
			});
		// ダイアログの作成
		alertDialogBuilder.create();
		// ダイアログの表示
		alertDialogBuilder.show();
	}

	/**
	 * Stores true; nothing in this class sets the flag back to false.
	 */
	private void saveDontShowLayoutHelpFlg() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putBoolean(PREF_LAYOUT_DONTSHOW_HELP, true);
			editor.commit();
		}
	}
}
