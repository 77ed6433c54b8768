// Stand-in for the taxi service behind me.altenor.taxiapp.api.ApiService (a stand-in, not the real
// server). It serves every ApiService call at its path on its own in-memory state; tariffs, prices,
// partners, rental cars and the taxi fleet come from stubs/taxi-service-data.json.
// Refusals come back as HTTP 200 with success false and the reason in "error", since BaseDataSource
// reads only 2xx bodies. Run: java taxiservice.TaxiServiceStub <port> [data file].
package taxiservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaxiServiceStub {
    public static final String DATA_FILE = "stubs/taxi-service-data.json";
    /** Host of the mailed reset link; "/reset/" is the 7 characters ForgottenPasswordChangeActivity cuts off. */
    public static final String RESET_LINK = "https://api.taxi-service.example/reset/";

    private static final List<String> KEYED = Arrays.asList("/tarifs", "/prices", "/taxiHistory", "/rentAcarList",
            "/getUserLocations", "/deleteUser", "/addUserLocation", "/removeUserLocation", "/rateTaxi", "/changePhoneNumber",
            "/changeFullName", "/changeLanguage", "/complaint", "/cancelTaxi", "/requestRentACar", "/requestTaxi", "/changeProfilePicture");

    private static class User {
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<JsonObject> locations = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject catalog;  // the data file
    private final Map<String, User> users = new LinkedHashMap<>();            // by email
    private final Map<String, String> resetTokens = new HashMap<>();           // token -> email
    private final Map<Integer, JsonObject> activeRides = new HashMap<>();      // ride id -> vehicle
    private final Map<String, List<LocalDate[]>> bookings = new HashMap<>();   // car id -> ranges
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, String>> complaints = new ArrayList<>();
    private int nextId = 1;
    private String lastResetLink;

    private TaxiServiceStub(int port, String dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            catalog = gson.fromJson(r, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TaxiServiceStub stub = new TaxiServiceStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("taxi service stub on port " + stub.port());
    }

    /** Port 0 picks a free port. */
    public static TaxiServiceStub start(int port) throws IOException {
        return new TaxiServiceStub(port, DATA_FILE);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last reset link printed by forgotPassword, or null. */
    public synchronized String lastResetLink() {
        return lastResetLink;
    }

    /** Stored fields of a user (email, full_name, phone_number, password, language, firebase_token, profile_pic, thirdPartyID, api_key), or null. */
    public synchronized Map<String, String> user(String email) {
        User u = users.get(email);
        return u == null ? null : new LinkedHashMap<>(u.fields);
    }

    /** Complaints received so far, each with email, type and message. */
    public synchronized List<Map<String, String>> complaints() {
        return new ArrayList<>(complaints);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                byte[] file = uploads.get(path.substring(9));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                file = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Object reply = route(path, p, file);
            if (reply == null) send(ex, 404, new byte[0], "text/plain");
            else send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private Object route(String path, Map<String, String> p, String file) {
        switch (path) {
            case "/partnerList": return data(catalog.get("partners"));
            case "/signIn": {
                User u = users.get(p.get("email"));
                if (u == null) return reply(false, "no user with this email");
                if (!p.get("password").equals(u.fields.get("password"))) return reply(false, "wrong password");
                u.fields.put("firebase_token", p.get("firebase_token"));
                return login(u);
            }
            case "/signInWithThirdPartyAccount": {
                User u = find("thirdPartyID", p.get("thirdPartyID"));
                if (u == null) return reply(false, "no user with this ID");
                u.fields.put("firebase_token", p.get("firebase_token"));
                return login(u);
            }
            case "/registerUser":
            case "/registerWithThirdPartyAccount": {
                if (users.containsKey(p.get("email"))) return reply(false, "email exists");
                User u = new User();
                u.fields.put("profile_pic", "");
                for (String k : new String[]{"email", "full_name", "phone_number", "password", "language", "firebase_token", "profile_pic", "thirdPartyID"})
                    if (p.containsKey(k)) u.fields.put(k, p.get(k));
                u.fields.put("api_key", UUID.randomUUID().toString().replace("-", ""));
                users.put(p.get("email"), u);
                return reply(true, null);
            }
            case "/forgotPassword": {
                if (!users.containsKey(p.get("email"))) return reply(false, "user doesnt exist");
                if (p.get("os") == null || p.get("os").isEmpty()) return reply(false, "no operating system");
                String token = UUID.randomUUID().toString().replace("-", "");
                resetTokens.put(token, p.get("email"));
                lastResetLink = RESET_LINK + token;
                System.out.println("reset link: " + lastResetLink);
                return reply(true, null);
            }
            case "/changePassword": {
                String email = resetTokens.remove(p.get("api_key"));
                User u = email != null ? users.get(email) : find("api_key", p.get("api_key"));
                if (u == null) return reply(false, "wrong api key");
                u.fields.put("password", p.get("password"));
                return reply(true, null);
            }
        }
        if (!KEYED.contains(path)) return null;
        User u = find("api_key", p.get("api_key"));
        boolean flagged = path.equals("/requestTaxi") || path.equals("/requestRentACar");
        if (u == null) return flagged ? flag(false, true, "wrong api key") : reply(false, "wrong api key");
        switch (path) {
            case "/tarifs": return data(catalog.get("tariffs"));
            case "/prices": return data(catalog.get("prices"));
            case "/rentAcarList": return data(catalog.get("cars"));
            case "/taxiHistory": return data(gson.toJsonTree(u.history));
            case "/getUserLocations": return data(gson.toJsonTree(u.locations));
            case "/changeFullName": return set(u, "full_name", p);
            case "/changePhoneNumber": return set(u, "phone_number", p);
            case "/changeLanguage": return set(u, "language", p);
            case "/deleteUser":
                users.remove(u.fields.get("email"));
                for (JsonObject ride : u.history) activeRides.remove(ride.get("id").getAsInt());
                return reply(true, null);
            case "/complaint": {
                Map<String, String> c = new LinkedHashMap<>();
                c.put("email", u.fields.get("email"));
                c.put("type", p.get("type"));
                c.put("message", p.get("message"));
                complaints.add(c);
                return reply(true, null);
            }
            case "/addUserLocation": {
                JsonObject l = new JsonObject();
                l.addProperty("location_id", nextId++);
                l.addProperty("title", p.get("title"));
                l.addProperty("address", p.get("address"));
                l.addProperty("lon", p.get("lon"));
                l.addProperty("lat", p.get("lan"));
                u.locations.add(l);
                return reply(true, null);
            }
            case "/removeUserLocation": {
                JsonObject l = byId(u.locations, "location_id", p.get("location_id"));
                if (l == null) return reply(false, "no location with this ID");
                u.locations.remove(l);
                return reply(true, null);
            }
            case "/requestTaxi": {
                for (JsonElement v : catalog.getAsJsonArray("fleet")) {
                    if (activeRides.containsValue(v)) continue;
                    JsonObject ride = new JsonObject();
                    ride.addProperty("id", nextId++);
                    ride.addProperty("start", p.get("start"));
                    ride.addProperty("destination", p.get("destination"));
                    for (String k : new String[]{"start_lat", "start_lon", "destination_lat", "destination_lon", "additional"})
                        ride.addProperty(k, p.get(k));
                    ride.addProperty("vehicle_number", v.getAsJsonObject().get("vehicle_number").getAsString());
                    ride.addProperty("rating", 0);
                    u.history.add(ride);
                    activeRides.put(ride.get("id").getAsInt(), v.getAsJsonObject());
                    JsonObject r = flag(true, false, null);
                    r.add("id", ride.get("id"));
                    return r;
                }
                return flag(false, false, null);
            }
            case "/cancelTaxi": {
                JsonObject ride = byId(u.history, "id", p.get("taxi_id"));
                if (ride == null || activeRides.remove(ride.get("id").getAsInt()) == null) return reply(false, "no ride with this ID");
                return reply(true, null);
            }
            case "/rateTaxi": {
                JsonObject ride = byId(u.history, "id", p.get("taxi_id"));
                if (ride == null) return reply(false, "no ride with this ID");
                ride.addProperty("rating", Integer.parseInt(p.get("rating")));
                return reply(true, null);
            }
            case "/requestRentACar": {
                if (byId(jsonList(catalog.getAsJsonArray("cars")), "id", p.get("vehicle_id")) == null) return flag(false, true, "no car with this ID");
                LocalDate from = LocalDate.parse(p.get("date_from")), to = LocalDate.parse(p.get("date_to"));
                List<LocalDate[]> booked = bookings.computeIfAbsent(p.get("vehicle_id"), k -> new ArrayList<>());
                for (LocalDate[] b : booked)
                    if (!to.isBefore(b[0]) && !from.isAfter(b[1])) return flag(false, false, null);
                booked.add(new LocalDate[]{from, to});
                return flag(true, false, null);
            }
            case "/changeProfilePicture": {
                u.fields.put("profile_pic", "/uploads/" + file);
                return u.fields.get("profile_pic");  // ApiService reads this reply as a String
            }
        }
        return null;
    }

    private JsonObject reply(boolean success, String error) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        if (error != null) r.addProperty("error", error);
        return r;
    }

    private JsonObject data(JsonElement list) {
        JsonObject r = reply(true, null);
        r.add("data", list);
        return r;
    }

    /** For TaxiResponse and RequestRentACarResponse, whose "error" is a flag; the reason goes in "message". */
    private JsonObject flag(boolean success, boolean error, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("error", error);
        if (message != null) r.addProperty("message", message);
        return r;
    }

    private JsonObject login(User u) {
        JsonObject r = reply(true, null);
        r.addProperty("apiKey", u.fields.get("api_key"));
        r.addProperty("fullName", u.fields.get("full_name"));
        r.addProperty("profile_pic", u.fields.get("profile_pic"));
        r.addProperty("phone_number", u.fields.get("phone_number"));
        return r;
    }

    private JsonObject set(User u, String field, Map<String, String> p) {
        u.fields.put(field, p.get(field));
        return reply(true, null);
    }

    private User find(String field, String value) {
        for (User u : users.values()) if (value != null && value.equals(u.fields.get(field))) return u;
        return null;
    }

    private static JsonObject byId(List<JsonObject> items, String idField, String id) {
        for (JsonObject o : items) if (o.get(idField).getAsString().equals(id)) return o;
        return null;
    }

    private static List<JsonObject> jsonList(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Text parts go into p; the file part is stored in uploads, and its stored name is returned. */
    private String parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String stored = null;
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String headers = part.substring(0, i);
            byte[] content = part.substring(i + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = name.matcher(headers), f = fileName.matcher(headers);
            if (!n.find()) continue;
            if (f.find()) {
                stored = (nextId++) + "-" + f.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(stored, content);
            } else {
                p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return stored;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
