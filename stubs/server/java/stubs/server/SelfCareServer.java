// Stands in for the operator's self-care server, which can't be had: the endpoints the app's url_*
// strings name, at https://127.0.0.1:PORT/selfcare/NAME (port: -Dselfcare.port, default 18443), answering
// from state seeded from stubs/server/selfcare-data.json (folder: -Dselfcare.dir, default stubs/server).
// A request's fields are its query params merged with its JSON body (the app GETs or POSTs, see
// shared/server-api.md). Errors: HTTP status = the app's error code (core/type/Code); release's refusal
// carries the text the user is shown. Its SMS (new passwords) go to stdout. Date placeholders in the
// data: ${day+N} = today + N days (yyyy-MM-dd);
// ${base} = the server's URL; call records carry a day offset from today. /selfcare/img/NAME.png
// draws a plain picture for the image URLs the data names.
// Field names of the models the code lacks, as their callers read them (the data file uses them):
// Service {id, title, desc, enabled, onPrice, nextPrice, freqType (FrequencyType)};
// News {id, title, date, content (HTML), imgUrl}; Faq {question, answer (HTML)};
// MarkerPoint {id, title, city, phoneNumber, snippet (HTML)};
// ContactListWrapper {group, contacts}; MessageType ids: 0 new, 1 READ, 2 REMOVED. App: no endpoint.
// Certificates (made once; the CA's key was not kept), -storepass selfcare on each, S="-startdate 2020/01/01 -validity 21915":
//   keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -dname "CN=Self-care stub CA" -ext bc:c $S -storetype PKCS12 -keystore ca.p12
//   keytool -exportcert -alias ca -keystore ca.p12 -file src/main/res/raw/root_cert.cer
//   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -dname "CN=localhost" $S -storetype PKCS12 -keystore server.p12
//   keytool -certreq -alias server -keystore server.p12 | keytool -gencert -alias ca -keystore ca.p12
//       -ext san=ip:127.0.0.1,dns:localhost $S -rfc > server.pem
//   keytool -importcert -alias ca -file root_cert.cer -keystore server.p12 -noprompt
//   keytool -importcert -alias server -file server.pem -keystore server.p12; keytool -delete -alias ca -keystore server.p12
// trust.p12 holds the CA alone: the test JVM's trust store (pom), as a device would trust the operator's
// picture host, so that Picasso loads the pictures the data names:
//   keytool -importcert -noprompt -alias ca -file src/main/res/raw/root_cert.cer -storetype PKCS12 -keystore stubs/server/trust.p12
package stubs.server;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SelfCareServer {
    private static final String PREFIX = "/selfcare", PASSWORD = "selfcare";
    private static final String[] USER = {"name", "surname", "midlename", "phone", "lang", "individ", "zone", "lastAmount", "lastDate", "country"};
    private static final String[] TARIFF = {"id", "zone", "title", "reusable", "nextFeeDate", "fee", "imageUrl"};
    private static final String[] SERVICE = {"id", "title", "desc", "onPrice", "nextPrice", "freqType"};
    private static final List<String> TRAFFIC = Arrays.asList("ALL", "SMS", "VOICE", "DATA", "PAY");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final ObjectMapper M = new ObjectMapper().setNodeFactory(JsonNodeFactory.withExactBigDecimals(true))
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS).enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);
    private static SelfCareServer instance;

    private final Path dir = Paths.get(System.getProperty("selfcare.dir", "stubs/server"));
    private final Random random = new Random();
    private final Map<String, ObjectNode> subscribers = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final String base;
    private final Thread keeper;
    private ObjectNode data;

    /** Starts the server once per JVM on the configured port, with the seed state. */
    public static synchronized SelfCareServer start() {
        if (instance == null || !instance.keeper.isAlive()) {
            try {
                instance = new SelfCareServer(Integer.getInteger("selfcare.port", 18443));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private SelfCareServer(int port) throws Exception {
        // A copy loaded by another class loader (each Robolectric sandbox has its own) may hold the
        // port: its keeper thread, found by name, stops it (and that copy starts anew when used again).
        String name = "selfcare-server-" + port;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name)) {
                t.interrupt();
                t.join();
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        // The first provider's TLS: in a Robolectric sandbox that is Conscrypt, and the JDK's own
        // TLS fails to start there.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PREFIX + "/", this::handle);
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
        reset();
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                server.stop(0);
            }
        }, name);
        keeper.setDaemon(true);
        keeper.start();
        log("listening on " + base);
    }

    /** Reloads the seed: subscribers, catalogues; all sessions end. */
    public synchronized void reset() {
        try {
            Matcher m = Pattern.compile("\\$\\{day([+-]\\d+)}").matcher(
                    new String(Files.readAllBytes(dir.resolve("selfcare-data.json")), UTF_8).replace("${base}", base));
            StringBuffer text = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(text, LocalDate.now().plusDays(Long.parseLong(m.group(1))).toString());
            }
            data = (ObjectNode) M.readTree(m.appendTail(text).toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        subscribers.clear();
        sessions.clear();
        for (JsonNode s : data.remove("subscribers")) {
            ((ObjectNode) s).put("lockedUntil", System.currentTimeMillis() + 1000 * s.path("lockSeconds").asLong());
            subscribers.put(s.get("phone").asText(), (ObjectNode) s);
        }
    }

    public String getBaseUrl() {
        return base;
    }

    public synchronized String getPassword(String msisdn) {
        return subscribers.get(msisdn).get("password").asText();
    }

    public synchronized long getTariffId(String msisdn) {
        return subscribers.get(msisdn).get("tariff").asLong();
    }

    public synchronized BigDecimal getBalance(String msisdn) {
        return main(subscribers.get(msisdn)).get("value").decimalValue();
    }

    public synchronized List<Long> getEnabledServices(String msisdn) {
        List<Long> ids = new ArrayList<>();
        subscribers.get(msisdn).get("services").forEach(id -> ids.add(id.asLong()));
        return ids;
    }

    /** 0 new, 1 read, 2 removed. */
    public synchronized int getMessageStatus(String msisdn, long messageId) {
        return message(subscribers.get(msisdn), messageId).get("status").asInt();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PREFIX.length() + 1);
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            if (name.startsWith("img/")) {
                type = "image/png";
                body = image(name);
            } else {
                JsonNode answer = answer(name, params(ex));
                body = answer == null ? new byte[0] : M.writeValueAsBytes(answer);
            }
        } catch (Fail f) {
            code = f.code;
            type = f.body.isTextual() ? "text/plain; charset=utf-8" : type;
            body = f.body.isTextual() ? f.body.asText().getBytes(UTF_8) : M.writeValueAsBytes(f.body);
        } catch (Exception e) {
            e.printStackTrace();
            code = 599;
            body = M.writeValueAsBytes(fail(599).body);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static ObjectNode params(HttpExchange ex) throws IOException {
        ObjectNode p = M.createObjectNode();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            SdkServer.form(query).forEach(p::put);
        }
        byte[] json = ex.getRequestBody().readAllBytes();
        if (json.length > 0) {
            p.setAll((ObjectNode) M.readTree(json));
        }
        return p;
    }

    private JsonNode answer(String name, ObjectNode p) {
        switch (name) {
            case "login_with_user_info": return login(p);
            case "release": return release(p);
            case "news": return data.get("news");
            case "offers": return data.get("offers");
            case "contact": return data.get("contacts");
            case "map": return data.get("branches");
            case "country_list": return pickAll(data.get("countries"), "id", "name", "code", "zoneId");
            case "offer_by_id": return orFail(find(data.get("offers"), "/offer/id", p.path("offer_id").asLong()), 538);
            case "faq": {
                ArrayNode faq = M.createArrayNode();
                data.get("faq").forEach(c -> faq.addObject().put("cat", c.get("cat").asText())
                        .set("faqs", pickAll(c.get("faqs"), "question", "answer")));
                return faq;
            }
            case "faq_by_id": return pick(orFail(findInCategories(data.get("faq"), "faqs", p.path("faq_id").asLong()), 599), "question", "answer");
        }
        String phone = sessions.get(p.path("session").asText());
        if (phone == null) {
            throw fail(598);
        }
        ObjectNode s = subscribers.get(phone);
        switch (name) {
            case "resources": return resources(s);
            case "services": {
                ArrayNode services = M.createArrayNode();
                data.get("services").forEach(c -> services.addObject().put("cat", c.get("cat").asText())
                        .set("srvs", services(s, c.get("srvs"))));
                return services;
            }
            case "service_add": return serviceAdd(s, p.path("serv_id").asLong());
            case "service_rem": return serviceRem(s, p.path("serv_id").asLong());
            case "tariffs": {
                ArrayNode tariffs = M.createArrayNode();
                data.get("tariffs").forEach(t -> tariffs.add(t.get("id").asLong() == s.get("tariff").asLong() ? tariff(s) : pick(t, TARIFF)));
                return tariffs;
            }
            case "tariff_dtl": {
                JsonNode t = orFail(tariffById(p.path("trpl_id").asLong()), 533);
                ObjectNode details = pick(t, "priceDetails", "infoDetails");
                return details.set("tariffChangePrice", t.get("changePrice"));
            }
            case "check_payback": {
                orFail(tariffById(p.path("trpl_id").asLong()), 540);
                return M.createObjectNode().put("payback", payback(s)).put("tariffName", currentTariff(s).get("title").asText());
            }
            case "tariff_chng": return changeTariff(s, p.path("trpl_id").asLong(), false);
            case "tariff_chng_payback": return changeTariff(s, p.path("trpl_id").asLong(), true);
            case "tariff_reuse": {
                JsonNode t = currentTariff(s);
                if (!t.get("reusable").asBoolean()) throw fail(537);
                charge(s, t.get("fee").decimalValue());
                renew(s, t);
                log(phone + " reconnected tariff " + t.get("title").asText());
                return null;
            }
            case "detalisation": return detalisation(s, p);
            case "messages": {
                ArrayNode messages = M.createArrayNode();
                for (JsonNode m : s.get("messages")) {
                    if (m.get("status").asInt() != 2) {
                        messages.add(pick(m, "id", "title", "text", "startDate").put("read", m.get("status").asInt() == 1));
                    }
                }
                return messages;
            }
            case "message_list_change_status":
                p.path("messageIds").forEach(id -> setStatus(s, id.asLong(), p.path("newStatus").asInt()));
                return null;
            case "message_change_status":
                setStatus(s, p.path("message_id").asLong(), p.path("status").asInt());
                return null;
            case "country_info": {
                JsonNode country = orFail(find(data.get("countries"), "/id", p.path("country_id").asLong()), 599);
                ObjectNode info = M.createObjectNode();
                JsonNode prices = data.get("roamingPrices").get(country.get("zoneId").asText());
                info.set("servicePrices", prices != null ? prices : M.createArrayNode());
                ArrayNode services = M.createArrayNode();
                country.get("services").forEach(id -> services.add(service(id.asLong())));
                info.set("services", services(s, services));
                return info.put("oldSim", s.path("oldSim").asBoolean());
            }
        }
        throw fail(404);
    }

    private JsonNode login(ObjectNode p) {
        ObjectNode s = unlocked(p.path("msisdn").asText());
        if (!s.get("password").asText().equals(p.path("password").asText())) {
            throw fail(522);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, s.get("phone").asText());
        log(s.get("phone").asText() + " logged in, session " + session);
        ObjectNode user = pick(s, USER).put("session", session).put("balance", main(s).get("value").decimalValue());
        return user.set("tariff", tariff(s));
    }

    private JsonNode release(ObjectNode p) {
        ObjectNode s;
        try {
            s = unlocked(p.path("msisdn").asText());
        } catch (Fail f) {
            throw new Fail(f.code, TextNode.valueOf(f.code == 523 ? "This number is not a subscriber's."
                    : "The account is blocked. Try again in " + (f.body.get("time").asLong() + 59) / 60 + " min."));
        }
        String password = String.format("%04d", random.nextInt(10000));
        s.put("password", password);
        log("SMS to " + s.get("phone").asText() + ": Password: " + password);
        return null;
    }

    private ObjectNode unlocked(String msisdn) {
        ObjectNode s = subscribers.get(msisdn);
        if (s == null) {
            throw fail(523);
        }
        long left = s.get("lockedUntil").asLong() - System.currentTimeMillis();
        if (left > 0) {
            throw new Fail(597, M.createObjectNode().put("time", (left + 999) / 1000));
        }
        return s;
    }

    private JsonNode resources(ObjectNode s) {
        ObjectNode r = M.createObjectNode();
        r.set("accumulators", typed(s.get("accumulators"), "ACCUMULATOR"));
        ArrayNode discounts = typed(s.get("discounts"), "PACKAGE");
        for (JsonNode d : discounts) {
            if (d.hasNonNull("value")) {
                ((ObjectNode) d).put("unUsed", d.get("value").decimalValue().subtract(d.get("used").decimalValue()));
            }
        }
        r.set("discounts", discounts);
        r.set("prepaids", typed(s.get("prepaids"), "PREPAID"));
        r.set("currentTariff", tariff(s));
        int unread = 0;
        for (JsonNode m : s.get("messages")) {
            unread += m.get("status").asInt() == 0 ? 1 : 0;
        }
        r.putObject("menu").put("numberOfNewMessages", unread).setAll((ObjectNode) s.get("banner"));
        return r;
    }

    private static ArrayNode typed(JsonNode resources, String resourceType) {
        ArrayNode list = M.createArrayNode();
        resources.forEach(res -> list.add(((ObjectNode) res.deepCopy()).put("resourceType", resourceType)));
        return list;
    }

    private JsonNode tariffById(long id) {
        return find(data.get("tariffs"), "/id", id);
    }

    private JsonNode currentTariff(ObjectNode s) {
        return tariffById(s.get("tariff").asLong());
    }

    private ObjectNode tariff(ObjectNode s) {
        return pick(currentTariff(s), TARIFF).set("nextFeeDate", s.get("nextFeeDate"));
    }

    /** The unused part of the current monthly fee: fee * days left / 30; 543 when nothing is left. */
    private BigDecimal payback(ObjectNode s) {
        long days = !s.path("nextFeeDate").isTextual() ? 0
                : ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s.get("nextFeeDate").asText()));
        BigDecimal fee = currentTariff(s).get("fee").decimalValue();
        BigDecimal payback = days <= 0 ? BigDecimal.ZERO
                : fee.multiply(BigDecimal.valueOf(Math.min(days, 30))).divide(BigDecimal.valueOf(30), 2, RoundingMode.HALF_UP);
        if (payback.signum() <= 0) {
            throw fail(543);
        }
        return payback;
    }

    private JsonNode changeTariff(ObjectNode s, long id, boolean withPayback) {
        JsonNode t = tariffById(id);
        if (t == null || id == s.get("tariff").asLong()) {
            throw fail(withPayback ? 541 : 529);
        }
        BigDecimal payback = withPayback ? payback(s) : BigDecimal.ZERO;
        charge(s, t.get("changePrice").decimalValue().subtract(payback));
        s.put("tariff", id);
        renew(s, t);
        log(s.get("phone").asText() + " changed tariff to " + t.get("title").asText() + ", payback " + payback);
        return null;
    }

    /** A new fee period on tariff t: next fee date and full packages. */
    private static void renew(ObjectNode s, JsonNode t) {
        String end = LocalDate.now().plusDays(30).toString();
        s.put("nextFeeDate", t.get("fee").decimalValue().signum() > 0 ? end : null);
        ArrayNode discounts = s.putArray("discounts");
        t.get("packages").forEach(pack -> discounts.add(((ObjectNode) pack.deepCopy()).put("used", 0).put("active", true)
                .put("begDate", LocalDate.now().toString()).put("expDate", end).set("zoneId", s.get("zone"))));
    }

    private static void charge(ObjectNode s, BigDecimal amount) {
        ObjectNode main = main(s);
        BigDecimal balance = main.get("value").decimalValue();
        if (balance.compareTo(amount) < 0) {
            throw fail(536);
        }
        main.put("value", balance.subtract(amount));
    }

    private static ObjectNode main(ObjectNode s) {
        return (ObjectNode) find(s.get("prepaids"), "/id", 1);
    }

    private JsonNode service(long id) {
        JsonNode srv = findInCategories(data.get("services"), "srvs", id);
        return srv != null ? srv : find(data.get("roamingServices"), "/id", id);
    }

    private static ArrayNode services(ObjectNode s, JsonNode list) {
        ArrayNode services = M.createArrayNode();
        list.forEach(srv -> services.add(pick(srv, SERVICE).put("enabled", find(s.get("services"), "", srv.get("id").asLong()) != null)));
        return services;
    }

    private JsonNode serviceAdd(ObjectNode s, long id) {
        JsonNode srv = orFail(service(id), 530);
        if (find(s.get("services"), "", id) != null) {
            throw fail(539);
        }
        charge(s, srv.get("onPrice").decimalValue());
        ((ArrayNode) s.get("services")).add(id);
        log(s.get("phone").asText() + " added service " + srv.get("title").asText());
        return null;
    }

    private JsonNode serviceRem(ObjectNode s, long id) {
        ArrayNode enabled = (ArrayNode) s.get("services");
        for (int i = 0; i < enabled.size(); i++) {
            if (enabled.get(i).asLong() == id) {
                enabled.remove(i);
                log(s.get("phone").asText() + " removed service " + id);
                return null;
            }
        }
        throw fail(531);
    }

    private static JsonNode detalisation(ObjectNode s, ObjectNode p) {
        LocalDate day;
        try {
            day = LocalDate.parse(p.path("date").asText(), DAY);
        } catch (RuntimeException e) {
            throw fail(534);
        }
        int type = p.path("type").asInt();
        long offset = ChronoUnit.DAYS.between(LocalDate.now(), day);
        ArrayNode records = M.createArrayNode();
        for (JsonNode r : s.get("records")) {
            if (r.get("day").asLong() == offset && (type == 0 || TRAFFIC.indexOf(r.get("trafficType").asText()) == type)) {
                records.add(pick(r, "trafficType", "dir", "dialed", "duration", "price", "roaming")
                        .put("date", day.format(DAY) + " " + r.get("time").asText()));
            }
        }
        return records;
    }

    private static ObjectNode message(ObjectNode s, long id) {
        return (ObjectNode) orFail(find(s.get("messages"), "/id", id), 599);
    }

    private static void setStatus(ObjectNode s, long id, int status) {
        if (status < 0 || status > 2) {
            throw fail(599);
        }
        message(s, id).put("status", status);
        log(s.get("phone").asText() + " message " + id + " status " + status);
    }

    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, name.hashCode());
        img.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The element of list whose value at pointer (JSON pointer; "" = the element itself) is id. */
    private static JsonNode find(JsonNode list, String pointer, long id) {
        for (JsonNode n : list) {
            if (n.at(pointer).isNumber() && n.at(pointer).asLong() == id) return n;
        }
        return null;
    }

    /** The element with that id in the list under key of any of the categories. */
    private static JsonNode findInCategories(JsonNode categories, String key, long id) {
        for (JsonNode c : categories) {
            JsonNode n = find(c.get(key), "/id", id);
            if (n != null) return n;
        }
        return null;
    }

    private static JsonNode orFail(JsonNode node, int code) {
        if (node == null) {
            throw fail(code);
        }
        return node;
    }

    private static ObjectNode pick(JsonNode src, String... fields) {
        ObjectNode out = M.createObjectNode();
        for (String f : fields) {
            if (src.has(f)) out.set(f, src.get(f).deepCopy());
        }
        return out;
    }

    private static ArrayNode pickAll(JsonNode list, String... fields) {
        ArrayNode out = M.createArrayNode();
        list.forEach(n -> out.add(pick(n, fields)));
        return out;
    }

    private static void log(String line) {
        System.out.println("[selfcare] " + line);
    }

    private static Fail fail(int code) {
        return new Fail(code, M.createObjectNode().put("code", code));
    }

    /** An answer with an error code as the HTTP status. */
    private static class Fail extends RuntimeException {
        final int code;
        final JsonNode body;

        Fail(int code, JsonNode body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }
}
