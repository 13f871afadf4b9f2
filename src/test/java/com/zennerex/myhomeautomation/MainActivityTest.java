/*
 * Robolectric tests that drive MainActivity's eight relay buttons against a local MockWebServer
 * named board and check the Snackbar text each click produces. Each test gets a new activity and
 * server from the field initializers, and the server is shut down after every test. Requests are
 * checked by path and by arrival order.
 */
package com.zennerex.myhomeautomation;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String ERROR = "Unable to Call URL, Please Check Connection !!";
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Order matters: index i maps to relay i / 2 + 1, with even indices On and odd ones Off.
     */
    final Button[] buttons = {activity.btn_relay1On, activity.btn_relay1Off, activity.btn_relay2On,
            activity.btn_relay2Off, activity.btn_relay3On, activity.btn_relay3Off, activity.btn_relay4On,
            activity.btn_relay4Off};
    final MockWebServer board = new MockWebServer();

    @After
    public void stopBoard() throws Exception {
        board.shutdown();
    }

    /** Clicks, then waits a bounded time for the Snackbar and returns its text once it has timed out. */
    String click(String address, Button button) throws InterruptedException {
        activity.txt_ipAddress.setText(address);
        button.performClick();
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each pass
        // so posted work runs; returns null if no Snackbar appears.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = activity.findViewById(R.id.snackbar_text);
            if (text != null) {
                // Advancing the looper 10 seconds lets the Snackbar time out before its text is
                // read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                return text.getText().toString();
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void startShowsToolbarAddressFieldButtonsAndMenu() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("My Home Automation", toolbar.getTitle());
        assertTrue(activity.txt_ipAddress.isShown());
        for (Button button : buttons) {
            assertTrue(button.isShown());
        }
        assertTrue(activity.onCreateOptionsMenu(toolbar.getMenu()));
    }

    @Test
    public void eachButtonSendsItsRequestAndTellsAnyAnswer() throws Exception {
        for (int i = 0; i < 8; i++) {
            // For example, i = 3 gives "2 Off", so the expected path is /Relay2Off.
            String relay = (i / 2 + 1) + (i % 2 == 0 ? " On" : " Off");
            // Odd indices answer 500, yet the same text is expected, so the response code does not
            // change the message.
            board.enqueue(new MockResponse().setResponseCode(i % 2 == 0 ? 200 : 500).setBody("ok"));
            assertEquals("Relay " + relay, click("127.0.0.1:" + board.getPort(), buttons[i]));
            RecordedRequest sent = board.takeRequest(5, SECONDS);
            assertEquals("/Relay" + relay.replace(" ", ""), sent.getPath());
            // A sequence number equal to i shows each click sent exactly one request.
            assertEquals(i, sent.getSequenceNumber());
        }
    }

    @Test
    public void malformedAddressShowsErrorAndSendsNothing() throws Exception {
        board.enqueue(new MockResponse());
        // This click starts the server and its request is drained, so the later empty wait
        // reflects only the second click.
        click("127.0.0.1:" + board.getPort(), buttons[0]);
        board.takeRequest(5, SECONDS);
        // 99999 is above the largest TCP port, 65535.
        assertEquals(ERROR, click("127.0.0.1:99999", buttons[1]));
        assertNull(board.takeRequest(1, SECONDS));
    }

    @Test
    public void noBoardListeningShowsError() throws Exception {
        // Port 0 asks the OS for a free port; closing it leaves that port with nothing listening.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(ERROR, click("127.0.0.1:" + closed.getLocalPort(), buttons[0]));
    }
}
