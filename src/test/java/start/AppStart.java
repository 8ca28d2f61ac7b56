package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.calrevex.main.CalrevexMainActivity;
import com.calrevex.more.CitySettingActivity;
import com.calrevex.more.MoreBookHelpActivity;
import com.calrevex.unicom.R;

import testutil.Screens;

/**
 * The app's start on this machine, with Robolectric as its host: not a test (it asserts nothing).
 * The replacement server runs (started by stubs.server.ServerListener); the manifest's launcher
 * activity starts on a fresh install and each screen it opens is followed until the main screen
 * shows. Prints each screen and its texts; saves target/start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The launcher activity comes from the manifest, as a fresh install starts it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start and resume before the first pass.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // At most 12 screens, so screens opening each other cannot loop for ever; a null from
        // followNext ends the walk.
        for (int step = 0; step < 12 && screen != null; step++) {
            pass(screen);
            System.out.println("screen: " + screen.getClass().getName());
            System.out.println("texts: " + Screens.texts(screen));
            // The main screen ends the walk and is the one drawn.
            if (screen instanceof CalrevexMainActivity) {
                break;
            }
            if (actAsUser(screen)) {
                // Another pass lets the tap's work run before the next screen is followed.
                pass(screen);
            }
            screen = Screens.followNext(screen);
        }
        // screen is null when the last screen opened nothing; then nothing is drawn.
        if (screen != null) {
            pass(screen);
            View root = screen.getWindow().getDecorView();
            // There is no real window size, so the view tree is measured and laid out at a fixed
            // 480×800 before drawing; unmeasured it would draw at size 0.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start.png");
            // target/ may not exist yet.
            out.getParentFile().mkdirs();
            FileOutputStream stream = new FileOutputStream(out);
            // PNG is lossless; the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            System.out.println("shown: " + screen.getClass().getName() + "; screenshot: " + out.getAbsolutePath());
        }
    }

    /** Lets the screen's background work, started services and delayed posts run. */
    private static void pass(Activity screen) {
        // Order: settle the first work, run started services, let 2500 ms of delayed posts fire,
        // then settle what those started.
        Screens.settle(1500);
        Screens.startServices(screen);
        Screens.elapse(2500);
        Screens.settle(500);
    }

    /**
     * Does what a user does on screens that wait for one: on the first-start guide, swipes to its
     * last picture and taps it; on the city choice, taps the first city. Returns whether it acted.
     */
    private static boolean actAsUser(Activity screen) {
        if (screen instanceof MoreBookHelpActivity) {
            System.out.println("user: taps the guide's last picture");
            Screens.tapGuidesLastPicture(screen);
            return true;
        }
        if (screen instanceof CitySettingActivity) {
            View row = Screens.tapFirstCity(screen);
            System.out.println("user: tapped the first city, " + ((TextView) row.findViewById(R.id.cityText)).getText());
            return true;
        }
        return false;
    }
}
