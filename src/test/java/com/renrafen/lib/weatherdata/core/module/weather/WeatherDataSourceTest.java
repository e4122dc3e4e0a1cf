/*
 * Checks WeatherDataSource: the JSON source with AQI values merged in, falling back to the XML
 * source when the JSON answer is empty or unusable, readings kept per hour, a per-request timeout,
 * and the Order that lists which sources to try. beijingXml fetches the XML answer over HTTP from
 * server, so the fallback test can serve it under a path of its choosing. serve replaces what each
 * path answers, and serve() with no pairs makes every source fail.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataSourceTest extends AppTestBase {

    /**
     * The XML source's answer for Beijing, as the web-services stand-in gives it.
     */
    private static String beijingXml() throws Exception {
        // Requests Beijing's coordinates in metric units from the XML path and returns the body as
        // UTF-8 text.
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort()
                + "/widget/htc2/weather-data.asp?slat=39.9042&slon=116.4074&metric=1");
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static CityData beijing() {
        // Only the coordinates are set, and the sources look the city up by them.
        CityData city = new CityData(SDKContext.getContext(), false);
        city.lat = 39.9042;
        city.lng = 116.4074;
        return city;
    }

    @Test
    public void jsonSourceGivesForecastsWithTheAqiAdded() {
        final Object[] result = new Object[2];
        WeatherDataSource.get(app, beijing(), new IDataResult<WeatherData>() {
            @Override
            public void onResult(Context context, int code, WeatherData data, Bundle extra) {
                result[0] = code;
                result[1] = data;
            }
        }, null);
        waitFor(() -> result[0] != null);
        assertEquals(-1, result[0]);
        WeatherData data = (WeatherData) result[1];
        assertTrue(data.canUse);
        assertEquals(-2, data.currentConditions.temperature);
        assertEquals(7, data.dayForecast.size());
        assertEquals(24, data.hourForecast.size());
        // The AQI numbers, pollutant readings and station name end up in currentConditions.aqi
        // alongside the forecast.
        assertEquals(172, data.currentConditions.aqi.aqi, 0);
        assertEquals(85, data.currentConditions.aqi.normal.pm25, 0);
        assertEquals(1.37, data.currentConditions.aqi.density.co, 0.001);
        assertEquals("Beijing", data.currentConditions.aqi.name);
    }

    @Test
    public void anEmptyOrUnparseableAnswerMovesOnToTheXmlSources() throws Exception {
        // A JSON answer with a status but no forecasts is unusable, so the XML answer served below
        // takes over.
        serve("/api/v1/weather", "{\"d_id\":2,\"status\":\"ok\"}", "/widget/htc2/weather-data.asp", beijingXml());
        WeatherData data = WeatherDataSource.getSync(app, beijing(), null);
        assertNotNull(data);
        assertTrue(data.canUse);
        assertEquals(-2, data.currentConditions.temperature);
        assertTrue(data.currentConditions.observationTime.matches("\\d\\d:\\d\\d"));
        // Converting km/h to m/s divides by 3.6, so 3.0 m/s matches a source value of 10.8 km/h.
        assertEquals("km/h turned into m/s", 3.0, data.currentConditions.windSpeed, 0.01);
        assertEquals("30", data.currentConditions.humidity);
        // An 8 hour offset in milliseconds, 28800000.
        assertEquals(8 * 3600000L, data.lId.gmtOffset);
        assertEquals(7, data.dayForecast.size());
        WeatherData.Day day = data.dayForecast.get(0);
        assertEquals(600, day.dayLength);
        // dayCode is the short weekday name of the day's date in the default locale.
        assertEquals(new SimpleDateFormat("EEE").format(java.sql.Date.valueOf(day.observationTime)), day.dayCode);
        assertEquals(1, day.dayTime.highTemperature);
        assertEquals(-6, day.nightTime.lowTemperature);
        assertEquals(5.0, day.dayTime.windSpeed, 0.01);
        assertEquals(24, data.hourForecast.size());
        // Hours run on from the first one, wrapping from 23 to 00. The 12-hour source times must
        // land on 24-hour "HH:00", with 12 AM as 00 and 12 PM as 12.
        int first = Integer.parseInt(data.hourForecast.get(0).time.substring(0, 2));
        for (int i = 0; i < 24; i++) {
            WeatherData.Hour hour = data.hourForecast.get(i);
            assertEquals("12 AM and 12 PM among them", String.format("%02d:00", (first + i) % 24), hour.time);
            assertTrue(hour.observationTime.endsWith("T" + hour.time));
        }
        // Nothing answers the AQI path here, so the AQI stays 0.
        assertEquals("no AQI service: none added", 0, data.currentConditions.aqi.aqi, 0);

        serve();
        // Every source failing gives null rather than partial data.
        assertNull("every source failed", WeatherDataSource.getSync(app, beijing(), null));
    }

    @Test
    public void hoursKeepTheirOwnReadingsAndAMissingPollutantReadsAsNone() throws Exception {
        // One hour with c 75 and v 8500 and no current conditions, plus an AQI answer whose pm10
        // is an empty string.
        serve("/api/v1/weather", "{\"d_id\":1,\"status\":\"ok\",\"fch\":[{\"dt\":\"2026-12-17T10:00\",\"c\":75,"
                        + "\"v\":8500}],\"fcd\":[{\"dt\":\"2026-12-17\"}]}",
                "/query.php", "{\"status\":\"ok\",\"data\":{\"aqi\":61,\"detail_aqi\":{\"pm25\":\"61\",\"pm10\":\"\"}}}");
        WeatherData data = WeatherDataSource.getSync(app, beijing(), null);
        assertEquals("no current conditions", 75, data.hourForecast.get(0).c);
        // 8500 is shown as "8.5", a division by 1000.
        assertEquals("8.5", data.hourForecast.get(0).visibility);
        assertEquals(61, data.currentConditions.aqi.aqi, 0);
        assertEquals(61, data.currentConditions.aqi.normal.pm25, 0);
        // The empty pm10 reads as 0.
        assertEquals(0, data.currentConditions.aqi.normal.pm10, 0);
    }

    @Test
    public void theTimeoutSettingLimitsEachRequest() throws Exception {
        String xml = beijingXml();
        // A second server waits 1000 ms before each answer, then sends the XML.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached thread pool keeps one sleeping handler from holding up another request.
        slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        slow.start();
        System.setProperty("weatherdata.server", "http://127.0.0.1:" + slow.getAddress().getPort());
        // This order tries only source type 1, which gets the slow XML answer.
        WeatherDataSource.Order xmlOnly = WeatherDataSource.Order.OrderBuilder.build(Arrays.asList(1));
        // With the default limits, the 1000 ms delay still gives data.
        assertNotNull(WeatherDataSource.getSync(app, beijing(), xmlOnly, null));

        // With 200 as the last limit, the 1000 ms wait exceeds it, so the request gives up.
        WeatherDataSource.setWeatherDataLoadTimeout(app, 0, 0, 200);
        // A clone is used because the first order has already been moved through, and a clone
        // starts again.
        assertNull(WeatherDataSource.getSync(app, beijing(), xmlOnly.clone(), null));
        slow.stop(0);
    }

    @Test
    public void orderKeepsKnownSourcesOnceInTheLastPlaceGiven() {
        // 7 is not a known type and is dropped. The repeated 0 keeps only its last place, so the
        // order is 1 then 0.
        WeatherDataSource.Order order = new WeatherDataSource.Order.OrderBuilder()
                .addOrder(0).addOrder(1).addOrder(7).addOrder(0).build();
        // moveToNext must be called before getType, and it returns false once the types run out.
        assertTrue(order.moveToNext());
        assertEquals(1, order.getType());
        assertTrue(order.moveToNext());
        assertEquals(0, order.getType());
        assertFalse(order.moveToNext());
        assertTrue("a clone starts again", order.clone().moveToNext());
    }
}
