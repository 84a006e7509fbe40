/*
 * Checks two Utils helpers. The first turns server date strings into the app's display patterns
 * and returns the text unchanged when it is not a date. The second decides from a list of Right
 * records whether a service is free.
 */
package lv.lanribex.mobile.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import lv.lanribex.mobile.models.data.Right;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Gson needs the TypeToken subclass to keep the List<Right> element type at runtime. Its
     * fromJson parses leniently, which lets the tests write JSON with single quotes and unquoted
     * keys.
     */
    private static List<Right> rights(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Right>>() { }.getType());
    }

    @Test
    public void datesAreShownInTheAppFormatOrRaw() {
        assertEquals("01.03.2015", Utils.dateString2FormatedString("2015-03-01", Utils.DATE_FORMAT_GLOBAL));
        assertEquals("01.03.2015 10:20", Utils.dateString2FormatedString("2015-03-01T10:20:00+0000", Utils.DATE_FORMAT_GLOBAL_TIME));
        assertEquals("soon", Utils.dateString2FormatedString("soon", Utils.DATE_FORMAT_GLOBAL));
    }

    @Test
    public void firstMatchingRightDecidesWhetherAServiceIsFree() {
        List<Right> rights = rights("[{controller:'map',action:'service_cadastre',free:false,expires:'2099-01-01'},"
                + "{controller:'map',action:'service_cadastre',free:true}]");
        // The first matching entry is not free but expires far ahead, and the call still answers
        // true. The action is matched regardless of case.
        assertTrue(Utils.isServiceFree(rights, "SERVICE_CADASTRE"));
        assertFalse(Utils.isServiceFree(rights("[{controller:'map',action:'service_cadastre',free:false}]"), "service_cadastre"));
        assertFalse(Utils.isServiceFree(rights, "other"));
    }
}
