/*
 * Builds the app's storage paths from the Context: the internal files directory, a resources
 * folder and a Documents folder under it, and the cache directory. Only the root and document
 * getters create their directory, through makedir, before returning the path; the others just
 * build the string.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.content.Context;

import java.io.File;

//---------------------------------------------------------------------------------------
/**
 * define App global value class.
 *
 */
public class AppConstants {

    //---------------------------------------------------------------------------------------
    // Consts
    //---------------------------------------------------------------------------------------
    private static final String APP_ROOT_DIR_NAME = "googolChooChoo3D";
    private static final String APP_RESOURCES_DIR_NAME = "Resources";
    private static final String APP_DOCUMENTS_DIR_NAME = "Documents";

    public static final int LAUNCH_GOOGOLCHOOCHOO3D_ACTIVITY = 900;
    public static final int LAUNCH_OPENFILEDIALOG_ACTIVITY = 901;
    public static final int LAUNCH_HELP_ACTIVITY = 902;
    public static final int LAUNCH_SETTINGS_ACTIVITY = 903;

    public static String getChooChooDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Appends the resources folder to the files directory but does not create it, so callers must
     * not assume it exists.
     */
    public static String getChooChooResourceDirPath(Context context) {
        return getChooChooDirPath(context) +
                File.separator +
                "ChooChooResources";
    }

    public static String getChooChooTempDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getChooChooRootDirPath(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        makedir(path);
        return path;
    }

    /**
     * Calls the root getter first so the parent exists, then creates the Documents folder; a
     * failed mkdirs is not reported and the path is returned anyway.
     */
    public static String getChooChooDocumentDirPath(Context context) {
        String path = getChooChooRootDirPath(context) +
                File.separator +
                APP_DOCUMENTS_DIR_NAME;
        makedir(path);
        return path;
    }

    /**
     * Returns true when the path already exists or mkdirs created it, and false for null or a
     * failed create; exists() is also true for a plain file of that name.
     */
    private static boolean makedir(String path) {

        boolean bResult = false;
        do {
            if (path == null) break;

            File dirPath = new File(path);
            if (dirPath.exists() == true) {
                // The directory has been created already.
                bResult = true;
                break;
            }

            bResult = dirPath.mkdirs();
        } while (false);

        return bResult;
    }

}
