package jp.co.veltedor.android.googolchoochoo3d;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example, not a test: starts the app under Robolectric as Android does and prints what the main
 * screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GoogolChooChoo3DActivity activity = AppRunner.mainScreen();
        String path = ChooChooIF.GetDocumentFilePath();
        System.out.println("Main screen: " + activity.getTitle());
        System.out.println("  document     : " + (path.isEmpty() ? "(new layout)" : path));
        System.out.println("  render mode  : " + (ChooChooIF.GetRenderMode() == ChooChooIF.eRenderMode_edit ? "edit" : "play"));
        System.out.println("  train panel  : " + shown(activity, R.id.train_control_layout));
        System.out.println("  edit palettes: " + shown(activity, R.id.edit_control_layout));
        System.out.println("  undo button  : " + shown(activity, R.id.undo_button));
    }

    private static String shown(GoogolChooChoo3DActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
