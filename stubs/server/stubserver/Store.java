// Stands in for the wallet backend's data: entities, users, accounts, history, billers, loaded from seed.json and kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The whole server state; every handler works on one instance under the server lock. */
final class Store {

    static final class Account {
        String accountId, hostAccountNumber, accountDesc, accountType = "00", currency = "MAD";
        BigDecimal balance = BigDecimal.ZERO;
    }

    static final class Note {
        String cnss = "", ice = "", tp = "";
        @SerializedName("if") String identityFiscal = "";
    }

    static final class Contact {
        String publicUserContactId, contactFirstName = "", contactLastName = "", contactPhoneNumber = "", contactRib = "", contactEmail = "";
    }

    static final class Favorite {
        String billerCode, name = "", reference = "";
    }

    static final class Entity {
        String entityId, phone, firstName = "", lastName = "", gender = "M", birthDate = "", idNumber = "", email = "", address = "";
        String entityType = "56", entitySubType = "PHYSIC", entityProfile = "561", status = "ACTIVE", parentId = "", cardNumber = "";
        String defaultAccountId, openDate = "", nationality = "MA";
        boolean checkDefaultWallet, defaultWallet = true, emailVerified;
        Note note = new Note();
        List<Account> accounts = new ArrayList<>();
        List<Contact> contacts = new ArrayList<>();
        List<Favorite> favorites = new ArrayList<>();

        String name() { return (firstName + " " + lastName).trim(); }
    }

    static final class User {
        String publicUserId, userName, pin = "", entityId, userProfile = "1", status = "ACTIVE";
        String firstName, lastName, email, idNumber, birthDate, adress, gender;
        boolean mustChangePin;
    }

    static final class Profile {
        String id, entityType, wording, level = "N1", plafond = "";
        List<String> supTypes = new ArrayList<>();
    }

    static final class Activity {
        String id, entityId, accountId, sign, type, amount, src = "", dest = "", counterpartName = "", dateTime, transactionId;
        boolean cancelable, archived, refused;
        String billerCode, reference;
        JsonArray bills;
    }

    /** A money request waiting for the payer's answer (merchant pull, agent cash-out, B2B pull). */
    static final class TrxRequest {
        String id, requesterId, payerId, type, operationType, wording, amount, fees, requestDate, status = "PENDING";
    }

    static final class Bill {
        String billerCode, reference, nom = "", address = "", marque;
        JsonObject criteria;
        JsonArray impayes = new JsonArray();
    }

    String crc = "";
    /** Oldest app version still accepted at sign-in ("major.minor..."). */
    String minimumVersion = "1.0";
    JsonArray banners = new JsonArray(), entityTypes = new JsonArray(), userProfiles = new JsonArray(), operationTypes = new JsonArray();
    JsonArray billerCategories = new JsonArray(), billers = new JsonArray(), offers = new JsonArray(), menus = new JsonArray(), suppliers = new JsonArray();
    JsonObject recharge = new JsonObject();
    List<Profile> entityProfiles = new ArrayList<>();
    List<Entity> entities = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Activity> activities = new ArrayList<>();
    List<TrxRequest> requests = new ArrayList<>();
    List<Bill> bills = new ArrayList<>();
    long seq = 5000;

    static Store load(String json) {
        Store s = new Gson().fromJson(json, Store.class);
        for (int i = 0; i < s.activities.size(); i++) {
            Activity a = s.activities.get(i);
            if (a.id == null) a.id = String.valueOf(i + 1);
        }
        return s;
    }

    String next() { return String.valueOf(++seq); }

    /** Whether the version is older than the minimum, comparing its numbers one by one; a caller that sends none isn't checked. */
    boolean tooOld(String version) {
        if (version.isEmpty()) return false;
        String[] v = version.split("\\."), m = minimumVersion.split("\\.");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            int a = i < v.length && v[i].matches("\\d+") ? Integer.parseInt(v[i]) : 0;
            int b = i < m.length ? Integer.parseInt(m[i]) : 0;
            if (a != b) return a < b;
        }
        return false;
    }

    Activity record(Entity e, Account acc, String sign, String type, String amount, String src, String dest, String name, String trx, boolean cancelable) {
        Activity a = new Activity();
        a.id = next(); a.entityId = e.entityId; a.accountId = acc.accountId; a.sign = sign; a.type = type; a.amount = amount;
        a.src = src; a.dest = dest; a.counterpartName = name; a.dateTime = now(); a.transactionId = trx; a.cancelable = cancelable;
        activities.add(a);
        return a;
    }

    TrxRequest request(Entity requester, String payerId, String type, String op, String wording, String amount) {
        TrxRequest q = new TrxRequest();
        q.id = (type.equals("CARD") ? "CARD" : "") + next(); q.requesterId = requester.entityId; q.payerId = payerId; q.type = type;
        q.operationType = op; q.wording = wording; q.amount = amount; q.requestDate = now();
        requests.add(q);
        return q;
    }

    Account newAccount(Entity e, String desc, String type) {
        Account a = new Account();
        a.accountId = next(); a.hostAccountNumber = "0077800001" + e.entityId + a.accountId; a.accountDesc = desc; a.accountType = type;
        e.accounts.add(a);
        return a;
    }

    // ---------------------------------------------------------------- lookups

    static String phone(String p) {
        if (p == null) return "";
        String s = p.replaceAll("[\\s.-]", "");
        if (s.startsWith("+212")) s = "0" + s.substring(4);
        else if (s.startsWith("00212")) s = "0" + s.substring(5);
        return s;
    }

    Entity entity(String id) {
        for (Entity e : entities) if (e.entityId.equals(id)) return e;
        return null;
    }

    Entity entityByPhone(String p) {
        String n = phone(p);
        for (Entity e : entities) if (e.phone.equals(n)) return e;
        User u = user(n);
        return u == null ? null : entity(u.entityId);
    }

    User user(String userName) {
        String n = phone(userName);
        for (User u : users) if (u.userName.equals(n) && !"REJECTED".equals(u.status)) return u;
        return null;
    }

    User userById(String id) {
        for (User u : users) if (u.publicUserId.equals(id)) return u;
        return null;
    }

    User principal(Entity e) {
        for (User u : users) if (u.userName.equals(e.phone)) return u;
        return null;
    }

    Profile profile(String id) {
        for (Profile p : entityProfiles) if (p.id.equals(id)) return p;
        return null;
    }

    Profile profileByWording(String w) {
        for (Profile p : entityProfiles) if (p.wording.equals(w) || p.id.equals(w)) return p;
        return null;
    }

    String profileWording(Entity e) {
        Profile p = profile(e.entityProfile);
        return p == null ? "" : p.wording;
    }

    String userProfileWording(String id) {
        for (JsonElement el : userProfiles) {
            JsonObject o = el.getAsJsonObject();
            if (o.get("userprofileId").getAsString().equals(id)) return o.get("wording").getAsString();
        }
        return "";
    }

    Account account(Entity e, String idOrDesc) {
        if (idOrDesc != null && !idOrDesc.isEmpty())
            for (Account a : e.accounts) if (idOrDesc.equals(a.accountId) || idOrDesc.equals(a.accountDesc) || idOrDesc.equals(a.hostAccountNumber)) return a;
        return null;
    }

    Account defaultAccount(Entity e) {
        Account a = account(e, e.defaultAccountId);
        return a != null ? a : e.accounts.isEmpty() ? null : e.accounts.get(0);
    }

    Account accountByRib(String rib) {
        for (Entity e : entities) for (Account a : e.accounts) if (a.hostAccountNumber.equals(rib)) return a;
        return null;
    }

    Entity owner(Account acc) {
        for (Entity e : entities) if (e.accounts.contains(acc)) return e;
        return null;
    }

    JsonObject biller(String code) {
        for (JsonElement b : billers) if (b.getAsJsonObject().get("billerCode").getAsString().equals(code)) return b.getAsJsonObject();
        return null;
    }

    static BigDecimal total(Entity e) {
        BigDecimal t = BigDecimal.ZERO;
        for (Account a : e.accounts) t = t.add(a.balance);
        return t;
    }

    static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String now() { return new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.ROOT).format(new Date()); }

    static String today() { return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date()); }

    /** The app sends birth dates as dd/MM/yyyy, sometimes followed by a time; keep the date. */
    static String date(String d) {
        if (d == null) return "";
        d = d.trim();
        return d.length() > 10 && d.charAt(2) == '/' ? d.substring(0, 10) : d;
    }

    // ---------------------------------------------------------------- JSON views

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return new JsonPrimitive("");
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object o : (List<?>) v) a.add(el(o));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static String typeWording(String t) {
        return t.equals("80") ? "Compte epargne" : t.equals("DS") ? "Compte distribution" : "Compte courant";
    }

    JsonObject accountJson(Entity e, Account a) {
        return obj("accountId", a.accountId, "hostAccountNumber", a.hostAccountNumber, "currencyISOCode", a.currency,
                "balance", money(a.balance), "accountDesc", a.accountDesc, "accountType", a.accountType,
                "accountTypeWording", typeWording(a.accountType), "checkDefault", a.accountId.equals(e.defaultAccountId));
    }

    JsonArray accountsJson(Entity e) {
        JsonArray arr = new JsonArray();
        for (Account a : e.accounts) arr.add(accountJson(e, a));
        return arr;
    }

    String statusWording(String s) {
        return s.equals("ACTIVE") ? "Actif" : s.equals("SUSPENDED") ? "Suspendu" : s.equals("OPPOSED") ? "En opposition" : s.equals("CLOSED") ? "Cloture" : s;
    }

    JsonObject customerJson(Entity e) {
        return obj("mobilePhone", e.phone, "entitytype", e.entityType, "education", "", "statusDate", e.openDate,
                "legalIdentification", e.idNumber, "gender", e.gender, "birthDate", e.birthDate, "entityProfile", e.entityProfile,
                "firstName", e.firstName, "lastName", e.lastName, "hostEntityNumber", "H" + e.entityId, "entityType", e.entityType,
                "entityId", e.entityId, "entityStatus", e.status, "customerName", e.name(), "entitySubType", e.entitySubType,
                "nationality", e.nationality, "note", new Gson().toJsonTree(e.note));
    }

    JsonObject addressJson(Entity e) {
        return obj("phone", e.phone, "careOf", "", "mobilePhone", e.phone, "email", e.email, "line1", e.address);
    }

    JsonObject cardJson(Entity e) {
        Account d = defaultAccount(e);
        return obj("cardId", e.entityId, "autoStatus", "A", "cardCategory", "WALLET", "accountsArray", accountsJson(e),
                "defaultAccount", d == null ? JsonNull.INSTANCE : accountJson(e, d), "defaultWallet", e.defaultWallet ? "T" : "F",
                "cardBrand", "WALLET", "cardStatus", e.status, "productId", e.entityProfile, "productType", "WALLET", "cardSeq", "1",
                "phoneNumber", e.phone, "embossingName", e.name().toUpperCase(), "binId", "600000", "atc", "0",
                "openDate", e.openDate, "cardNumber", e.cardNumber);
    }

    /**
     * One object that parses as XProfile (root fields + entity) and as XUserLogin (customer, address,
     * cardsArray at the root). u is the user speaking for the entity (null: its principal user).
     */
    JsonObject profileJson(Entity e, User u) {
        if (u == null) u = principal(e);
        Profile p = profile(e.entityProfile);
        JsonArray cards = new JsonArray();
        cards.add(cardJson(e));
        String total = money(total(e));
        JsonObject entity = obj("customer", customerJson(e), "entityProfileWording", profileWording(e), "address", addressJson(e),
                "cardsArray", cards, "accountsArray", accountsJson(e), "totalBalance", total, "CRC", crc);
        return obj("phoneNumber", u != null ? u.userName : e.phone, "userName", u != null ? u.userName : e.phone,
                "firstName", pick(u == null ? null : u.firstName, e.firstName), "lastName", pick(u == null ? null : u.lastName, e.lastName),
                "email", pick(u == null ? null : u.email, e.email), "adress", pick(u == null ? null : u.adress, e.address),
                "idNumber", pick(u == null ? null : u.idNumber, e.idNumber), "birthDate", pick(u == null ? null : u.birthDate, e.birthDate),
                "gender", pick(u == null ? null : u.gender, e.gender), "entitytype", e.entityType, "entityType", e.entityType,
                "education", "", "statusDate", e.openDate, "EntityProfileType", p == null ? "N1" : p.level, "entityProfile", e.entityProfile,
                "hostEntityNumber", "H" + e.entityId, "entityId", e.entityId, "entityStatus", e.status, "entitySubType", e.entitySubType,
                "nationality", e.nationality, "userProfile", u == null ? "1" : u.userProfile,
                "userProfileWording", userProfileWording(u == null ? "1" : u.userProfile), "emailVerificationFlag", e.emailVerified ? "T" : "F",
                "totalBalance", total, "entityPlafond", p == null ? "" : p.plafond, "checkDefaultWallet", e.checkDefaultWallet,
                "isEntityDist", e.entityType.equals("58") || e.entityType.equals("59"), "list_accounts", accountsJson(e), "entity", entity,
                "customer", customerJson(e), "address", addressJson(e), "entityProfileWording", profileWording(e),
                "entityStatusWording", statusWording(e.status), "cardsArray", cards);
    }

    static String pick(String a, String b) { return a != null && !a.isEmpty() ? a : b; }

    JsonObject subEntityJson(Entity e) {
        return obj("firstName", e.firstName, "lastName", e.lastName, "entityProfileWording", profileWording(e), "legalIdentification", e.idNumber,
                "gender", e.gender, "entityStatus", e.status, "entityType", e.entityType, "entitySubType", e.entitySubType,
                "entityProfile", e.entityProfile, "hostEntityNumber", "H" + e.entityId, "entityId", e.entityId, "birthDate", e.birthDate,
                "phoneNumber", e.phone, "mobilePhone", e.phone, "email", e.email, "totalBalance", money(total(e)));
    }

    JsonObject userJson(User u) {
        Entity e = entity(u.entityId);
        return obj("publicUserId", u.publicUserId, "userName", u.userName, "phoneNumber", u.userName,
                "firstName", pick(u.firstName, e.firstName), "lastName", pick(u.lastName, e.lastName), "email", pick(u.email, ""),
                "idNumber", pick(u.idNumber, ""), "birthDate", pick(u.birthDate, ""), "adress", pick(u.adress, ""), "gender", pick(u.gender, "M"),
                "userProfile", u.userProfile, "userProfileWording", userProfileWording(u.userProfile), "entityProfileWording", profileWording(e),
                "entityProfile", e.entityProfile, "entityType", e.entityType, "entitytype", e.entityType, "entityId", e.entityId,
                "entityStatus", u.status, "entitySubType", e.entitySubType, "status", u.status);
    }

    String opLabel(String type) {
        for (JsonElement el : operationTypes) {
            JsonObject o = el.getAsJsonObject();
            if (o.get("value").getAsString().equals(type)) return o.get("label").getAsString();
        }
        return type;
    }

    JsonObject activityJson(Activity a) {
        String label = opLabel(a.type);
        return obj("accountactivityId", a.id, "customerName", a.counterpartName, "customerNumberSrc", a.src, "customerNumberDest", a.dest,
                "cancelable", a.cancelable && !a.refused, "transactionId", a.transactionId, "sign", a.sign, "transactionType", a.type,
                "transactionTypeWording", label, "accountingOperationType", label, "ERROR", "000", "amount", a.amount,
                "customerNumber", "C".equals(a.sign) ? a.src : a.dest, "dateTime", a.dateTime);
    }

    JsonArray operationTypesJson() {
        JsonArray arr = new JsonArray();
        int i = 1;
        for (JsonElement el : operationTypes) {
            JsonObject o = el.getAsJsonObject();
            arr.add(obj("label", o.get("label").getAsString(), "value", o.get("value").getAsString(), "lastUpdate", "01/01/2024",
                    "xoptionId", String.valueOf(i++), "createDate", "01/01/2024"));
        }
        return arr;
    }

    /** The login reply's menus: every parent, with the children the entity type may use. */
    JsonArray menusFor(String entityType) {
        JsonArray out = new JsonArray();
        int order = 1;
        for (JsonElement pe : menus) {
            JsonObject p = pe.getAsJsonObject();
            JsonArray kids = new JsonArray();
            int k = 1;
            for (JsonElement ce : p.getAsJsonArray("menuChild")) {
                JsonObject c = ce.getAsJsonObject();
                boolean allowed = false;
                for (JsonElement t : c.getAsJsonArray("types")) allowed |= t.getAsString().equals(entityType);
                if (allowed)
                    kids.add(menu(c.get("name").getAsString(), c.get("menuFunction").getAsString(),
                            p.get("moduleId").getAsString() + String.format(Locale.ROOT, "%02d", k), k++, new JsonArray()));
            }
            out.add(menu(p.get("name").getAsString(), p.get("menuFunction").getAsString(), p.get("moduleId").getAsString(), order++, kids));
        }
        return out;
    }

    private static JsonObject menu(String name, String fn, String moduleId, int order, JsonArray kids) {
        return obj("name", name, "menuFunction", fn, "visible", true, "dashboard", true, "wordingTag", fn, "moduleVue", "",
                "moduleId", moduleId, "order", order, "menuChild", kids);
    }
}
