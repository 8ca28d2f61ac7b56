package com.calrevex.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.unicom.R;
import com.calrevex.view.SeatView;

import testutil.Accounts;
import testutil.Screens;

/** Steps of the buying path shared by the pay and seat tests: open a showtime's seat map, tap seats, click rows. */
public final class PayScreens {
    /** The data-set member these tests buy with (stubs/server/data/stubdata-pay.xml). */
    public static final String BUYER = "13800000003";
    /**
     * Every member of the data set shares this password, and toDiscount uses it for any user.
     */
    public static final String BUYER_PASS = "654321";

    private PayScreens() {
    }

    /** Opens the seat map of a showtime with the extras MoviePlayActivity sets, and waits for the seats. */
    public static SelectSeatActivity seats(String mpid, String movieName, String playOpendate) {
        Intent intent = new Intent();
        intent.putExtra("mpid", mpid);
        intent.putExtra("playroom", "");
        intent.putExtra("playtime", "");
        intent.putExtra("cinemaName", "");
        intent.putExtra("address", "");
        intent.putExtra("movieName", movieName);
        // Both date extras get the same value.
        intent.putExtra("opendate", playOpendate);
        intent.putExtra("playOpendate", playOpendate);
        intent.putExtra("gewaPrice", "");
        intent.putExtra("length", "");
        intent.putExtra("generalMark", "");
        final SelectSeatActivity seat = Screens.open(SelectSeatActivity.class, intent);
        Screens.waitUntil(() -> seatView(seat) != null, 10000);
        SeatView view = seatView(seat);
        // Drawn once, as the screen would be: the seat states load on the first draw.
        view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The first tap on the thumbnail map only zooms in.
        tapAt(view, 1, 1);
        return seat;
    }

    public static SeatView seatView(SelectSeatActivity seat) {
        RelativeLayout layout = (RelativeLayout) seat.findViewById(R.id.seat_layout);
        // null until the seat map is added, which is the condition seats() waits for.
        return layout.getChildCount() == 0 ? null : (SeatView) layout.getChildAt(0);
    }

    /** Taps the seat in grid row / column (1-based) of the map. */
    public static void tap(SelectSeatActivity seat, int row, int col) {
        // Aims at the centre of the cell. With size 40, row 2 and column 3 give x = 2*40+20 = 100
        // and y = 1*40+20 = 60.
        tapAt(seatView(seat), (col - 1) * seat.size + seat.size / 2, (row - 1) * seat.size + seat.size / 2);
    }

    private static void tapAt(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 10 ms apart, so the pair reads as a tap with no move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the tap handling run before the next step.
        Screens.settle(50);
    }

    /** Clicks the clickable row holding the given text. */
    public static void clickText(Activity activity, String text) {
        // Takes the first match in tree order. If there is none, it fails with every text on the
        // screen.
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + Screens.texts(activity));
        }
        // Climbs to the nearest ancestor with a click listener. If none up to the decor view has
        // one, the cast past it fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View view, String text) {
        // String.valueOf turns a null text into "null" instead of throwing.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs in, picks the seats (row, col pairs) of a showtime, confirms the order (the server locks
     * the seats) and goes from the discount page to the pay methods.
     */
    public static PayMethodActivity toPayMethods(String user, String mpid, int... rowCols) {
        Activity discount = toDiscount(user, mpid, rowCols);
        // Gives the discount page time to load before its pay button is pressed.
        Screens.settle(300);
        ((ViewGroup) discount.findViewById(R.id.discount_to_pay)).getChildAt(0).performClick();
        return (PayMethodActivity) next(discount);
    }

    /** Logs in, picks the seats (row, col pairs) of a showtime and confirms: the discount page of the locked order. */
    public static DiscountActivity toDiscount(String user, String mpid, int... rowCols) {
        Accounts.logIn(user, BUYER_PASS);
        SelectSeatActivity seats = seats(mpid, "", "2099-01-01");
        // rowCols holds row, column pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last pair.
        for (int i = 0; i < rowCols.length; i += 2) {
            tap(seats, rowCols[i], rowCols[i + 1]);
        }
        seats.findViewById(R.id.select_seat_ok).performClick();
        Activity confirm = next(seats);
        confirm.findViewById(R.id.pay_btn).performClick();
        return (DiscountActivity) next(confirm);
    }

    /** The showing alert with the given message, or null. */
    public static android.app.AlertDialog alert(String message) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only AlertDialogs still showing, with an exact message match. Each shown AlertDialog
            // needs a message view, or the lookup throws.
            if (d instanceof android.app.AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText()))) {
                return (android.app.AlertDialog) d;
            }
        }
        return null;
    }

    /** Waits until the screen asks for another one, and opens it. */
    public static Activity next(Activity from) {
        final Activity[] next = new Activity[1];
        // The array carries the value out of the lambda, which can only capture effectively final
        // locals.
        Screens.waitUntil(() -> (next[0] = Screens.followNext(from)) != null, 10000);
        return next[0];
    }
}
