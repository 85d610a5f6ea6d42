/*
 * Reads and writes the app's default SharedPreferences: the layout column and row counts, and the
 * path of the last document. Integer values go through two private helpers, with a default of 11,
 * and are written with commit, which saves synchronously. The document path is kept only while the
 * file it names exists: the setter removes the key for a null or missing file, and the getter
 * clears a stale key and returns null. Callers therefore get either null or a path that existed
 * when it was checked.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

//---------------------------------------------------------------------------------------
/**
 * define Application Preferences class.
 *
 */
public class AppPreferences {
    private static final String PREF_LAYOUT_COLUMNS = "PREF_LAYOUT_COLUMNS";
    private static final String PREF_LAYOUT_ROWS = "PREF_LAYOUT_ROWS";
    private static final String PREF_DOCUMENT_FILE_PATH	= "PREF_DOCUMENT_FILE_PATH_1.3";

    /**
     * Falls back to 11 when no value has been saved yet; no range check is applied here, so the 5
     * to 20 limits come only from the settings screen's seek bars.
     */
    public static int getLayoutColumns(final Context context) {
        return getPrefIntValues(context, PREF_LAYOUT_COLUMNS,11);
    };

    public static int getLayoutRows(final Context context) {
        return getPrefIntValues(context, PREF_LAYOUT_ROWS,11);
    };

    public static void setLayoutColumns(final Context context, int col) {
         setPrefIntValues(context, PREF_LAYOUT_COLUMNS, col);
    }

    public static void setLayoutRows(final Context context, int row) {
        setPrefIntValues(context, PREF_LAYOUT_ROWS, row);
    }

    public static String getDocumentFilePath(final Context context) {
        String filePathName = null;

        do {
            SharedPreferences preference =
                    PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (preference == null) break;

            // PREF_DOCUMENT_FILE_PATH キーの値を取得 (デフォルトでnull)
            String path = preference.getString(PREF_DOCUMENT_FILE_PATH, null);
            if (path == null) break;
            // A stored path whose file no longer exists is erased here, so the next call finds no
            // key and goes straight to the null result.
            if (new File(path).exists() == false) {
                // input path is not existed.
                setDocumentFilePath(context, null);
                break;
            }

            filePathName = path;
        } while(false);

        return filePathName;

    }

    /**
     * A null or nonexistent path removes the key rather than storing it; for example, passing a
     * deleted file leaves the preference empty, and getDocumentFilePath then returns null.
     */
    public static void setDocumentFilePath(final Context context, String filePathName) {

        do {
            SharedPreferences preference =
                    PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (preference == null) break;

            SharedPreferences.Editor editor = preference.edit();    // 設定値更新準備
            if (filePathName == null) {
                editor.remove(PREF_DOCUMENT_FILE_PATH);
                editor.commit();                                    // 設定値更新
                break;
            }

            if (new File(filePathName).exists() == false) {
                // input path is not existed.
                editor.remove(PREF_DOCUMENT_FILE_PATH);
                editor.commit();                                    // 設定値更新
                break;
            }
            editor.putString(PREF_DOCUMENT_FILE_PATH, filePathName);   // 設定値更新（追記）
            editor.commit();                                        // 設定値更新
        } while (false);
    }


    //---------------------------------------------------------------------------------------
    /**
     * Get Application Preferences Value (integer).<br>
     *
     * @param context	: Context Information
     * @param keyString	: key string
     * @param defValue	: default value
     * @return 	: preferences value
     */
    //---------------------------------------------------------------------------------------
    private static int getPrefIntValues( final Context context, final String keyString, int defValue) {
        // Uses the passed context directly, while the document path methods use the application
        // context; both resolve to the same default preferences file.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(keyString, defValue);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Set Application Preferences Value (integer).<br>
     *
     * @param context	: Context Information
     * @param keyString	: key string
     * @param defValue	: value to set
     */
    //---------------------------------------------------------------------------------------
    private static void setPrefIntValues(
            Context context,
            final String keyString,
            int defValue) {

        // Writes with commit, so the value is on disk before this method returns.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(keyString, defValue);
            editor.commit();
        }
    }
}
