/*
 * Checks city search through CityDataSource: a name query that yields cities, a fall-over to a
 * second lookup path when the first fails, and the code reported for each kind of failure. serve
 * is given path and answer pairs for the lookups. get answers later through the listener, so the
 * test waits; getSync has already called the listener when it returns. The listener stores the
 * code in result[0] and the list in result[1].
 */
package com.renrafen.lib.weatherdata.core.module.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.interf.IDatasResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityDataSourceTest extends AppTestBase {

    /**
     * Holds one proper result plus a plain string inside results, to show that non-object entries
     * are skipped.
     */
    private static final String TOKYO = "{\"results\":[{\"address_components\":[{\"long_name\":\"Tokyo\","
            + "\"short_name\":\"TYO\"}],\"formatted_address\":\"Tokyo, Japan\",\"geometry\":{\"location\":"
            + "{\"lat\":\"35.6762\",\"lng\":\"139.6503\"}}},\"not an object\"]}";

    private final Object[] result = new Object[2];

    private final IDatasResult<CityData> listener = new IDatasResult<CityData>() {
        @Override
        public void onResult(Context context, int code, List<CityData> data, Bundle extra) {
            result[0] = code;
            result[1] = data;
        }
    };

    @SuppressWarnings("unchecked")
    private List<CityData> cities() {
        return (List<CityData>) result[1];
    }

    @Test
    public void searchFindsCitiesByName() {
        // The query is padded with spaces and in lower case, yet it still finds New York.
        CityDataSource.get(app, " york ", null, listener);
        waitFor(() -> result[0] != null);
        // -1 is the success code in these tests.
        assertEquals(-1, result[0]);
        assertEquals(1, cities().size());
        CityData city = cities().get(0);
        assertEquals("New York", city.showAddressName);
        assertEquals("New York, United States", city.longName);
        assertEquals(40.7128, city.lat, 1e-6);
        assertTrue(city.canUse());
    }

    @Test
    public void theOtherServiceAnswersWhenTheFirstFailsAndCodesTellWhatWentWrong() throws Exception {
        // The first path gets the bad-request answer and the second gets TOKYO. The city name is
        // then taken from short_name, "TYO".
        serve("/maps/api/geocode/json", "__badrequest__", "/geo_translation.php", TOKYO);
        CityDataSource.get(app, "tokyo", null, listener);
        waitFor(() -> result[0] != null);
        assertEquals(-1, result[0]);
        assertEquals("entries that are not objects are skipped", 1, cities().size());
        assertEquals("TYO", cities().get(0).cityName);

        serve("/geo_translation.php", "__badrequest__", "/maps/api/geocode/json", "__badrequest__");
        CityDataSource.getSync(app, "tokyo", null, listener);
        // Both paths answer a bad request: code 2 and no list.
        assertEquals(2, result[0]);
        assertNull(result[1]);

        // With nothing served the code is 3, which differs from the 2 of two bad requests.
        serve();
        CityDataSource.getSync(app, "tokyo", null, listener);
        assertEquals(3, result[0]);

        // The first path answers unparseable text. The code is 1 even though the other path would
        // give TOKYO, so a parse failure ends the search there.
        serve("/geo_translation.php", "<html>", "/maps/api/geocode/json", TOKYO);
        CityDataSource.getSync(app, "tokyo", null, listener);
        assertEquals("unparseable answers are not retried", 1, result[0]);
    }
}
