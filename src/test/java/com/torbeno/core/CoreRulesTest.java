/*
 * Robolectric tests of the data layer and its helpers, each run against a new SellScanDBAdapter
 * built before every test. They cover the per-key daily sequence, company dates in two year
 * styles, updating downloaded rows by key, deleting settings by tag, and parsing of record,
 * HEADER/FOOTER and CODE:message replies. Where a test needs a state the API does not produce,
 * such as a sequence left from an earlier day, it writes straight into the adapter's
 * SQLiteDatabase.
 */
package com.torbeno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import com.torbeno.android.sell.SellScanDBAdapter;
import com.torbeno.android.sell.om.Customers;
import com.torbeno.core.om.Company;
import com.torbeno.core.om.DailySequence;
import com.torbeno.core.om.Settings;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.OmUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer and utilities that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	private LikDBAdapter db;

	@Before
	public void database() {
		db = new SellScanDBAdapter(RuntimeEnvironment.getApplication(), true);
	}

	@Test
	public void dailySequenceCountsPerKeyAndRestartsEachDayWithoutRepeating() {
		// Today as a yyDDD number, e.g. 24065 for 5 March 2024 (31 + 29 + 5 = day 65); a sequence
		// is that number times 10000 plus the count, so the first is 240650001, which still fits
		// an int.
		int today = Integer.parseInt(new SimpleDateFormat("yyDDD", Locale.US).format(new Date()));
		assertEquals(today * 10000 + 1, new DailySequence("A").getSequence(db));
		assertEquals(today * 10000 + 2, new DailySequence("A").getSequence(db));
		// Key B keeps its own count, so it starts at 1 although A has reached 2.
		assertEquals(today * 10000 + 1, new DailySequence("B").getSequence(db));

		// A was at 7 on an earlier day: today's count starts again, above every number of that day
		Calendar yesterday = Calendar.getInstance();
		// A's row is rewound to yesterday with count 7, written straight into the table by SeqKey,
		// to act as a sequence last used on an earlier day.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String day = new SimpleDateFormat("yyDDD", Locale.US).format(yesterday.getTime());
		ContentValues v = new ContentValues();
		v.put("SeqDate", day);
		v.put("Seq", 7);
		db.getdb().update(DailySequence.TABLE_NAME, v, "SeqKey=?", new String[] { "A" });
		int next = new DailySequence("A").getSequence(db);
		assertEquals(today * 10000 + 1, next);
		// The restarted number still beats yesterday's last one because today's yyDDD prefix is
		// larger, so (day + 1) * 10000 + 1 exceeds day * 10000 + 7.
		assertTrue(next > Integer.parseInt(day) * 10000 + 7);
	}

	@Test
	public void companyDatesInBothFormatsAndBadText() {
		Date date = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();
		// Style "2" gives the Western year; style "1" gives the year less 1911, so 2024 shows as
		// 113.
		assertEquals("2024/03/05", Constant.getDateFormat(date, "2"));
		assertEquals("113/03/05", Constant.getDateFormat(date, "1"));
		assertEquals(date, Constant.getDateFromFormat("2024/03/05", "2"));
		assertEquals(date, Constant.getDateFromFormat("113/03/05", "1"));
		// An empty string, a wrong separator, month 13, 30 February and a non-numeric year must
		// each give null rather than a rolled-over or partial date.
		for (String bad : new String[] { "", "2024-03-05", "2024/13/05", "2024/02/30", "abc/03/05" })
			assertNull(bad, Constant.getDateFromFormat(bad, "2"));
	}

	@Test
	public void downloadedRowWithAKnownKeyUpdatesIt() {
		Map<String, String> company = new HashMap<>();
		company.put("CompanyID", "1");
		company.put("CompanyNM", "Old");
		company.put("DateFormat", "2");
		// The second processDownload has the same CompanyID, so it must update that row: one
		// Company remains, carrying the later name.
		assertTrue(new Company().processDownload(db, company, false));
		company.put("CompanyNM", "Torbeno Foods");
		assertTrue(new Company().processDownload(db, company, false));
		assertEquals(1, new Company().getCount(db));
		Company c = new Company();
		c.setCompanyID(1);
		assertEquals("Torbeno Foods", c.findByKey(db).getCompanyNM());

		// Customers tables are made per company, so the adapter and the table are both set to
		// company 1 before the table's CREATE statement runs.
		db.setCompanyID(1);
		Customers table = new Customers();
		table.setTableCompanyID(1);
		db.getdb().execSQL(table.getCreateCMD());
		Map<String, String> customer = new HashMap<>();
		customer.put("CompanyID", "1");
		customer.put("CustomerID", "1001");
		customer.put("ShortName", "Old");
		// The same customer key is downloaded twice with different names and must still leave a
		// single row.
		new Customers().processDownload(db, customer, false);
		customer.put("ShortName", "Sunrise Mart");
		new Customers().processDownload(db, customer, false);
		assertEquals(1, new Customers().getCount(db));
	}

	@Test
	public void settingsDeletedByTagLeaveOtherTags() {
		// Two rows under List1 and one under List2, so deleting List1 must leave exactly the List2
		// row.
		for (String[] s : new String[][] { { "List1", "a" }, { "List1", "b" }, { "List2", "a" } }) {
			Settings row = new Settings();
			row.setTag(s[0]);
			row.setKey(s[1]);
			row.setValue("1");
			row.doInsert(db);
		}
		Settings reset = new Settings();
		reset.setTag("List1");
		// doDeleteByTag reports how many rows it deleted through getRid.
		assertEquals(2, reset.doDeleteByTag(db).getRid());
		assertEquals(1, new Settings().getCount(db));
		Settings kept = new Settings();
		kept.setTag("List2");
		kept.setKey("a");
		assertEquals(0, kept.findByTagAndKey(db).getRid());
	}

	@Test
	public void serverMessagesParsed() throws IOException {
		Map<String, Map<String, String>> ht = new TreeMap<>();
		// toMap files the TableName attribute under "TableName" and the child elements, with
		// entities decoded, under "Data", so &amp; comes back as &.
		OmUtil.getInstance().toMap(ht, "<Record TableName='Customers'><CustomerID>1001</CustomerID>"
				+ "<ShortName>A &amp; B</ShortName></Record>");
		assertEquals("Customers", ht.get("TableName").get("TableName"));
		assertEquals("A & B", ht.get("Data").get("ShortName"));
		assertEquals("1001", ht.get("Data").get("CustomerID"));
		// HEADER: and FOOTER: lines are stored whole after the prefix, each under its own key.
		OmUtil.getInstance().toMap(ht, "HEADER:Products=3,0");
		assertEquals("Products=3,0", ht.get("HEADER").get("HEADER"));
		OmUtil.getInstance().toMap(ht, "FOOTER:Products=3,1");
		assertEquals("Products=3,1", ht.get("FOOTER").get("FOOTER"));
		try {
			// Mismatched tags must raise IOException rather than give a partial row.
			OmUtil.getInstance().toMap(new TreeMap<>(), "<Record TableName='X'><A>1</B></Record>");
			fail("a broken row is read");
		} catch (IOException expected) {
		}

		HttpMessage m = new HttpMessage();
		// Only the first colon splits code from message, so the time 12:30 stays whole in the
		// message.
		assertTrue(m.parseMessage("0000:upload 12:30 done"));
		assertEquals("0000", m.getReturnCode());
		assertEquals("upload 12:30 done", m.getReturnMessage());
		// The code part need not be numeric: "Progress" is accepted and 40 becomes the message.
		assertTrue(m.parseMessage("Progress:40"));
		assertEquals("40", m.getReturnMessage());
		// Text without a colon, and null, both give false.
		assertFalse(m.parseMessage("no code"));
		assertFalse(m.parseMessage(null));
	}
}
