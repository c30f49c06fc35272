/*
 * Robolectric tests of the formats and stores the ad flow rests on: encoding requests and decoding
 * answers, saving ads and raising their state, expiry, the refusal of file names that leave the ad
 * folder, and settings read from assets. The helpers save minimal ads, write tag-length-value
 * fields, and split an encoded request into fields by tag in arrival order, checking its header.
 */
package com.drararo.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.drararo.ads.NetworkPackage.ADResponsePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// the rules that the jobs rest on: the request and answer formats, the message store, the file store
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void plainRequestCarriesEveryFieldWithItsLength() {
		AdRequest.imsi = "460001";
		AdRequest request = new AdRequest(Device.app());
		request.packageName = "com.drararo.ads";
		request.advertState = "101,0;102,1";
		request.requestMode = 0;
		request.networkInfo = null;
		Map<Integer, byte[]> fields = fields(request.toBytes());

		// A mode-0 request must carry fourteen fields in this fixed tag order, with a field
		// present even though the network is null.
		assertEquals(List.of(1, 10, 13, 0, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12),
				new ArrayList<Integer>(fields.keySet()));
		assertEquals("460001", text(fields.get(1)));
		assertEquals("101,0;102,1", text(fields.get(10)));
		assertEquals(0, ByteUtils.bytesToInt(fields.get(13)));
		assertEquals("com.drararo.ads", text(fields.get(6)));
		assertEquals(100008, ByteUtils.bytesToInt(fields.get(8)));
		assertEquals("1.0.6", text(fields.get(9)));
		assertEquals("unknown", text(fields.get(12)));

		// The state string is sent as given, with its spaces untrimmed.
		request.advertState = " 101,0 ";
		assertEquals(" 101,0 ", text(fields(request.toBytes()).get(10)));
	}

	@Test
	public void installReportCarriesOnlyImsiStateAndMode() {
		AdRequest.imsi = "460001";
		AdRequest request = new AdRequest(Device.app());
		request.advertState = "104,3";
		request.requestMode = 10;
		Map<Integer, byte[]> fields = fields(request.toBytes());

		// Mode 10 sends only the tags 1, 10 and 13: the IMSI, the state string and the mode.
		assertEquals(List.of(1, 10, 13), new ArrayList<Integer>(fields.keySet()));
		assertEquals("104,3", text(fields.get(10)));
		assertEquals(10, ByteUtils.bytesToInt(fields.get(13)));
	}

	@Test
	public void answerIsReadIntoOneAdPerGroup() throws Exception {
		ByteArrayOutputStream ads = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(ads);
		// The reply holds two ads: tags 0, 1, 2, 9 and 12 for ad 7, then tags 0 and 3 for ad 8.
		field(out, 0, ByteUtils.intToBytes(7));
		field(out, 1, ByteUtils.intToBytes(1));
		field(out, 2, "天气".getBytes(StandardCharsets.UTF_8));
		field(out, 9, ByteUtils.intToBytes(2048));
		field(out, 12, "http://a/1.png;http://a/2.png".getBytes(StandardCharsets.UTF_8));
		field(out, 0, ByteUtils.intToBytes(8));
		field(out, 3, "body".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// The header is command 17 followed by the body length in two bytes; here the body is 76
		// bytes, with high byte 0.
		new DataOutputStream(answer).write(new byte[] { 17, 0, (byte) ads.size() });
		ads.writeTo(answer);

		ADResponsePackage[] rsps = NetworkPackage.readAds(new ByteArrayInputStream(answer
				.toByteArray()));
		assertEquals(2, rsps.length);
		assertEquals(7, rsps[0].advertId);
		assertEquals(1, rsps[0].type);
		assertEquals("天气", rsps[0].title);
		assertEquals(2048, rsps[0].appSize);
		assertEquals("http://a/1.png;http://a/2.png", rsps[0].captureUrls);
		assertEquals(8, rsps[1].advertId);
		assertEquals("body", rsps[1].body);
		// Ad 8 had no title field, so it keeps the empty default.
		assertEquals("", rsps[1].title);
	}

	@Test
	public void storedAdKeepsEmptyFieldsAndItsStateOnlyRises() {
		// split keeps the empty piece between adjacent separators, which is how empty fields
		// survive storage.
		assertArrayEquals(new String[] { "a", "", "b" }, AdsUtils.split("a|#*|#*b", "|#*"));
		ADResponsePackage rsp = save(5, 1, 0, 42);
		ADResponsePackage stored = AdsUtils.getAllMessages(Device.app())[0];
		assertEquals("", stored.body);
		assertEquals("", stored.captureUrls);
		assertEquals(42, stored.date);

		// updateMessageState must return true only when the state rises: 1 to 2 and 2 to 3
		// succeed, while falling back to 1 or repeating a state fails.
		assertTrue(update(rsp, 2));
		assertFalse(update(rsp, 1));
		assertFalse(update(rsp, 2));
		assertTrue(update(rsp, 3));
		assertFalse(update(rsp, 3));
		// The state string lists "id,state" pairs, so one ad gives 5,3.
		assertEquals("5,3", AdsUtils.getAllMsgsState(Device.app()));
	}

	@Test
	public void removeExpiredMsgsDropsFinishedAdsByTypeAndOldOnes() {
		long now = System.currentTimeMillis();
		save(1, 0, 1, now);
		save(2, 0, 0, now);
		save(3, 2, 2, now);
		save(4, 4, 1, now);
		save(5, 1, 3, now);
		save(6, 3, 2, now);
		save(7, 1, 0, now - 11 * 24 * 3600000L);
		// By type and state, the pairs (0,1), (2,2) and (1,3) are removed and (0,0), (4,1) and
		// (3,2) kept, while ad 7 goes for being eleven days old.
		AdsUtils.removeExpiredMsgs(Device.app());

		assertEquals(Set.of(2, 4, 6), FetchTest.advertIds());
	}

	@Test
	public void fileNamesThatClimbOutOfTheAdFolderAreRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A real file just above ad folder 5 shows that the refusal comes from the path itself,
		// not from a missing file.
		File outside = new File(Environment.getExternalStorageDirectory(), "download/ads/x");
		outside.getParentFile().mkdirs();
		assertTrue(outside.createNewFile());

		assertNull(AdsUtils.createFile(Device.app(), "../x", 5));
		assertFalse(AdsUtils.isFileExist("../x", 5));
		assertNull(AdsUtils.getFilePath("../x", 5));
		// A plain name resolves to the same path through createFile and getFilePath, under
		// download/ads/5/.
		assertEquals(AdsUtils.createFile(Device.app(), "a.apk", 5).getPath(),
				AdsUtils.getFilePath("a.apk", 5));
	}

	@Test
	public void settingsComeFromAssets() {
		assertEquals(100008, AdsUtils.readIntFromAssets(Device.app(), "ads/p.txt", 0));
		assertEquals(1, AdsUtils.readIntFromAssets(Device.app(), "ads/m.txt", 0));
		// A missing asset yields the given default, 7 here.
		assertEquals(7, AdsUtils.readIntFromAssets(Device.app(), "ads/none.txt", 7));
	}

	private static ADResponsePackage save(int advertId, int type, int state, long date) {
		ADResponsePackage rsp = new ADResponsePackage();
		rsp.advertId = advertId;
		rsp.type = (byte) type;
		rsp.state = state;
		rsp.date = date;
		AdsUtils.saveNewMessage(Device.app(), rsp);
		return rsp;
	}

	/**
	 * Sets the new state on the object, then returns whether the store accepted it.
	 */
	private static boolean update(ADResponsePackage rsp, int state) {
		rsp.state = state;
		return AdsUtils.updateMessageState(Device.app(), rsp);
	}

	private static void field(DataOutputStream out, int tag, byte[] value) throws Exception {
		out.writeByte(tag);
		out.writeShort(value.length);
		out.write(value);
	}

	// the fields of a request by tag, checking the header's command and length
	private static Map<Integer, byte[]> fields(byte[] data) {
		assertEquals(17, data[0]);
		// The header length must equal everything after the three header bytes.
		assertEquals(data.length - 3, ByteUtils.bytesToShort(Arrays.copyOfRange(data, 1, 3)));
		Map<Integer, byte[]> fields = new LinkedHashMap<Integer, byte[]>();
		int index = 3;
		while (index < data.length) {
			int length = ByteUtils.bytesToShort(Arrays.copyOfRange(data, index + 1, index + 3));
			// LinkedHashMap keeps arrival order for the tag-order checks; a repeated tag would
			// overwrite the earlier one.
			fields.put((int) data[index], Arrays.copyOfRange(data, index + 3, index + 3 + length));
			index += 3 + length;
		}
		// Fails if the last field's stated length ran past the end of the data.
		assertEquals(data.length, index);
		return fields;
	}

	private static String text(byte[] value) {
		return new String(value, StandardCharsets.UTF_8);
	}
}
