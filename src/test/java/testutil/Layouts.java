/*
 * Checks a screen the way a user meets it, always working in screen coordinates. faults takes the
 * app-id views that show something (from used and content), clips each to what its parents leave
 * visible (seen), hit-tests its centre the way touch dispatch does (reached), and samples a drawn
 * picture to find text that draws nothing. touch sends a down and an up through the root at a
 * view's centre, and dump and save help a reader look at a failing screen. Every method works on a
 * laid-out view tree and keeps no state between calls.
 */
package testutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.calrevex.view.Workspace;

/** Looks at a shown screen as a user would: where its views lie, what a touch reaches, a picture of it. */
public final class Layouts {
    private Layouts() {
    }

    /** The view's place on the screen. */
    public static Rect place(View view) {
        // For example, a 300 by 48 px view at (20,100) on screen gives Rect(20,100,320,148).
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Whether the view and all its parents are visible. */
    public static boolean shown(View view) {
        // Climbs until a parent is no longer a View, such as the window's root holder, so an
        // INVISIBLE or GONE ancestor hides everything below it.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Whether the parent moves its children in and out of sight (scrolls, pages or flips them). */
    private static boolean scrolls(Object parent) {
        // Children of these parents may lie outside their bounds on purpose, so those views are
        // exempt from the off-screen check and parent clipping stops there.
        return parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof AdapterView
                || parent instanceof Workspace || parent instanceof ViewPager || parent instanceof ViewFlipper;
    }

    private static boolean scrolled(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (scrolls(p)) {
                return true;
            }
        }
        return false;
    }

    /** The app's own views (those with an id of the app) that show on the screen. */
    public static List<View> used(View root) {
        List<View> out = new ArrayList<View>();
        collect(root, out);
        return out;
    }

    /**
     * A hidden view's whole subtree is skipped, so nothing inside it is ever reported.
     */
    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // App resource ids have 0x7f as their top byte, so framework and generated ids are left
        // out.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        // getResourceEntryName throws a RuntimeException for an id it can't resolve, and the class
        // name stands in for it.
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }

    /** The deepest clickable view that a touch at the point reaches, as Android dispatches it (last child first). */
    public static View reached(View root, int x, int y) {
        // Points outside a view prune its subtree. Children are tried last to first because later
        // children draw on top. A group is returned only when no child takes the touch and the
        // group itself is clickable, so a non-clickable leaf passes the touch up to its parent.
        if (!shown(root) || !place(root).contains(x, y)) {
            return null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = reached(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return root.isClickable() || root.isLongClickable() ? root : null;
    }

    /** Whether the view shows something: a text, a picture, or a control to touch. */
    private static boolean content(View view) {
        // An empty TextView, or an image whose drawable has no intrinsic width, counts as showing
        // nothing. List containers are not counted as controls even when clickable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && ((ImageView) view).getDrawable().getIntrinsicWidth() != 0) {
            return true;
        }
        return view.isClickable() && !(view instanceof AbsListView);
    }

    /** The part of the view that its parents leave to be seen, up to the first scrolling parent. */
    private static Rect seen(View view) {
        // Each parent up to the first scrolling one clips the rect. For example, a view at
        // (0,1400,720,1560) inside a parent at (0,0,720,1480) keeps (0,1400,720,1480). When the
        // rect is cut away entirely, an empty Rect comes back and faults reports it as 0 px.
        Rect at = place(view);
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (scrolls(p)) {
                break;
            }
            if (!at.intersect(place((View) p))) {
                return new Rect();
            }
        }
        return at;
    }

    /**
     * What is wrong with the views the code uses on this shown screen: a text, picture or control
     * that gets 0 px, lies off the screen, is covered where a finger touches it, has no word or
     * picture, or whose text can't be told from what lies under it.
     */
    public static List<String> faults(View root) {
        // The checks form an else-if chain, so each view gets at most its first fault, and 0 px
        // outranks the others.
        List<String> out = new ArrayList<String>();
        Rect screen = place(root);
        Bitmap picture = picture(root);
        for (View view : used(root)) {
            if (!content(view)) {
                continue;
            }
            Rect at = place(view);
            Rect seen = seen(view);
            String what = name(view) + " " + view.getClass().getSimpleName() + " " + at.toShortString();
            if (seen.width() <= 0 || seen.height() <= 0) {
                out.add(what + ": 0 px");
            } else if (!scrolled(view) && !screen.contains(at)) {
                out.add(what + ": off the screen");
            } else if (view.isClickable() && seen.contains(at.centerX(), at.centerY()) && screen.contains(at.centerX(), at.centerY())
                    && !touched(root, view, at.centerX(), at.centerY())) {
                out.add(what + ": covered by " + name(reached(root, at.centerX(), at.centerY())));
            } else if (view instanceof TextView && !(view instanceof android.widget.EditText) && seen.intersect(screen)
                    && plain(picture, seen, place(root))) {
                out.add(what + ": its text doesn't show");
            } else if (view.isClickable() && !(view instanceof TextView) && !(view instanceof ViewGroup)
                    && view.getBackground() == null && !(view instanceof ImageView && ((ImageView) view).getDrawable() != null)) {
                out.add(what + ": no word or picture");
            }
        }
        return out;
    }

    private static boolean touched(View root, View view, int x, int y) {
        View hit = reached(root, x, y);
        // A hit inside the view, such as a clickable child, or a clickable parent that takes the
        // touch for the view, still counts as reaching it.
        return hit == view || within(hit, view) || within(view, hit);
    }

    /** Whether the picture is one colour over the given part of the screen. */
    private static boolean plain(Bitmap picture, Rect part, Rect origin) {
        // The bitmap starts at the root's corner, so screen coordinates are shifted by the root's
        // place. Every pixel is compared with the top-left one, and a single differing pixel means
        // something is drawn.
        int first = picture.getPixel(part.left - origin.left, part.top - origin.top);
        for (int y = part.top; y < part.bottom; y++) {
            for (int x = part.left; x < part.right; x++) {
                if (picture.getPixel(x - origin.left, y - origin.top) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean within(View inner, View outer) {
        // Only strict ancestors count, and a null inner view is never within anything.
        for (Object p = inner == null ? null : inner.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    /** Lists the shown views with their places, for a reader. */
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, 0, out);
        return out.toString();
    }

    /**
     * Indents two spaces per level of depth and prints the entry name, the class, the place and
     * any text in quotes.
     */
    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(name(view)).append(' ').append(view.getClass().getSimpleName()).append(' ').append(place(view).toShortString());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Touches the view at its centre, through the screen's root as a finger would. */
    public static void touch(View view) {
        // dispatchTouchEvent on the root takes root-local coordinates, so the view's screen centre
        // is shifted by the root's place. The up follows the down by 50 ms, which is short enough
        // to stay a tap.
        View root = view.getRootView();
        Rect at = place(view);
        Rect origin = place(root);
        float x = at.centerX() - origin.left;
        float y = at.centerY() - origin.top;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Saves a picture of the screen to target/screens/NAME.png. */
    public static void save(View root, String name) {
        Bitmap bitmap = picture(root);
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use, and an IOException becomes an AssertionError
        // so that the test fails.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen as drawn. */
    public static Bitmap picture(View root) {
        // Bitmap.createBitmap throws on a zero size, so a root that is not laid out still gets a 1
        // by 1 px picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static View root(Activity activity) {
        // The decor view holds the whole window, so places and touches take in the bars and the
        // content together.
        return activity.getWindow().getDecorView();
    }
}
