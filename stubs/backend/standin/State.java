// Stand-in for the app's backend: its in-memory state, seeded from data.json and shared by every area.
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every public list/object field can be seeded from the data file under its own name; nested
 * classes are filled field by field. Handlers run one at a time (Backend locks around them).
 */
public class State {
    public static class Category { public String id, name, description, icon, listIcon; public List<SubCategory> subs = new ArrayList<>(); }
    public static class SubCategory { public String id, name; }
    public static class Area { public String id, name; }
    /** rate is a whole percentage without "%"; picture paths have no scheme. */
    public static class Seller {
        public String id, name, category, subCategory, area, address, city, phone, rate, introduction, picture, addTime;
        public double lat, lon;
        public List<Picture> gallery = new ArrayList<>();
    }
    public static class Picture { public String title, path; }
    public static class Version { public String versionCode, versionState, apkUrl; }
    public static class Help { public String question, answer; }
    public static class AboutUs { public String phoneNum, qq, weixin, url; }
    public static class Bank { public String bankId, bankName; }
    /** type "1" customer, "2" merchant (sellerId set); token null while logged out. */
    public static class Account {
        public String userId, phoneNumber, password, type = "1", name, address, sellerId, invitedBy, token;
        /** The bank card (bankId "9" is 支付宝); bankState "0" none, "1" verified, "2" in review, "3" refused. */
        public String email, bankId, payAccount, realName, bankState = "0";
        /** The merchant's pay password; null until set. */
        public String payPassword;
        public List<String> oldPasswords = new ArrayList<>();
    }
    /** A code sent by SMS to a phone for a purpose ("register", "password", ...). */
    public static class Code { public String phone, code, purpose; public boolean verified; public long sent = System.currentTimeMillis(); }

    // Records the later areas fill in; their fields follow the app's models.
    /** A reimbursement code a customer got for a seller (state "0" unused, "1" used). */
    public static class ReimburseCode { public String id, code, userId, sellerId, userName, phoneNumber, content, subTime, applyTime, state = "0"; }
    /** A reimbursement slip: a payment the merchant entered against a code ("0" pending, "1" confirmed, "2" refused). */
    public static class Payment { public String id, code, sellerId, userId, payMethod, amount, reimbursed, remark, reason, date, handDate, state = "0"; }
    public static class Collection { public String id, userId, sellerId; }
    public static class Share {
        public String id, userId, content, date;
        public int scans;
        public List<String> pictures = new ArrayList<>(), likes = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }
    public static class Comment { public String id, userId, text, time; }
    /** A notice to a user (the message tips list). */
    public static class Message { public String id, userId, sender, date, content; }
    /** A message a user left for a seller. */
    public static class LeaveMessage { public String id, userId, sellerId, content, reply, date; }
    public static class Withdrawal { public String id, userId, amount, trueAmount, time, audit = "0", applied = "0"; }

    public Version version = new Version();
    public List<Category> categories = new ArrayList<>();
    public List<Area> areas = new ArrayList<>();
    /** Radii in metres, as numeric strings. */
    public List<String> distances = new ArrayList<>();
    public List<Seller> sellers = new ArrayList<>();
    public List<Help> help = new ArrayList<>();
    public AboutUs aboutUs = new AboutUs();
    public List<Bank> banks = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<ReimburseCode> codes = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Collection> collections = new ArrayList<>();
    public List<Share> shares = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<LeaveMessage> leaveMessages = new ArrayList<>();
    public List<Withdrawal> withdrawals = new ArrayList<>();
    /** Feedback texts sent from the mine tab. */
    public List<Message> feedback = new ArrayList<>();

    /** The last SMS code per phone. */
    public final Map<String, Code> smsCodes = new HashMap<>();
    /** Uploaded files, served back by GET, under Backend.key(their URL path), e.g. "uploadstemp/x.jpg". */
    public final Map<String, byte[]> files = new HashMap<>();

    private int lastId = 1000;
    private final Random random = new Random();

    /** Reads the data file: system property standin.data, else stubs/backend/standin/data.json. */
    public static State load() {
        String file = System.getProperty("standin.data", Backend.DIR + "/data.json");
        try {
            State s = new State();
            fill(s, new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in data " + file, e);
        }
    }

    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public Seller seller(String id) {
        for (Seller s : sellers) if (s.id.equals(id)) return s;
        return null;
    }

    public Account accountByPhone(String phone) {
        for (Account a : accounts) if (a.phoneNumber.equals(phone)) return a;
        return null;
    }

    public Account accountById(String userId) {
        for (Account a : accounts) if (a.userId.equals(userId)) return a;
        return null;
    }

    /** The account whose userId and token the request carries; a stale or missing token answers 202. */
    public Account userFor(Request r) {
        Account a = accountById(r.text("userId"));
        if (a == null || a.token == null || !a.token.equals(r.param("token"))) {
            throw new Reply(Backend.STALE_TOKEN, "登录已失效，请重新登录");
        }
        return a;
    }

    /** Issues a new token, which ends the previous one. */
    public String logIn(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return a.token;
    }

    /** Sets a new password; the old one is remembered and the token ends. */
    public void setPassword(Account a, String password) {
        if (a.password != null) a.oldPasswords.add(a.password);
        a.password = password;
        a.token = null;
    }

    /** Sends a fresh 6-digit code to the phone by "SMS" (the log) and returns it. */
    public String sendCode(String phone, String purpose, String text) {
        Code c = new Code();
        c.phone = phone;
        c.purpose = purpose;
        c.code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, c);
        sms(phone, String.format(text, c.code));
        return c.code;
    }

    /** True when the code is the last one sent to the phone for this purpose; marks it verified. */
    public boolean checkCode(String phone, String purpose, String code) {
        Code c = smsCodes.get(phone);
        boolean ok = c != null && c.purpose.equals(purpose) && c.code.equals(code);
        if (ok) c.verified = true;
        return ok;
    }

    /** True once a code for this purpose was verified; the code is used up. */
    public boolean takeVerified(String phone, String purpose) {
        Code c = smsCodes.get(phone);
        if (c == null || !c.verified || !c.purpose.equals(purpose)) return false;
        smsCodes.remove(phone);
        return true;
    }

    public void sms(String phone, String text) {
        System.out.println("[SMS] " + phone + ": " + text);
    }

    public String lastCode(String phone) {
        Code c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    // Seeding: public fields are filled from the JSON keys of the same name.

    private static void fill(Object target, JSONObject json) throws Exception {
        for (Field f : target.getClass().getFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isFinal(m) || !json.has(f.getName())) continue;
            f.set(target, read(json.get(f.getName()), f.getGenericType()));
        }
    }

    private static Object read(Object json, Type type) throws Exception {
        if (json == JSONObject.NULL) return null;
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == String.class) return String.valueOf(json);
        if (raw == double.class) return Double.parseDouble(String.valueOf(json));
        if (raw == int.class) return Integer.parseInt(String.valueOf(json));
        if (raw == List.class) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(read(array.get(i), item));
            return list;
        }
        Object o = raw.getDeclaredConstructor().newInstance();
        fill(o, (JSONObject) json);
        return o;
    }
}
