/*
 * Checks that a push client id broadcast reaches the game, and that the analytics calls post JSON
 * only after setupRazor has been given a URL. A local HttpServer on a free port records each
 * request's path and body in a queue. next() takes the posts one at a time in arrival order, so
 * the asserts follow the order in which the posts were sent.
 */
package com.soldara.quiz;

import static com.soldara.GameHost.gameLog;
import static com.soldara.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.getui.demo.PushDemoReceiver;
import com.soldara.GameHost;
import com.soldara.genius.Quiz;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {
	@Test
	public void pushClientIdReachesTheGame() {
		GameHost.launch();
		// The action name ends with the same value that the PUSH_APPID meta-data holds. The
		// GET_CLIENTID extra must become a nativeHandleMessage line that carries the client id.
		Intent broadcast = new Intent("com.igexin.sdk.action.YOUR_PUSH_APPID")
				.putExtra(PushDemoReceiver.EXTRA_ACTION, PushDemoReceiver.GET_CLIENTID)
				.putExtra(PushDemoReceiver.EXTRA_CLIENT_ID, "cid-42");
		QuizBase.context.sendBroadcast(broadcast);
		idle();
		assertTrue(gameLog().contains("nativeHandleMessage GET_CLIENTID cid-42"));
	}

	/** What the analytics server received: the last path segment, and the posted JSON. */
	private final BlockingQueue<String[]> posts = new LinkedBlockingQueue<String[]>();

	/**
	 * Waits up to ten seconds for the next post and fails if none came. It checks that the path is
	 * /razor/ followed by the kind, then parses the body as JSON.
	 */
	private JSONObject next(String kind) throws Exception {
		String[] post = posts.poll(10, TimeUnit.SECONDS);
		assertNotNull("no " + kind + " posted", post);
		assertEquals("/razor/" + kind, post[0]);
		return new JSONObject(post[1]);
	}

	@Test
	public void razorPostsOnlyAfterSetup() throws Exception {
		// Port 0 lets the system pick a free port. The handler reads the whole body before
		// answering 200 with no body, since a length of -1 means none.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream body = exchange.getRequestBody()) {
				posts.add(new String[] { exchange.getRequestURI().getPath(),
						new String(body.readAllBytes(), StandardCharsets.UTF_8) });
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			ActivityController<Quiz> controller = GameHost.launch();
			// Before setupRazor, each razor call returns "0", and no post is expected.
			assertEquals("0", QuizBase.razorEvent(1, 0, "answer", ""));
			assertEquals("0", QuizBase.razorTag("vip"));
			assertEquals("0", QuizBase.razorTracPage(1, "shop"));

			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/razor";
			// The first setup returns "1" and posts client data carrying the device model. A
			// second setup with the same URL returns "".
			assertEquals("1", QuizBase.setupRazor(0, url));
			assertEquals(Build.MODEL, next("postClientData").getString("model"));
			assertEquals("", QuizBase.setupRazor(0, url));

			// acc is posted as given for 5 and for 0. A call with 3 and the label "right" posts
			// acc 1 and an empty label.
			assertEquals("1", QuizBase.razorEvent(5, 0, "answer", ""));
			JSONObject event = next("postEvent");
			assertEquals("answer", event.getString("event_identifier"));
			assertEquals(5, event.getInt("acc"));
			QuizBase.razorEvent(0, 0, "answer", "");
			assertEquals(0, next("postEvent").getInt("acc"));
			QuizBase.razorEvent(3, 0, "answer", "right");
			event = next("postEvent");
			assertEquals(1, event.getInt("acc"));
			assertEquals("", event.getString("label"));

			assertEquals("1", QuizBase.razorTag("vip"));
			assertEquals("vip", next("postTag").getString("tags"));

			// razorTracPage with 1 starts a page and 0 ends it. The ending call posts an activity
			// log whose end millis are not before its start and whose duration is not negative.
			assertEquals("1", QuizBase.razorTracPage(1, "shop"));
			assertEquals("1", QuizBase.razorTracPage(0, "shop"));
			JSONObject page = next("postActivityLog");
			assertEquals("shop", page.getString("activities"));
			assertTrue(page.getString("end_millis").compareTo(page.getString("start_millis")) >= 0);
			assertTrue(page.getLong("duration") >= 0);

			// Lifecycle changes are tracked too: after resume, a pause posts an activity log named
			// after the Quiz class.
			controller.pause().resume().pause();
			assertEquals(Quiz.class.getName(), next("postActivityLog").getString("activities"));
		} finally {
			server.stop(0);
		}
	}
}
