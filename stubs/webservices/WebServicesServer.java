/*
 * Stand-in for the web services the app calls (geocoding, weather, AQI), which cannot be reached
 * here. A small HTTP server on the JDK's com.sun.net.httpserver that answers from a data file of
 * places (places.tsv beside this file), computing each answer from the request:
 *   /maps/api/geocode/json, /geo_translation.php  address= the places whose name holds the text,
 *                                                 latlng=lat,lng the nearest place
 *   /api/v1/weather  (lat, lon)  current conditions, 24 hours and 7 days from now, the place's warning
 *   /query.php       (lat, lng)  the AQI of the nearest place, worked out from its PM2.5 and PM10
 *   /widget/htc2/weather-data.asp  (slat, slon)  the XML weather of the nearest place in metric
 *                    units (°C, km/h) and its local time (an hour of offset per 15° of longitude):
 *                    current conditions, 7 days with sunrise, sunset and day and night halves,
 *                    and 24 hours
 *   anything else: 404.
 * Start: java -cp target/classes webservices.WebServicesServer PORT [DATA_FILE]; port 0 takes a
 * free one. It prints the address it listens on.
 */
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebServicesServer {

    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter XML_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter XML_HOUR = DateTimeFormatter.ofPattern("h a", Locale.US);
    private static final DateTimeFormatter XML_TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    /** US EPA breakpoints: concentration low, high, then index low, high. */
    private static final double[][] PM25 = {{0, 9, 0, 50}, {9.1, 35.4, 51, 100}, {35.5, 55.4, 101, 150},
            {55.5, 125.4, 151, 200}, {125.5, 225.4, 201, 300}, {225.5, 325.4, 301, 500}};
    private static final double[][] PM10 = {{0, 54, 0, 50}, {55, 154, 51, 100}, {155, 254, 101, 150},
            {255, 354, 151, 200}, {355, 424, 201, 300}, {425, 604, 301, 500}};

    static class Place {
        String name, country, symbol, warning;
        double lat, lng, temp, humidity, wind, pm25, pm10, o3, so2, no2, co;
        int icon;
    }

    private final List<Place> places = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 1 ? args[1] : "stubs/webservices/places.tsv");
        HttpServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File data) throws IOException {
        WebServicesServer services = new WebServicesServer();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            Place p = new Place();
            p.name = f[0];
            p.country = f[1];
            p.lat = Double.parseDouble(f[2]);
            p.lng = Double.parseDouble(f[3]);
            p.temp = Double.parseDouble(f[4]);
            p.symbol = f[5];
            p.humidity = Double.parseDouble(f[6]);
            p.wind = Double.parseDouble(f[7]);
            p.pm25 = Double.parseDouble(f[8]);
            p.pm10 = Double.parseDouble(f[9]);
            p.o3 = Double.parseDouble(f[10]);
            p.so2 = Double.parseDouble(f[11]);
            p.no2 = Double.parseDouble(f[12]);
            p.co = Double.parseDouble(f[13]);
            p.warning = f[14];
            p.icon = Integer.parseInt(f[15]);
            services.places.add(p);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", services::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/maps/api/geocode/json":
                case "/geo_translation.php":
                    body = geocode(query);
                    break;
                case "/api/v1/weather":
                    body = weather(nearest(query.get("lat"), query.get("lon")));
                    break;
                case "/query.php":
                    body = aqi(nearest(query.get("lat"), query.get("lng")));
                    break;
                case "/widget/htc2/weather-data.asp":
                    body = xmlWeather(nearest(query.get("slat"), query.get("slon")));
                    break;
                default:
                    body = null;
            }
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (body != null && body.startsWith("<") ? "text/xml" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Place nearest(String lat, String lng) {
        double la = Double.parseDouble(lat), ln = Double.parseDouble(lng);
        Place best = null;
        for (Place p : places) {
            if (best == null || Math.hypot(p.lat - la, p.lng - ln) < Math.hypot(best.lat - la, best.lng - ln)) {
                best = p;
            }
        }
        return best;
    }

    /**
     * Unlike Google's geocoding service, this matches the address only as a case-insensitive
     * substring of place names with spaces removed. Its address components carry no types list,
     * and a latlng query returns just the one nearest place.
     */
    private String geocode(Map<String, String> query) {
        List<Place> found = new ArrayList<>();
        if (query.containsKey("latlng")) {
            String[] latlng = query.get("latlng").split(",");
            found.add(nearest(latlng[0], latlng[1]));
        } else {
            String text = query.getOrDefault("address", "").replace(" ", "").toLowerCase(Locale.ROOT);
            for (Place p : places) {
                if (!text.isEmpty() && p.name.replace(" ", "").toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(p);
                }
            }
        }
        StringBuilder results = new StringBuilder();
        for (Place p : found) {
            results.append(results.length() > 0 ? "," : "").append(String.format(Locale.ROOT,
                    "{\"address_components\":[{\"long_name\":\"%s\",\"short_name\":\"%s\"}],"
                            + "\"formatted_address\":\"%s, %s\",\"geometry\":{\"location\":{\"lat\":%s,\"lng\":%s}}}",
                    p.name, p.name, p.name, p.country, p.lat, p.lng));
        }
        return "{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + results + "]}";
    }

    private String weather(Place p) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        StringBuilder hours = new StringBuilder();
        for (int h = 1; h <= 24; h++) {
            LocalDateTime t = now.plusHours(h);
            double temp = hourTemp(p, t);
            hours.append(h > 1 ? "," : "").append(String.format(Locale.ROOT,
                    "{\"dt\":\"%s\",\"t\":%d,\"s\":\"%s\",\"tf\":%d,\"pr\":0.0,\"ws\":%.1f,\"wn\":\"SW\",\"rh\":%d,"
                            + "\"p\":10130,\"pp\":10,\"tp\":0,\"td\":%d,\"uv\":1,\"upt\":\"%s\"}",
                    HOUR.format(t), Math.round(temp), p.symbol, Math.round(temp - 2), p.wind, Math.round(p.humidity),
                    Math.round(temp - 5), HOUR.format(now)));
        }
        StringBuilder days = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            days.append(d > 0 ? "," : "").append(String.format(Locale.ROOT,
                    "{\"dt\":\"%s\",\"tn\":%d,\"tx\":%d,\"s\":\"%s\",\"pr\":0.0,\"wsx\":%.1f,\"wn\":\"SW\",\"pp\":10,"
                            + "\"tp\":0,\"rise\":\"07:00\",\"set\":\"17:00\",\"dl\":600,\"uv\":1,\"ca\":40,\"p\":1013,"
                            + "\"rh_avg\":%d,\"mp\":3,\"mrise\":\"10:00\",\"mset\":\"20:00\",\"upt\":\"%s\"}",
                    DAY.format(now.plusDays(d)), low(p, d), high(p, d),
                    p.symbol, p.wind + 2, Math.round(p.humidity), HOUR.format(now)));
        }
        String warning = "";
        if (!"-".equals(p.warning)) {
            String[] w = p.warning.split(" ");
            warning = String.format(",\"warning\":{\"f0\":\"%s\",\"fs0\":\"%s\",\"f1\":\"%s-%s\",\"dtfrom\":\"%s\","
                            + "\"dtuntil\":\"%s\",\"dtfromu\":\"%s\",\"dtuntilu\":\"%s\",\"attr\":\"\",\"nws\":\"\",\"text\":\"%s\"}",
                    w[0], w[1], w[0], DAY.format(now), TIME.format(now), TIME.format(now.plusDays(1)),
                    TIME.format(now), TIME.format(now.plusDays(1)), "Warning for " + p.name);
        }
        return String.format(Locale.ROOT, "{\"d_id\":1,\"status\":\"ok\",\"cc\":{\"dt\":\"%s\",\"station\":\"%s\","
                        + "\"dist\":3,\"t\":%d,\"s\":\"%s\",\"uv\":1,\"tf\":%d,\"ws\":%.1f,\"wn\":\"SW\",\"rh\":\"%d\","
                        + "\"p\":10132,\"v\":10000,\"pr\":0.0,\"td\":%d,\"prestend\":0,\"c\":40},\"fch\":[%s],\"fcd\":[%s],"
                        + "\"loc\":{\"lid\":%d,\"lat\":%s,\"lon\":%s,\"tzoffset\":0}%s}",
                HOUR.format(now), p.name, Math.round(p.temp), p.symbol, Math.round(p.temp - 2), p.wind,
                Math.round(p.humidity), Math.round(p.temp - 5), hours, days, places.indexOf(p) + 1, p.lat, p.lng, warning);
    }

    /**
     * The XML source's answer, in metric units: temperatures in °C, wind in km/h.
     */
    private static String xmlWeather(Place p) {
        long offset = Math.round(p.lng / 15);
        LocalDateTime now = LocalDateTime.now(ZoneOffset.ofHours((int) offset));
        StringBuilder days = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            days.append(String.format(Locale.ROOT, "<day><obsdate>%s</obsdate><sunrise>7:00 AM</sunrise>"
                            + "<sunset>5:00 PM</sunset><daytime><weathericon>%d</weathericon><hightemperature>%d"
                            + "</hightemperature><windspeed>%.1f</windspeed></daytime><nighttime><lowtemperature>%d"
                            + "</lowtemperature></nighttime></day>",
                    XML_DAY.format(now.plusDays(d)), p.icon, high(p, d), (p.wind + 2) * 3.6, low(p, d)));
        }
        StringBuilder hours = new StringBuilder();
        for (int h = 1; h <= 24; h++) {
            LocalDateTime t = now.truncatedTo(ChronoUnit.HOURS).plusHours(h);
            hours.append(String.format(Locale.ROOT, "<hour time=\"%s\"><obsdate>%s</obsdate><temperature>%d"
                            + "</temperature><weathericon>%d</weathericon></hour>",
                    XML_HOUR.format(t), XML_DAY.format(t), Math.round(hourTemp(p, t)), p.icon));
        }
        return String.format(Locale.ROOT, "<adc_database><local><currentGmtOffset>%d</currentGmtOffset></local>"
                        + "<currentconditions><observationtime>%s</observationtime><temperature>%d</temperature>"
                        + "<humidity>%d%%</humidity><weathericon>%d</weathericon><windspeed>%.1f</windspeed>"
                        + "</currentconditions><forecast>%s<hourly>%s</hourly></forecast></adc_database>",
                offset, XML_TIME.format(now), Math.round(p.temp), Math.round(p.humidity), p.icon, p.wind * 3.6,
                days, hours);
    }

    /** The temperature through the day, warmest at 3 pm. */
    private static double hourTemp(Place p, LocalDateTime t) {
        return p.temp + 3 * Math.sin((t.getHour() - 9) * Math.PI / 12);
    }

    private static long low(Place p, int day) {
        return Math.round(p.temp - 4 + day % 3);
    }

    private static long high(Place p, int day) {
        return Math.round(p.temp + 3 - day % 2);
    }

    private String aqi(Place p) {
        int aqi = Math.max(index(PM25, Math.floor(p.pm25 * 10) / 10), index(PM10, Math.floor(p.pm10)));
        String readings = "{\"pm10\":\"%s\",\"pm25\":\"%s\",\"co\":\"%s\",\"so2\":\"%s\",\"o3\":\"%s\",\"no2\":\"%s\"}";
        // Concentrations: the gases' ppb and ppm turned into µg/m³ and mg/m³ at 25 °C.
        return String.format(Locale.ROOT, "{\"status\":\"ok\",\"data\":{\"name\":\"%s\",\"aqi\":%d,\"detail_aqi\":"
                        + readings + ",\"detail_density\":" + readings + ",\"update_time\":\"%s\"}}",
                p.name, aqi, p.pm10, p.pm25, p.co, p.so2, p.o3, p.no2, p.pm10, p.pm25,
                round(p.co * 1.145), round(p.so2 * 2.62), round(p.o3 * 1.96), round(p.no2 * 1.88),
                TIME.format(LocalDateTime.now()));
    }

    private static int index(double[][] breakpoints, double value) {
        for (double[] b : breakpoints) {
            if (value <= b[1]) {
                return (int) Math.round((b[3] - b[2]) / (b[1] - b[0]) * (Math.max(value, b[0]) - b[0]) + b[2]);
            }
        }
        return 500;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
