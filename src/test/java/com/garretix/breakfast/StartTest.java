/*
 * Robolectric tests run against RecipeServer from ServerTest. They cover the app's start, the main
 * frame, the update and recommendation dialogs, the installer download and the crash report.
 * server.data is static and shared, so @Before resets the version and prompt answers, and tests
 * that change other fields restore them in finally. Background network work is awaited with
 * waitFor, while timers advance by idling the paused main looper.
 */
package com.garretix.breakfast;

import static com.garretix.breakfast.AppLauncher.settle;
import static com.garretix.breakfast.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.ui.FrameActivity;
import com.garretix.breakfast.ui.WebViewActivity;
import com.garretix.breakfast.ui.WelcomeActivity;
import com.garretix.breakfast.ui.classify.ClassifyActivity;
import com.garretix.breakfast.ui.home.HomeActivity;
import com.garretix.breakfast.ui.more.BarChooseImg;
import com.garretix.breakfast.ui.more.ChooseImage;
import com.garretix.breakfast.ui.more.MoreActivity;
import com.garretix.breakfast.util.DeviceUtils;
import com.garretix.breakfast.util.FileManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start, the main frame, the update check, the app recommendation and crash reports. */
public class StartTest extends ServerTest {
	/**
	 * Saved before each test and restored after it, since starting the app installs a handler that
	 * reports uncaught exceptions, and that handler would otherwise carry into later tests.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void serverAnswers() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Per the tests below, versionCode 1 counts as current and 2 as newer; isShow 1 keeps the
		// recommendation dialog hidden and 2 shows it.
		answer("version", "versionCode", "1");
		answer("prompt", "isShow", "1");
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	private static void answer(String section, String key, String value) throws Exception {
		// Edits the first object of a section in place, so the server answers later requests with
		// the changed value.
		server.data.getJSONArray(section).getJSONObject(0).put(key, value);
	}

	private static Intent started(Activity act) {
		// Each call removes and returns the next started intent, or null when none is left.
		return shadowOf(act).getNextStartedActivity();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted to the main thread before the test checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity currentTab(FrameActivity frame) {
		// Reads FrameActivity's private field by name, so renaming that field breaks this helper.
		return ((LocalActivityManager) ReflectionHelpers.getField(frame, "mLocalActivityManager")).getCurrentActivity();
	}

	@Test
	public void welcomeRegistersWaitsThenOpensTheFrame() throws Exception {
		// Deleting the saved welcome page makes this a first start with no url to open.
		FileManager.delFile(FileManager.file_welcome);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(((ImageView) welcome.findViewById(R.id.iv_welcome)).getDrawable() != null);
		// A 32-character token must have been generated and saved.
		assertEquals(32, ((String) FileManager.loadShared(app, FileManager.xmlFile_appInfo, FileManager.xmlKey_XGToken)).length());
		assertFalse(FileManager.loadShared(app, FileManager.xmlFile_appInfo, FileManager.xmlKey_startTime).equals(""));
		// The welcome page is fetched in the background, and no activity may start before the
		// delay ends.
		waitFor(() -> FileManager.loadFile(FileManager.file_welcome).contains("welcome.html"));
		assertNull(started(welcome));

		// The paused main looper's clock moves forward 3 seconds, after which the frame must have
		// been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(FrameActivity.class.getName(), started(welcome).getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The url saved during this start is not opened now; the next start uses it.
		assertNull(started(welcome));
		assertTrue(welcome.isFinishing());

		// a tap opens the frame at once, then the welcome url saved by the last start
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		again.findViewById(R.id.iv_welcome).performClick();
		assertEquals(FrameActivity.class.getName(), started(again).getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// 100 ms after the frame, the page saved by the first start is opened.
		assertEquals("http://m.recipes.example/welcome.html", started(again).getStringExtra("url"));
	}

	@Test
	public void welcomeOpensTheUrlItWasStartedWith() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("from", "push").putExtra("url", "http://m.recipes.example/a");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The first started intent carries the from extra; the WebViewActivity with the given url
		// follows 100 ms later.
		assertEquals("push", started(welcome).getStringExtra("from"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent web = started(welcome);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.recipes.example/a", web.getStringExtra("url"));
	}

	@Test
	public void frameSwitchesTabsGoesBackHomeAndExits() throws Exception {
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		settle(Duration.ZERO);
		assertTrue(currentTab(frame) instanceof HomeActivity);
		// Tapping the second tab shows ClassifyActivity and colours only its label green.
		frame.findViewById(R.id.id_frame_2_rela).performClick();
		assertTrue(currentTab(frame) instanceof ClassifyActivity);
		int green = frame.getResources().getColor(R.color.green);
		assertEquals(green, ((TextView) frame.findViewById(R.id.id_frame_2_text)).getCurrentTextColor());
		assertFalse(green == ((TextView) frame.findViewById(R.id.id_frame_1_text)).getCurrentTextColor());

		// Back from another tab returns to home without a dialog; back on home asks before
		// exiting.
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity home = currentTab(frame);
		assertTrue(home instanceof HomeActivity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(frame.getString(R.string.app_menu_surelogout), shadowOf(exit).getMessage().toString());
		click(exit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(frame.isFinishing());
		// Confirming finishes the frame and the tab activity it hosted.
		assertTrue(home.isFinishing());
	}

	@Test
	public void aResultToTheFrameReachesTheTab() {
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// Both fields are static, so they are set and cleared here to keep other tests out of the
		// result.
		BarChooseImg.cameraTakedImgUrl = "/sdcard/camera.jpg";
		ChooseImage.listAllChoosedUrl.clear();
		// The frame receives the result, and the tab's handling adds the camera picture path to
		// the chosen list.
		frame.onActivityResult(BaseActivity.UPLOAD_SINGLE, Activity.RESULT_OK, null);
		assertEquals("[/sdcard/camera.jpg]", ChooseImage.listAllChoosedUrl.toString());
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhichDownloadsAndInstalls() throws Exception {
		// Version 2 is newer than the installed build, so the update dialog shows with the
		// server's versionName.
		answer("version", "versionCode", "2");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("正在后台下载...", ShadowToast.getTextOfLatestToast());
		// update/garretix.apk is the folder and file name the update download saves under.
		assertInstalls(frame, "update/garretix.apk");
	}

	private static void assertInstalls(Activity act, String path) throws Exception {
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted at this point.
		assertEquals(1, shadowOf(nm).size());
		AtomicReference<Intent> install = new AtomicReference<Intent>();
		// The install intent comes from a background callback, so it is polled; AtomicReference
		// lets the lambda keep it.
		waitFor(() -> { install.set(started(act)); return install.get() != null; });
		assertEquals(Intent.ACTION_VIEW, install.get().getAction());
		assertEquals("application/vnd.android.package-archive", install.get().getType());
		assertTrue(install.get().getData().getPath().endsWith(path));
		assertTrue(FileManager.loadSDFileStr(path).startsWith("placeholder package"));
		// 550 is VsDownLoad.NOTIFICATION_ID, and its text must have switched to the completed
		// form.
		assertEquals("下载完成，点击安装", shadowOf(nm).getNotification(550).extras.getString("android.text"));
	}

	@Test
	public void aFailedDownloadCancelsItsNotification() throws Exception {
		answer("version", "versionCode", "2");
		// A url the server does not serve makes the download fail.
		answer("version", "url", "http://down.recipes.example/missing");
		try {
			FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> "下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			// The failure path cancels the download notification, leaving none.
			assertEquals(0, shadowOf((NotificationManager) frame.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		} finally {
			// Restored here because @Before resets only versionCode and isShow.
			answer("version", "url", "http://down.recipes.example/breakfast_1.1.apk");
		}
	}

	@Test
	public void whenCurrentTheRecommendationShowsAndItsConfirmDownloads() throws Exception {
		answer("prompt", "isShow", "2");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With isShow 2 the recommendation dialog shows, and confirming it downloads through the
		// same installer path.
		assertEquals("推荐应用", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertInstalls(frame, "update/garretix.apk");
	}

	@Test
	public void theRecommendationCancelsAndSkipsInstalledApps() throws Exception {
		answer("prompt", "isShow", "2");
		Robolectric.buildActivity(FrameActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());

		// Reset so the check below sees only dialogs from the second start.
		ShadowAlertDialog.reset();
		PackageInfo installed = new PackageInfo();
		installed.packageName = server.data.getJSONArray("prompt").getJSONObject(0).getString("packageName");
		// Once the recommended package is installed, a new start shows no recommendation.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		Robolectric.buildActivity(FrameActivity.class).setup();
		settle(Duration.ZERO);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aRecommendationWithoutAPackageNameStillShows() throws Exception {
		answer("prompt", "isShow", "2");
		JSONObject prompt = server.data.getJSONArray("prompt").getJSONObject(0);
		// The prompt must still show when packageName is absent; the value is put back in finally
		// for the other tests.
		Object packageName = prompt.remove("packageName");
		try {
			Robolectric.buildActivity(FrameActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("推荐应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			prompt.put("packageName", packageName);
		}
	}

	@Test
	public void moreVersionLineSaysWhenCurrent() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The version row runs an update check that reports the current version and opens no
		// dialog.
		more.findViewById(R.id.version).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUncaughtExceptionAfterTheStartIsReported() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// checkExit throws, so the handler's attempt to end the process is stopped and the test
		// goes on; checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("the handler ends the process; the test goes on");
			}
		});
		try {
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "worker");
			crashing.start();
			// The handler posts its report to /report in the background, so the test polls the
			// server's record.
			waitFor(() -> !server.postsTo("/report").isEmpty());
			JSONObject report = new JSONArray(server.postsTo("/report").get(0)).getJSONObject(0);
			assertTrue(report.getString("STACK_TRACE").contains("IllegalStateException: boom"));
			assertEquals("1.0", report.getString("versionName"));
			assertEquals(DeviceUtils.getIMEI(), report.getString("imei"));
			assertEquals("5", report.getString("kind"));
			assertTrue(report.getString("runtime").contains("worker"));
			// Joining lets the worker end before the security manager is removed.
			crashing.join(10000);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
