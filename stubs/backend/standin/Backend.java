package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * The backend stand-in, not part of the app: one HTTPS server on loopback that answers the hosts
 * the app names (suite.corp-app.example, accounts.corp-app.example) over its data in
 * stubs/backend/backend.json and the files in stubs/backend/files. start() sets the JVM's HTTPS
 * proxy and trust store so that the app's own URLs reach it.
 */
public final class Backend extends Dispatcher {
    public static final String FILES_HOST = "https://suite.corp-app.example/files/";
    private static final String DIR = "stubs/backend/";
    private static final byte[] SECRET = "stand-in-secret".getBytes(StandardCharsets.UTF_8);
    private static Backend sInstance;

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private JsonNode data;
    private final List<ObjectNode> accounts = new CopyOnWriteArrayList<>();
    // failed logins per user name; captcha code per key; SMS code per phone; files per path
    private final Map<String, Integer> attempts = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile String lastCaptcha;
    /** Every request answered since the last start(), CONNECT aside. */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    /** Starts the server once per JVM and puts its data back to the data file's. */
    public static synchronized Backend start() throws Exception {
        if (sInstance == null) {
            sInstance = new Backend();
            sInstance.listen();
        }
        sInstance.reset();
        return sInstance;
    }

    /** The code in the captcha image issued last, as a user reads it. */
    public String captcha() {
        return lastCaptcha;
    }

    /** The SMS code sent to this phone, as the phone shows it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void reset() throws Exception {
        data = mapper.readTree(new File(DIR + "backend.json"));
        accounts.clear();
        data.get("accounts").forEach(account -> accounts.add((ObjectNode) account));
        Arrays.asList(attempts, captchas, smsCodes, files).forEach(Map::clear);
        requests.clear();
        for (File file : new File(DIR + "files").listFiles()) {
            files.put("/files/" + file.getName(), Files.readAllBytes(file.toPath()));
        }
    }

    private void listen() throws Exception {
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("Backend stand-in CA").build();
        HeldCertificate leaf = new HeldCertificate.Builder().signedBy(ca).commonName("suite.corp-app.example")
                .addSubjectAlternativeName("suite.corp-app.example")
                .addSubjectAlternativeName("accounts.corp-app.example").build();
        HandshakeCertificates certificates = new HandshakeCertificates.Builder().heldCertificate(leaf, ca.certificate()).build();
        // Conscrypt when Robolectric installed it; else SunJSSE, initialised now, or its static init
        // breaks for the whole JVM (ExceptionInInitializerError in SignatureScheme)
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(new KeyManager[]{certificates.keyManager()}, null, null);
        tls.createSSLEngine();
        MockWebServer server = new MockWebServer();
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.useHttps(tls.getSocketFactory(), true);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend-stand-in", ca.certificate());
        File trustFile = File.createTempFile("backend-trust", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("java.awt.headless", "true");
    }

    @Override
    public MockResponse peek() {
        // the next request on a new connection is the proxy's CONNECT
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return peek();
        }
        requests.add(request);
        HttpUrl url = HttpUrl.get("https://" + request.getHeader("Host") + request.getPath());
        try {
            return route(request, url);
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    private MockResponse route(RecordedRequest request, HttpUrl url) throws Exception {
        String path = url.encodedPath();
        if (path.startsWith("/api/authservice/login/")) {
            return login(mapper.readTree(request.getBody().clone().readUtf8()), request.getHeader("authService_img_verifyCode_key"));
        } else if (path.startsWith("/files/")) {
            byte[] file = files.get(path);
            return file == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(file));
        }
        switch (path) {
            case "/api/authservice/img-verifyCodes/count":
                return ok(attempts.getOrDefault(url.queryParameter("userName"), 0));
            case "/api/authservice/img-verifyCodes":
                return captchaImage();
            case "/api/authservice/sms-verifyCodes":
                String phone = url.queryParameter("phone");
                if (findAccount(phone) == null) {
                    return error("该手机号未注册");
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok(null);
            case "/api/experience/login":
                ObjectNode trial = ((ObjectNode) data.get("experience").deepCopy()).put("userName", "trial" + (accounts.size() + 1));
                accounts.add(trial);
                return ok(loginResult(trial));
            case "/api/app/version/newest":
                return ok(data.get("newestVersion"));
            case "/oss/upload":
                return upload(request);
        }
        ObjectNode account = accountOf(request.getHeader("Authorization"));
        if (account == null) {
            return new MockResponse().setResponseCode(401).setBody(json(401, "登录已失效，请重新登录", null));
        }
        JsonNode organization = data.get("organizations").get(account.get("orgId").asText());
        switch (path) {
            case "/api/authservice/employees/organization":
                return ok(mapper.createObjectNode().put("orgId", account.get("orgId").asLong())
                        .put("orgName", organization.get("orgName").asText()).set("roleIds", account.get("roleIds")));
            case "/api/authservice/roles/permissions":
                Set<Integer> permissions = new TreeSet<>();
                for (JsonNode roleId : mapper.readTree(request.getBody().readUtf8())) {
                    data.get("rolePermissions").path(roleId.asText()).forEach(p -> permissions.add(p.asInt()));
                }
                return ok(permissions);
            case "/api/settings":
                return ok(organization.get("settings"));
            case "/api/authservice/admin/info":
                JsonNode info = data.get("adminInfo").get(account.get("userName").asText());
                return info == null ? error("非管理员账号") : ok(info);
            case "/api/print/settings":
                return ok(mapper.createObjectNode().put("value", data.get("printFooter").toString()));
            case "/api/oss/signature":
                String key = "uploads/" + UUID.randomUUID() + "/" + url.queryParameter("fileName");
                String policy = base64(mapper.createObjectNode().put("key", key).toString().getBytes(StandardCharsets.UTF_8));
                return ok(mapper.createObjectNode().put("key", key).put("policy", policy).put("signature", sign(policy))
                        .put("accessId", "stand-in-access-id").put("host", FILES_HOST).put("callback", ""));
        }
        return new MockResponse().setResponseCode(404);
    }

    /**
     * Password (loginType 1) or SMS code (loginType 2); from 3 failed attempts the captcha of the
     * key that came with the request has to be given as verifyCode too.
     */
    private MockResponse login(JsonNode body, String captchaKey) throws Exception {
        String userName = body.path("userName").asText();
        ObjectNode account = findAccount(userName);
        String expectedCaptcha = captchaKey == null ? null : captchas.remove(captchaKey.split(";")[0].trim());
        String message = null;
        if (attempts.getOrDefault(userName, 0) >= 3 && (expectedCaptcha == null
                || !expectedCaptcha.equalsIgnoreCase(body.path("verifyCode").asText()))) {
            message = "图形验证码错误";
        } else if (account == null) {
            message = "账号不存在";
        } else if (body.path("loginType").asInt() == 2
                ? !body.path("activeCode").asText().equals(smsCodes.get(account.get("phone").asText()))
                : !body.path("password").asText().equals(account.get("password").asText())) {
            message = body.path("loginType").asInt() == 2 ? "短信验证码错误" : "用户名或密码错误";
        }
        if (message != null) {
            attempts.merge(userName, 1, Integer::sum);
            return error(message);
        }
        attempts.remove(userName);
        return ok(loginResult(account));
    }

    private ObjectNode loginResult(ObjectNode account) throws Exception {
        ObjectNode result = account.deepCopy();
        result.remove(Arrays.asList("password", "orgId", "roleIds"));
        String payload = base64(mapper.createObjectNode().put("sub", account.get("userName").asText()).toString().getBytes(StandardCharsets.UTF_8));
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + payload;
        return result.put("jwtToken", unsigned + "." + sign(unsigned)).put("serviceProductCode", "37").put("sourceFrom", "app");
    }

    /** The account of a JWT that this stand-in signed, else null. */
    private ObjectNode accountOf(String token) throws Exception {
        int dot = token == null ? -1 : token.lastIndexOf('.');
        if (dot < 0 || !token.substring(dot + 1).equals(sign(token.substring(0, dot)))) {
            return null;
        }
        return findAccount(mapper.readTree(Base64.getUrlDecoder().decode(token.split("\\.")[1])).get("sub").asText());
    }

    private ObjectNode findAccount(String name) {
        for (ObjectNode account : accounts) {
            if (account.get("userName").asText().equals(name) || account.path("phone").asText().equals(name)) {
                return account;
            }
        }
        return null;
    }

    private MockResponse captchaImage() throws Exception {
        String code = String.format("%04d", random.nextInt(10000));
        String key = UUID.randomUUID().toString();
        captchas.put(key, code);
        lastCaptcha = code;
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 40);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        graphics.drawString(code, 18, 30);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new MockResponse().addHeader("Set-Cookie", "authService_img_verifyCode_key=" + key + "; Path=/")
                .addHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    /** A form post signed by /api/oss/signature: stores the file under its key. */
    private MockResponse upload(RecordedRequest request) throws Exception {
        String boundary = request.getHeader("Content-Type").replaceAll(".*boundary=", "");
        Map<String, String> fields = new ConcurrentHashMap<>();
        byte[] content = null;
        String fileName = null;
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, value);
            }
        }
        String key = fields.get("key");
        String policy = fields.getOrDefault("policy", "");
        if (content == null || !sign(policy).equals(fields.get("signature")) || !policy.equals(base64(
                mapper.createObjectNode().put("key", key).toString().getBytes(StandardCharsets.UTF_8)))) {
            return new MockResponse().setResponseCode(403);
        }
        files.put("/files/" + key, content);
        return ok(mapper.createObjectNode().put("name", fileName).put("url", FILES_HOST + key).put("size", content.length));
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        return base64(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private MockResponse ok(Object data) throws Exception {
        return new MockResponse().setBody(json(200, "success", data));
    }

    private MockResponse error(String message) throws Exception {
        return new MockResponse().setBody(json(400, message, null));
    }

    private String json(int code, String message, Object data) throws Exception {
        ObjectNode result = mapper.createObjectNode().put("code", code).put("msg", message);
        result.set("data", mapper.valueToTree(data));
        return mapper.writeValueAsString(result);
    }
}
