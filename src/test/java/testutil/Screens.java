package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.calrevex.unicom.R;

/** Drives screens the way Android would: runs the main looper while background work finishes, follows started activities. */
public final class Screens {
    private Screens() {
    }

    /**
     * Runs the main looper until the condition holds (background tasks and HTTP run on real threads);
     * the looper's clock moves on with the real one, so delayed posts fire as they would on a device.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is wall-clock time, since background threads run in real time.
        long end = System.currentTimeMillis() + timeoutMillis;
        // One pass first, so a condition already met by queued work returns at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            // Checked only between rounds, so the wait can overrun by one 25 ms round.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            // Moves the looper clock 25 ms and runs what came due; the sleep then gives background
            // threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, letting background work land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idle() runs only what is due now; delayed posts stay queued, unlike in elapse.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what background threads posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time with the looper's clock moving along, so delayed posts fire too. */
    public static void elapse(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs, as Android would, the services the app asked to start (onCreate, onStartCommand); returns how many. */
    public static int startServices(android.content.Context context) {
        int count = 0;
        Intent next;
        // Loops until none remain, so services started by another service's onCreate are run too.
        while ((next = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(next.getComponent().getClassName());
                // Start ids run 1, 2, 3 across all services started here.
                Robolectric.buildService(type, next).create().startCommand(0, ++count);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return count;
    }

    /** Starts, as Android would, the next activity the given one asked for; null if it asked for none. */
    public static Activity followNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // An intent with no component is reported as nothing started.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view of the screen and opens what it started. */
    public static Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        // 100 ms lets the click's work land before looking for a started activity.
        settle(100);
        return followNext(on);
    }

    /** Answers the latest dialog with the button that reads the given text. */
    public static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first visible button with matching text wins, in this order.
        for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
            Button b = dialog.getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && text.equals(b.getText().toString())) {
                b.performClick();
                settle(100);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** On the first-start guide, swipes to its last picture and taps it, as a user does. */
    public static void tapGuidesLastPicture(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.help_pager);
        // Index 4 is the fifth page, with no smooth scroll; elapse lets layout and delayed posts
        // run.
        pager.setCurrentItem(4, false);
        elapse(300);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the scroll offset is the page on screen; if none
            // matches, page stays null and performClick throws.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i).findViewById(R.id.help_item_layout);
            }
        }
        page.performClick();
    }

    /** On the city choice, taps the first city (the first hot city), as a user does; returns its row. */
    public static View tapFirstCity(Activity city) {
        ExpandableListView list = (ExpandableListView) city.findViewById(R.id.city_expandable_listview);
        // Flat position of group 0, child 0; getChildAt counts only visible rows, so the first
        // visible position is subtracted.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row;
    }

    /** Opens the given screen with an intent, as the app would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
