/*
 * Checks, under Robolectric, how PartnerManager reads a partner name and id from an assets text
 * file and decides whether a component is available for the current channel. It also checks how
 * several date helpers parse, compare and format date strings. Partner state lives in static
 * fields on PartnerManager. Setting partnerId to -1 before a call makes the next getPartnerId read
 * the file again, which these tests rely on. withPartnerFile builds a temporary apk holding a
 * different partner file and hands it out through a context whose getAssets points at that apk.
 */
package com.car.record.support;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.car.record.support.manager.PartnerManager;
import com.car.record.support.util.CalendarUtil;
import com.car.record.support.util.DateUtil;
import com.car.record.support.util.DateUtils;
import com.car.record.support.util.ISO8601DateParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules under the console and utilities: the partner file and the channel switch, and date parsing.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerAndDateRulesTest {

    /**
     * The Robolectric application: its assets hold the shipped partner file, and its manifest
     * carries the channel exclusion that the availability test expects.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so static partner values left by one test never reach
     * another; -1 and null are the unloaded state.
     */
    @Before
    @After
    public void unloadPartner() {
        PartnerManager.partnerId = -1;
        PartnerManager.partnerName = null;
    }

    /** The app as shipped with another assets/appconfig/PartnerInfo.txt. */
    private Context withPartnerFile(String text) throws Exception {
        // A throwaway zip laid out like an apk; the single entry under assets/ is all AssetManager
        // needs to find the partner file.
        File apk = File.createTempFile("partner", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/appconfig/PartnerInfo.txt"));
            zip.write(text.getBytes("UTF-8"));
        }
        // AssetManager's constructor and addAssetPath are hidden from the SDK, so both are reached
        // by reflection to point a fresh manager at the temporary apk.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is replaced; every other call still goes to the real application.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void partnerFileParsing() throws Exception {
        assertEquals("official", PartnerManager.getPartnerName(app));   // the shipped file
        assertEquals(0x10, PartnerManager.getPartnerId(app));

        PartnerManager.partnerId = -1;
        // Only the first line is read: 0x1a is hex, so 1*16 + 10 = 26, and the second line never
        // counts.
        Context shop = withPartnerFile("shop,0x1a\nignored,0x2\n");
        assertEquals(26, PartnerManager.getPartnerId(shop));
        assertEquals("shop", PartnerManager.getPartnerName(shop));

        PartnerManager.partnerId = -1;
        // Because nothing loads, partnerName keeps shop from the previous load.
        assertEquals(-1, PartnerManager.getPartnerId(withPartnerFile("a,b,0x1")));   // not two fields: not loaded
        assertEquals("shop", PartnerManager.partnerName);
        // Worked example: 121 drops its first char, leaving 21, which is read as hex: 2*16 + 1 =
        // 33 = 0x21.
        assertEquals(0x21, PartnerManager.getPartnerId(withPartnerFile("bare,121")));   // no 0x: parsed from the 2nd char
    }

    @Test
    public void isAvailableExcludesListedChannel() {
        // the manifest excludes component 3 for channel 0x20
        PartnerManager.partnerId = 0x20;
        // The two-argument call applies the exclusion. Passing true gives true even for the
        // excluded component, and component 4 is never affected.
        assertFalse(PartnerManager.isAvailable(app, 3));
        assertTrue(PartnerManager.isAvailable(app, 3, true));
        assertTrue(PartnerManager.isAvailable(app, 4));
        PartnerManager.partnerId = 0x10;
        // Channel 0x10 is not excluded, so component 3 stays available.
        assertTrue(PartnerManager.isAvailable(app, 3));
        PartnerManager.partnerId = 0x2;   // "2" is inside "{3:0X20}", but not its id
        assertTrue(PartnerManager.isAvailable(app, 3));
    }

    @Test
    public void dateParsing() throws Exception {
        // Reference pattern in the default zone, used to build the expected epoch times.
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        assertEquals(full.parse("2013-08-08 14:30:00.000").getTime(), DateUtils.parseMinuteToMillis("2013-08-08 14:30"));
        // Unparseable input gives 0 here instead of throwing.
        assertEquals(0, DateUtils.parseMinuteToMillis("8月8日"));
        assertNull(DateUtils.parseDateWithPattern("x", "yyyy-MM-dd"));
        // Single-digit month and day are read and written back padded to two digits.
        assertEquals("2013-08-08", DateUtils.normalizeDate("2013-8-8", "yyyy-MM-dd"));
        // Order matters: an earlier first date gives a negative count, 5 - 8 = -3. Bad input gives
        // 0 instead of throwing.
        assertEquals(-3, DateUtils.daysBetween("2013-08-05", "2013-08-08"));
        assertEquals(0, DateUtils.daysBetween("bad", "2013-08-08"));
        // 0830 against 08:30 gives -2, not 0, so the two spellings are not treated as equal.
        assertEquals(-2, DateUtils.compareTimes("0830", "08:30"));
        // Seconds are dropped: 1 day, 1 hour, 1 minute and 59 seconds shows without the 59.
        assertEquals("1天1小时1分钟", DateUtils.formatElapsed("2013-08-08 00:00:00", "2013-08-09 01:01:59"));
        // Six and a half hours comes back as a fraction, compared with no tolerance.
        assertEquals(6.5, DateUtils.hoursBetween("2013-08-08 08:00:00", "2013-08-08 14:30:00"), 0);
        // 10:54 becomes 11:00, so the quarter carries into the next hour.
        assertEquals("11:00", DateUtils.roundToQuarterHour("10:54"));
        // Year digits are spelled one by one, with ○ for zero. Month and day use tens forms
        // instead: 10 as 十, 20 as 二十, 12 as 十二, 13 as 十三.
        assertEquals("二○一三年十月二十日", DateUtils.toChineseDate("2013-10-20"));
        assertEquals("二○一三年十二月十三日", DateUtils.toChineseDate("2013-12-13"));

        // The same date is read with one pattern and written with another.
        assertEquals("2013.08.08", DateUtil.reformatDate("20130808", "yyyyMMdd", "yyyy.MM.dd"));
        // A slash date against a dash pattern gives null rather than throwing.
        assertNull(DateUtil.parseDate("2013/08/08", "yyyy-MM-dd"));
        assertEquals(31, DateUtil.daysBetween("2013-08-01", "2013-09-01"));
        // Between 9 and 11 March 2013, New York's clocks jump forward, so the span is 47 hours and
        // must still count as 2 days. The finally block restores the zone for the tests that
        // follow.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("across the spring change", 2, DateUtil.daysBetween("2013-03-09", "2013-03-11"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Unlike DateUtils.daysBetween, this one throws ParseException on bad input; fail()
        // catches the case where it does not.
        try {
            DateUtil.daysBetween("bad", "2013-09-01");
            fail();
        } catch (ParseException expected) {
        }

        // A one-digit fraction .5 means 500 ms. A time without a zone is read in the default zone,
        // as the reference format is.
        assertEquals(full.parse("2013-08-08 10:20:30.500").getTime(), ISO8601DateParser.parse("2013-08-08T10:20:30.5").getTime());
        // +08:00 equals Z eight hours earlier: 10:20 - 8 = 02:20.
        assertEquals(ISO8601DateParser.parse("2013-08-08T02:20:30Z"), ISO8601DateParser.parse("2013-08-08T10:20:30+08:00"));
        // A space instead of T, missing seconds and an offset without a colon are all accepted.
        assertEquals(ISO8601DateParser.parse("2013-08-08T02:20Z"), ISO8601DateParser.parse("2013-08-08 10:20+0800"));
        // Month and day lose their leading zeros.
        assertEquals("2013-8-8", new CalendarUtil("2013-08-08").getYearMonthDay());
        // The time part is accepted and dropped.
        assertEquals("2013年8月8日", new CalendarUtil("2013-08-08T23:59:59").getChineseYearMonthDay());
        // An unrecognised layout leaves the calendar field null instead of throwing.
        assertNull(new CalendarUtil("08/08/2013").calendar);
        // Month 13 and day 40 give null rather than a rolled-over date.
        assertNull(CalendarUtil.toYmdString("2013-13-40"));
    }
}
