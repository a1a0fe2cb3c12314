/*
 * Stand-in for the app's own server (OBDCardoctorApplication.incardocUrl), which cannot be had:
 * sign-in and registration by e-mail, upload of records, the car catalogue, the cars of an
 * account, the anonymous statistics and the forum post page, with the request and response shapes
 * the app sends and parses (SupportSendHTTPMess, CarRequester, CarSyncService, AnonymousRequester,
 * ForumActivity). It keeps what it is sent (ServerData, in memory until it stops) and answers from
 * that; the car catalogue comes from an optional JSON file. Sign-in through Google or Facebook is
 * refused, because it cannot check their tokens. Plain JDK HTTP server, loopback only.
 *
 * Start after the build: java -cp "target/classes:$(cat target/classpath.txt)"
 *     com.selletra.pro.stubs.server.AppServer [port (8080)] [catalogue.json]
 * and point the app at it with the preferences is_custom_url = true and
 * key_custom_url = http://127.0.0.1:PORT (the app appends paths that start with "/").
 *
 * catalogue.json: {"brands": [{"BrandID", "BrandName", "BrandNameRus"}],
 *   "models": [{"ModelID", "BrandID", "ModelName", "ModelNameRus"}],
 *   "years": [{"YearID", "Year", "BrandID", "ModelID"}],
 *   "engines": [{"CarModelConfigurationId", "EngineName", "EngineVolume", "FuelTypeId", "BrandID", "CarModelYearId"}]}
 */
package com.selletra.pro.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One handler serves every path: handle normalises the path and query, route picks an operation
 * from the "METHOD path" string, and each operation returns JSON or HTML or throws ApiError, which
 * handle turns into a JSON error body with that status. Requests run on a cached thread pool, so
 * handlers can run at the same time; register locks data so its checks and its insert form one
 * step.
 */
public class AppServer {

    // Numeric codes of the app's ResponseError.Error (their ordinals).
    private static final int BAD_INPUT_DATA = 2;
    private static final int USER_NOT_REGISTERED = 3;
    private static final int NO_SUCH_USER_IN_DATABASE = 4;
    private static final int SUCH_USER_ALREADY_EXISTS_IN_DATABASE = 6;
    private static final int NICKNAME_NOT_FREE = 7;
    private static final int FILE_NOT_VALID = 10;
    private static final int SOCIAL_NETWORK_AUTHORIZATION_FAILED = 11;
    private static final int NO_DATA_FOUND = 14;
    private static final int CAR_NOT_VALID = 18;

    /** An answer that is an error: HTTP status, ResponseError code and text. */
    private static class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    /**
     * What handle sends: the HTTP status, the Content-Type header and a body that is written as
     * UTF-8; an empty body is sent with no content at all.
     */
    private static class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final ServerData data;
    private final HttpServer server;
    /**
     * A cached pool gives each concurrent request its own thread; stop() shuts it down after the
     * server has stopped.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Binds at once to the loopback address only, so the port is taken before start(); port 0
     * picks a free port, which getPort then reports, and backlog 0 lets the system choose the
     * queue length.
     */
    public AppServer(int port, JsonObject catalogue) throws IOException {
        data = new ServerData(catalogue);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        // A port argument that is not a number throws NumberFormatException, and main ends before
        // any server is made.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        JsonObject catalogue = null;
        if (args.length > 1) {
            // The file must hold a JSON object; any other JSON value makes getAsJsonObject throw.
            catalogue = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        AppServer appServer = new AppServer(port, catalogue);
        appServer.start();
        System.out.println("App server stand-in on http://127.0.0.1:" + appServer.getPort()
                + " (set is_custom_url and key_custom_url to it)");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        // Delay 0 stops the server without waiting for open exchanges; shutdownNow then interrupts
        // handler threads that are still running.
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        // The port actually bound, which differs from the constructor argument when that was 0.
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app joins its base URL and paths that start with "/", so a base URL that ends with
        // "/" gives "//api/...", which java.net.URI would read as an authority; hence the raw text.
        String target = exchange.getRequestURI().toString();
        int queryAt = target.indexOf('?');
        // Runs of slashes collapse to one, so "//api/user/register" becomes "/api/user/register";
        // the path is not percent-decoded, so route compares it as it was sent.
        String path = (queryAt < 0 ? target : target.substring(0, queryAt)).replaceAll("/{2,}", "/");
        String method = exchange.getRequestMethod();
        Reply reply;
        try {
            // A malformed percent escape makes URLDecoder throw IllegalArgumentException, a
            // RuntimeException, so such a query gets the 500 reply below.
            Map<String, List<String>> query = parseQuery(queryAt < 0 ? null : target.substring(queryAt + 1));
            reply = route(method, path, query, exchange);
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", e.code);
            error.addProperty("errorText", e.getMessage());
            error.addProperty("error", e.getMessage());
            // The reply keeps the status carried by the ApiError, e.g. 401 with errorCode 4 for a
            // wrong password.
            reply = new Reply(e.status, "application/json; charset=utf-8", error.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any other runtime failure is answered with 500 and the exception's text as plain
            // text, so the client still gets a reply.
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        System.out.println(method + " " + path + " -> " + reply.status);
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // -1 tells HttpServer that there is no body; 0 would mean chunked encoding of unknown
        // length.
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(String method, String path, Map<String, List<String>> query, HttpExchange exchange) throws ApiError, IOException {
        // The method is part of each case, so a GET to a path that only has a POST case falls to
        // default and gets 404.
        switch (method + " " + path) {
            case "POST /api/user/register":
                return json(register(readJson(exchange)));
            case "POST /api/user/authentication":
                return json(signIn(readJson(exchange)));
            case "GET /api/user/authentication":
                // Sign-in through a social network is always refused with 401 and code 11; only
                // the networkType query value goes into the text.
                throw new ApiError(401, SOCIAL_NETWORK_AUTHORIZATION_FAILED,
                        "This server cannot check " + first(query, "networkType") + " tokens; sign in by e-mail");
            case "POST /api/file/upload":
                return json(upload(exchange));
            case "POST /api/statistics":
                // The kind label only tags the stored record; all four statistic routes are
                // handled in the same way.
                return json(statistic("usage", exchange));
            case "POST /api/TripStatistics/PostAnonymousStatistics":
                return json(statistic("economy", exchange));
            case "POST /api/TripStatistics/PostConnectionStatistics":
                return json(statistic("connection", exchange));
            case "POST /api/TripStatistics/PostTroubleCodeStatistics":
                return json(statistic("troubleCodes", exchange));
            case "GET /api/UserCar/brands":
                return json(toArray(data.catalogue("brands")));
            case "GET /api/UserCar/models":
                return json(toArray(data.catalogue("models")));
            case "GET /api/UserCar/years":
                // The query names BrandId and ModelId while catalogue entries use BrandID and
                // ModelID, so each pair maps the query name to the catalogue key.
                return json(toArray(data.catalogue("years", "BrandID", first(query, "BrandId"), "ModelID", first(query, "ModelId"))));
            case "GET /api/UserCar/engines":
                return json(toArray(data.catalogue("engines", "BrandID", first(query, "BrandId"), "CarModelYearId", first(query, "CarModelYearId"))));
            case "GET /api/UserCar/yearsForModels":
                return json(yearsForModels(query));
            case "GET /api/UserCar/cars":
                // user() throws 401 for an unknown or missing sessionId before any car is read.
                return json(data.carsOf(user(first(query, "sessionId"))));
            case "POST /api/UserCar/car":
                return json(data.saveCar(user(first(query, "sessionId")), readJson(exchange)));
            case "DELETE /api/UserCar/car":
                return json(deleteCar(query));
            case "GET /PostToForum":
            case "POST /PostToForum":
                return forum(method, query, exchange);
            default:
                // Topic pages are the only route matched by prefix; the rest of the path is taken
                // as the topic id.
                if (method.equals("GET") && path.startsWith("/Forum/Topic/")) {
                    return topicPage(path.substring("/Forum/Topic/".length()));
                }
                throw new ApiError(404, NO_DATA_FOUND, "No such address: " + method + " " + path);
        }
    }

    // --- accounts

    private JsonObject register(JsonObject request) throws ApiError {
        // string() turns a missing or JSON-null field into "", so an absent e-mail or password
        // fails the emptiness check below.
        String email = string(request, "email");
        String password = string(request, "password");
        String nickname = string(request, "nickname");
        if (email.isEmpty() || password.isEmpty()) {
            throw new ApiError(422, BAD_INPUT_DATA, "E-mail and password are needed");
        }
        ServerData.User user;
        // The lookups and the insert share one lock on data, so two registrations of one e-mail in
        // this block cannot both pass the check.
        synchronized (data) {
            if (data.findUser(email) != null) {
                throw new ApiError(422, SUCH_USER_ALREADY_EXISTS_IN_DATABASE, "This e-mail is already registered");
            }
            // An empty nickname skips the uniqueness check, so several accounts may have no
            // nickname.
            if (!nickname.isEmpty() && data.isNicknameTaken(nickname)) {
                throw new ApiError(422, NICKNAME_NOT_FREE, "This nickname is taken");
            }
            user = data.addUser(email, nickname, password);
        }
        // Registration signs the user in at once: the reply has the same fields as a sign-in.
        return session(user);
    }

    private JsonObject signIn(JsonObject request) throws ApiError {
        ServerData.User user = data.findUser(string(request, "email"));
        // An unknown e-mail and a wrong password give the same 401 with code 4.
        if (user == null || !user.password.equals(string(request, "password"))) {
            throw new ApiError(401, NO_SUCH_USER_IN_DATABASE, "Wrong e-mail or password");
        }
        return session(user);
    }

    private JsonObject session(ServerData.User user) {
        JsonObject response = new JsonObject();
        // Each call opens a new session through data.openSession; earlier sessions of the user are
        // not closed here.
        response.addProperty("session_guid", data.openSession(user));
        response.addProperty("user_id", user.id);
        response.addProperty("email", user.email);
        response.addProperty("nickname", user.nickname);
        return response;
    }

    /** The user of the session; an unknown session asks the app to sign in again. */
    private ServerData.User user(String sessionGuid) throws ApiError {
        ServerData.User user = data.sessionUser(sessionGuid);
        if (user == null) {
            throw new ApiError(401, USER_NOT_REGISTERED, "Unknown session, sign in again");
        }
        return user;
    }

    // --- files and statistics

    private JsonObject upload(HttpExchange exchange) throws ApiError, IOException {
        // The session comes from the session_guid header here, not from the query as on the car
        // routes.
        ServerData.User user = user(exchange.getRequestHeaders().getFirst("session_guid"));
        int type;
        try {
            // A missing file_type header gives null, which parseInt also rejects with
            // NumberFormatException, so it becomes 422 as well.
            type = Integer.parseInt(exchange.getRequestHeaders().getFirst("file_type"));
        } catch (NumberFormatException e) {
            throw new ApiError(422, BAD_INPUT_DATA, "file_type is not a number");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = contentType != null ? contentType.indexOf("boundary=") : -1;
        if (boundaryAt < 0) {
            throw new ApiError(422, FILE_NOT_VALID, "Not a multipart body");
        }
        byte[] body = readAll(exchange.getRequestBody());
        // The boundary is everything after "boundary=", trimmed; in the body it appears after
        // "--", and ISO-8859-1 keeps each character to one byte.
        byte[] delimiter = ("--" + contentType.substring(boundaryAt + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        // One part named "attachment": its headers end at the first empty line, its data at the
        // next CRLF and delimiter.
        int partStart = indexOf(body, delimiter, 0);
        int headersEnd = partStart < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
        int dataEnd = headersEnd < 0 ? -1 : indexOf(body, concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), delimiter), headersEnd);
        // The part headers run from the delimiter to the empty line and are decoded as UTF-8, so a
        // non-ASCII file name comes through.
        String partHeaders = headersEnd < 0 ? "" : new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
        // Only the first part is examined; if it is not the attachment, the upload fails even when
        // a later part is.
        if (dataEnd < 0 || !partHeaders.contains("name=\"attachment\"")) {
            throw new ApiError(422, FILE_NOT_VALID, "No attachment in the body");
        }
        int nameAt = partHeaders.indexOf("filename=\"");
        // The file name runs from just after the 10 characters of filename=" to the next quote;
        // with no filename it is "".
        String name = nameAt < 0 ? "" : partHeaders.substring(nameAt + 10, partHeaders.indexOf('"', nameAt + 10));
        // Only the text after the last "/" is kept, so a path such as "a/b/log.csv" is stored as
        // "log.csv".
        name = name.substring(name.lastIndexOf('/') + 1);
        // headersEnd points at the CRLF CRLF, so the data starts 4 bytes later; e.g. headersEnd
        // 100 and dataEnd 150 give 46 bytes, taken from index 104 to 149.
        byte[] file = new byte[dataEnd - headersEnd - 4];
        System.arraycopy(body, headersEnd + 4, file, 0, file.length);
        ServerData.StoredFile stored = data.addFile(user, type, name, file);
        System.out.println("  stored file " + stored.id + " '" + name + "' type " + type + ", " + file.length + " bytes");
        JsonObject response = new JsonObject();
        response.addProperty("FileID", stored.id);
        return response;
    }

    private JsonObject statistic(String kind, HttpExchange exchange) throws ApiError, IOException {
        Map<String, String> headers = new HashMap<>();
        // Only the client and authentication headers are stored with the record; headers that are
        // absent are left out.
        for (String header : new String[]{"client", "authentication"}) {
            String value = exchange.getRequestHeaders().getFirst(header);
            if (value != null) {
                headers.put(header, value);
            }
        }
        // readJson answers 422 with code 2 unless the body is a JSON object.
        ServerData.Statistic statistic = data.addStatistic(kind, headers, readJson(exchange));
        System.out.println("  stored statistic " + statistic.id + " (" + kind + ")");
        JsonObject response = new JsonObject();
        response.addProperty("StatisticID", statistic.id);
        return response;
    }

    // --- cars

    private JsonArray yearsForModels(Map<String, List<String>> query) {
        JsonArray result = new JsonArray();
        // One entry per modelId value, in query order and with repeats kept; a query with no
        // modelId gives an empty array.
        for (String modelId : all(query, "modelId")) {
            JsonObject modelYears = new JsonObject();
            // A modelId that is not a number throws NumberFormatException, which handle answers
            // with 500.
            modelYears.addProperty("ModelId", Long.parseLong(modelId));
            modelYears.add("Years", toArray(data.catalogue("years", "ModelID", modelId)));
            result.add(modelYears);
        }
        return result;
    }

    private JsonObject deleteCar(Map<String, List<String>> query) throws ApiError {
        ServerData.User user = user(first(query, "sessionId"));
        JsonObject car;
        try {
            // A missing carId ("" from first) or a non-numeric one counts as no such car, so the
            // reply is 404 rather than 500.
            car = data.carOf(user, Long.parseLong(first(query, "carId")));
        } catch (NumberFormatException e) {
            car = null;
        }
        if (car == null) {
            throw new ApiError(404, NO_DATA_FOUND, "No such car");
        }
        data.deleteCar(car);
        JsonObject response = new JsonObject();
        // The reply echoes the CarID of the deleted car as it is stored in the entity.
        response.add("CarID", car.get("CarID"));
        return response;
    }

    /** Brand, model and year of a car entity: names from the catalogue by id, else the custom ones. */
    private String describeCar(JsonObject car) {
        // CustomModelData holds a JSON object as a string; it is parsed only when the field is
        // present and not JSON null.
        JsonObject custom = car.has("CustomModelData") && !car.get("CustomModelData").isJsonNull()
                ? new JsonParser().parse(car.get("CustomModelData").getAsString()).getAsJsonObject() : new JsonObject();
        // E.g. a catalogue brand "Lada", no model id with custom Model "Niva", and year id 7
        // matching Year 2010 give "Lada Niva 2010".
        return name(car, "BrandID", "brands", "BrandName", custom, "Brand") + " "
                + name(car, "ModelID", "models", "ModelName", custom, "Model") + " "
                + name(car, "CarModelYearID", "years", "Year", custom, "Year");
    }

    private String name(JsonObject car, String idKey, String kind, String nameKey, JsonObject custom, String customKey) {
        if (car.has(idKey) && !car.get(idKey).isJsonNull()) {
            // A car's CarModelYearID is matched against the catalogue's YearID; brands and models
            // use the same key name on both sides.
            String idKeyInCatalogue = kind.equals("years") ? "YearID" : idKey;
            // The loop returns the name of the first matching entry; with no match it falls
            // through to the custom value.
            for (JsonObject entry : data.catalogue(kind, idKeyInCatalogue, car.get(idKey).getAsString())) {
                return entry.get(nameKey).getAsString();
            }
        }
        // With neither an id match nor a custom value the part is "", which leaves two spaces
        // together in describeCar's result.
        return custom.has(customKey) ? custom.get(customKey).getAsString() : "";
    }

    // --- forum

    /**
     * The page ForumActivity opens: a form for the message about the trouble code; its post adds the
     * message to the topic of the code. The page tells the app the outcome through
     * android.postMessage (action success with the topic's path, cancel or error).
     */
    private Reply forum(String method, Map<String, List<String>> query, HttpExchange exchange) throws IOException {
        // first gives "" when troubleCode is absent, which the checks below report as no trouble
        // code.
        String troubleCode = first(query, "troubleCode");
        ServerData.User user = data.sessionUser(first(query, "sessionGuid"));
        JsonObject car = null;
        try {
            // A missing or non-numeric userCarId leaves car null, reported below as a car not yet
            // on the server.
            car = user == null ? null : data.carOf(user, Long.parseLong(first(query, "userCarId")));
        } catch (NumberFormatException ignored) {
        }
        String error = null;
        if (user == null) {
            error = "Unknown session, sign in again";
        } else if (car == null || car.get("IsDeleted").getAsBoolean()) {
            error = "The car is not on the server yet; sync the cars first";
        } else if (troubleCode.isEmpty()) {
            error = "No trouble code";
        }
        JsonObject message = new JsonObject();
        String body;
        // Only a POST with no earlier error reads the form; a GET, or any error, leaves the
        // request body unread.
        if (error == null && method.equals("POST")) {
            // The form body is URL-encoded like a query, so parseQuery reads its message field; a
            // missing field gives "" and so the empty-message error.
            String text = first(parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)), "message").trim();
            if (text.isEmpty()) {
                error = "The message is empty";
            } else {
                // The stored message carries the user's nickname, the car's description and the
                // server's current time in milliseconds.
                ServerData.Posted posted = data.postToForum(troubleCode,
                        new ServerData.Message(user.nickname, describeCar(car), text, System.currentTimeMillis()));
                JsonObject result = new JsonObject();
                // topicUrl is a path on this server, the same one that topicPage serves.
                result.addProperty("topicUrl", "/Forum/Topic/" + posted.topic.id);
                result.addProperty("isNewTopic", posted.isNewTopic);
                message.addProperty("action", "success");
                message.add("result", result);
                body = "<p>Posted to <a href=\"/Forum/Topic/" + posted.topic.id + "\">the topic of " + html(troubleCode) + "</a>.</p>"
                        + script(message);
                return new Reply(200, "text/html; charset=utf-8", page(troubleCode, body));
            }
        }
        // Errors are still sent with status 200: the outcome reaches the app through the page's
        // script, not through the status.
        if (error != null) {
            message.addProperty("action", "error");
            message.addProperty("message", error);
            body = "<p>" + html(error) + "</p>" + script(message);
        } else {
            JsonObject cancel = new JsonObject();
            cancel.addProperty("action", "cancel");
            // With no error and no post the page is the form; a form with no action posts back to
            // the same URL with its query, and Cancel reports through tell.
            body = "<p>" + html(describeCar(car)) + "</p>"
                    + "<form method=\"post\"><textarea name=\"message\" rows=\"6\" cols=\"40\"></textarea><br>"
                    + "<button type=\"submit\">Post</button> "
                    + "<button type=\"button\" onclick='tell(" + gson.toJson(cancel) + ")'>Cancel</button></form>"
                    + "<script>function tell(m){if(window.android){android.postMessage(JSON.stringify(m));}}</script>";
        }
        return new Reply(200, "text/html; charset=utf-8", page(troubleCode, body));
    }

    private Reply topicPage(String id) throws ApiError {
        ServerData.Topic topic = null;
        try {
            // A non-numeric id leaves topic null, so it gets the same 404 as an unknown topic.
            topic = data.topic(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (topic == null) {
            throw new ApiError(404, NO_DATA_FOUND, "No such topic");
        }
        // Times are formatted in the server's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder body = new StringBuilder();
        // Each stored text is escaped with html() before it is put into the page.
        for (ServerData.Message message : data.messages(topic)) {
            body.append("<p><b>").append(html(message.nickname)).append("</b> (").append(html(message.car)).append(", ")
                    .append(format.format(new Date(message.time))).append(")<br>").append(html(message.text)).append("</p>");
        }
        return new Reply(200, "text/html; charset=utf-8", page(topic.troubleCode, body.toString()));
    }

    /**
     * The title is escaped here, while body is inserted as it is, so callers escape any text they
     * put into it.
     */
    private String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + "</body></html>";
    }

    /** Tells the app's page interface the message as soon as the page loads. */
    private String script(JsonObject message) {
        // Gson escapes <, >, & and ' as \\u00XX, so the JSON cannot end the script element.
        return "<script>if(window.android){android.postMessage(JSON.stringify(" + gson.toJson(message) + "));}</script>";
    }

    private static String html(String text) {
        // "&" is replaced first so that the entities added by the later replacements are not
        // escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // --- helpers

    private Reply json(JsonElement element) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(element));
    }

    private static JsonArray toArray(List<JsonObject> entries) {
        JsonArray array = new JsonArray();
        for (JsonObject entry : entries) {
            array.add(entry);
        }
        return array;
    }

    private JsonObject readJson(HttpExchange exchange) throws ApiError, IOException {
        try {
            // A parse failure, or a JSON value that is not an object, becomes 422 with code 2.
            return new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(422, BAD_INPUT_DATA, "The body is not a JSON object");
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A value that is an object or an array makes getAsString throw, which handle answers with
        // 500.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            // E.g. "a=1&a=2&b" gives {a: ["1", "2"], b: [""]}; keys keep their first order and "+"
            // decodes to a space.
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return result;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        // An absent key gives ""; of repeated values only the first counts.
        return values == null ? "" : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? Collections.<String>emptyList() : values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // The loop ends at end of stream, when read returns -1; read returns 0 only for an empty
        // buffer, which this one never is.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Used to build CRLF followed by the delimiter, the byte sequence that ends a part's data.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
