/*
 * Runs the NetworkRequest service under Robolectric against a local PushServer, which serves a
 * random 50,000-byte apk and an icon from a temporary folder. Each test then checks the
 * notifications, result codes, started services and activities, files in the updater directory and
 * the stat reports the server receives. setUp starts the server on the port of the push_server_url
 * resource, so the app's own URLs reach it, empties the updater directory and saves update and
 * push parameters through DataSaver. run attaches a receiver that collects every result, starts
 * the service with one intent and waits for it to stop itself, so a task's background work has
 * finished before the assertions run.
 */
package com.solvefen.push.tool.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import com.solvefen.push.server.PushServer;
import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.core.Updater;
import com.solvefen.push.tool.utils.DataSaver;
import com.solvefen.push.tool.utils.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.belvaren.MainActivity.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	private Application app;
	private PushServer server;
	private String base;
	/**
	 * Random(1) fills it in setUp, so the payload is identical on every run and can be compared
	 * byte for byte with the downloaded files.
	 */
	private byte[] apk = new byte[50000];
	/**
	 * Appended in arrival order by run's receiver; a single task can send several results, for
	 * example RESULT_UPDATE and then RESULT_OK.
	 */
	private List<Integer> results = new ArrayList<Integer>();
	private List<Bundle> bundles = new ArrayList<Bundle>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		base = app.getString(R.string.push_server_url);
		server = new PushServer(new URL(base).getPort(), served.getRoot());
		new Random(1).nextBytes(apk);
		Files.write(new File(served.getRoot(), "game.apk").toPath(), apk);
		Files.write(new File(served.getRoot(), "game2.apk").toPath(), apk);
		InputStream icon = app.getAssets().open("logo1.png");
		Files.copy(icon, new File(served.getRoot(), "icon.png").toPath());
		icon.close();
		// Files left by an earlier test would otherwise look to the tasks like a left-over tmp or
		// an already complete apk.
		File[] left = new File(FileUtils.ROOT + FileUtils.UpdaterDirName).listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}

		DataSaver.saveCheckCode(app, "abc");
		DataSaver.saveUpdateApkUrl(app, base + "/game.apk");
		DataSaver.saveUpdateTitle(app, "新版本");
		DataSaver.saveUpdateContent(app, "修复了一些问题");
		DataSaver.saveUpdateIconUrl(app, base + "/icon.png");
		DataSaver.savePushCurrGameName(app, "game2");
		DataSaver.savePushApkUrl(app, "game2", base + "/game2.apk");
		DataSaver.savePushTitle(app, "game2", "新游戏");
		DataSaver.savePushContent(app, "game2", "好玩的新游戏");
		DataSaver.savePushIconUrl(app, "game2", base + "/icon.png");
		DataSaver.savePushType(app, "game2", 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void run(Intent intent) throws Exception {
		intent.putExtra(NetworkRequest.RECEIVER, new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				results.add(resultCode);
				bundles.add(resultData);
			}
		});
		// startCommand delivers the intent once with start id 1, and the loop then waits up to 200
		// × 50 ms, which is 10 s, for stopSelf.
		NetworkRequest service = Robolectric.buildService(NetworkRequest.class, intent).create().startCommand(0, 1).get();
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private Intent task(String action) {
		return new Intent(app, NetworkRequest.class).setAction(action);
	}

	private Intent download(String url, int version, int loadFlag) {
		return task(DownloadFileTask.TASK_ACTION).putExtra("apkurl", url).putExtra("version", version).putExtra("loadFlag", loadFlag);
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(Notification notification, String key) {
		// Throws a NullPointerException if the notification lacks that extra.
		return notification.extras.getCharSequence(key).toString();
	}

	private void awaitReport(String report) throws Exception {
		// A report can arrive after run returns, so this polls the server's list for up to 10 s
		// and fails with the list it did see.
		for (int i = 0; i < 200 && !server.reports.contains(report); i++) {
			Thread.sleep(50);
		}
		assertTrue(server.reports + " lacks " + report, server.reports.contains(report));
	}

	private void network(int type) {
		// A negative type means no active network; any other value gives a connected network of
		// that type, such as TYPE_WIFI.
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private File file(String name) {
		// Creates the updater directory first so that tests can write files into it.
		new File(FileUtils.ROOT + FileUtils.UpdaterDirName).mkdirs();
		return new File(FileUtils.ROOT + FileUtils.UpdaterDirName, name);
	}

	@Test
	public void downloadParamsShowsTheUpdateAndPushNotificationsAndKeepsTheIcon() throws Exception {
		run(task(DownloadParamsTask.TASK_ACTION));
		// Notification 1 shows the update and notification 2 shows the game2 push of type 0, and
		// the icon has been saved to a local file.
		assertEquals(Arrays.asList(BasicTask.RESULT_OK), results);
		assertEquals("新版本", text(notification(1), Notification.EXTRA_TITLE));
		assertEquals("新游戏", text(notification(2), Notification.EXTRA_TITLE));
		assertEquals("好玩的新游戏", text(notification(2), Notification.EXTRA_TEXT));
		assertTrue(new File(DataSaver.getUpdateIconPath(app, null)).isFile());

		// A second run keeps the stored icon URL and local path.
		run(task(DownloadParamsTask.TASK_ACTION));
		assertEquals(base + "/icon.png", DataSaver.getUpdateIconUrl(app, ""));
		assertNotNull(DataSaver.getUpdateIconPath(app, null));
	}

	@Test
	public void downloadParamsHandsTheFloatingWindowBackAndShowsEachPushKind() throws Exception {
		// With detect flag 1, the update gets no notification and its icon path is returned under
		// "bitmap" in a RESULT_UPDATE bundle; push type 1 is shown under id 3 instead of 2.
		DataSaver.saveDetectFlag(app, 1);
		DataSaver.savePushType(app, "game2", 1);
		run(task(DownloadParamsTask.TASK_ACTION));
		assertEquals(Arrays.asList(BasicTask.RESULT_UPDATE, BasicTask.RESULT_OK), results);
		assertEquals(DataSaver.getUpdateIconPath(app, null), bundles.get(0).getString("bitmap"));
		assertNull(notification(1));
		assertEquals("好玩的新游戏", text(notification(3), Notification.EXTRA_TEXT));

		// a push apk whose package is installed (this app's own) gets no notification
		DataSaver.savePushType(app, "game2", 0);
		// Copying the package over game2.apk in the updater directory makes the push apk already
		// present before the task runs.
		Files.copy(new File("target/belvaren.ap_").toPath(), file("game2.apk").toPath());
		run(task(DownloadParamsTask.TASK_ACTION));
		assertNull(notification(2));
	}

	@Test
	public void aTapOnTheNotificationStartsTheDownloadAndReportsStatOne() throws Exception {
		DataSaver.saveUpdateCurrProductVersion(app, "1.1");
		run(task(DownloadParamsTask.TASK_ACTION));
		// The content intent that Robolectric saved for notification 1 is what the test replays as
		// the tap.
		Intent tap = shadowOf(notification(1).contentIntent).getSavedIntent();
		assertEquals(FromNotifTask.TASK_ACTION, tap.getAction());

		// The tap records the current version as the one being loaded, switches the text to
		// downloading, starts a DownloadFileTask for the update apk with version 1 and reports
		// stat 1.
		run(tap);
		assertEquals("1.1", DataSaver.getUpdateLoadProductVersion(app, ""));
		assertEquals("下载中...", text(notification(1), Notification.EXTRA_TEXT));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadFileTask.TASK_ACTION, started.getAction());
		assertEquals(base + "/game.apk", started.getStringExtra("apkurl"));
		assertEquals(1, started.getIntExtra("version", 0));
		assertEquals(UpdateNotification.UpdateFlag, started.getIntExtra("loadFlag", 0));
		awaitReport("stat=1&checkcode=abc&type=update");
	}

	@Test
	public void downloadFileReplacesTheOldFilesReportsStatFourAndOpensTheInstaller() throws Exception {
		// Creates update notification 1 first so the download has a notification to change.
		Updater.UpdaterViewManager.getUpdateNotification(app, null, "新版本", "", UpdateNotification.UpdateFlag);
		// Both ten-byte files are stale: the tmp must be removed and the apk overwritten by the
		// full download.
		Files.write(file("game.tmp").toPath(), new byte[10]);
		Files.write(file("game.apk").toPath(), new byte[10]);

		run(download(base + "/game.apk", 1, UpdateNotification.UpdateFlag));
		assertEquals(Arrays.asList(BasicTask.RESULT_OK), results);
		assertArrayEquals(apk, Files.readAllBytes(file("game.apk").toPath()));
		assertFalse(file("game.tmp").exists());
		assertEquals("下载完成", text(notification(1), Notification.EXTRA_TEXT));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file("game.apk")), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		awaitReport("stat=4&checkcode=abc&type=update");
	}

	@Test
	public void downloadFileResumesALeftOverTmpWithARangeRequestAndStartsOverPastItsLength() throws Exception {
		// A tmp of half the length, together with the saved total of 50,000, makes the task resume
		// from byte 25,000.
		Files.write(file("game2.tmp").toPath(), new byte[apk.length / 2]);
		DataSaver.savePushSumFileLength(app, "game2", apk.length);

		run(download(base + "/game2.apk", 0, UpdateNotification.PushFlag));
		// The expected file is the apk with bytes 0 to 24,999 zeroed: the zero half comes from the
		// tmp and the rest from the ranged answer.
		byte[] expected = apk.clone();
		Arrays.fill(expected, 0, apk.length / 2, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(file("game2.apk").toPath()));
		awaitReport("stat=4&checkcode=abc&type=push");

		// A tmp 10 bytes longer than the saved total, 50,010 against 50,000, is not resumed, and
		// the download starts over to give the exact apk.
		Files.write(file("game.tmp").toPath(), new byte[apk.length + 10]);
		DataSaver.saveUpdateSumFileLength(app, apk.length);
		run(download(base + "/game.apk", 0, UpdateNotification.UpdateFlag));
		assertArrayEquals(apk, Files.readAllBytes(file("game.apk").toPath()));
	}

	@Test
	public void downloadFileTakesAWholeFileForARangeAChunkedAnswerAndAUrlWithoutExtension() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// ignores Range; under /chunked/ it sends no length
				exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().startsWith("/chunked/") ? 0 : apk.length);
				exchange.getResponseBody().write(apk);
				exchange.close();
			}
		});
		plain.start();
		String other = "http://127.0.0.1:" + plain.getAddress().getPort();
		try {
			// The resume request is answered with a full 200 response, and the result must still
			// be the exact apk, not the zero half followed by the whole file.
			Files.write(file("game.tmp").toPath(), new byte[apk.length / 2]);
			DataSaver.saveUpdateSumFileLength(app, apk.length);
			run(download(other + "/game.apk", 0, UpdateNotification.UpdateFlag));
			assertArrayEquals(apk, Files.readAllBytes(file("game.apk").toPath()));

			// For the JDK server, a response length of 0 selects chunked encoding, so the task
			// must read to the end of the stream without a content length.
			run(download(other + "/chunked/game2.apk", 1, UpdateNotification.PushFlag));
			assertArrayEquals(apk, Files.readAllBytes(file("game2.apk").toPath()));

			// A URL path without an .apk extension is saved as its last segment plus .apk, here
			// download.apk.
			run(download(other + "/download", 1, UpdateNotification.UpdateFlag));
			assertArrayEquals(apk, Files.readAllBytes(file("download.apk").toPath()));
			assertEquals(Arrays.asList(BasicTask.RESULT_OK, BasicTask.RESULT_OK, BasicTask.RESULT_OK), results);
		} finally {
			plain.stop(0);
		}
	}

	@Test
	public void downloadFileHandlesTheNewestVersionACompleteApkAndBadArguments() throws Exception {
		Updater.UpdaterViewManager.getUpdateNotification(app, null, "新版本", "", UpdateNotification.UpdateFlag);
		// Version -1 ends with the up-to-date text, and no download takes place.
		run(download(base + "/game.apk", -1, UpdateNotification.UpdateFlag));
		assertEquals("版本已经是最新的啦", text(notification(1), Notification.EXTRA_TEXT));
		assertFalse(file("game.apk").exists());

		// With version 0 and an apk already present, nothing is downloaded; the ten bytes stay and
		// the installer is opened on that file.
		Files.write(file("game.apk").toPath(), new byte[10]);
		run(download(base + "/game.apk", 0, UpdateNotification.UpdateFlag));
		assertEquals(10, file("game.apk").length());
		assertEquals(Uri.fromFile(file("game.apk")), shadowOf(app).getNextStartedActivity().getData());

		// An empty URL and a loadFlag of 0 each end in RESULT_FAIL.
		run(download("", 1, UpdateNotification.UpdateFlag));
		run(download(base + "/game.apk", 1, 0));
		assertEquals(Arrays.asList(BasicTask.RESULT_OK, BasicTask.RESULT_OK, BasicTask.RESULT_FAIL, BasicTask.RESULT_FAIL), results);
	}

	@Test
	public void checkKilledDownloadsResumesLeftOverDownloadsOnWifiOnly() throws Exception {
		Files.write(file("game.tmp").toPath(), new byte[10]);
		Files.write(file("game2.tmp").toPath(), new byte[10]);
		// Without a network, left-over tmps start nothing.
		run(task(CheckKilledDownloads.TASK_ACTION));
		assertNull(shadowOf(app).getNextStartedService());

		network(ConnectivityManager.TYPE_WIFI);
		run(task(CheckKilledDownloads.TASK_ACTION));
		// On wifi, one download is started for each tmp, the update first and then the push.
		Intent update = shadowOf(app).getNextStartedService();
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(UpdateNotification.UpdateFlag, update.getIntExtra("loadFlag", 0));
		assertEquals(base + "/game2.apk", push.getStringExtra("apkurl"));
		assertEquals(UpdateNotification.PushFlag, push.getIntExtra("loadFlag", 0));
		run(update);
		run(push);
		assertEquals("新版本", text(notification(1), Notification.EXTRA_TITLE));
		assertEquals("新游戏", text(notification(2), Notification.EXTRA_TITLE));
		assertEquals(apk.length, file("game2.apk").length());
	}

	@Test
	public void aTaskRunOfflineIsSavedAndIssuedAgainOnline() throws Exception {
		// While offline, the notification task fails; a later check on a mobile network issues it
		// once, and a second check finds nothing left to issue.
		network(-1);
		run(task(FromNotifTask.TASK_ACTION).putExtra("update_flag", UpdateNotification.PushFlag));
		assertEquals(Arrays.asList(BasicTask.RESULT_FAIL), results);

		network(ConnectivityManager.TYPE_MOBILE);
		run(task(CheckKilledDownloads.TASK_ACTION));
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(FromNotifTask.TASK_ACTION, again.getAction());
		assertEquals(UpdateNotification.PushFlag, again.getIntExtra("update_flag", 0));
		run(task(CheckKilledDownloads.TASK_ACTION));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void dataSaverComparesTheSavedVersionsPartByPart() {
		// Versions compare part by part as numbers: 1.2 against 1.1.5 gives 1, against 1.2.0 gives
		// 0 and against 1.2.1 gives -1.
		DataSaver.saveUpdateCurrProductVersion(app, "1.2");
		DataSaver.saveUpdateLoadProductVersion(app, "1.1.5");
		assertEquals(1, DataSaver.getUpdateVersionIcreased(app));
		DataSaver.saveUpdateLoadProductVersion(app, "1.2.0");
		assertEquals(0, DataSaver.getUpdateVersionIcreased(app));
		DataSaver.saveUpdateLoadProductVersion(app, "1.2.1");
		assertEquals(-1, DataSaver.getUpdateVersionIcreased(app));
		// A game with no saved versions compares as 0.
		assertEquals(0, DataSaver.getPushVersionIcreased(app, "other"));
		DataSaver.savePushCurrProductVersion(app, "other", "10.1");
		DataSaver.savePushLoadProductVersion(app, "other", "9.12");
		// 10.1 against 9.12 gives 1, which a plain string comparison would not give.
		assertEquals(1, DataSaver.getPushVersionIcreased(app, "other"));
	}
}
