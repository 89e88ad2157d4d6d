// Stand-in for the servers the app calls: the upload server (sensor rows POSTed to /v1/upload/android/, screen
// rows to /v1/upload/android/android_screens.php), the metrics feed that other phones' uploads make up (GET
// /v1/mobile/index.php, answered from the rows uploaded here) and the map-data elevation service (GET
// /maps/api/elevation/json, a plain stand-in answering the elevation set on it, default 0). Local only: it binds
// 127.0.0.1 on a free port. Plain JDK HttpServer; org.json (the platform's) reads and writes the bodies.
package com.raltatia.weathersignal.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherServer {
    public static final String UPLOAD_PATH = "/v1/upload/android/";
    public static final String SCREEN_UPLOAD_PATH = "/v1/upload/android/android_screens.php";
    public static final String FEED_PATH = "/v1/mobile/index.php";
    public static final String ELEVATION_PATH = "/maps/api/elevation/json";

    private static final double NO_VALUE = -998;
    private static final long HOUR = 60L * 60L * 1000L;
    private static final long DAY = 24L * HOUR;

    private final HttpServer server;
    private final List<JSONObject> sensorRows = new ArrayList<JSONObject>();
    private final List<JSONObject> screenRows = new ArrayList<JSONObject>();
    private volatile double elevation = 0;
    private volatile boolean storageFailure = false;
    private boolean stopped = false;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static WeatherServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final WeatherServer s = new WeatherServer(http);
        http.createContext(UPLOAD_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The screen path lies under the sensor path; the longest context wins, but be exact.
                if (exchange.getRequestURI().getPath().equals(SCREEN_UPLOAD_PATH))
                    s.handleUpload(exchange, s.screenRows);
                else if (exchange.getRequestURI().getPath().equals(UPLOAD_PATH))
                    s.handleUpload(exchange, s.sensorRows);
                else
                    send(exchange, 404, "{\"meta\":{\"code\":404,\"error_internal\":404}}");
            }
        });
        http.createContext(FEED_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                s.handleFeed(exchange);
            }
        });
        http.createContext(ELEVATION_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                s.handleElevation(exchange);
            }
        });
        http.start();
        return s;
    }

    /** Stops it (again is harmless); a stopped server refuses connections. */
    public synchronized void stop() {
        if (!stopped)
            server.stop(0);
        stopped = true;
    }

    /** http://127.0.0.1:port, no trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getUploadUrl() {
        return getBaseUrl() + UPLOAD_PATH;
    }

    public String getScreenUploadUrl() {
        return getBaseUrl() + SCREEN_UPLOAD_PATH;
    }

    public String getFeedUrl() {
        return getBaseUrl() + FEED_PATH;
    }

    public String getElevationUrl() {
        return getBaseUrl() + ELEVATION_PATH;
    }

    /** The sensor rows stored so far, in arrival order, each as the app sent it. */
    public List<JSONObject> getSensorRows() {
        synchronized (sensorRows) {
            return new ArrayList<JSONObject>(sensorRows);
        }
    }

    /** The screen rows stored so far, in arrival order, each as the app sent it. */
    public List<JSONObject> getScreenRows() {
        synchronized (screenRows) {
            return new ArrayList<JSONObject>(screenRows);
        }
    }

    /** The elevation (m) the elevation service answers with. */
    public void setElevation(double metres) {
        elevation = metres;
    }

    /** While on, uploads are refused as by a server whose storage fails (error_internal 2, nothing stored). */
    public void setStorageFailure(boolean failing) {
        storageFailure = failing;
    }

    // --- uploads: {"upload":{"installation":{...},"sensor_data":[row,...]}}; "{}" is an empty upload

    private void handleUpload(HttpExchange exchange, List<JSONObject> store) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"meta\":{\"code\":405,\"error_internal\":405}}");
            return;
        }
        // Read as a server reads the content type sent: its charset if it names one, else UTF-8,
        // the encoding of application/json.
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        Charset charset = type.contains("charset=")
                ? Charset.forName(type.substring(type.indexOf("charset=") + 8).split(";")[0].trim())
                : StandardCharsets.UTF_8;
        String body = new String(readAll(exchange.getRequestBody()), charset);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        try {
            JSONObject envelope = new JSONObject(body);
            JSONObject upload = envelope.optJSONObject("upload");
            if (upload == null && envelope.has("upload"))
                throw new JSONException("upload is not an object");
            if (upload != null) {
                JSONArray data = upload.getJSONArray("sensor_data");
                for (int i = 0; i < data.length(); i++)
                    rows.add(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"meta\":{\"code\":400,\"error_internal\":1}}");
            return;
        }
        if (storageFailure) {
            send(exchange, 500, "{\"meta\":{\"code\":500,\"error_internal\":2}}");
            return;
        }
        synchronized (store) {
            store.addAll(rows);
        }
        send(exchange, 200, "{\"meta\":{\"code\":200,\"error_internal\":0}}");
    }

    // --- metrics feed: ?zoom=Z&timespan=T&bounds=minLng minLat,maxLng maxLat&timezone=TZ

    private void handleFeed(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        double minLat, maxLat, minLng, maxLng;
        int zoom;
        int timezone;
        try {
            String[] corners = q.get("bounds").split(",");
            String[] corner1 = corners[0].trim().split("\\s+");
            String[] corner2 = corners[1].trim().split("\\s+");
            double lng1 = Double.parseDouble(corner1[0]), lat1 = Double.parseDouble(corner1[1]);
            double lng2 = Double.parseDouble(corner2[0]), lat2 = Double.parseDouble(corner2[1]);
            minLng = Math.min(lng1, lng2);
            maxLng = Math.max(lng1, lng2);
            minLat = Math.min(lat1, lat2);
            maxLat = Math.max(lat1, lat2);
            zoom = q.containsKey("zoom") ? Integer.parseInt(q.get("zoom")) : 8;
            timezone = q.containsKey("timezone") ? Integer.parseInt(q.get("timezone")) : 0;
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
            return;
        }
        long now = System.currentTimeMillis();
        long since = now - since(q.get("timespan"), now, timezone);

        // One feature per grid cell of 32 px at this zoom (256 px tiles): 45/2^zoom degrees.
        double cell = 45.0 / Math.pow(2, Math.max(0, Math.min(zoom, 21)));
        Map<String, List<JSONObject>> cells = new LinkedHashMap<String, List<JSONObject>>();
        for (JSONObject row : getSensorRows()) {
            double lat = row.optDouble("lat", Double.NaN);
            double lng = row.optDouble("lng", Double.NaN);
            long time = row.optLong("row_tim", Long.MIN_VALUE);
            if (Double.isNaN(lat) || Double.isNaN(lng) || time == Long.MIN_VALUE)
                continue;
            if (lat < minLat || lat > maxLat || lng < minLng || lng > maxLng || time <= since || time > now)
                continue;
            String key = (long) Math.floor(lat / cell) + ":" + (long) Math.floor(lng / cell);
            List<JSONObject> list = cells.get(key);
            if (list == null)
                cells.put(key, list = new ArrayList<JSONObject>());
            list.add(row);
        }

        JSONArray features = new JSONArray();
        try {
            for (List<JSONObject> rows : cells.values())
                features.put(feature(rows));
            JSONObject answer = new JSONObject();
            answer.put("type", "FeatureCollection");
            answer.put("features", features);
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            send(exchange, 500, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    /** Length of the time span in ms; "today" runs from the local midnight of the client's zone. */
    private static long since(String timespan, long now, int timezoneMinutes) {
        if ("hour".equals(timespan))
            return HOUR;
        if ("week".equals(timespan))
            return 7 * DAY;
        if ("today".equals(timespan)) {
            // timezone is minutes behind UTC (UTC+1 sends -60).
            long offset = -timezoneMinutes * 60000L;
            long local = now + offset;
            return local - Math.floorDiv(local, DAY) * DAY;
        }
        return DAY;
    }

    /** One location's aggregate, with the keys the app's feed reader takes. */
    private static JSONObject feature(List<JSONObject> rows) throws JSONException {
        double lat = 0, lng = 0;
        long maxTime = Long.MIN_VALUE;
        long doorsTime = Long.MIN_VALUE;
        String doors = "";
        int reports = 0;
        for (JSONObject row : rows) {
            lat += row.getDouble("lat");
            lng += row.getDouble("lng");
            long time = row.getLong("row_tim");
            maxTime = Math.max(maxTime, time);
            String doo = row.optString("doo", "");
            if (doo.length() > 0 && time >= doorsTime) {
                doors = doo;
                doorsTime = time;
            }
            if (row.optString("prec", "").length() > 0)
                reports++;
        }
        JSONObject f = new JSONObject();
        f.put("type", "Feature");
        f.put("max_row_time", maxTime);
        JSONObject geometry = new JSONObject();
        geometry.put("type", "Point");
        geometry.put("coordinates", new JSONArray().put(lng / rows.size()).put(lat / rows.size()));
        f.put("geometry", geometry);
        f.put("doors", doors);
        // weather: how many of the rows carry a manual weather report
        f.put("weather", size(reports));
        f.put("pressure", size(average(rows, "pre", false)));
        // temperature: the ambient sensor where a phone has one, else the app's own battery estimate
        double ambient = average(rows, "amb_tem", false);
        f.put("temperature", size(ambient != NO_VALUE ? ambient : average(rows, "bat_tem", true)));
        f.put("humidity", size(average(rows, "hum", false)));
        f.put("magnetic", size(average(rows, "mag_mag", false)));
        f.put("count", rows.size());
        return f;
    }

    private static JSONObject size(double value) throws JSONException {
        return new JSONObject().put("size", value);
    }

    /** Mean of a column over the rows that have a value, -998 if none has. */
    private static double average(List<JSONObject> rows, String column, boolean batteryEstimate) {
        double sum = 0;
        int n = 0;
        for (JSONObject row : rows) {
            double v = row.optDouble(column, Double.NaN);
            if (Double.isNaN(v) || v <= NO_VALUE)
                continue;
            // the app's estimate of air temperature from battery tenths of a degree (MetricsDbAdapter)
            sum += batteryEstimate ? ((v / 10) - 30.9) * 2.3 + 30.9 - 12.3 : v;
            n++;
        }
        return n == 0 ? NO_VALUE : sum / n;
    }

    // --- elevation: ?locations=lat,lng

    private void handleElevation(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        try {
            String[] ll = q.get("locations").split(",");
            double lat = Double.parseDouble(ll[0].trim());
            double lng = Double.parseDouble(ll[1].trim());
            JSONObject location = new JSONObject().put("lat", lat).put("lng", lng);
            JSONObject result = new JSONObject().put("elevation", elevation).put("location", location);
            send(exchange, 200, new JSONObject().put("results", new JSONArray().put(result))
                    .put("status", "OK").toString());
        } catch (RuntimeException e) {
            send(exchange, 200, "{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
        } catch (JSONException e) {
            send(exchange, 200, "{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
        }
    }

    // --- plumbing

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Answers on one line (the uploaders read only the first line). */
    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = (json + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs the server until killed, printing its base URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(start().getBaseUrl());
    }
}
