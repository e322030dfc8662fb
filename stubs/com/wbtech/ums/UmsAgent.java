/*
 * Replacement of the Razor analytics SDK's agent, which no registry serves: it sends what the game
 * reports as JSON by HTTP POST to the server that setBaseURL names, off the main thread, at once
 * (report policy 0, the one the game sets).
 */
package com.wbtech.ums;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wbtech.ums.common.CommonUtil;
import com.wbtech.ums.objects.PostObjPage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UmsAgent {
	private static final String TAG = "UmsAgent";

	private static String sBaseURL;
	private static int sReportPolicy;
	private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
	private static final Map<String, PostObjPage> sPages = new HashMap<String, PostObjPage>();
	private static PostObjPage sActivityPage;

	public static void setBaseURL(String url, Context context) {
		sBaseURL = url;
	}

	public static void setDefaultReportPolicy(Context context, int reportPolicy) {
		sReportPolicy = reportPolicy;
	}

	/** Posts the stack trace of any uncaught exception when it happens, then lets it go on. */
	public static void onError(final Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				StringWriter trace = new StringWriter();
				error.printStackTrace(new PrintWriter(trace));
				send("postErrorLog", record(context).put("stacktrace", trace.toString()));
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
	}

	public static void postClientData(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		post("postClientData", record(context)
				.put("model", Build.MODEL)
				.put("os_version", Build.VERSION.RELEASE)
				.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels)
				.put("package", context.getPackageName()));
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		post("postEvent", record(context).put("event_identifier", eventId).put("label", label).put("acc", acc));
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, "", 1);
	}

	public static void postTags(Context context, String tags) {
		post("postTag", record(context).put("tags", tags));
	}

	public static void startTracPage(Context context, String pageName) {
		PostObjPage page = new PostObjPage();
		page.Begin();
		sPages.put(pageName, page);
	}

	public static void endTracPage(Context context, String pageName) {
		PostObjPage page = sPages.remove(pageName);
		if (page != null) {
			postPage(context, pageName, page);
		}
	}

	public static void onResume(Context context) {
		sActivityPage = new PostObjPage();
		sActivityPage.Begin();
	}

	public static void onPause(Context context) {
		if (sActivityPage != null) {
			postPage(context, context.getClass().getName(), sActivityPage);
			sActivityPage = null;
		}
	}

	private static void postPage(Context context, String name, PostObjPage page) {
		page.End();
		post("postActivityLog", record(context)
				.put("activities", name)
				.put("start_millis", page.start_millis)
				.put("end_millis", page.end_millis)
				.put("duration", page.end - page.start));
	}

	private static Record record(Context context) {
		return new Record().put("time", CommonUtil.getTime()).put("activity", context.getClass().getName());
	}

	private static void post(final String kind, final Record record) {
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				send(kind, record);
			}
		});
	}

	private static void send(String kind, Record record) {
		if (sBaseURL == null) {
			return;
		}
		HttpURLConnection connection = null;
		try {
			URL url = new URL(Uri.parse(sBaseURL).buildUpon().appendPath(kind).build().toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(record.json.toString().getBytes("UTF-8"));
			}
			Log.d(TAG, kind + " " + connection.getResponseCode());
		} catch (IOException e) {
			Log.w(TAG, kind + " not sent: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** One JSON record; its keys are fixed strings, so put never fails. */
	private static class Record {
		final JSONObject json = new JSONObject();

		Record put(String key, Object value) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return this;
		}
	}
}
