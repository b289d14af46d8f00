/*
 * Stand-in for the matchmaking server the app calls (the real server can't be had here). A small
 * working replacement on the JDK's HTTP server: it serves the app API under /app/index.php/ as
 * ../shared/SERVER.md describes it, keeps members, favourites, uploads and payments (in memory,
 * uploaded files in a folder), serves the uploads under /app/uploads/, and mounts the payment
 * gateway's stand-in (PaymentGateway) under /merchant/. Master lists, seed members and success
 * stories come from stubs/seed.json.
 *
 * Settings (system properties): stub.port (main only, default 8080), stub.data (default
 * stubs/seed.json relative to the working dir), stub.dir (uploads folder, default a new temp dir).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MatchmakingServer {

    /** Every key of a member as the app's parsers read it; customerId is the one number. */
    static final String[] FIELDS = {"customerName", "DOB", "TOB", "city", "state", "country", "genderType",
            "mobile", "emailId", "password", "bloodGroup", "gotra", "rashi", "kuldevat", "occupation",
            "qualification", "complexion", "height", "weight", "drinking", "smoking", "employedInId",
            "birthPlace", "maritalStatus", "ethnicity", "motherTongue", "aboutMe", "brideGroomExpectation",
            "fatherName", "fatherPhoneNo", "motherName", "motherPhoneNo", "customerImageName",
            "customerAstroImageName", "customerImageName_1", "customerImageName_2", "customerImageName_3",
            "NRI", "step1", "step2", "step3", "step4", "step5", "step6", "step7", "step8", "isBlocked",
            "isDeleted", "showProfile", "annual_income", "subCaste", "validity", "working_city",
            "paidProfile", "isSuperUser", "languagesknown", "foodhabits"};
    static final Map<String, String> DEFAULTS = Map.of("isBlocked", "N", "isDeleted", "N",
            "showProfile", "Y", "isSuperUser", "N", "paidProfile", "N", "NRI", "N");
    static final String[] SIGN_UP_REQUIRED = {"customerName", "emailId", "mobile", "password", "DOB",
            "birthPlace", "city", "state", "country"};
    static final String[] SIGN_UP_KEPT = {"customerName", "emailId", "mobile", "password", "DOB", "TOB",
            "birthPlace", "city", "state", "country", "genderType"};
    /** The keys each details endpoint stores. */
    static final Map<String, String[]> SECTIONS = Map.of(
            "personaldetails", new String[]{"customerName", "mobile", "DOB", "TOB", "state", "city",
                    "country", "birthPlace", "aboutMe"},
            "careerdetails", new String[]{"qualification", "occupation", "employedInId", "working_city",
                    "annual_income", "NRI"},
            "socialdetails", new String[]{"maritalStatus", "motherTongue", "gotra", "kuldevat", "rashi",
                    "ethnicity", "subCaste", "languagesknown"},
            "otherdetails", new String[]{"bloodGroup", "complexion", "smoking", "drinking", "foodhabits",
                    "weight", "height"},
            "familydetails", new String[]{"fatherName", "fatherPhoneNo", "motherName", "motherPhoneNo"},
            "brideGroomExpectation", new String[]{"brideGroomExpectation"});
    /** The registration step each registration endpoint completes. */
    static final Map<String, String> STEPS = Map.of("careerdetails", "step2", "socialdetails", "step3",
            "otherdetails", "step4", "familydetails", "step5");
    /** The filter keys and the member key each one matches. */
    static final Map<String, String> FILTERS = Map.of("maritalStatus", "maritalStatus",
            "motherTongue", "motherTongue", "rashi", "rashi", "state", "state", "occupation", "occupation",
            "nri", "NRI");
    /** all_uploads: each file key and the text of its success answer. */
    static final Map<String, String> UPLOADS = Map.of("customerAstroImageName", "Successfully uploaded kundali",
            "customerImageName_1", "Successfully uploaded bio pic",
            "customerImageName_2", "Successfully uploaded profile pic",
            "customerImageName_3", "Successfully uploaded profile pic");

    private final Gson gson = new Gson();
    private final Map<Integer, JsonObject> members = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final List<JsonObject> payments = new ArrayList<>();
    private final JsonObject master;
    private final JsonArray stories;
    private final Path uploads;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** An answer other than the normal one: its status code and message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private MatchmakingServer(int port, PaymentGateway gateway) throws IOException {
        String data = System.getProperty("stub.data", "stubs/seed.json");
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(data))).getAsJsonObject();
        master = seed.getAsJsonObject("master");
        stories = seed.getAsJsonArray("stories");
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject m = blankMember(e.getAsJsonObject().get("customerId").getAsInt());
            e.getAsJsonObject().entrySet().forEach(en -> m.add(en.getKey(), en.getValue()));
            members.put(m.get("customerId").getAsInt(), m);
        }
        String dir = System.getProperty("stub.dir");
        uploads = dir != null ? Files.createDirectories(Paths.get(dir)) : Files.createTempDirectory("stub-uploads");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/app/index.php/", this::handleApi);
        http.createContext("/app/uploads/", this::handleUpload);
        http.createContext("/merchant/", gateway);
        http.setExecutor(executor);
        http.start();
    }

    public static MatchmakingServer start(int port) throws IOException {
        return start(port, new PaymentGateway());
    }

    public static MatchmakingServer start(int port, PaymentGateway gateway) throws IOException {
        return new MatchmakingServer(port, gateway);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String host() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        MatchmakingServer server = start(Integer.getInteger("stub.port", 8080));
        System.out.println(server.host());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing

    private void handleApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/app/index.php/".length());
        List<String> seg = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) seg.add(s);
        byte[] body = ex.getRequestBody().readAllBytes();
        int code = 200;
        JsonObject answer;
        try {
            synchronized (this) {
                answer = route(seg, body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (Fail f) {
            code = f.code;
            answer = message(f.getMessage());
        }
        send(ex, code, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/app/uploads/".length());
        Path file = uploads.resolve(name).normalize();
        if (name.isEmpty() || !file.getParent().equals(uploads) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject route(List<String> seg, byte[] body, String contentType) throws IOException {
        String ep = seg.isEmpty() ? "" : seg.get(0);
        if (SECTIONS.containsKey(ep)) return details(ep, json(body));
        switch (ep) {
            case "login": return login(json(body));
            case "forgot_password": return forgotPassword(json(body));
            case "sign_up": return signUp(json(body));
            case "user_details": return data(arrayOf(view(member(at(seg, 1)), null)));
            case "list_gen": return listGen(at(seg, 2));
            case "filters": return filters(json(body));
            case "validity": return validity(member(at(seg, 1)));
            case "get_fvt": return getFavourites(member(str(json(body), "id")));
            case "add_fvt": return favourite(json(body), true);
            case "remove_fvt": return favourite(json(body), false);
            case "change_password": return changePassword(json(body));
            case "get_success_story": return data(stories.deepCopy());
            case "online_payment": return onlinePayment(json(body));
            case "isb_v_s_ia": return setFlag(json(body));
            case "master": return masterList(at(seg, 1));
            case "aboutdetails": return aboutDetails(Multipart.parse(body, contentType));
            case "moredetails": return moreDetails(Multipart.parse(body, contentType));
            case "customer_image": return customerImage(Multipart.parse(body, contentType));
            case "all_uploads": return allUploads(Multipart.parse(body, contentType));
            default: throw new Fail(404, "Not found");
        }
    }

    // ---- endpoints

    private JsonObject login(JsonObject in) {
        JsonObject m = byUsername(str(in, "username"));
        if (m == null) return message("Username Does not exist");
        if (!m.get("password").getAsString().equals(str(in, "password")))
            return message("Password does not match");
        return data(arrayOf(view(m, null)));
    }

    private JsonObject forgotPassword(JsonObject in) {
        return message(byUsername(str(in, "user_name")) == null ? "Username Does not exist"
                : "Password reset link has been sent to your email");
    }

    private JsonObject signUp(JsonObject in) {
        for (String key : SIGN_UP_REQUIRED)
            if (str(in, key).isEmpty()) return message("All fields are mandatory");
        if (byUsername(str(in, "emailId")) != null || byUsername(str(in, "mobile")) != null)
            return message("Email or mobile number is already registered");
        int id = members.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        JsonObject m = blankMember(id);
        for (String key : SIGN_UP_KEPT) m.addProperty(key, str(in, key));
        m.addProperty("step1", "done");
        members.put(id, m);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        return out;
    }

    private JsonObject details(String ep, JsonObject in) {
        JsonObject m = member(str(in, "id"));
        boolean any = false;
        for (String key : SECTIONS.get(ep)) any |= !str(in, key).isEmpty();
        if (!any) {
            // Career, Family and Other details read the refusal from "image", the others from "message".
            JsonObject out = message("Please enter required fields");
            out.addProperty("image", "Please enter required fields");
            return out;
        }
        for (String key : SECTIONS.get(ep)) if (in.has(key)) m.addProperty(key, str(in, key));
        if (STEPS.containsKey(ep)) m.addProperty(STEPS.get(ep), "done");
        return message("Details have been updated");
    }

    private JsonObject listGen(String viewerId) {
        int viewer = member(viewerId).get("customerId").getAsInt();
        JsonArray out = new JsonArray();
        for (JsonObject m : members.values())
            if (visibleTo(m, viewer)) out.add(view(m, viewer));
        return data(out);
    }

    private JsonObject filters(JsonObject in) {
        int viewer = member(str(in, "user_id")).get("customerId").getAsInt();
        JsonArray out = new JsonArray();
        for (JsonObject m : members.values()) {
            boolean match = visibleTo(m, viewer);
            for (Map.Entry<String, String> f : FILTERS.entrySet()) {
                JsonElement wanted = in.get(f.getKey());
                if (!match || wanted == null || !wanted.isJsonArray() || wanted.getAsJsonArray().size() == 0) continue;
                boolean found = false;
                for (JsonElement w : wanted.getAsJsonArray())
                    found |= w.getAsString().equalsIgnoreCase(str(m, f.getValue()));
                match = found;
            }
            if (match) out.add(view(m, viewer));
        }
        return data(out);
    }

    private JsonObject validity(JsonObject m) {
        JsonObject v = new JsonObject();
        v.addProperty("validity", str(m, "validity"));
        v.addProperty("isBlocked", str(m, "isBlocked"));
        JsonObject out = new JsonObject();
        out.add("data", v);
        return out;
    }

    private JsonObject getFavourites(JsonObject user) {
        int id = user.get("customerId").getAsInt();
        JsonArray out = new JsonArray();
        for (int fvt : favourites.getOrDefault(id, Set.of()))
            if (members.containsKey(fvt) && !"Y".equals(str(members.get(fvt), "isDeleted")))
                out.add(view(members.get(fvt), id));
        return data(out);
    }

    private JsonObject favourite(JsonObject in, boolean add) {
        int user = member(str(in, "user_id")).get("customerId").getAsInt();
        int fvt = member(str(in, "fvt_id")).get("customerId").getAsInt();
        Set<Integer> set = favourites.computeIfAbsent(user, k -> new LinkedHashSet<>());
        if (add) set.add(fvt);
        else set.remove(fvt);
        return message(add ? "Added to favourites" : "Removed from favourites");
    }

    private JsonObject changePassword(JsonObject in) {
        JsonObject m = member(str(in, "id"));
        if (!m.get("password").getAsString().equals(str(in, "old_password")))
            return message("Old password does not match");
        if (str(in, "new_password").isEmpty()) return message("Please enter required fields");
        m.addProperty("password", str(in, "new_password"));
        return message("Password has been changed");
    }

    private JsonObject onlinePayment(JsonObject in) {
        JsonObject m = member(str(in, "user_id"));
        payments.add(in.deepCopy());
        m.addProperty("step8", "done");
        m.addProperty("paidProfile", "Y");
        m.addProperty("validity", str(in, "date"));
        return message("Payment has been recorded");
    }

    private JsonObject setFlag(JsonObject in) {
        JsonObject m = member(str(in, "id"));
        String type = str(in, "type");
        // The app sends only showProfile here (Settings); no other field of a member changes.
        if (!type.equals("showProfile")) return message("Unknown type");
        m.addProperty(type, str(in, "u_value"));
        return message("Updated successfully");
    }

    private JsonObject masterList(String name) {
        if (!master.has(name)) throw new Fail(404, "No such list");
        JsonArray out = new JsonArray();
        for (JsonElement e : master.getAsJsonArray(name)) {
            JsonObject o = new JsonObject();
            o.add("name", e);
            out.add(o);
        }
        return data(out);
    }

    private JsonObject aboutDetails(Multipart form) throws IOException {
        JsonObject m = member(form.field("id"));
        if (!form.files.containsKey("customerImageName")) return uploadFailed("Please select an image");
        String stored = store(form, "customerImageName", m);
        m.addProperty("aboutMe", form.field("aboutMe"));
        m.addProperty("step6", "done");
        JsonObject out = uploaded();
        out.addProperty("image", stored);
        return out;
    }

    private JsonObject moreDetails(Multipart form) throws IOException {
        JsonObject m = member(form.field("id"));
        if (form.field("brideGroomExpectation").isEmpty()) return message("Please enter required fields");
        if (form.files.containsKey("customerAstroImageName")) store(form, "customerAstroImageName", m);
        m.addProperty("brideGroomExpectation", form.field("brideGroomExpectation"));
        m.addProperty("step7", "done");
        return message("More details has been updated");
    }

    private JsonObject customerImage(Multipart form) throws IOException {
        JsonObject m = member(form.field("id"));
        if (!form.files.containsKey("customerImageName")) return uploadFailed("Please select an image");
        store(form, "customerImageName", m);
        return uploaded();
    }

    private JsonObject allUploads(Multipart form) throws IOException {
        JsonObject m = member(form.field("id"));
        JsonObject out = new JsonObject();
        for (Map.Entry<String, String> u : UPLOADS.entrySet())
            if (form.files.containsKey(u.getKey())) {
                store(form, u.getKey(), m);
                out.addProperty(u.getKey(), u.getValue());
            }
        return out.size() > 0 ? out : message("Please select a file");
    }

    // ---- helpers

    /** Writes the file part `key` to the uploads folder and records its name on the member. */
    private String store(Multipart form, String key, JsonObject m) throws IOException {
        Multipart.FilePart part = form.files.get(key);
        String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "");
        if (name.isEmpty()) name = key + "_" + m.get("customerId").getAsString();
        Files.write(uploads.resolve(name), part.content);
        m.addProperty(key, name);
        return name;
    }

    private static JsonObject uploaded() {
        JsonObject out = new JsonObject();
        out.addProperty("u_status", "Upload successfully");
        return out;
    }

    private static JsonObject uploadFailed(String why) {
        JsonObject out = message(why);
        out.addProperty("u_status", "Upload failed");
        return out;
    }

    private static JsonObject blankMember(int id) {
        JsonObject m = new JsonObject();
        m.addProperty("customerId", id);
        for (String f : FIELDS) m.addProperty(f, DEFAULTS.getOrDefault(f, ""));
        return m;
    }

    /** The member with this id; a missing, unknown or deleted one answers 404. */
    private JsonObject member(String id) {
        JsonObject m = null;
        try {
            m = members.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (m == null || "Y".equals(str(m, "isDeleted"))) throw new Fail(404, "No such member");
        return m;
    }

    /** The member whose email (any case) or mobile is the given name, or null. */
    private JsonObject byUsername(String name) {
        if (name.isEmpty()) return null;
        for (JsonObject m : members.values())
            if (!"Y".equals(str(m, "isDeleted"))
                    && (name.equalsIgnoreCase(str(m, "emailId")) || name.equals(str(m, "mobile")))) return m;
        return null;
    }

    private static boolean visibleTo(JsonObject m, int viewer) {
        return m.get("customerId").getAsInt() != viewer && "N".equals(str(m, "isBlocked"))
                && "Y".equals(str(m, "showProfile")) && !"Y".equals(str(m, "isDeleted"));
    }

    /** A copy of the member; with a viewer, "status" says whether the viewer has it as a favourite. */
    private JsonObject view(JsonObject m, Integer viewer) {
        JsonObject out = m.deepCopy();
        if (viewer != null)
            out.addProperty("status", favourites.getOrDefault(viewer, Set.of())
                    .contains(m.get("customerId").getAsInt()) ? "Y" : "N");
        return out;
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Bad request");
        }
    }

    /** A value as text: strings as they are, numbers as written, absent or null as "". */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String at(List<String> seg, int i) {
        return i < seg.size() ? seg.get(i) : "";
    }

    private static JsonArray arrayOf(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonObject data(JsonArray a) {
        JsonObject out = new JsonObject();
        out.add("data", a);
        return out;
    }

    private static JsonObject message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out;
    }

    /** A multipart/form-data body: its text parts and its file parts. */
    static class Multipart {
        static class FilePart {
            final String fileName;
            final byte[] content;

            FilePart(String fileName, byte[] content) {
                this.fileName = fileName;
                this.content = content;
            }
        }

        final Map<String, String> fields = new HashMap<>();
        final Map<String, FilePart> files = new HashMap<>();

        String field(String name) {
            return fields.getOrDefault(name, "");
        }

        static Multipart parse(byte[] body, String contentType) {
            Multipart form = new Multipart();
            String boundary = null;
            for (String p : (contentType == null ? "" : contentType).split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary == null || !contentType.toLowerCase().startsWith("multipart/form-data"))
                throw new Fail(400, "Expected multipart/form-data");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // the CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) throw new Fail(400, "Unterminated multipart body");
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) throw new Fail(400, "Bad multipart part");
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = param(head, "name"), fileName = param(head, "filename");
                if (name != null && fileName != null) form.files.put(name, new FilePart(fileName, content));
                else if (name != null) form.fields.put(name, new String(content, StandardCharsets.UTF_8));
                pos = next;
            }
            return form;
        }

        /** A parameter of the part's Content-Disposition header, e.g. name="id". */
        private static String param(String head, String key) {
            for (String line : head.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                for (String p : line.split(";")) {
                    p = p.trim();
                    if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replaceAll("^\"|\"$", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
