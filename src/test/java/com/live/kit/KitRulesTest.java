/*
 * Runs plain JVM unit tests, without Robolectric: StringKit's zero padding and minute:second
 * formatting, TimeKit's day formatting, parsing and day arithmetic, and QueryFeedbackForm's paging
 * against a total row count.
 */
package com.live.kit;

import com.live.form.page.QueryFeedbackForm;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KitRulesTest {

    @Test
    public void padsAndFormatsTime() {
        // Pads on the left to the given width; a string already longer than the width is returned
        // unchanged.
        assertEquals("00000101", StringKit.addZero("101", 8));
        assertEquals("1010", StringKit.addZero("1010", 3));
        assertEquals("00:00", StringKit.formatTime(0));
        // 125 s is 2 min 5 s. Minutes are not carried into hours, so 3600 s gives 60:00.
        assertEquals("02:05", StringKit.formatTime(125));
        assertEquals("60:00", StringKit.formatTime(3600));
    }

    @Test
    public void dayFormatMatchesTodayAndParsesBack() {
        assertEquals(TimeKit.timeFormatDay(TimeKit.getCurrentDate()), TimeKit.today());
        Date day = TimeKit.parse2Date("2020-02-28");
        // 2020 is a leap year, so two days after 28 February pass through the 29th and land on 1
        // March.
        assertEquals("2020-03-01", TimeKit.timeFormatDay(TimeKit.dateAddDay(day, 2)));
        assertEquals("2020-02-27", TimeKit.timeFormatDay(TimeKit.dateAddDay(day, -1)));
        // A null date formats to an empty text rather than failing.
        assertEquals("", TimeKit.timeFormatDay(null));
    }

    @Test
    public void pagesUntilTotalRowIsLoaded() {
        QueryFeedbackForm form = new QueryFeedbackForm();
        assertFalse(form.hasNextPage());
        // The steps fit ten rows a page: pages 1 and 2 cover 20 of 21 rows, so more follow; page 3
        // covers them all.
        form.setTotalRow(21);
        assertTrue(form.hasNextPage());
        form.nextPage();
        assertTrue(form.hasNextPage());
        form.nextPage();
        assertFalse(form.hasNextPage());
        form.resetPage();
        assertTrue(form.hasNextPage());
        // After a reset, a total of 10 fits on the first page.
        form.setTotalRow(10);
        assertFalse(form.hasNextPage());
    }
}
