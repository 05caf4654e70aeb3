/*
 * Checks that ShamsiCalleder turns yyyy/MM/dd Gregorian strings into yyyy/MM/dd Persian-calendar
 * strings correctly at year and month boundaries, and that its no-argument form agrees with
 * converting today's date.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gregorian dates in the Persian calendar. */
@RunWith(RobolectricTestRunner.class)
public class ShamsiCallederTest {

    @Test
    public void givenDatesConvert() {
        // The dates come in pairs that straddle a boundary, the day before and the day itself, so
        // an off-by-one error at either side would fail.
        assertEquals("1403/01/01", ShamsiCalleder.getCurrentShamsidate("2024/03/20")); // Nowruz, leap year
        assertEquals("1402/12/29", ShamsiCalleder.getCurrentShamsidate("2024/03/19"));
        assertEquals("1403/12/30", ShamsiCalleder.getCurrentShamsidate("2025/03/20")); // 1403 has 30 Esfand
        assertEquals("1404/01/01", ShamsiCalleder.getCurrentShamsidate("2025/03/21"));
        assertEquals("1403/07/01", ShamsiCalleder.getCurrentShamsidate("2024/09/22")); // first 30-day month
        // Comparing this with the line above shows that the sixth month of 1403 still has 31 days.
        assertEquals("1403/06/31", ShamsiCalleder.getCurrentShamsidate("2024/09/21"));
        assertEquals("1403/10/12", ShamsiCalleder.getCurrentShamsidate("2025/01/01"));
    }

    @Test
    public void todayIsWellFormed() {
        String today = ShamsiCalleder.getCurrentShamsidate();
        // The pattern allows years 1300 to 1499, months 01 to 12 and days 01 to 31, each
        // zero-padded.
        assertTrue(today, today.matches("1[34]\\d\\d/(0[1-9]|1[0-2])/(0[1-9]|[12]\\d|3[01])"));
        // Today is formatted as yyyy/MM/dd in the default time zone and converted, and the result
        // must equal what the no-argument form gives.
        assertEquals(ShamsiCalleder.getCurrentShamsidate(new SimpleDateFormat("yyyy/MM/dd").format(new Date())), today);
    }
}
