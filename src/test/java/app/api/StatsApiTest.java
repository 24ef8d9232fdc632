/*
 * Checks the reporting calls. A device token update succeeds, and read time added for b1003 at the
 * current time then shows in the user's read times and leads the progress list for type 1. A stats
 * upload of one page record also succeeds.
 */
package app.api;

import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.tj.StatRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StatsApiTest extends ApiServerBase {

    @Test
    public void readTimeAndDeviceReports() throws Exception {
        ReaderWebApi api = new ReaderWebApi();
        String id = loginReader().getUserID();
        assertTrue(api.updateDeviceToken(1, true));

        // The timestamp is the current time, formatted in the pattern the read-time item takes.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ReadTimeItem item = new ReadTimeItem("b1003", 1200, now);
        assertTrue(new BookApi().addReadTime("m1", Collections.singletonList(item)));
        assertEquals(1, api.getUserReadTimes(id).size());
        assertEquals("b1003", api.getBookProgressList(id, "1").get(0).getBookID());

        assertTrue(api.uploadStats(Collections.singletonList(StatRecord.getNewInstance().setPage("page_self"))));
    }
}
