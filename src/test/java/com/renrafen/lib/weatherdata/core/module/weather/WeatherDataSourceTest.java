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

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataSourceTest extends AppTestBase {

    static final String ACCU_XML = "<adc_database><local><currentGmtOffset>8</currentGmtOffset></local>"
            + "<currentconditions><observationtime>3:05 PM</observationtime><pressure>1013</pressure>"
            + "<temperature>21</temperature><realfeel>19</realfeel><humidity>60%</humidity>"
            + "<weathertext>Sunny</weathertext><weathericon>1</weathericon><windspeed>36</windspeed>"
            + "<winddirection>NE</winddirection><cloudcover>25%</cloudcover></currentconditions>"
            + "<forecast><day number=\"1\"><obsdate>12/17/2026</obsdate><sunrise>6:30 AM</sunrise>"
            + "<sunset>6:45 PM</sunset><daytime><txtshort>Sunny</txtshort><hightemperature>24</hightemperature>"
            + "<windspeed>18</windspeed></daytime><nighttime><txtshort>Clear</txtshort>"
            + "<lowtemperature>12</lowtemperature></nighttime></day>"
            + "<hourly><hour time=\"3 PM\"><temperature>22</temperature><obsdate>12/17/2026</obsdate></hour>"
            + "</hourly></forecast></adc_database>";

    private static CityData beijing() {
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
        assertEquals(172, data.currentConditions.aqi.aqi, 0);
        assertEquals(85, data.currentConditions.aqi.normal.pm25, 0);
        assertEquals(1.37, data.currentConditions.aqi.density.co, 0.001);
        assertEquals("Beijing", data.currentConditions.aqi.name);
    }

    @Test
    public void anEmptyOrUnparseableAnswerMovesOnToTheXmlSources() throws Exception {
        serve("/api/v1/weather", "{\"d_id\":2,\"status\":\"ok\"}", "/widget/htc2/weather-data.asp", ACCU_XML);
        WeatherData data = WeatherDataSource.getSync(app, beijing(), null);
        assertNotNull(data);
        assertTrue(data.canUse);
        assertEquals(21, data.currentConditions.temperature);
        assertEquals("15:05", data.currentConditions.observationTime);
        assertEquals(10.0, data.currentConditions.windSpeed, 0.01);
        assertEquals("60", data.currentConditions.humidity);
        assertEquals(25, data.currentConditions.c);
        assertEquals(8 * 3600000L, data.lId.gmtOffset);
        WeatherData.Day day = data.dayForecast.get(0);
        assertEquals(735, day.dayLength);
        assertEquals("Thu", day.dayCode);
        assertEquals(24, day.dayTime.highTemperature);
        assertEquals(12, day.nightTime.lowTemperature);
        assertEquals(5.0, day.dayTime.windSpeed, 0.01);
        assertEquals("15:00", data.hourForecast.get(0).time);
        assertEquals("2026-12-17T15:00", data.hourForecast.get(0).observationTime);
        assertEquals("no AQI service: none added", 0, data.currentConditions.aqi.aqi, 0);

        serve();
        assertNull("every source failed", WeatherDataSource.getSync(app, beijing(), null));
    }

    @Test
    public void theTimeoutSettingLimitsEachRequest() throws Exception {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            byte[] body = ACCU_XML.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        slow.start();
        System.setProperty("weatherdata.server", "http://127.0.0.1:" + slow.getAddress().getPort());
        WeatherDataSource.Order xmlOnly = WeatherDataSource.Order.OrderBuilder.build(Arrays.asList(1));
        assertNotNull(WeatherDataSource.getSync(app, beijing(), xmlOnly, null));

        WeatherDataSource.setWeatherDataLoadTimeout(app, 0, 0, 200);
        assertNull(WeatherDataSource.getSync(app, beijing(), xmlOnly.clone(), null));
        slow.stop(0);
    }

    @Test
    public void orderKeepsKnownSourcesOnceInTheLastPlaceGiven() {
        WeatherDataSource.Order order = new WeatherDataSource.Order.OrderBuilder()
                .addOrder(0).addOrder(1).addOrder(7).addOrder(0).build();
        assertTrue(order.moveToNext());
        assertEquals(1, order.getType());
        assertTrue(order.moveToNext());
        assertEquals(0, order.getType());
        assertFalse(order.moveToNext());
        assertTrue("a clone starts again", order.clone().moveToNext());
    }
}
