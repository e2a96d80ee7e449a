// Stand-in for the app's backend services (authentication, consumer, consumption, media, location, update), its file storage and its video host, on 127.0.0.1.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One HTTP server on 127.0.0.1 that answers the app's backend calls from its own state: OAuth2
 * tokens (the accounts and profiles in files/accounts.json; "anonymous"/"any" gets an anonymous
 * token), terms per consumer, product registrations, uploads, profiles, signed file downloads, and
 * the video host's subtitle lists, files and view reports.
 * Run it with main, or in-process with start().
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 18765;
    private static final String SECURE = "secure";
    private static BackendServer running;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final String base;
    private final File files;
    private final byte[] signingKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    private final JsonObject accounts;
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Term> terms = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> acceptedTerms = new ConcurrentHashMap<>();
    private final List<Product> products = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> profiles = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> pushDevices = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploadSlots = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final List<Store> stores = new ArrayList<>();
    private final List<JsonObject> videoViews = new CopyOnWriteArrayList<>();

    private volatile int tokenLifetimeSeconds = 3600;
    private volatile boolean maintenance;
    private volatile String latestAppVersion = "3.9.1";
    private volatile String criticalAppVersion = "1.0.0";
    private volatile String latestFirmware = "2.0.0";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = new BackendServer(port, new File(System.getProperty("backend.files", "stubs/backend/files")));
        server.server.setExecutor(Executors.newCachedThreadPool());
        server.server.start();
        System.out.println("Backend stand-in listening on " + server.base);
    }

    /**
     * Starts the server once per process on the default port, with daemon threads, and returns it.
     */
    public static synchronized BackendServer start() {
        if (running == null) {
            // the port may still be held by a run that is ending: wait for it up to a minute
            for (int attempt = 0; running == null; attempt++) {
                try {
                    running = new BackendServer(DEFAULT_PORT, new File(System.getProperty("backend.files", "stubs/backend/files")));
                } catch (IOException e) {
                    if (attempt == 60) {
                        throw new IllegalStateException("Cannot listen on 127.0.0.1:" + DEFAULT_PORT, e);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        throw new IllegalStateException(stop);
                    }
                }
            }
            running.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            running.server.start();
        }
        return running;
    }

    private BackendServer(int port, File files) throws IOException {
        this.files = files;
        accounts = parse(new String(Files.readAllBytes(new File(files, "accounts.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        publishTerms("TC", "1", "Terms and conditions of use.");
        publishTerms("PP", "1", "Privacy notice.");
        publishTerms("DCS", "1", "Sharing of the devices' usage and error data.");
        stores.add(new Store("Central store", "SHOP", 52.5200, 13.4050, "IsDevices", "IsHeatsticks", "IsServiceCenter"));
        stores.add(new Store("North corner", "SHOP", 52.5450, 13.3900, "IsHeatsticks"));
        stores.add(new Store("East kiosk", "KIOSK", 52.5120, 13.4560, "IsHeatsticks"));
        stores.add(new Store("Airport service point", "SERVICE", 52.3667, 13.5033, "IsServiceCenter"));
    }

    // ---------------------------------------------------------------- state for tests and the start command

    public String getBaseUrl() {
        return base;
    }

    /** Clears every consumer's state, keeps the catalogues. */
    public void reset() {
        // tokens already handed out stay valid, as a backend's would
        acceptedTerms.clear();
        products.clear();
        profiles.clear();
        pushDevices.clear();
        uploadSlots.clear();
        uploads.clear();
        requests.clear();
        videoViews.clear();
        tokenLifetimeSeconds = 3600;
        maintenance = false;
    }

    public void publishTerms(String code, String version, String text) {
        terms.put(code, new Term(code, version, text));
    }

    public void setTokenLifetimeSeconds(int seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** While on, every call answers 503. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    public void setAppVersions(String latest, String critical) {
        latestAppVersion = latest;
        criticalAppVersion = critical;
    }

    public void setLatestFirmware(String version) {
        latestFirmware = version;
    }

    /**
     * Accepted terms (code to version) of a consumer: the user name for a signed-in token, else the
     * "c" header (the app's consumer id) sent with an anonymous token.
     */
    public Map<String, String> acceptedTerms(String consumer) {
        return acceptedTerms.getOrDefault(consumer, Collections.emptyMap());
    }

    /** The view reports the video host took (one entry a watched segment). */
    public List<JsonObject> videoViews() {
        return Collections.unmodifiableList(videoViews);
    }

    public List<Upload> uploads() {
        return Collections.unmodifiableList(uploads);
    }

    public List<Recorded> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** The last recorded request whose path ends with the given text. */
    public Recorded lastRequest(String pathEnd) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathEnd)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public int countRequests(String pathEnd) {
        return countRequests(pathEnd, "");
    }

    /** How many requests to a path ending so had a body containing the given text. */
    public int countRequests(String pathEnd, String bodyPart) {
        int count = 0;
        for (Recorded r : requests) {
            if (r.path.endsWith(pathEnd) && r.bodyText().contains(bodyPart)) {
                count++;
            }
        }
        return count;
    }

    /** Holds a serial as registered to a consumer, as an earlier registration would have left it. */
    public void addProduct(String consumer, String serial) {
        Product p = new Product(consumer, serial);
        p.status = "REGISTERED";
        products.add(p);
    }

    /** Registration status of a serial for a user, or null. */
    public String productStatus(String consumer, String serial) {
        Product p = findProduct(consumer, serial);
        return p == null ? null : p.status;
    }

    public Map<String, Object> profile(String consumer) {
        return profiles.get(consumer);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Recorded rec = new Recorded(ex, body);
            requests.add(rec);
            if (maintenance) {
                send(ex, 503, "text/plain", "Service unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            String service = path.length() > 1 ? path.substring(1, path.indexOf('/', 1) < 0 ? path.length() : path.indexOf('/', 1)) : "";
            String rest = path.substring(Math.min(path.length(), service.length() + 2));
            switch (service) {
                case "authentication":
                    if ("token".equals(rest) && "POST".equals(rec.method)) {
                        token(ex, rec);
                        return;
                    }
                    break;
                case "consumer":
                    consumer(ex, rec, rest);
                    return;
                case "consumption":
                    consumption(ex, rec, rest);
                    return;
                case "media":
                    media(ex, rec, rest);
                    return;
                case "location":
                    location(ex, rec, rest);
                    return;
                case "update":
                    if (rest.equals("ApplicationLatestVersion") && principal(ex, rec, false) != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("Version", latestAppVersion);
                        o.addProperty("CriticalVersion", criticalAppVersion);
                        o.addProperty("DownloadUrl", sign("app/latest.apk"));
                        json(ex, 200, o);
                    }
                    return;
                case "files":
                    file(ex, rec, rest);
                    return;
                case "upload":
                    upload(ex, rec, rest);
                    return;
                case "video":
                    video(ex, rest);
                    return;
                case "api":
                    videoApi(ex, rec, rest);
                    return;
                case "content":
                    // the pictures of the support answers, public as a content host serves them
                    File picture = new File(files, "content/" + rest);
                    if (rest.matches("[\\w-]+\\.png") && picture.isFile()) {
                        send(ex, 200, "image/png", Files.readAllBytes(picture.toPath()));
                        return;
                    }
                    break;
                case "campaign":
                    send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>" + rest + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    break;
            }
            error(ex, 404, "Not found: " + path);
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- authentication

    private void token(HttpExchange ex, Recorded rec) throws IOException {
        String client = rec.header("Authorization");
        // Only the shape of the Basic client credentials is checked: the decoded value needs an id
        // with no colon, a colon, then any secret, possibly empty. Neither part is ever compared
        // with a known client, so any such pair gets tokens here. An OAuth2 server, by contrast,
        // rejects a client whose id and secret it does not recognize, answering invalid_client.
        if (client == null || !client.startsWith("Basic ")
                || !new String(Base64.getMimeDecoder().decode(client.substring(6).trim()), StandardCharsets.UTF_8).matches("[^:]+:.*")) {
            oauthError(ex, 401, "invalid_client");
            return;
        }
        Map<String, String> form = parseQuery(rec.bodyText());
        String grant = form.get("grant_type");
        String user;
        if ("password".equals(grant)) {
            user = form.get("username");
            String password = form.get("password");
            if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                oauthError(ex, 400, "invalid_request");
                return;
            }
            boolean anonymous = "anonymous".equals(user) && "any".equals(password);
            if (!anonymous && !(accounts.has(user) && password.equals(accounts.getAsJsonObject(user).get("Password").getAsString()))) {
                oauthError(ex, 400, "invalid_grant");
                return;
            }
            if (anonymous) {
                user = null;
            }
        } else if ("refresh_token".equals(grant)) {
            Token old = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (old == null) {
                oauthError(ex, 400, "invalid_grant");
                return;
            }
            tokens.remove(old.access);
            user = old.user;
        } else {
            oauthError(ex, 400, "unsupported_grant_type");
            return;
        }
        Token t = new Token(user, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L);
        tokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.access);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", tokenLifetimeSeconds);
        o.addProperty("refresh_token", t.refresh);
        if (user != null) {
            JsonObject profile = new JsonObject();
            JsonObject account = accounts.getAsJsonObject(user).getAsJsonObject("Profile");
            profile.addProperty("email", user);
            profile.add("firstname", account.get("Firstname"));
            profile.add("lastname", account.get("Lastname"));
            profile.addProperty("role", "consumer");
            o.add("profile", profile);
        }
        json(ex, 200, o);
    }

    /**
     * The consumer a call acts for: the signed-in user, or for an anonymous token the "c" header.
     * Answers 401 and returns null when the token is missing, unknown, expired, or anonymous on a
     * call that needs a user.
     */
    private String principal(HttpExchange ex, Recorded rec, boolean secure) throws IOException {
        String auth = rec.header("Authorization");
        Token t = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (t == null || t.expiresAt < System.currentTimeMillis() || secure && t.user == null) {
            error(ex, 401, "Authorization has been denied for this request.");
            return null;
        }
        if (t.user != null) {
            return t.user;
        }
        String c = rec.header("c");
        return c != null && !c.isEmpty() ? c : "anonymous";
    }

    // ---------------------------------------------------------------- consumer

    private void consumer(HttpExchange ex, Recorded rec, String rest) throws IOException {
        String op = rec.method + " " + rest;
        boolean secure = rest.startsWith("ConsumerProducts") || rest.equals("CreateLoginToken") || rest.endsWith("ConsumerProfile")
                || rest.equals("Logs/UploadUrl") || rest.equals("ProductDiagnostic");
        String who = principal(ex, rec, secure);
        if (who == null) {
            return;
        }
        Map<String, String> q = rec.query;
        switch (op) {
            case "GET ConsumerTermAndConditions": {
                JsonArray pending = new JsonArray();
                Map<String, String> accepted = acceptedTerms(who);
                for (Term t : terms.values()) {
                    if (!t.version.equals(accepted.get(t.code))) {
                        pending.add(t.toJson(t.version));
                    }
                }
                json(ex, 200, pending);
                return;
            }
            case "GET AcceptedConsumerTermAndConditions": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> a : acceptedTerms(who).entrySet()) {
                    list.add(terms.get(a.getKey()).toJson(a.getValue()));
                }
                json(ex, 200, list);
                return;
            }
            case "POST ConsumerTermAndConditions":
            case "DELETE ConsumerTermAndConditions": {
                Map<String, String> accepted = acceptedTerms.computeIfAbsent(who, k -> new ConcurrentHashMap<>());
                for (JsonElement e : parse(rec.bodyText()).getAsJsonArray()) {
                    String code = e.getAsJsonObject().get("Code").getAsString();
                    if (!terms.containsKey(code)) {
                        error(ex, 400, "Unknown terms code " + code);
                        return;
                    }
                    if (rec.method.equals("POST")) {
                        accepted.put(code, e.getAsJsonObject().get("VersionNumber").getAsString());
                    } else {
                        accepted.remove(code);
                    }
                }
                send(ex, 200, null, null);
                return;
            }
            case "POST ConsumerProfile":
            case "POST ExternalConsumerProfile":
                profiles.computeIfAbsent(who, k -> new ConcurrentHashMap<>())
                        .putAll(gson.<Map<String, Object>>fromJson(rec.bodyText(), Map.class));
                send(ex, 200, null, null);
                return;
            case "GET ConsumerProfile":
            case "GET ExternalConsumerProfile": {
                Map<String, Object> profile = new LinkedHashMap<>();
                if (accounts.has(who)) {
                    profile.putAll(gson.<Map<String, Object>>fromJson(accounts.getAsJsonObject(who).get("Profile"), Map.class));
                }
                profile.putAll(profiles.getOrDefault(who, Collections.emptyMap()));
                profile.put("Email", who);
                json(ex, 200, gson.toJsonTree(profile));
                return;
            }
            case "POST CreateLoginToken": {
                JsonObject in = parse(rec.bodyText()).getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("ExpiryDate", utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", System.currentTimeMillis() + 600_000L));
                String link = in.has("AutologinLinkName") ? in.get("AutologinLinkName").getAsString() : "home";
                o.addProperty("CampaignUrlPersonal", base + "campaign/" + link.replaceAll("[^A-Za-z0-9_-]", "_") + "?session=" + UUID.randomUUID());
                json(ex, 200, o);
                return;
            }
            case "POST RegisterMobileDevice":
                pushDevices.put(String.valueOf(q.get("DeviceToken")), q);
                send(ex, 200, null, null);
                return;
            case "DELETE RevokeNotificationToken":
                pushDevices.remove(String.valueOf(q.get("DeviceToken")));
                send(ex, 200, null, null);
                return;
            case "GET ProductInfo": {
                String serial = q.get("serialNumber");
                if (!isSerial(serial)) {
                    error(ex, 404, "Unknown serial number");
                    return;
                }
                JsonArray list = new JsonArray();
                list.add(productInfo(serial));
                json(ex, 200, list);
                return;
            }
            case "POST ConsumerProductsAsync":
                register(ex, who, q.get("DeviceSerialNumber"));
                return;
            case "GET ConsumerProductsAsync":
            case "GET ConsumerProductsStatus": {
                JsonArray list = new JsonArray();
                for (Product p : products) {
                    if (p.consumer.equals(who)) {
                        if (rest.equals("ConsumerProductsStatus") && p.status.equals("REGISTERING")) {
                            p.status = p.outcome;
                        }
                        if (rest.equals("ConsumerProductsStatus") || p.status.equals("REGISTERED")) {
                            list.add(p.toJson());
                        }
                    }
                }
                json(ex, 200, list);
                return;
            }
            case "DELETE ConsumerProductsAsync": {
                boolean found = false;
                for (Product p : products) {
                    if (p.consumer.equals(who) && p.status.equals("REGISTERED")
                            && (p.productId.equals(q.get("ProductID")) || p.codentify.equals(q.get("codentifyid")))) {
                        products.remove(p);
                        found = true;
                    }
                }
                if (found) {
                    send(ex, 200, null, null);
                } else {
                    error(ex, 404, "No such registered product");
                }
                return;
            }
            case "GET ProductDiagnostic": {
                Product p = null;
                for (Product candidate : products) {
                    if (candidate.consumer.equals(who) && candidate.status.equals("REGISTERED") && candidate.codentify.equals(q.get("CodentifyID"))) {
                        p = candidate;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("Eligibility", p != null);
                o.addProperty("ResultCode", p != null ? "ELIGIBLE" : "PRODUCT_NOT_REGISTERED");
                String errorCode = q.get("DeviceErrorCode");
                if (p != null && errorCode != null && !errorCode.isEmpty()) {
                    o.addProperty("VoucherCode", "V" + Integer.toHexString((p.serial + errorCode).hashCode()).toUpperCase(Locale.US));
                    o.addProperty("EligibilityDueDate", utc("yyyy-MM-dd'T'HH:mm:ss", System.currentTimeMillis() + 30L * 86_400_000L));
                }
                JsonArray messages = new JsonArray();
                messages.add(p != null ? "Eligible for replacement" : "Product is not registered to this consumer");
                o.add("Response_Message", messages);
                json(ex, 200, o);
                return;
            }
            case "POST FirmwareUpdateGateway":
                firmware(ex, rec);
                return;
            case "GET Logs/UploadUrl":
                uploadUrl(ex, "logs", who);
                return;
            default:
                error(ex, 404, "Unknown consumer operation " + op);
        }
    }

    private void register(HttpExchange ex, String who, String serial) throws IOException {
        if (!isSerial(serial)) {
            error(ex, 400, "Invalid serial number");
            return;
        }
        Product mine = findProduct(who, serial);
        if (mine != null && mine.status.equals("REGISTERED")) {
            send(ex, 200, null, null);
            return;
        }
        products.remove(mine);
        Product p = new Product(who, serial);
        for (Product other : products) {
            if (other.serial.equalsIgnoreCase(serial) && other.status.equals("REGISTERED")) {
                p.outcome = "FAILED";
                p.statusMessage = "DEVICE_ALREADY_OWNED";
            }
        }
        products.add(p);
        send(ex, 200, null, null);
    }

    private Product findProduct(String who, String serial) {
        for (Product p : products) {
            if (p.consumer.equals(who) && p.serial.equalsIgnoreCase(serial)) {
                return p;
            }
        }
        return null;
    }

    private static boolean isSerial(String serial) {
        return serial != null && serial.length() >= 15 && serial.matches("[0-9A-Fa-f]+");
    }

    private JsonObject productInfo(String serial) {
        JsonObject o = new JsonObject();
        String s = serial.toUpperCase(Locale.US);
        o.addProperty("DeviceSerialNumber", serial);
        o.addProperty("CodentifyID", codentify(serial));
        o.addProperty("ProductID", s.substring(2, 10));
        o.addProperty("ProductName", "Device " + s.substring(2, 10));
        JsonObject material = new JsonObject();
        material.addProperty("MaterialGroup", "D" + s.substring(2, 6));
        material.addProperty("MaterialBrandFamily", "P" + s.substring(6, 10));
        material.addProperty("MaterialModelNumber", "M1");
        material.addProperty("MaterialColor", "STD");
        o.add("Material", material);
        return o;
    }

    private static String codentify(String serial) {
        String s = serial.toUpperCase(Locale.US);
        return "CD" + s.substring(s.length() - 10);
    }

    private void firmware(HttpExchange ex, Recorded rec) throws IOException {
        JsonObject in = parse(rec.bodyText()).getAsJsonObject();
        String action = in.get("UrlAction").getAsString();
        String[] parts = action.split("[/?]");
        Map<String, String> q = parseQuery(action.contains("?") ? action.substring(action.indexOf('?') + 1) : "");
        JsonObject result = new JsonObject();
        JsonArray updates = new JsonArray();
        boolean updatable = parts.length > 3 && "devices".equals(parts[1]) && compareVersions(q.get("version"), latestFirmware) < 0;
        if (updatable) {
            JsonObject item = new JsonObject();
            item.addProperty("firmware_type", "IMG");
            item.addProperty("version", latestFirmware);
            item.addProperty("sequence", 1);
            item.addProperty("download_url", sign("firmware/" + latestFirmware + ".img"));
            updates.add(item);
        }
        result.addProperty("updatable", updatable);
        result.add("updates", updates);
        JsonObject message = new JsonObject();
        message.add("result", result);
        JsonObject o = new JsonObject();
        o.addProperty("ResponseStatusCode", 200);
        o.addProperty("ResponseMessage", message.toString());
        json(ex, 200, o);
    }

    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) {
                return Long.compare(p, r);
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- consumption and uploads

    private void consumption(HttpExchange ex, Recorded rec, String rest) throws IOException {
        String who = principal(ex, rec, false);
        if (who == null) {
            return;
        }
        if (rec.method.equals("GET") && rest.equals("DeviceUsageData/UploadUrl")) {
            uploadUrl(ex, "usage", who);
        } else if (rec.method.equals("GET") && rest.equals("ConsumerFeedback/UploadUrl")) {
            uploadUrl(ex, "feedback", who);
        } else {
            error(ex, 404, "Unknown consumption operation " + rest);
        }
    }

    private void uploadUrl(HttpExchange ex, String kind, String who) throws IOException {
        Upload slot = new Upload(kind, who);
        String id = UUID.randomUUID().toString();
        uploadSlots.put(id, slot);
        JsonObject o = new JsonObject();
        o.addProperty("Url", base + "upload/" + kind + "/" + id);
        json(ex, 200, o);
    }

    private void upload(HttpExchange ex, Recorded rec, String rest) throws IOException {
        Upload slot = rec.method.equals("PUT") ? uploadSlots.remove(rest.substring(rest.indexOf('/') + 1)) : null;
        if (slot == null || !rest.startsWith(slot.kind + "/")) {
            error(ex, 403, "Upload URL is not valid");
            return;
        }
        slot.body = rec.body;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(rec.body))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                slot.entries.put(entry.getName(), new String(readAll(zip), StandardCharsets.UTF_8));
            }
        }
        uploads.add(slot);
        send(ex, 200, null, null);
    }

    // ---------------------------------------------------------------- media and files

    private void media(HttpExchange ex, Recorded rec, String rest) throws IOException {
        if (principal(ex, rec, false) == null) {
            return;
        }
        long expires = System.currentTimeMillis() + 3_600_000L;
        if (rec.method.equals("POST") && rest.equals("SignMediaUrlList")) {
            JsonArray list = new JsonArray();
            for (JsonElement name : parse(rec.bodyText()).getAsJsonObject().getAsJsonArray("mediaName")) {
                JsonObject o = new JsonObject();
                o.addProperty("MediaId", name.getAsString());
                o.addProperty("Url", sign(name.getAsString()));
                o.addProperty("ExpirationDate", utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", expires));
                list.add(o);
            }
            json(ex, 200, list);
        } else if (rec.method.equals("GET") && rest.equals("link")) {
            String guid = String.valueOf(rec.query.get("MediaGuid"));
            String[] found = new File(files, "media").list((dir, name) -> name.startsWith(guid));
            if (found == null || found.length == 0) {
                error(ex, 404, "Media not found");
                return;
            }
            JsonObject o = new JsonObject();
            // a folder is a video of the video host, with its subtitles beside it
            o.addProperty("Url", new File(files, "media/" + found[0]).isDirectory() ? base + "video/" + guid + "/" + signature(guid, 0) + "/video.mp4" : sign("media/" + found[0]));
            o.addProperty("ExpirationDate", utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", expires));
            o.addProperty("ExternalMediaKey", guid);
            json(ex, 200, o);
        } else {
            error(ex, 404, "Unknown media operation " + rest);
        }
    }

    /** A download URL for a file below the files folder, signed and valid for an hour. */
    private String sign(String name) {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        return base + "files/" + name + "?expires=" + expires + "&signature=" + signature(name, expires);
    }

    private String signature(String name, long expires) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((name + "\n" + expires).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void file(HttpExchange ex, Recorded rec, String name) throws IOException {
        String expires = rec.query.get("expires");
        if (expires == null || !expires.matches("\\d+") || Long.parseLong(expires) < System.currentTimeMillis() / 1000
                || !signature(name, Long.parseLong(expires)).equals(rec.query.get("signature"))) {
            error(ex, 403, "Signature does not match");
            return;
        }
        File file = new File(files, name).getCanonicalFile();
        File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
        if (!file.getPath().startsWith(files.getCanonicalPath() + File.separator) || !file.isFile() && !(name.endsWith(".zip") && folder.isDirectory())) {
            error(ex, 404, "No such file " + name);
            return;
        }
        long modified = (file.isFile() ? file.lastModified() : newest(folder)) / 1000 * 1000;
        String since = rec.header("If-Modified-Since");
        if (since != null) {
            try {
                if (modified <= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(since).getTime()) {
                    send(ex, 304, null, null);
                    return;
                }
            } catch (ParseException ignored) {
                // an unreadable date downloads the file
            }
        }
        byte[] data = file.isFile() ? withBase(name, Files.readAllBytes(file.toPath())) : zip(folder);
        ex.getResponseHeaders().set("Last-Modified", utc("EEE, dd MMM yyyy HH:mm:ss 'GMT'", modified));
        send(ex, 200, name.endsWith(".json") ? "application/json" : "application/octet-stream", data);
    }

    /** A JSON file names this server as ${base}: it goes out with this server's base URL. */
    private byte[] withBase(String name, byte[] data) {
        return name.endsWith(".json") ? new String(data, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8) : data;
    }

    private static long newest(File folder) {
        long newest = folder.lastModified();
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            newest = Math.max(newest, child.isDirectory() ? newest(child) : child.lastModified());
        }
        return newest;
    }

    private byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addToZip(zip, folder, "");
        }
        return out.toByteArray();
    }

    private void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                // folders get their own entry ahead of their files, as zip tools write them
                zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(withBase(child.getName(), Files.readAllBytes(child.toPath())));
                zip.closeEntry();
            }
        }
    }

    // ---------------------------------------------------------------- video host (a media folder a video: video.mp4 and its subtitles LOCALE.srt)

    /** The folder of a video whose token matches, or null. */
    private File videoFolder(String id, String token) throws IOException {
        File folder = new File(files, "media/" + id).getCanonicalFile();
        boolean known = folder.getParentFile().equals(new File(files, "media").getCanonicalFile()) && folder.isDirectory();
        return known && signature(id, 0).equals(token) ? folder : null;
    }

    private void video(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        File folder = parts.length == 3 ? videoFolder(parts[0], parts[1]) : null;
        File file = folder == null ? null : new File(folder, parts[2]);
        if (file == null || !file.isFile() || parts[2].startsWith(".")) {
            error(ex, 404, "No such video file " + rest);
            return;
        }
        send(ex, 200, parts[2].endsWith(".mp4") ? "video/mp4" : "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
    }

    private void videoApi(HttpExchange ex, Recorded rec, String rest) throws IOException {
        if (rest.equals("photo/subtitle/list")) {
            File folder = videoFolder(String.valueOf(rec.query.get("photo_id")), rec.query.get("token"));
            if (folder == null) {
                error(ex, 404, "No such video");
                return;
            }
            JsonArray subtitles = new JsonArray();
            for (String name : folder.list((dir, n) -> n.endsWith(".srt"))) {
                JsonObject o = new JsonObject();
                o.addProperty("key", name.substring(0, name.length() - 4));
                o.addProperty("text", "/video/" + folder.getName() + "/" + rec.query.get("token") + "/" + name);
                subtitles.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("subtitles", subtitles);
            json(ex, 200, o);
        } else if (rest.equals("analytics/report/batch")) {
            List<JsonObject> views = new ArrayList<>();
            for (JsonElement e : parse(String.valueOf(rec.query.get("data"))).getAsJsonArray()) {
                JsonObject view = e.getAsJsonObject();
                if (videoFolder(view.get("photo_id").getAsString(), view.get("token").getAsString()) == null) {
                    error(ex, 400, "Unknown video in report");
                    return;
                }
                views.add(view);
            }
            videoViews.addAll(views);
            send(ex, 200, null, null);
        } else {
            error(ex, 404, "Unknown video operation " + rest);
        }
    }

    // ---------------------------------------------------------------- location

    private void location(HttpExchange ex, Recorded rec, String rest) throws IOException {
        if (principal(ex, rec, false) == null) {
            return;
        }
        if (!rec.method.equals("POST") || !rest.equals("SearchLocation")) {
            error(ex, 404, "Unknown location operation " + rest);
            return;
        }
        double lat = Double.parseDouble(rec.query.get("latitude"));
        double lng = Double.parseDouble(rec.query.get("longitude"));
        double distance = Double.parseDouble(rec.query.getOrDefault("distance", "50"));
        int top = Integer.parseInt(rec.query.getOrDefault("top", "20"));
        List<String> wanted = new ArrayList<>();
        if (!rec.bodyText().trim().isEmpty()) {
            JsonObject filter = parse(rec.bodyText()).getAsJsonObject().getAsJsonObject("LocationAttribute");
            for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
                if (e.getValue().getAsBoolean()) {
                    wanted.add(e.getKey());
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (Store s : stores) {
            double km = s.distanceKm(lat, lng);
            if (km <= distance && s.attributes.containsAll(wanted)) {
                found.add(s.toJson(km));
            }
        }
        found.sort((a, b) -> Double.compare(a.get("Distance").getAsDouble(), b.get("Distance").getAsDouble()));
        JsonArray list = new JsonArray();
        found.stream().limit(top).forEach(list::add);
        json(ex, 200, list);
    }

    // ---------------------------------------------------------------- plumbing

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject value = new JsonObject();
        value.addProperty("value", message);
        JsonObject msg = new JsonObject();
        msg.add("message", value);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("serviceError", msg);
        json(ex, code, o);
    }

    private void oauthError(HttpExchange ex, int code, String error) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        json(ex, code, o);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }

    private static String utc(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // ---------------------------------------------------------------- records

    /** One request as it arrived: method, path, decoded query, headers and body. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Headers headers;
        public final byte[] body;

        Recorded(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
            this.headers = ex.getRequestHeaders();
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One finished upload: its kind (usage, feedback, logs), consumer, raw body and unzipped entries. */
    public static final class Upload {
        public final String kind;
        public final String consumer;
        public final Map<String, String> entries = new LinkedHashMap<>();
        public byte[] body;

        Upload(String kind, String consumer) {
            this.kind = kind;
            this.consumer = consumer;
        }
    }

    private static final class Token {
        final String user;
        final long expiresAt;
        final String access = UUID.randomUUID().toString();
        final String refresh = UUID.randomUUID().toString();

        Token(String user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Term {
        final String code;
        final String version;
        final String text;

        Term(String code, String version, String text) {
            this.code = code;
            this.version = version;
            this.text = text;
        }

        JsonObject toJson(String acceptedVersion) {
            JsonObject o = new JsonObject();
            o.addProperty("Code", code);
            o.addProperty("VersionNumber", acceptedVersion);
            o.addProperty("Text", text);
            o.addProperty("Description", code + " " + acceptedVersion);
            o.addProperty("ExternalTermAndConditionID", code + "-" + acceptedVersion);
            return o;
        }
    }

    private final class Product {
        final String consumer;
        final String serial;
        final String codentify;
        final String productId;
        final String registeredOn = utc("yyyy-MM-dd'T'HH:mm:ss", System.currentTimeMillis());
        String status = "REGISTERING";
        String outcome = "REGISTERED";
        String statusMessage;

        Product(String consumer, String serial) {
            this.consumer = consumer;
            this.serial = serial;
            this.codentify = codentify(serial);
            this.productId = serial.substring(2, 10).toUpperCase(Locale.US);
        }

        JsonObject toJson() {
            JsonObject o = productInfo(serial);
            o.remove("Material");
            o.addProperty("Status", status);
            o.addProperty("StatusMessage", statusMessage);
            o.addProperty("RegisteredOn", registeredOn);
            o.addProperty("IsBLEDevice", true);
            o.addProperty("ProductKey", productId);
            return o;
        }
    }

    private static final class Store {
        final String name;
        final String type;
        final double lat;
        final double lng;
        final List<String> attributes;

        Store(String name, String type, double lat, double lng, String... attributes) {
            this.name = name;
            this.type = type;
            this.lat = lat;
            this.lng = lng;
            this.attributes = java.util.Arrays.asList(attributes);
        }

        double distanceKm(double la, double lo) {
            double dLat = Math.toRadians(lat - la);
            double dLng = Math.toRadians(lng - lo);
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        }

        JsonObject toJson(double km) {
            JsonObject o = new JsonObject();
            o.addProperty("SystemName", name);
            o.addProperty("LocationTypeCode", type);
            o.addProperty("LocationGuid", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString());
            o.addProperty("Latitude", lat);
            o.addProperty("Longitude", lng);
            o.addProperty("Distance", Math.round(km * 1000));
            o.addProperty("Address", name + " street 1");
            o.addProperty("City", "Berlin");
            o.addProperty("WorkingHours", "Mon-Sat 10:00-20:00");
            JsonArray attrs = new JsonArray();
            for (String a : attributes) {
                JsonObject attr = new JsonObject();
                attr.addProperty("AttributeCode", a);
                attr.addProperty("Value", "true");
                attrs.add(attr);
            }
            o.add("LocationAttributes", attrs);
            return o;
        }
    }
}
