/*
 * Each POST to the API prefix waits on the current hold latch, then passes its body to answer,
 * which rejects any request lacking the fixed REST username and password and otherwise dispatches
 * on the endpoint name. Handlers read and change the in-memory maps, and answer fills in status 1
 * and an empty message when a handler leaves them out; a thrown Refusal or a JSON error becomes a
 * reply holding only status and message. One pending OTP is kept per mobile, and a new one
 * replaces the old. The matching verify endpoint checks its purpose and code and removes it, so
 * each OTP confirms at most one request. The synchronized methods share the server's single lock
 * for this state.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the app's backend server, which cannot be had here. It answers
 * POST /soft/barcode-app-api/&lt;endpoint&gt; for every endpoint the app calls, with the JSON that
 * the app's JSONParser reads, working on in-memory state seeded from stubs/backend/seed.json.
 * The SMS it would send (OTPs, passwords) go to its outbox and its log. GET serves the images it
 * names: the placeholders of stubs/backend/img and the photos uploaded to it.
 */
public class BackendServer {
    private static final String API = "/soft/barcode-app-api/";
    private static final int PAGE_SIZE = 3;
    private static final String[] SECTIONS = {"productDisplay", "signage", "other"};

    /** One text message the server would send. */
    public static final class Sms {
        public final String mobile;
        public final String text;

        Sms(String mobile, String text) {
            this.mobile = mobile;
            this.text = text;
        }
    }

    /** What an OTP was sent for, and what it confirms. */
    private static final class Pending {
        final String purpose;
        final String otp;
        final JSONObject payload;

        Pending(String purpose, String otp, JSONObject payload) {
            this.purpose = purpose;
            this.otp = otp;
            this.payload = payload;
        }
    }

    /** Failure with the status and message the app is to show. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final List<Sms> outbox = new ArrayList<>();
    /** The build number the version check reports. */
    public int appVersion;

    private final Path home;
    private final JSONObject seed;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> coupons = new HashMap<>();
    private final Map<String, JSONObject> claims = new LinkedHashMap<>();
    private final Map<String, Pending> otps = new HashMap<>();
    private final Map<Integer, JSONObject> albums = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, JSONObject> surveyAnswers = new HashMap<>();
    private final List<JSONObject> tickets = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;
    private volatile CountDownLatch held = new CountDownLatch(0);
    private int nextUserId = 100;
    private int nextUpload = 1;

    /** Loads the seed of the given folder, which also holds img/. */
    public BackendServer(Path home) throws IOException, JSONException {
        this.home = home;
        seed = new JSONObject(new String(Files.readAllBytes(home.resolve("seed.json")), StandardCharsets.UTF_8));
        appVersion = seed.getInt("app_version");
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject user = seedUsers.getJSONObject(i);
            user.put("status", "1");
            users.put(user.getInt("id"), user);
        }
        JSONArray catalogue = seed.getJSONArray("coupons");
        for (int i = 0; i < catalogue.length(); i++) {
            coupons.put(catalogue.getJSONObject(i).getString("code"), catalogue.getJSONObject(i));
        }
    }

    /** The seed of stubs/backend, as the build's working folder sees it. */
    public BackendServer() throws IOException, JSONException {
        this(Paths.get("stubs", "backend"));
    }

    /** Serves on 127.0.0.1 at the given port (0 takes a free one); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public void stop() {
        release();
        server.stop(0);
    }

    /** Holds back the replies to the requests that come from now on, as a slow network would. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    /** Lets the held replies go. */
    public void release() {
        held.countDown();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The text of the last message sent to this mobile. */
    public synchronized String lastSms(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).mobile.equals(mobile)) {
                return outbox.get(i).text;
            }
        }
        return null;
    }

    /** The survey the user sent (date of birth and Questiondata), as JSON text. */
    public synchronized String surveyAnswers(int userId) {
        return String.valueOf(surveyAnswers.get(userId));
    }

    /** Closes an account, as the server's admin would: its sessions end. */
    public synchronized void closeAccount(String mobile) throws JSONException {
        byMobile(mobile).put("status", "2");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if ("GET".equals(exchange.getRequestMethod())) {
            body = image(path.substring(path.lastIndexOf('/') + 1));
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            if (body == null) {
                code = 404;
                body = new byte[0];
            }
        } else if (path.startsWith(API)) {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            body = answer(path.substring(API.length()), read(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private synchronized byte[] image(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        Path file = home.resolve("img").resolve(name);
        return name.matches("[\\w-]+\\.png") && Files.exists(file) ? Files.readAllBytes(file) : null;
    }

    private String imageUrl(String name) {
        return baseUrl() + API + "img/" + name;
    }

    synchronized JSONObject answer(String endpoint, String text) {
        System.out.println("backend <- " + endpoint + " " + (text.length() > 300 ? text.substring(0, 300) + "…" : text));
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(text);
            if (!"YOUR_REST_USERNAME".equals(request.optString("X_REST_USERNAME"))
                    || !"YOUR_REST_PASSWORD".equals(request.optString("X_REST_PASSWORD"))) {
                throw new Refusal(6, "This app is not allowed to use the server, please log in again.");
            }
            reply = dispatch(endpoint, request);
            if (!reply.has("status")) {
                reply.put("status", 1);
            }
            if (!reply.has("message")) {
                reply.put("message", "");
            }
        } catch (Refusal refusal) {
            reply = status(refusal.status, refusal.getMessage());
        } catch (JSONException e) {
            reply = status(0, "The request could not be read: " + e.getMessage());
        }
        System.out.println("backend -> " + reply);
        return reply;
    }

    private static JSONObject status(int status, String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", status).put("message", message);
        } catch (JSONException ignored) {
        }
        return reply;
    }

    private JSONObject dispatch(String endpoint, JSONObject request) throws Refusal, JSONException {
        switch (endpoint) {
            case "versionapi":
                return new JSONObject().put("data", appVersion).put("message", "A new version of the app is available. Please update to continue.");
            case "login":
                return login(request);
            case "forgetpassword":
                return forgetPassword(request);
            case "forgetpasswordWithOTP":
                return forgetPasswordWithOtp(request);
            case "resendOTP":
                return resendOtp(request);
            case "registration":
                return registration(request);
            case "registrationOTPVerification":
                return registrationOtpVerification(request);
            case "usersrole":
                return new JSONObject().put("data", new JSONObject().put("rolelist", list(seed.getJSONArray("roles"), "roleID", "roleName")));
            case "statelist":
                return new JSONObject().put("data", new JSONObject().put("statelist", list(seed.getJSONArray("states"), "stateID", "stateName")));
            case "citylist":
                return new JSONObject().put("data", new JSONObject().put("citylist", list(state(request.optInt("state")).getJSONArray("cities"), "cityID", "cityName")));
            case "userpoints":
                return userPoints(user(request, "user_id"));
            case "viewuserdetails":
                return new JSONObject().put("data", new JSONArray().put(flat(user(request, "user_id"))));
            case "userpersonaldetail":
                return savePersonal(user(request, "id"), request);
            case "userfamilydetail":
                return saveFamily(user(request, "id"), request);
            case "userbusinessdetail":
                return saveBusiness(user(request, "user_id"), request);
            case "userbankdetail":
                return copy(request, user(request, "user_id"), "Bank details saved.", "acc_type", "acc_name", "acc_no", "bank_name", "branch", "ifsc_code");
            case "addcoupons":
                return addCoupons(request);
            case "couponclaimhistory":
                return claimHistory(request);
            case "checkcouponstatus":
                return couponStatus(request);
            case "listofalbum":
                return albums(user(request, "user_id").getInt("id"));
            case "imageupload":
                return imageUpload(request);
            case "helpdesk":
                return helpdesk(request);
            case "listquestionanswer":
                return survey(user(request, "user_id"));
            case "subquestionanswer":
                return surveyAnswer(request);
            case "redemption_center":
                return partners();
            case "check_redemption_points":
                return checkRedemption(request);
            case "save_redemption_data":
                return saveRedemption(request);
            case "logout":
                user(request, "user_id");
                return status(1, "You are logged out.");
            case "searchuser":
                return searchUser(request);
            case "salehodetails":
                return salesDetails(user(request, "user_id"));
            case "addbonuspoints":
                return addBonus(request);
            case "addBonusPointOTPVerification":
                return verifyBonus(request);
            case "offerbanner":
                return offer(request);
            default:
                throw new Refusal(0, "Unknown request " + endpoint);
        }
    }

    // ----- accounts

    /** The active user named by the key; an unknown one means the session is gone. */
    private JSONObject user(JSONObject request, String key) throws Refusal {
        JSONObject user = users.get(request.optInt(key));
        if (user == null || !"1".equals(user.optString("status"))) {
            throw new Refusal(6, "Your session has expired, please log in again.");
        }
        return user;
    }

    private JSONObject byMobile(String mobile) {
        for (JSONObject user : users.values()) {
            if (user.optString("primary_mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject login(JSONObject request) throws Refusal, JSONException {
        String name = request.optString("username").trim();
        for (JSONObject user : users.values()) {
            if ((name.equals(user.optString("primary_mobile")) || name.equalsIgnoreCase(user.optString("primary_email")))
                    && "1".equals(user.optString("status"))) {
                if (!user.optString("password").equals(request.optString("password"))) {
                    throw new Refusal(0, "The password is not correct.");
                }
                JSONObject reply = userData(user);
                return reply.put("message", "Welcome " + user.optString("first_name"));
            }
        }
        throw new Refusal(0, "No active account has this mobile number or e-mail.");
    }

    private JSONObject forgetPassword(JSONObject request) throws Refusal, JSONException {
        String mobile = request.optString("mobile_no");
        JSONObject user = byMobile(mobile);
        if (user == null || !"1".equals(user.optString("status"))) {
            throw new Refusal(0, "No account is registered with this mobile number.");
        }
        sendOtp(mobile, "password", new JSONObject());
        return status(1, "An OTP has been sent to your mobile.");
    }

    private JSONObject forgetPasswordWithOtp(JSONObject request) throws Refusal, JSONException {
        String mobile = request.optString("mobile_no");
        useOtp(mobile, "password", request.optString("otp_val"));
        String password = newPassword(byMobile(mobile));
        return status(1, "Your new password " + password + " has been sent to your mobile.");
    }

    private JSONObject resendOtp(JSONObject request) throws Refusal {
        String mobile = request.optString("mobile");
        Pending pending = otps.get(mobile);
        if (pending == null) {
            throw new Refusal(0, "No OTP is pending for this mobile number.");
        }
        sms(mobile, "Your OTP is " + pending.otp);
        return status(1, "OTP sent again.");
    }

    private JSONObject registration(JSONObject request) throws Refusal, JSONException {
        String mobile = request.optString("mobile");
        String email = request.optString("email");
        for (JSONObject user : users.values()) {
            boolean same = user.optString("primary_mobile").equals(mobile) || user.optString("primary_email").equalsIgnoreCase(email);
            if (same && "1".equals(user.optString("status"))) {
                throw new Refusal(4, "A user with this mobile number or e-mail is already registered.");
            }
        }
        JSONObject state = state(request.optInt("state"));
        city(state, request.optInt("city"));
        if (role(request.optInt("usertype")) == null) {
            throw new Refusal(0, "Please choose a user type.");
        }
        // A registration still waiting for its OTP is replaced
        JSONObject user = byMobile(mobile);
        if (user == null) {
            user = new JSONObject().put("id", nextUserId++);
            users.put(user.getInt("id"), user);
        }
        user.put("status", "0").put("user_typeID", request.optInt("usertype")).put("first_name", request.optString("fname"))
                .put("last_name", request.optString("lname")).put("primary_mobile", mobile).put("primary_email", email)
                .put("business_name", request.optString("firmname")).put("state_id", state.getInt("id")).put("city_id", request.optInt("city"))
                .put("password", request.optString("password"));
        sendOtp(mobile, "registration", new JSONObject());
        return status(1, "An OTP has been sent to " + mobile + ".");
    }

    private JSONObject registrationOtpVerification(JSONObject request) throws Refusal, JSONException {
        String mobile = request.optString("mobile_no");
        useOtp(mobile, "registration", request.optString("otp_val"));
        JSONObject user = byMobile(mobile);
        user.put("status", "1");
        return status(1, "Your registration is complete.");
    }

    private String newPassword(JSONObject user) throws JSONException {
        String password = String.valueOf(100000 + random.nextInt(900000));
        user.put("password", password);
        sms(user.getString("primary_mobile"), "Your password is " + password);
        return password;
    }

    private void sendOtp(String mobile, String purpose, JSONObject payload) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, new Pending(purpose, otp, payload));
        sms(mobile, "Your OTP is " + otp);
    }

    private void useOtp(String mobile, String purpose, String otp) throws Refusal {
        Pending pending = otps.get(mobile);
        if (pending == null || !pending.purpose.equals(purpose)) {
            throw new Refusal(0, "No OTP is pending for this request.");
        }
        if (!pending.otp.equals(otp.trim())) {
            throw new Refusal(0, "The OTP is not correct.");
        }
        otps.remove(mobile);
    }

    private void sms(String mobile, String text) {
        outbox.add(new Sms(mobile, text));
        System.out.println("backend SMS to " + mobile + ": " + text);
    }

    // ----- reference data

    private static JSONArray list(JSONArray items, String idKey, String nameKey) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            out.put(new JSONObject().put(idKey, items.getJSONObject(i).getInt("id")).put(nameKey, items.getJSONObject(i).getString("name")));
        }
        return out;
    }

    private JSONObject state(int id) throws Refusal, JSONException {
        return find(seed.getJSONArray("states"), id, "Please choose a state.");
    }

    private JSONObject city(JSONObject state, int id) throws Refusal, JSONException {
        return find(state.getJSONArray("cities"), id, "Please choose a city of " + state.getString("name") + ".");
    }

    private JSONObject role(int id) throws JSONException {
        try {
            return find(seed.getJSONArray("roles"), id, "");
        } catch (Refusal refusal) {
            return null;
        }
    }

    private static JSONObject find(JSONArray items, int id, String missing) throws Refusal, JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        throw new Refusal(0, missing);
    }

    // ----- what a user record looks like to the app

    private JSONObject flat(JSONObject user) throws Refusal, JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"first_name", "last_name", "primary_email", "secondary_email", "primary_mobile", "p_connection_type",
                "p_operator", "secondary_mobile", "s_connection_type", "s_operator", "date_of_birth", "spouse_name", "spouse_date_of_birth",
                "spouse_date_of_aniversary", "i_love_to", "business_name", "shop_no", "market", "area", "landmark", "pincode", "landline1",
                "landline2", "acc_type", "acc_name", "acc_no", "bank_name", "branch", "ifsc_code", "status"}) {
            out.put(key, user.optString(key));
        }
        JSONObject state = state(user.getInt("state_id"));
        String marital = user.optString("marital_status");
        return out.put("id", user.getInt("id")).put("user_typeID", user.getInt("user_typeID"))
                .put("user_type", role(user.getInt("user_typeID")).getString("name"))
                .put("city", city(state, user.getInt("city_id")).getString("name")).put("state_name", state.getString("name"))
                .put("stateId", state.getString("name")).put("firm_name", user.optString("business_name"))
                .put("marital_status", "1".equals(marital) ? "Married" : "2".equals(marital) ? "Un-married" : "");
    }

    private JSONObject points(JSONObject user) throws JSONException {
        return new JSONObject().put("total_points", user.optDouble("total_points", 0)).put("current_points", user.optDouble("current_points", 0))
                .put("bonus_point", user.optDouble("bonus_point", 0)).put("redeemed_point", user.optDouble("redeemed_point", 0));
    }

    private JSONObject counters(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"coupon_already_used", "coupon_not_in_offer", "coupon_claim_accepted", "coupon_under_process",
                "coupon_error", "coupon_scanned", "coupon_re_process"}) {
            out.put(key, user.optInt(key));
        }
        return out;
    }

    /** The answer of login and salehodetails. */
    private JSONObject userData(JSONObject user) throws Refusal, JSONException {
        JSONObject flat = flat(user);
        JSONObject business = new JSONObject();
        for (String key : new String[]{"business_name", "shop_no", "market", "area", "landmark", "city", "stateId", "pincode", "landline1", "landline2"}) {
            business.put(key, flat.getString(key));
        }
        JSONObject bank = new JSONObject();
        for (String key : new String[]{"acc_type", "acc_name", "acc_no", "bank_name", "branch", "ifsc_code"}) {
            bank.put(key, flat.getString(key));
        }
        return new JSONObject().put("data", new JSONObject().put("user_data", flat).put("user_points", points(user))
                .put("user_coupon", counters(user)).put("user_busniess_detail", business).put("users_bank_detail", bank));
    }

    private JSONObject userPoints(JSONObject user) throws JSONException {
        JSONObject data = points(user);
        JSONObject counters = counters(user);
        for (Iterator<String> keys = counters.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, counters.get(key));
        }
        Map<String, Integer> byProduct = new LinkedHashMap<>();
        for (JSONObject claim : claims.values()) {
            if (claim.getInt("retailer_id") == user.getInt("id")) {
                byProduct.merge(claim.getString("productName"), claim.getInt("points"), Integer::sum);
            }
        }
        JSONArray products = new JSONArray();
        for (Map.Entry<String, Integer> entry : byProduct.entrySet()) {
            products.put(new JSONObject().put("productName", entry.getKey()).put("totalPoint", entry.getValue()));
        }
        JSONArray banners = new JSONArray();
        JSONArray seedBanners = seed.getJSONArray("banners");
        for (int i = 0; i < seedBanners.length(); i++) {
            banners.put(new JSONObject().put("id", seedBanners.getJSONObject(i).getInt("id")).put("url", imageUrl(seedBanners.getJSONObject(i).getString("image"))));
        }
        return new JSONObject().put("data", data.put("product_wise_points", products).put("bannerlist", banners));
    }

    private JSONObject copy(JSONObject request, JSONObject user, String message, String... keys) throws JSONException {
        for (String key : keys) {
            user.put(key, request.optString(key).trim());
        }
        return status(1, message);
    }

    private JSONObject savePersonal(JSONObject user, JSONObject request) throws Refusal, JSONException {
        String mobile = request.optString("primary_mobile");
        if (!mobile.equals(user.optString("primary_mobile"))) {
            throw new Refusal(0, "The registered mobile number cannot be changed.");
        }
        return copy(request, user, "Personal details saved.", "first_name", "last_name", "date_of_birth", "primary_email", "secondary_email",
                "p_connection_type", "p_operator", "secondary_mobile", "s_connection_type", "s_operator");
    }

    private JSONObject saveFamily(JSONObject user, JSONObject request) throws JSONException {
        return copy(request, user, "Family details saved.", "marital_status", "spouse_name", "spouse_date_of_birth", "spouse_date_of_aniversary", "i_love_to");
    }

    private JSONObject saveBusiness(JSONObject user, JSONObject request) throws Refusal, JSONException {
        // State and city stay as they were unless both are chosen again
        if (request.optInt("stateId") != 0 || request.optInt("city") != 0) {
            city(state(request.optInt("stateId")), request.optInt("city"));
            user.put("state_id", request.optInt("stateId")).put("city_id", request.optInt("city"));
        }
        return copy(request, user, "Business details saved.", "business_name", "shop_no", "market", "area", "landmark", "pincode", "landline1", "landline2");
    }

    // ----- coupons

    private JSONObject addCoupons(JSONObject request) throws Refusal, JSONException {
        JSONObject supplier = user(request, "supplier_id");
        JSONObject retailer = user(request, "retailer_id");
        JSONArray verdicts = new JSONArray();
        List<String> refusals = new ArrayList<>();
        int accepted = 0;
        for (String code : request.optString("coupons").split(",")) {
            code = code.trim();
            JSONObject coupon = coupons.get(code);
            String message;
            retailer.put("coupon_scanned", retailer.optInt("coupon_scanned") + 1);
            if (coupon == null) {
                retailer.put("coupon_not_in_offer", retailer.optInt("coupon_not_in_offer") + 1);
                message = "Coupon " + code + " is not part of any offer.";
                refusals.add(message);
            } else if (claims.containsKey(code)) {
                retailer.put("coupon_already_used", retailer.optInt("coupon_already_used") + 1);
                message = "Coupon " + code + " has already been claimed.";
                refusals.add(message);
            } else {
                int points = coupon.getInt("points");
                claims.put(code, new JSONObject().put("id", String.valueOf(claims.size() + 1)).put("retailer_id", retailer.getInt("id"))
                        .put("supplier_id", supplier.getInt("id")).put("coupon_code", code).put("productName", coupon.getString("product"))
                        .put("points", points).put("created_at", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date()))
                        .put("created_by", supplier.optString("first_name") + " " + supplier.optString("last_name"))
                        .put("mode", supplier == retailer ? "Self" : "Sales").put("process_status", "Accepted"));
                retailer.put("coupon_claim_accepted", retailer.optInt("coupon_claim_accepted") + 1)
                        .put("total_points", retailer.optDouble("total_points", 0) + points)
                        .put("current_points", retailer.optDouble("current_points", 0) + points);
                message = "Coupon " + code + " accepted: " + points + " points for " + coupon.getString("product") + ".";
                accepted++;
            }
            verdicts.put(new JSONObject().put("coupon_no", code).put("coupon_message", message));
        }
        if (accepted == 0) {
            throw new Refusal(0, String.join(" ", refusals));
        }
        return new JSONObject().put("message", accepted + " of " + verdicts.length() + " coupons accepted.").put("coupon", verdicts);
    }

    private JSONObject claimHistory(JSONObject request) throws Refusal, JSONException {
        int userId = user(request, "user_id").getInt("id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject claim : claims.values()) {
            if (claim.getInt("retailer_id") == userId) {
                mine.add(new JSONObject(claim.toString()).put("user_id", String.valueOf(userId)).put("points_earned", String.valueOf(claim.getInt("points"))));
            }
        }
        return new JSONObject().put("data", page(mine, request.optInt("page_id")));
    }

    private static JSONArray page(List<JSONObject> items, int page) throws Refusal {
        if (page > 0 && page * PAGE_SIZE >= items.size()) {
            throw new Refusal(0, "No more data.");
        }
        JSONArray out = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(items.size(), (page + 1) * PAGE_SIZE); i++) {
            out.put(items.get(i));
        }
        return out;
    }

    private JSONObject couponStatus(JSONObject request) throws Refusal, JSONException {
        String code = request.optString("coupon").trim();
        JSONObject claim = claims.get(code);
        if (claim == null) {
            throw new Refusal(0, coupons.containsKey(code) ? "Coupon " + code + " has not been claimed yet." : "Coupon " + code + " is not part of any offer.");
        }
        JSONObject retailer = users.get(claim.getInt("retailer_id"));
        return new JSONObject().put("data", new JSONObject().put("ID", claim.getString("id")).put("first_name", retailer.optString("first_name"))
                .put("last_name", retailer.optString("last_name")).put("coupon_status", claim.getString("process_status"))
                .put("firm_name", retailer.optString("business_name")).put("primary_mobile", retailer.optString("primary_mobile"))
                .put("points", String.valueOf(claim.getInt("points"))).put("productName", claim.getString("productName"))
                .put("created_at", claim.getString("created_at")).put("mode", claim.getString("mode")));
    }

    // ----- moments

    private JSONObject album(int userId) throws JSONException {
        JSONObject album = albums.get(userId);
        if (album == null) {
            album = new JSONObject();
            for (String section : SECTIONS) {
                album.put(section, new JSONObject().put("images", new JSONArray()).put("count", 0));
            }
            albums.put(userId, album);
        }
        return album;
    }

    /** The listofalbum answer: a section with no photo has no image list. */
    private JSONObject albums(int userId) throws JSONException {
        JSONObject album = new JSONObject(album(userId).toString());
        for (String section : SECTIONS) {
            if (album.getJSONObject(section).getJSONArray("images").length() == 0) {
                album.getJSONObject(section).remove("images");
            }
        }
        return new JSONObject().put("data", album);
    }

    private JSONObject imageUpload(JSONObject request) throws Refusal, JSONException {
        JSONObject user = user(request, "user_id");
        if (request.has("sales_id")) {
            user(request, "sales_id");
        }
        JSONObject data = request.optJSONObject("data");
        JSONObject album = album(user.getInt("id"));
        int added = 0;
        for (String section : SECTIONS) {
            JSONArray images = data == null || data.optJSONObject(section) == null ? null : data.getJSONObject(section).optJSONArray("images");
            for (int i = 0; images != null && i < images.length(); i++) {
                byte[] jpeg;
                try {
                    jpeg = Base64.getMimeDecoder().decode(images.getString(i));
                } catch (IllegalArgumentException e) {
                    throw new Refusal(0, "A photo could not be read.");
                }
                String name = "upload" + nextUpload++ + ".jpg";
                uploads.put(name, jpeg);
                JSONObject group = album.getJSONObject(section);
                group.getJSONArray("images").put(imageUrl(name));
                group.put("count", group.getInt("count") + 1);
                added++;
            }
        }
        if (added == 0) {
            throw new Refusal(0, "Please take at least one photo.");
        }
        user.put("latitude", request.optString("latitude")).put("longitude", request.optString("longitude"));
        return status(1, added + " photos uploaded.");
    }

    // ----- help desk and survey

    private JSONObject helpdesk(JSONObject request) throws Refusal, JSONException {
        JSONObject user = user(request, "user_id");
        if (request.optString("user_subject").trim().isEmpty() || request.optString("user_message").trim().isEmpty()) {
            throw new Refusal(0, "Please give a subject and a message.");
        }
        tickets.add(new JSONObject().put("user_id", user.getInt("id")).put("subject", request.optString("user_subject"))
                .put("message", request.optString("user_message")));
        return status(1, "Thanks for your feedback. Your ticket number is " + tickets.size() + ".");
    }

    private JSONObject survey(JSONObject user) throws JSONException {
        JSONObject survey = seed.getJSONObject("survey");
        JSONArray questions = new JSONArray();
        JSONArray seedQuestions = survey.getJSONArray("questions");
        for (int i = 0; i < seedQuestions.length(); i++) {
            JSONObject q = seedQuestions.getJSONObject(i);
            questions.put(new JSONObject().put("question_id", q.getString("id")).put("question", q.getString("question"))
                    .put("type", q.getString("type")).put("weight", q.getString("weight")).put("options", q.getString("options")));
        }
        return new JSONObject().put("survey_status", String.valueOf(survey.getInt("active")))
                .put("user_submission_status", surveyAnswers.containsKey(user.getInt("id")) ? "1" : "0")
                .put("survey_header", survey.getString("header")).put("questionoptions", questions);
    }

    private JSONObject surveyAnswer(JSONObject request) throws Refusal, JSONException {
        JSONObject user = user(request, "user_id");
        JSONObject answers = request.optJSONObject("Questiondata");
        if (answers == null || answers.length() == 0) {
            throw new Refusal(0, "Please answer the survey.");
        }
        surveyAnswers.put(user.getInt("id"), request);
        return status(1, "Thanks for taking the survey.");
    }

    // ----- redemption and bonus points

    private JSONObject partners() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray seedPartners = seed.getJSONArray("partners");
        for (int i = 0; i < seedPartners.length(); i++) {
            JSONObject p = seedPartners.getJSONObject(i);
            JSONArray denominations = new JSONArray();
            for (int d = 0; d < p.getJSONArray("denominations").length(); d++) {
                denominations.put(new JSONObject().put("denomination", String.valueOf(p.getJSONArray("denominations").getInt(d))));
            }
            out.put(new JSONObject().put("id", p.getInt("id")).put("brand_name", p.getString("brand_name")).put("brand_img", imageUrl(p.getString("image")))
                    .put("p_denomination", denominations).put("terms_conditions", p.getString("terms_conditions")).put("how_to_use", p.getString("how_to_use")));
        }
        return new JSONObject().put("data", new JSONObject().put("partnerslist", out));
    }

    private JSONObject checkRedemption(JSONObject request) throws Refusal, JSONException {
        JSONObject user = user(request, "user_id");
        JSONObject partner = find(seed.getJSONArray("partners"), request.optInt("partner_id"), "Unknown redemption partner.");
        int value = request.optInt("redeem_val");
        boolean offered = false;
        for (int d = 0; d < partner.getJSONArray("denominations").length(); d++) {
            offered |= partner.getJSONArray("denominations").getInt(d) == value;
        }
        if (!offered) {
            throw new Refusal(0, partner.getString("brand_name") + " has no voucher of " + request.optString("redeem_val") + ".");
        }
        if (user.optDouble("current_points", 0) < value) {
            throw new Refusal(0, "You have only " + (long) user.optDouble("current_points", 0) + " points.");
        }
        sendOtp(user.getString("primary_mobile"), "redemption", new JSONObject().put("partner_id", partner.getInt("id")).put("redeem_val", value));
        return status(1, "An OTP has been sent to your mobile.");
    }

    private JSONObject saveRedemption(JSONObject request) throws Refusal, JSONException {
        JSONObject user = user(request, "user_id");
        JSONObject pending = otps.containsKey(user.getString("primary_mobile")) ? otps.get(user.getString("primary_mobile")).payload : null;
        if (pending == null || pending.optInt("partner_id") != request.optInt("partner_id") || pending.optInt("redeem_val") != request.optInt("redeem_val")) {
            throw new Refusal(0, "No redemption is waiting for this OTP.");
        }
        useOtp(user.getString("primary_mobile"), "redemption", request.optString("otp_val"));
        int value = pending.getInt("redeem_val");
        if (user.optDouble("current_points", 0) < value) {
            throw new Refusal(0, "You have only " + (long) user.optDouble("current_points", 0) + " points.");
        }
        user.put("current_points", user.optDouble("current_points", 0) - value).put("redeemed_point", user.optDouble("redeemed_point", 0) + value);
        String reference = "RD" + (10000 + random.nextInt(90000));
        return new JSONObject().put("data", new JSONObject().put("reward_code", "GV" + Long.toString(Math.abs(random.nextLong()) % 100000000L, 36).toUpperCase(Locale.US))
                .put("voucher_pin", String.valueOf(1000 + random.nextInt(9000))).put("redeem_points", String.valueOf(value))
                .put("claim_reference", reference).put("remaining_point", String.valueOf((long) user.getDouble("current_points"))));
    }

    private JSONObject addBonus(JSONObject request) throws Refusal, JSONException {
        JSONObject head = user(request, "ho_id");
        if (head.getInt("user_typeID") != 5) {
            throw new Refusal(0, "Only the head office can grant bonus points.");
        }
        JSONObject retailer = user(request, "retailer_id");
        int bonus;
        try {
            bonus = Integer.parseInt(request.optString("bonus_point").trim());
        } catch (NumberFormatException e) {
            bonus = 0;
        }
        if (bonus <= 0) {
            throw new Refusal(0, "Bonus points must be a whole number above 0.");
        }
        sendOtp(head.getString("primary_mobile"), "bonus", new JSONObject().put("retailer_id", retailer.getInt("id")).put("bonus_point", bonus));
        return status(1, "An OTP has been sent to your mobile.");
    }

    private JSONObject verifyBonus(JSONObject request) throws Refusal, JSONException {
        JSONObject head = user(request, "ho_id");
        Pending pending = otps.get(head.getString("primary_mobile"));
        if (pending == null || pending.payload.optInt("retailer_id") != request.optInt("retailer_id")) {
            throw new Refusal(0, "No bonus is waiting for this OTP.");
        }
        useOtp(head.getString("primary_mobile"), "bonus", request.optString("otp_val"));
        JSONObject retailer = user(request, "retailer_id");
        int bonus = pending.payload.getInt("bonus_point");
        retailer.put("bonus_point", retailer.optDouble("bonus_point", 0) + bonus).put("total_points", retailer.optDouble("total_points", 0) + bonus)
                .put("current_points", retailer.optDouble("current_points", 0) + bonus);
        return status(1, bonus + " bonus points added to " + retailer.optString("first_name") + " " + retailer.optString("last_name") + ".");
    }

    // ----- sales

    private JSONObject searchUser(JSONObject request) throws Refusal, JSONException {
        user(request, "user_id");
        String query = request.optString("search_data").trim().toLowerCase(Locale.US);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : users.values()) {
            int type = user.getInt("user_typeID");
            String text = (user.optString("first_name") + " " + user.optString("last_name") + " " + user.optString("primary_mobile") + " "
                    + user.optString("business_name")).toLowerCase(Locale.US);
            if (type != 4 && type != 5 && "1".equals(user.optString("status")) && text.contains(query)) {
                found.add(flat(user).put("retailerID", user.getInt("id")));
            }
        }
        if (found.isEmpty()) {
            throw new Refusal(0, "No retailer matches \"" + request.optString("search_data") + "\".");
        }
        return new JSONObject().put("data", page(found, request.optInt("page_id")));
    }

    private JSONObject salesDetails(JSONObject user) throws Refusal, JSONException {
        int members = 0;
        int pending = 0;
        double earned = 0;
        double redeemed = 0;
        for (JSONObject member : users.values()) {
            if (member.getInt("user_typeID") == 4 || member.getInt("user_typeID") == 5) {
                continue;
            }
            if ("1".equals(member.optString("status"))) {
                members++;
                earned += member.optDouble("total_points", 0);
                redeemed += member.optDouble("redeemed_point", 0);
            } else {
                pending++;
            }
        }
        JSONObject reply = userData(user);
        reply.getJSONObject("data").put("members_registered", String.valueOf(members)).put("pending_registration", String.valueOf(pending))
                .put("points_earned_by_members", String.valueOf((long) earned)).put("points_redeemed", String.valueOf((long) redeemed));
        return reply;
    }

    private JSONObject offer(JSONObject request) throws Refusal, JSONException {
        user(request, "user_id");
        JSONObject offer = seed.getJSONObject("offer");
        return new JSONObject().put("offer", new JSONObject().put("isActive", offer.getInt("active"))
                .put("bannerUrl", imageUrl(offer.getString("image"))).put("description", offer.getString("description")));
    }
}
