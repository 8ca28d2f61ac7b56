/*
 * This Robolectric test opens the cinema detail with an intent built the way the cinema list
 * builds it. It checks the loaded info, the filter's feature text, the logo opening the image
 * viewer, the ticket-machine help and the goods button. fromCinemaList also puts city_code 310000
 * into the app session and marks the cinema as booking, and the other cinema tests reuse it.
 */
package com.calrevex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.movie.SelectGoodsActivity;
import com.calrevex.movie.ShowImageActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Cinema;

import testutil.Screens;

/** Cinema detail, opened from a cinema-list item as CinemaFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class CinemaDetailJobTest {
    static Intent fromCinemaList(String id, String name, String filterType) {
        // The city is set in the shared app session before the screen opens, for every test that
        // builds its intent here.
        CalrevexApp.session.put("city_code", "310000");
        Cinema cinema = new Cinema();
        cinema.cinemaId = id;
        cinema.cinemaName = name;
        cinema.booking = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaDetailActivity.class);
        intent.putExtra("topTitle", name);
        if (filterType != null) {
            intent.putExtra("filterType", filterType);
        }
        // The null extras are still put, so the keys exist with null values.
        intent.putExtra("movieId", (String) null);
        intent.putExtra("movieName", (String) null);
        intent.putExtra("cinemaModel", cinema);
        return intent;
    }

    @Test
    public void showsInfoWalasPhotosTicketHelpAndGoods() {
        final CinemaDetailActivity detail = Screens.open(CinemaDetailActivity.class, fromCinemaList("101", "徐汇星光影城", "park"));
        // The test polls up to 15 seconds for this text, as the sign that the screen's data has
        // arrived, before reading the other texts.
        Screens.waitUntil(() -> Screens.texts(detail).contains("座椅舒服, 停车方便。"), 15000);
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.contains("徐汇星光影城"));
        // The texts helper reports the address row with its [icon] marker.
        assertTrue(texts.toString(), texts.contains("徐汇区衡山路100号[icon]"));
        assertTrue(texts.toString(), texts.contains("地铁1号线衡山路站2号口"));
        // the list's filter comes first and its text is shown
        assertEquals("商场地下停车场, 凭票免费2小时", ((TextView) detail.findViewById(R.id.cinema_detail_feature_des)).getText().toString());
        // the first cinema picture becomes the logo
        Screens.waitUntil(() -> String.valueOf(detail.findViewById(R.id.cinema_detail_logo).getTag()).contains("/img/pic4201.jpg"), 10000);
        // The logo's tag holds the picture address, so the wait above makes sure a picture is set
        // before the click.
        detail.findViewById(R.id.cinema_detail_logo).performClick();
        Activity photos = Screens.followNext(detail);
        assertTrue(photos instanceof ShowImageActivity);
        // The photo screen stays open rather than closing at once.
        assertFalse(photos.isFinishing());

        detail.findViewById(R.id.cinema_detail_tickets_layout).performClick();
        final TextView help = (TextView) detail.findViewById(R.id.ticket_machine_position_text);
        // The ticket layout click loads the help text, which arrives later, so the test waits for
        // it.
        Screens.waitUntil(() -> help.getText().toString().contains("取票机在一楼大厅售票处右侧"), 10000);
        assertTrue(help.isShown());

        // popcorn cinema: the top-right button opens its goods
        View goods = detail.findViewById(R.id.movie_top_home_layout);
        assertEquals(View.VISIBLE, goods.getVisibility());
        goods.performClick();
        // getNextStartedActivity reads the goods intent without opening that screen.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(SelectGoodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("CINEMA_ID"));
        assertTrue(next.getBooleanExtra("CINEMA_GOODS", false));
    }
}
