/*
 * Opens SelectSeatActivity through PayScreens on a play id, taps seats by row and column, and
 * reads the selection from the SeatView's coordinates list. Tests check a taken seat, the cap of
 * five, a love seat taking two places, and that a pinch rescales the tiles and the map's width.
 * The last test opens two screens on one play and takes the same seat in both. Only the second
 * order is refused, and only when it is paid.
 */
package com.calrevex.movie;

import static com.calrevex.pay.PayScreens.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.pay.ConfirmOrderActivity;
import com.calrevex.pay.PayScreens;
import com.calrevex.unicom.R;
import com.calrevex.view.SeatView;

import testutil.Accounts;
import testutil.Screens;

/** What the seat map lets one pick (taken seats, at most five, love seats in pairs) and the server refusing a seat taken meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class SeatRulesTest {
    @Test
    public void takenSeatsAtMostFiveAndLoveSeatsInPairs() {
        SelectSeatActivity seats = PayScreens.seats("9006", "", "2099-01-01");
        // Seat (6,5) is a love seat: one tap selects it and its pair.
        PayScreens.tap(seats, 6, 5);
        assertEquals(2, PayScreens.seatView(seats).coordinates.size());
        PayScreens.tap(seats, 1, 1);
        PayScreens.tap(seats, 1, 2);
        PayScreens.tap(seats, 1, 3);
        PayScreens.tap(seats, 1, 4);
        // 2 + 4 taps would make 6 seats, but the selection stops at 5 and the seat_message alert
        // shows.
        assertEquals(5, PayScreens.seatView(seats).coordinates.size());
        assertTrue(alert(seats.getString(R.string.seat_message)) != null);
        assertEquals("150", seats.gewaPriceText.getText().toString());

        SelectSeatActivity sold = PayScreens.seats("9001", "", "2099-01-01");
        PayScreens.tap(sold, 3, 4);
        // Seat (3,4) of play 9001 is taken, so tapping it selects nothing.
        assertEquals(0, PayScreens.seatView(sold).coordinates.size());
    }

    @Test
    public void pinchInSmallStepsResizesTheMap() {
        SelectSeatActivity seats = PayScreens.seats("9006", "", "2099-01-01");
        SeatView view = PayScreens.seatView(seats);
        // Column count taken before the pinch, from the layout width and the tile size.
        int cols = view.getLayoutParams().width / seats.size;
        // fingers from 200 px apart to 100: each move shrinks the 40 px tiles by 3 px
        pinch(view, 200, 100, 100);
        // Down at 200 px, then two moves to 100 px: 40 − 3 − 3 = 34.
        assertEquals(34, seats.size);
        // The width is recomputed as columns × new tile size.
        assertEquals(cols * 34, view.getLayoutParams().width);
    }

    /** Puts a second finger down at the first distance apart, then moves to each further distance. */
    private static void pinch(View view, float... distances) {
        // Every event of the gesture shares one down time, as the events of one touch stream do.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        for (int i = 0; i < distances.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 50;
            at[0].y = 50;
            at[1].x = 50 + distances[i];
            at[1].y = 50;
            // The first event is POINTER_DOWN for pointer index 1, which is encoded by shifting
            // the index into the action. Later events are MOVE with both pointers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Event times step by 10 ms. Only pointer 1's x changes, so the distance between the
            // fingers equals each value passed.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void seatTakenMeanwhileIsRefused() {
        Accounts.logIn(PayScreens.BUYER, PayScreens.BUYER_PASS);
        SelectSeatActivity first = PayScreens.seats("9002", "", "2099-01-01");
        // Both screens open before either orders, so both show seat 2:1 free.
        SelectSeatActivity second = PayScreens.seats("9002", "", "2099-01-01");
        PayScreens.tap(first, 2, 1);
        PayScreens.tap(second, 2, 1);
        first.findViewById(R.id.select_seat_ok).performClick();
        Activity confirm = PayScreens.next(first);
        confirm.findViewById(R.id.pay_btn).performClick();
        // The first order is paid, which takes the seat on the server.
        PayScreens.next(confirm);

        second.findViewById(R.id.select_seat_ok).performClick();
        Activity late = PayScreens.next(second);
        // The second screen still reaches order confirmation. The seat is refused only at pay.
        assertTrue(late instanceof ConfirmOrderActivity);
        late.findViewById(R.id.pay_btn).performClick();
        Screens.waitUntil(() -> alert("座位2:1已被占用") != null, 10000);
    }
}
