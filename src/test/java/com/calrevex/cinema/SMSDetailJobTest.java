/*
 * Opens the SMS detail screen twice. The first time a ticket message is passed in its SMS_CONTENT
 * extra, and the title and the whole message must show. The second time the intent has no extra at
 * all, and the placeholder text must show instead.
 */
package com.calrevex.cinema;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Screens;

/** An SMS ticket shown as text, its 8-digit pick-up code highlighted; no text shows the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class SMSDetailJobTest {
    @Test
    public void showsTicketSmsOrPlaceholder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSDetailActivity.class);
        // The message is matched as one whole text, so highlighting the code must keep it in a
        // single view.
        intent.putExtra(SMSDetailActivity.SMS_CONTENT, "星河归途 今天19:00 影城1号厅 取票码12345678 请准时入场");
        SMSDetailActivity sms = Screens.open(SMSDetailActivity.class, intent);
        List<String> texts = Screens.texts(sms);
        assertTrue(texts.toString(), texts.contains("取票短信"));
        assertTrue(texts.toString(), texts.contains("星河归途 今天19:00 影城1号厅 取票码12345678 请准时入场"));

        // No SMS_CONTENT extra at all: the empty case.
        SMSDetailActivity empty = Screens.open(SMSDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SMSDetailActivity.class));
        assertTrue(Screens.texts(empty).contains("无内容"));
    }
}
