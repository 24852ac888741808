/*
 * Robolectric tests of the analytics code: one full path from a settings screen visit and a
 * reported error through UploadManager.upload to the collector that StandIns runs, the host
 * switching rule after failed uploads, and the byte codec of every report message. The network
 * tests share static state in PrefStore and UploadManager (stored host, current host, failure
 * count), which useHost resets at the start of each so that test order does not matter. Reports
 * are told apart on the shared collector by a random install id.
 */
package com.dataeye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;
import com.dataeye.core.EventTracker;
import com.dataeye.core.CrashHandler;
import com.dataeye.core.PrefStore;
import com.dataeye.core.UploadConfig;
import com.dataeye.core.UploadManager;
import com.dataeye.report.ClientInfo;
import com.dataeye.report.EventRecord;
import com.dataeye.report.ExtraData;
import com.dataeye.report.IntPair;
import com.dataeye.report.KeyValuePair;
import com.dataeye.report.Level;
import com.dataeye.report.ReportHeader;
import com.dataeye.report.ReportRequest;
import com.dataeye.report.StatRecord;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import my.app.StandIns;
import my.app.activity.SettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@BeforeClass
	public static void servers() {
		// Starts the local servers once per class; both network tests need the collector at
		// StandIns.HOST.
		StandIns.start();
	}

	/** Makes host the DC_CURRENT_HOST setting and the current upload host, with no failures counted. */
	private static void useHost(String host) {
		// Configures the agent against the Robolectric application before any PrefStore or
		// UploadManager call below.
		Application app = RuntimeEnvironment.getApplication();
		DCChannelAgent.initConfig(app, "tvd-app", "default");
		PrefStore.putString(UploadManager.HOST_KEY, host);
		// Writing the setting first puts host into the rotation that switchHost walks; the loop
		// ends only once that rotation reaches host.
		while (!UploadManager.getCurrentHost().equals(host)) {
			UploadManager.switchHost();
		}
		// Resets the count so the next failure counts as 1, which the host switching test relies
		// on.
		UploadManager.failureCount = 0;
	}

	/** The reports the collector received from this install. */
	private static List<ReportRequest> collected(String installId) throws Exception {
		List<ReportRequest> reports = new ArrayList<>();
		try (InputStream in = new URL("http://" + StandIns.HOST + "/collected").openStream()) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.US_ASCII).split("\n")) {
				ReportRequest report = new ReportRequest();
				try {
					report.readFrom(new ByteReader(Base64.getDecoder().decode(line)));
				} catch (RuntimeException e) {
					continue; // not one of ours
				}
				// The collector keeps reports from every test and run, so only those carrying this
				// test's random install id are kept.
				if (installId.equals(report.userId)) {
					reports.add(report);
				}
			}
		}
		return reports;
	}

	@Test
	public void settingsVisitSessionAndErrorReportReachTheCollector() throws Exception {
		String installId = "install-" + UUID.randomUUID();
		useHost(StandIns.HOST);
		// Stored before any activity runs so the reports made below carry installId as their
		// userId, which collected filters on.
		PrefStore.putString("DC_INSTALL_ID", installId);
		// setup() brings the screen to resumed and pause() leaves it, giving one page entry and
		// one page exit event for "Settings".
		Robolectric.buildActivity(SettingActivity.class).setup().pause();
		CrashHandler.reportError(new IllegalStateException("boom"));
		assertTrue(UploadManager.upload(false));

		List<String> events = new ArrayList<>();
		int sessions = 0;
		for (ReportRequest report : collected(installId)) {
			for (Object item : report.events) {
				EventRecord event = (EventRecord) item;
				// String concatenation turns a missing page into "null", so the error report,
				// which has no page, reads "_DESelf_ErrorReport null".
				events.add(event.eventName + " " + event.properties.get("page"));
				if (event.eventName.equals("_DESelf_ErrorReport")) {
					assertTrue(String.valueOf(event.properties.get("title")).contains("boom"));
				}
			}
			// Each stat record counts as one session; at least one must arrive.
			sessions += report.stats.size();
		}
		assertTrue(events.toString(), events.contains("_page_entry Settings"));
		assertTrue(events.toString(), events.contains("_page_exit Settings"));
		assertTrue(events.toString(), events.contains("_DESelf_ErrorReport null"));
		assertTrue(sessions > 0);
	}

	@Test
	public void failedUploadsSwitchHostAfterFourOnTheSettingAndAtOnceOnABackup() {
		UploadConfig.stop(); // no periodic upload in between
		String unreachable = "127.0.0.1:1";
		useHost(unreachable);
		// Records one event so each upload below has a report to attempt.
		EventTracker.onEventWithMap("probe", null);
		// The first three failures on the stored setting only raise the count, 1, 2, 3, and keep
		// the host.
		for (int failures = 1; failures <= 3; failures++) {
			assertFalse(UploadManager.upload(false));
			assertEquals(failures, UploadManager.failureCount);
			assertEquals(unreachable, UploadManager.getCurrentHost());
		}
		// The fourth failure moves to the first backup and resets the count to 0.
		assertFalse(UploadManager.upload(false));
		assertEquals("upload2.example", UploadManager.getCurrentHost());
		assertEquals(0, UploadManager.failureCount);
		// On a backup a single failure is enough to move on, here to upload3.example.
		assertFalse(UploadManager.upload(false));
		assertEquals("upload3.example", UploadManager.getCurrentHost());
		// Switching changes only the current host, never the stored setting.
		assertEquals(unreachable, PrefStore.getString(UploadManager.HOST_KEY, null));
	}

	private static <T extends ProtoMessage> T decode(byte[] bytes, T message) {
		message.readFrom(new ByteReader(bytes));
		return message;
	}

	/** Decoding a message and encoding it again gives the same bytes: no field is lost or moved. */
	private static <T extends ProtoMessage> T roundTrip(ProtoMessage message, T fresh) {
		byte[] bytes = message.toByteArray();
		T decoded = decode(bytes, fresh);
		// The class name labels the assertion, so a failure names the message type that changed
		// its bytes.
		assertArrayEquals(message.getClass().getSimpleName(), bytes, decoded.toByteArray());
		return decoded;
	}

	@Test
	public void reportMessagesSurviveTheCodecAndMissingRequiredTagsThrow() {
		EventRecord event = new EventRecord();
		event.eventName = "_page_exit";
		event.timestamp = 1700000001L;
		event.properties = Map.of("page", "Settings");
		event.duration = 5L;
		event.count = 2;
		event.sequence = 3;
		event.flags = 4;
		StatRecord stat = new StatRecord();
		stat.sessionKey = "s1";
		stat.startTime = 1700000000000L; // milliseconds, beyond the int range
		stat.errorCode = 7;
		stat.retryCount = 1;
		stat.message = "m";
		stat.endTime = 1700000060000L;
		stat.metrics = Map.of("durationSec", "60");
		Level level = new Level();
		level.value = 9;
		ReportRequest request = new ReportRequest();
		request.userId = "u";
		request.reportType = 3;
		request.sessionId = "s1";
		request.brandModel = "brand|model";
		request.channelId = "default";
		request.extraParams = Map.of("k", "v");
		request.config = level;
		request.points = new ArrayList<>(List.of(new IntPair(1, 2)));
		request.stats = new ArrayList<>(List.of(stat));
		request.events = new ArrayList<>(List.of(event));
		// Beyond the byte comparison, a few decoded values are checked to show fields land in the
		// right members.
		ReportRequest decoded = roundTrip(request, new ReportRequest());
		assertEquals("Settings", ((EventRecord) decoded.events.get(0)).properties.get("page"));
		// 1700000060000 exceeds the int maximum 2147483647, so this shows endTime is written and
		// read as a long.
		assertEquals(1700000060000L, ((StatRecord) decoded.stats.get(0)).endTime);
		assertEquals(2, ((IntPair) decoded.points.get(0)).minor);
		assertEquals(9, decoded.config.value);

		ReportHeader header = new ReportHeader();
		header.appId = "tvd-app";
		header.appVersion = "1.0";
		header.channel = "default";
		header.deviceId = "d";
		header.platform = 1;
		header.osType = 2;
		header.extras = Map.of("x", "y");
		roundTrip(header, new ReportHeader());
		ClientInfo client = new ClientInfo();
		client.packageName = "my.app";
		client.appVersionName = "1.0";
		client.channelCode = "default";
		client.osKind = 1;
		client.model = "m";
		client.osVersion = "15";
		client.carrier = "c";
		roundTrip(client, new ClientInfo());
		ExtraData extra = new ExtraData();
		extra.name = "n";
		extra.values = Map.of("a", "b");
		roundTrip(extra, new ExtraData());
		KeyValuePair pair = new KeyValuePair();
		pair.key = "one";
		pair.value = "two";
		roundTrip(pair, new KeyValuePair());
		pair.value = null; // optional: left out and read back as absent
		assertNull(roundTrip(pair, new KeyValuePair()).value);

		// Each type has a required tag, so decoding zero bytes must throw; a type that reads them
		// quietly fails the test.
		ProtoMessage[] required = {new ReportRequest(), new ReportHeader(), new ClientInfo(),
				new EventRecord(), new ExtraData(), new IntPair(), new KeyValuePair(), new StatRecord()};
		for (ProtoMessage message : required) {
			try {
				decode(new byte[0], message);
				fail(message.getClass().getSimpleName() + " read without its required tag");
			} catch (RuntimeException expected) {
			}
		}
		// Writes only tag 0 (the name), so ExtraData must still throw for its missing values.
		ByteWriter nameOnly = new ByteWriter();
		nameOnly.write("n", 0);
		try {
			decode(nameOnly.toByteArray(), new ExtraData());
			fail("ExtraData read without its values");
		} catch (RuntimeException expected) {
		}
		assertEquals(0, decode(new byte[0], new Level()).value); // Level's only tag is optional
	}
}
