// Stands in for the backend's JSON services: one handler per (Module, FunctionName) the app posts, working on the in-memory Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import stubserver.Store.Account;
import stubserver.Store.Activity;
import stubserver.Store.Entity;
import stubserver.Store.Profile;
import stubserver.Store.TrxRequest;
import stubserver.Store.User;
import stubserver.WalletServer.Call;
import stubserver.WalletServer.Fail;
import stubserver.WalletServer.Handler;
import stubserver.WalletServer.Route;

import static stubserver.Store.money;
import static stubserver.Store.obj;

final class Api {

    static final String PUB = "publicPackage.PublicUserJSON", AE = "admin.EntityJSON", ACO = "admin.ClientOperationJSON",
            AU = "admin.UserJSON", DE = "display.EntityJSON", MAP = "mobileWallet.admin.PublicUserJSON",
            TR = "transaction.TransactionJSON", WU = "wallet.UserJSON", ND = "wallet.NdManagerJSON";

    /** The user profile of customers' own users (the app's LEVEL_1): not a role a manager gives. */
    static final String CUSTOMER_PROFILE = "2018110512200501516";

    private static WalletServer srv;

    private static void pub(String module, String fn, Handler h) { srv.routes.put(module + "/" + fn, new Route(h, false)); }

    private static void on(String module, String fn, Handler h) { srv.routes.put(module + "/" + fn, new Route(h, true)); }

    static void register(WalletServer s) {
        srv = s;
        // ------------------------------------------------ sign-in, registration, PIN (no session needed)
        pub(PUB, "logInUser", c -> {
            if (c.st.tooOld(c.str("version")))
                throw new Fail("013", "Cette version de l'application n'est plus acceptee, merci de la mettre a jour", "oldApplication");
            User u = authenticate(c, c.str("phoneNumber"), c.str("password"));
            if (c.server().connectedElsewhere(c.session, u.userName))
                throw new Fail("012", "Vous etes deja connecte sur un autre appareil. Voulez-vous fermer l'autre session ?", "loadForceLogout");
            return login(c, u);
        });
        pub(PUB, "forceLogout", c -> login(c, authenticate(c, c.str("userName").isEmpty() ? c.str("phoneNumber") : c.str("userName"), c.str("password"))));
        pub(PUB, "logOut", c -> {
            if (c.session.userName == null && !c.str("phoneNumber").isEmpty())
                for (WalletServer.Session o : c.server().sessions.values())
                    if (Store.phone(c.str("phoneNumber")).equals(o.userName) && !o.device.isEmpty() && o.device.equals(c.session.device)) o.userName = null;
            c.session.userName = null;
            c.session.historyCustomer = null;
            return ok("Vous etes deconnecte");
        });
        pub(PUB, "sendAuthCode", c -> {
            String phone = validPhone(c.need("phoneNumber"));
            String op = c.str("operationType");
            if (op.equals("subscribe")) { if (c.st.entityByPhone(phone) != null) throw new Fail("010", "Ce numero est deja inscrit"); }
            else if (c.st.user(phone) == null) throw new Fail("002", "Client inconnu: " + phone);
            c.server().sendCode(phone, op, 6);
            return ok("Un code de verification a ete envoye au " + phone);
        });
        pub(PUB, "verifyAuthCode", c -> {
            WalletServer.Otp o = c.server().checkCode(c.need("phoneNumber"), c.need("authCode"), false);
            if (!c.str("operationType").isEmpty() && !c.str("operationType").equals(o.operation)) throw new Fail("005", "Ce code n'a pas ete envoye pour cette operation");
            return ok("Code verifie");
        });
        pub(PUB, "forgetPassword", c -> {
            String phone = c.need("phoneNumber");
            User u = c.st.user(phone);
            if (u == null) throw new Fail("002", "Client inconnu: " + phone);
            String pin = newPin(c.str("newPassword"), c.str("confirmNewPassword"));
            c.server().checkCode(phone, c.need("authCode"), true);
            u.pin = pin;
            u.mustChangePin = false;
            checkActive(c, u);
            if (c.server().connectedElsewhere(c.session, u.userName))
                throw new Fail("012", "Votre code PIN a ete change. Vous etes connecte sur un autre appareil", "loadForceLogout");
            return login(c, u, "Votre code PIN a ete change");
        });
        pub(PUB, "subscribe", c -> {
            JsonObject info = c.obj("customerInfo");
            String phone = validPhone(c.need(info, "phoneNumber"));
            if (c.st.entityByPhone(phone) != null) throw new Fail("010", "Ce numero est deja inscrit");
            String pin = newPin(c.str(info, "password1"), c.str(info, "password2"));
            c.server().checkCode(phone, c.need("authCode"), true);
            String level = c.str("entityProfileType").isEmpty() ? "N1" : c.str("entityProfileType");
            Profile p = null;
            for (Profile x : c.st.entityProfiles) if (x.entityType.equals("56") && x.level.equals(level)) p = x;
            if (p == null) throw new Fail("100", "Niveau inconnu: " + level);
            if (level.equals("N2") && !c.server().uploadedFiles(phone).contains("front")) throw new Fail("100", "Veuillez d'abord envoyer votre piece d'identite");
            Entity e = newEntity(c, phone, "56", "PHYSIC", p.id, "");
            fill(e, c.str(info, "firstName"), c.str(info, "lastName"), c.str(info, "gender"), c.str(info, "birthDate"), c.str(info, "idNumber"),
                    c.str(info, "email"), c.str(info, "adress"));
            e.defaultWallet = "T".equals(c.str("defaultWallet"));
            e.checkDefaultWallet = true;
            User u = newUser(c, e, phone, CUSTOMER_PROFILE, "ACTIVE");
            u.pin = pin;
            if (level.equals("N2")) return ok("Votre inscription est enregistree, vous pouvez vous connecter");
            return login(c, u, "Bienvenue " + e.name() + ", votre compte est cree");
        });
        pub(PUB, "changePassword", c -> {
            User u = credentials(c, c.need("phoneNumber"), c.str("oldPassword"));
            String pin = newPin(c.str("newPassword"), c.str("confirmNewPassword"));
            if (pin.equals(u.pin)) throw new Fail("008", "Le nouveau code PIN doit etre different de l'ancien");
            u.pin = pin;
            u.mustChangePin = false;
            return login(c, u, "Votre code PIN a ete change");
        });

        // ------------------------------------------------ session, default wallet
        on(AE, "checkConnected", c -> ok("Session active"));
        on(WU, "setDefaultWallet", c -> defaultWallet(c, c.my()));
        on(AE, "setDefaultWalletForOtherCustomer", c -> defaultWallet(c, customer(c, c.str("phoneNumber"))));
        on(WU, "confirmRegistration", c -> confirmWallet(c, c.my()));
        on(AE, "confirmRegistrationForOther", c -> confirmWallet(c, customer(c, c.str("phoneNumber"))));

        // ------------------------------------------------ own profile, PIN, accounts, contacts, users
        on(DE, "getUserAccount", c -> c.st.profileJson(c.my(), c.me()));
        on(DE, "getUserProfile", c -> c.st.profileJson(c.my(), c.me()));
        on(WU, "updateUser", c -> {
            User u = c.me();
            Entity e = c.my();
            String first = c.str("firstName"), last = c.str("lastName"), mail = c.str("email"), id = c.str("idNumber"), birth = c.str("birthDate"), adr = c.str("adress");
            if (u.userName.equals(e.phone)) fill(e, first, last, null, birth, id, mail, adr);
            else { u.firstName = or(first, u.firstName); u.lastName = or(last, u.lastName); u.email = or(mail, u.email); u.idNumber = or(id, u.idNumber); u.birthDate = or(Store.date(birth), u.birthDate); u.adress = or(adr, u.adress); }
            if (!c.str("defaultWallet").isEmpty()) e.defaultWallet = "T".equals(c.str("defaultWallet"));
            String level = c.str("entityProfileType");
            if (!level.isEmpty() && !level.equals(c.st.profile(e.entityProfile).level)) {
                if (!c.server().uploadedFiles(e.phone).containsAll(java.util.Arrays.asList("front", "back")))
                    throw new Fail("100", "Veuillez d'abord envoyer le recto et le verso de votre piece d'identite");
                Profile target = null;
                for (Profile p : c.st.entityProfiles) if (p.entityType.equals(e.entityType) && p.level.equals(level)) target = p;
                if (target == null) throw new Fail("009", "Niveau " + level + " indisponible pour ce type de compte");
                e.entityProfile = target.id;
                return ok("Votre compte est passe au " + target.wording);
            }
            return ok("Votre profil a ete mis a jour");
        });
        on(WU, "changePassword", c -> {
            User u = c.me();
            if (!u.pin.equals(c.str("oldPassword"))) throw new Fail("001", "Ancien code PIN incorrect");
            String pin = newPin(c.str("newPassword"), c.str("confirmNewPassword"));
            if (pin.equals(u.pin)) throw new Fail("008", "Le nouveau code PIN doit etre different de l'ancien");
            u.pin = pin;
            JsonObject r = c.st.profileJson(c.my(), u);
            r.addProperty("ERROR_DESC", "Votre code PIN a ete change");
            return r;
        });
        on(AE, "changeDefaultAccount", c -> {
            Entity e = c.my();
            JsonObject a = c.obj("defaultAccount");
            Account acc = account(c, e, c.str(a, "accountId").isEmpty() ? c.str(a, "accountDesc") : c.str(a, "accountId"));
            e.defaultAccountId = acc.accountId;
            return ok("Le compte " + acc.accountDesc + " est votre compte par defaut");
        });
        on(WU, "addAccount", c -> {
            Entity e = c.my();
            String desc = c.need("accountDesc");
            for (Account a : e.accounts) if (a.accountDesc.equalsIgnoreCase(desc)) throw new Fail("010", "Un compte porte deja ce nom");
            Account a = c.st.newAccount(e, desc, "00");
            return ok("Le compte " + desc + " a ete cree", "accountId", a.accountId);
        });
        on(WU, "removeAccount", c -> {
            Entity e = c.my();
            Account a = account(c, e, c.need("accountId"));
            if (a.accountId.equals(e.defaultAccountId)) throw new Fail("009", "Le compte par defaut ne peut pas etre supprime");
            if (a.balance.signum() != 0) throw new Fail("009", "Le solde du compte doit etre nul avant sa suppression");
            e.accounts.remove(a);
            return ok("Le compte " + a.accountDesc + " a ete supprime");
        });
        on(DE, "getUserContact", c -> {
            JsonArray arr = new JsonArray();
            for (Store.Contact k : c.my().contacts)
                arr.add(obj("publicUserContactId", k.publicUserContactId, "contactPhoneNumber", k.contactPhoneNumber, "contactRib", k.contactRib,
                        "contactName", (k.contactFirstName + " " + k.contactLastName).trim(), "contactFirstName", k.contactFirstName,
                        "contactLastName", k.contactLastName, "contactEmail", k.contactEmail));
            return obj("userContacts", arr);
        });
        on(WU, "addContact", c -> {
            Entity e = c.my();
            Store.Contact k = new Store.Contact();
            k.contactPhoneNumber = c.str("contactPhoneNumber").isEmpty() ? "" : validPhone(c.str("contactPhoneNumber"));
            k.contactRib = c.str("contactRib");
            if (k.contactPhoneNumber.isEmpty() && k.contactRib.isEmpty()) throw new Fail("100", "Saisissez un numero de telephone ou un RIB");
            for (Store.Contact x : e.contacts)
                if ((!k.contactPhoneNumber.isEmpty() && x.contactPhoneNumber.equals(k.contactPhoneNumber)) || (!k.contactRib.isEmpty() && x.contactRib.equals(k.contactRib)))
                    throw new Fail("010", "Ce beneficiaire existe deja");
            k.publicUserContactId = c.st.next();
            k.contactFirstName = c.str("contactFirstName"); k.contactLastName = c.str("contactLastName"); k.contactEmail = c.str("contactEmail");
            if ((k.contactFirstName + k.contactLastName).isEmpty()) throw new Fail("100", "Le nom du beneficiaire est obligatoire");
            e.contacts.add(k);
            return ok("Le beneficiaire " + (k.contactFirstName + " " + k.contactLastName).trim() + " a ete ajoute");
        });
        on(WU, "removeContact", c -> {
            Entity e = c.my();
            int n = 0;
            JsonElement list = c.req.get("listOperationData");
            if (list != null && list.isJsonArray())
                for (JsonElement el : list.getAsJsonArray()) {
                    String id = c.str(el.getAsJsonObject(), "publicUserContactId");
                    for (Iterator<Store.Contact> it = e.contacts.iterator(); it.hasNext(); ) if (it.next().publicUserContactId.equals(id)) { it.remove(); n++; }
                }
            if (n == 0) throw new Fail("007", "Aucun beneficiaire a supprimer");
            return ok(n + " beneficiaire(s) supprime(s)");
        });
        on(WU, "adduserRequest", c -> addUser(c, "PENDING"));
        on(WU, "adduser", c -> addUser(c, "ACTIVE"));
        on(MAP, "addMaster", c -> {
            User u = addUserFrom(c, c.req, validPhone(c.need("phoneNumber")), "ACTIVE");
            u.userProfile = "1";
            u.pin = newPin(c.need("password"), c.str("password"));
            u.mustChangePin = false;
            return ok("L'utilisateur principal " + u.userName + " a ete cree");
        });
        on(DE, "getUserProfilesElligibleForCurrentUser", c -> {
            JsonArray roles = new JsonArray();
            for (JsonElement el : c.st.userProfiles)
                if (!el.getAsJsonObject().get("userprofileId").getAsString().equals(CUSTOMER_PROFILE)) roles.add(el);
            return obj("userProfileList", roles);
        });
        on(DE, "getEntityUserForApprouval", c -> users(c, "PENDING"));
        on(AU, "acceptUserRequest", c -> {
            User u = subUser(c, c.need("publicUserId"), "PENDING");
            u.status = "ACTIVE";
            u.pin = c.server().sendPin(u.userName);
            u.mustChangePin = true;
            return ok("L'utilisateur " + u.userName + " est active, son code PIN lui a ete envoye");
        });
        on(AU, "rejectUserRequest", c -> {
            User u = subUser(c, c.need("publicUserId"), "PENDING");
            u.status = "REJECTED";
            return ok("La demande de " + u.userName + " est rejetee");
        });
        on(AU, "editUserProfile", c -> {
            JsonObject k = c.obj("customer");
            User u = c.st.user(c.str("customerNumber").isEmpty() ? c.str(k, "userName") : c.str("customerNumber"));
            if (u == null || !u.entityId.equals(c.my().entityId)) throw new Fail("007", "Utilisateur introuvable");
            u.firstName = or(c.str(k, "firstName"), u.firstName); u.lastName = or(c.str(k, "lastName"), u.lastName);
            u.email = or(c.str(k, "email"), u.email); u.idNumber = or(c.str(k, "idNumber"), u.idNumber);
            u.birthDate = or(Store.date(c.str(k, "birthDate")), u.birthDate); u.adress = or(c.str(k, "adress"), u.adress);
            if (!c.str(k, "userProfile").isEmpty()) u.userProfile = userProfile(c, c.str(k, "userProfile"));
            return ok("L'utilisateur " + u.userName + " a ete modifie");
        });
        on(DE, "getEntityUser", c -> users(c, null));
        on(AU, "suspendUser", c -> userStatus(c, "ACTIVE", "SUSPENDED", "suspendu"));
        on(AU, "reactivateUser", c -> userStatus(c, "SUSPENDED", "ACTIVE", "reactive"));
        on(AU, "resetPassword", c -> {
            User u = subUser(c, c.str("userName").isEmpty() ? c.str("customerNumber") : c.str("userName"), null);
            u.pin = c.server().sendPin(u.userName);
            u.mustChangePin = true;
            c.server().endSessionsOf(u.userName);
            return ok("Un nouveau code PIN a ete envoye a " + u.userName);
        });
        on(WU, "stopListMyWallet", c -> stopOwn(c, "SUSPENDED", "Votre compte a ete suspendu"));
        on(ND, "stopListMyWallet", c -> {
            // an agent's NDOpposition screen posts the customer's number; the own-wallet screen posts the caller's
            String phone = c.str("phoneNumber");
            if (phone.isEmpty() || Store.phone(phone).equals(Store.phone(c.my().phone))) return stopOwn(c, "OPPOSED", "L'opposition sur votre numero est enregistree");
            agent(c.my());
            Entity e = customer(c, phone);
            e.status = "OPPOSED";
            for (User u : c.st.users) if (u.entityId.equals(e.entityId)) c.server().endSessionsOf(u.userName);
            return ok("L'opposition sur le numero " + e.phone + " est enregistree");
        });

        // ------------------------------------------------ customer lookups
        Handler lookup = c -> c.st.profileJson(customer(c, c.str("customerNumber").isEmpty() ? c.str("phoneNumber") : c.str("customerNumber")), null);
        on(DE, "getCustomerForTransaction", lookup);
        on(DE, "getCustomerForCreditDebit", c -> { agent(c.my()); return lookup.handle(c); });
        on(DE, "getCustomerInfo", lookup);
        on(DE, "getUserInfo", lookup);
        on(DE, "getCustomerAccount", c -> {
            Entity e = customer(c, c.str("customerNumber"));
            if (e != c.my()) agent(c.my());
            return c.st.profileJson(e, null);
        });
        on(DE, "getCustomerForReactivate", c -> {
            agent(c.my());
            Entity e = customer(c, c.str("customerNumber"));
            if ("ACTIVE".equals(e.status)) throw new Fail("009", "Le compte " + e.phone + " est deja actif");
            if ("CLOSED".equals(e.status)) throw new Fail("009", "Le compte " + e.phone + " est cloture");
            return c.st.profileJson(e, null);
        });
        Handler supProfiles = c -> {
            Entity e = customer(c, c.str("phoneNumber"));
            JsonObject r = c.st.profileJson(e, null);
            r.add("entitiesProfileList", profiles(c, e.entityType, null, "wording", "entityProfileId"));
            return r;
        };
        on(DE, "loadSupEntitiesProfile", supProfiles);
        on(ACO, "loadSupEntitiesProfile", supProfiles);

        // ------------------------------------------------ entity management (agents)
        on(DE, "getSubEntityList", c -> {
            JsonArray arr = new JsonArray();
            for (Entity e : c.st.entities) if (e.parentId.equals(c.my().entityId)) arr.add(c.st.subEntityJson(e));
            return obj("subEntityList", arr);
        });
        on(DE, "getSubEntityTypeList", c -> {
            JsonArray arr = new JsonArray();
            for (JsonElement el : c.st.entityTypes) {
                JsonObject t = el.getAsJsonObject();
                for (JsonElement cr : t.getAsJsonArray("creators"))
                    if (cr.getAsString().equals(c.my().entityType)) arr.add(obj("label", t.get("label").getAsString(), "value", t.get("value").getAsString()));
            }
            return obj("subEntityTypeList", arr);
        });
        on(DE, "getEntitiesProfileByEntityType", c -> obj("entityProfileList", profiles(c, c.need("entityType"), null, "wording", "entityProfileId")));
        on(DE, "getSupEntitiesByEntityProfile", c -> {
            Profile p = c.st.profile(c.need("entityProfileId"));
            if (p == null) throw new Fail("007", "Profil inconnu");
            JsonArray arr = new JsonArray();
            for (Entity e : c.st.entities)
                if (p.supTypes.contains(e.entityType) && "ACTIVE".equals(e.status)) arr.add(obj("label", e.name() + " (" + e.phone + ")", "value", e.entityId));
            return obj("entityList", arr);
        });
        on(DE, "getElligibleProfileListForUpGrade", c -> {
            Entity e = customer(c, c.str("customerNumber"));
            String type = c.str("entityType").isEmpty() ? e.entityType : c.str("entityType");
            // the current profile stays in the list: the edit screen sends it back when the level is not changed
            JsonArray list = profiles(c, type, null, "wording", "entityProfileId");
            if (!type.equals(e.entityType)) list.add(obj("wording", c.st.profileWording(e), "entityProfileId", e.entityProfile));
            return obj("ENTITY_PROFILE", list);
        });
        on(AE, "sendAuthCode", c -> {
            agent(c.my());
            String phone = validPhone(c.need("customerNumber"));
            if (c.st.entityByPhone(phone) != null) throw new Fail("010", "Ce numero est deja inscrit");
            c.server().sendCode(phone, c.str("operationType"), 6);
            return ok("Un code de verification a ete envoye au " + phone);
        });
        on(AE, "subscribeOthers", c -> {
            Entity me = c.my();
            agent(me);
            JsonObject j = c.obj("entityJSON");
            String phone = validPhone(c.str("customerNumber").isEmpty() ? c.need(j, "phoneNumber") : c.str("customerNumber"));
            if (c.st.entityByPhone(phone) != null) throw new Fail("010", "Ce numero est deja inscrit");
            String type = c.need(j, "entityType");
            boolean allowed = false;
            for (JsonElement el : c.st.entityTypes)
                if (el.getAsJsonObject().get("value").getAsString().equals(type))
                    for (JsonElement cr : el.getAsJsonObject().getAsJsonArray("creators")) allowed |= cr.getAsString().equals(me.entityType);
            if (!allowed) throw new Fail("009", "Vous ne pouvez pas creer ce type d'entite");
            Profile p = c.st.profileByWording(c.need(j, "entityProfile"));
            if (p == null || !p.entityType.equals(type)) throw new Fail("007", "Profil inconnu pour ce type d'entite");
            String sup = c.str(j, "supEntity");
            if (!sup.isEmpty() && c.st.entity(sup) == null) throw new Fail("007", "Entite superieure inconnue");
            c.server().checkCode(phone, c.str("authCode").isEmpty() ? c.str(j, "authCode") : c.str("authCode"), true);
            Entity e = newEntity(c, phone, type, c.str(j, "entitySubType").isEmpty() ? "PHYSIC" : c.str(j, "entitySubType"), p.id, sup.isEmpty() ? me.entityId : sup);
            JsonObject usr = j.has("user") && j.get("user").isJsonObject() ? j.getAsJsonObject("user") : new JsonObject();
            fill(e, or(c.str(j, "firstName"), c.str(usr, "firstName")), or(c.str(j, "lastName"), c.str(usr, "lastName")), c.str(usr, "gender"),
                    or(c.str(j, "birthDate"), c.str(usr, "birthDate")), or(c.str(j, "legalIdentification"), c.str(usr, "idNumber")),
                    or(c.str(j, "email"), c.str(usr, "email")), or(c.str(j, "adress"), or(c.str(j, "addresse"), c.str(usr, "adress"))));
            note(c, e, j.has("note") && j.get("note").isJsonObject() ? j.getAsJsonObject("note") : null);
            User u = newUser(c, e, phone, "56".equals(type) ? CUSTOMER_PROFILE : "1", "ACTIVE");
            u.pin = c.server().sendPin(phone);
            u.mustChangePin = true;
            return ok("L'entite " + e.name() + " est creee, un code PIN temporaire a ete envoye au " + phone);
        });
        on(AE, "editEntityProfile", c -> {
            Entity e = customer(c, c.str("customerNumber"));
            if (e != c.my()) agent(c.my());
            JsonObject k = c.obj("customer"), adr = c.obj("address");
            fill(e, c.str(k, "firstName"), c.str(k, "lastName"), c.str(k, "gender"), c.str(k, "birthDate"), c.str(k, "legalIdentification"),
                    c.str(adr, "email"), c.str(adr, "line1"));
            note(c, e, c.obj("note"));
            String prof = c.str(k, "entityProfile").isEmpty() ? c.str("entityProfileWording") : c.str(k, "entityProfile");
            if (!prof.isEmpty()) {
                Profile p = c.st.profileByWording(prof);
                if (p == null) throw new Fail("007", "Profil inconnu: " + prof);
                e.entityProfile = p.id;
                e.entityType = p.entityType;
            }
            if (!c.str(k, "supEntity").isEmpty()) {
                if (c.st.entity(c.str(k, "supEntity")) == null) throw new Fail("007", "Entite superieure inconnue");
                e.parentId = c.str(k, "supEntity");
            }
            return ok("L'entite " + e.name() + " a ete modifiee");
        });
        on(AE, "changeAccessLevel", c -> {
            agent(c.my());
            JsonObject k = c.obj("customer");
            Entity e = customer(c, c.str(k, "mobilePhone").isEmpty() ? c.str(c.obj("address"), "mobilePhone") : c.str(k, "mobilePhone"));
            Profile p = c.st.profileByWording(c.need(k, "entityProfile"));
            if (p == null || !p.entityType.equals(e.entityType)) throw new Fail("007", "Niveau inconnu pour ce client");
            e.entityProfile = p.id;
            return ok("Le client " + e.name() + " est passe au " + p.wording);
        });
        on(ACO, "changeClientToMerchant", c -> toMerchant(c, customer(c, c.str(c.obj("customer"), "mobilePhone")), c.obj("customer"), false));
        on(MAP, "changeClientToMerchant", c -> toMerchant(c, customer(c, c.str("phoneNumber")), c.obj("customer"), true));
        on(ACO, "sendAuthCode", c -> {
            agent(c.my());
            Entity e = customer(c, c.str("phoneNumber"));
            c.server().sendCode(e.phone, "changeClientToMerchant", 6);
            return ok("Un code de verification a ete envoye au " + e.phone);
        });
        on(ACO, "verifyAuthCode", c -> {
            agent(c.my());
            Entity e = customer(c, c.str("phoneNumber"));
            c.server().checkCode(e.phone, c.need("authCode"), false);
            JsonObject r = c.st.profileJson(e, null);
            r.add("ENTITY_PROFILES", profiles(c, "57", null, "WORDING", "entityprofileID"));
            return r;
        });
        on(MAP, "editProfileOther", c -> {
            agent(c.my());
            Entity e = customer(c, c.str("phoneNumber"));
            fill(e, c.str("firstName"), c.str("lastName"), c.str("gender"), c.str("birthDate"), c.str("idNumber"), c.str("email"), c.str("address"));
            return ok("Le profil de " + e.name() + " a ete mis a jour");
        });
        on(AE, "closeAccount", c -> setStatus(c, "CLOSED", "Le compte de %s est cloture"));
        on(AE, "reactivateAccount", c -> setStatus(c, "ACTIVE", "Le compte de %s est reactive"));
        on(AE, "resetPassword", c -> {
            agent(c.my());
            Entity e = customer(c, c.str("customerNumber"));
            User u = c.st.principal(e);
            u.pin = c.server().sendPin(e.phone);
            u.mustChangePin = true;
            c.server().endSessionsOf(u.userName);
            return ok("Un nouveau code PIN a ete envoye au " + e.phone);
        });
        on(AE, "changePhoneNumber", c -> {
            agent(c.my());
            Entity e = customer(c, c.str("old_phoneNumber"));
            String phone = validPhone(c.need("new_phoneNumber"));
            if (c.st.entityByPhone(phone) != null) throw new Fail("010", "Le numero " + phone + " est deja utilise");
            User u = c.st.principal(e);
            c.server().endSessionsOf(u.userName);
            u.userName = phone;
            e.phone = phone;
            return ok("Le numero de " + e.name() + " est maintenant " + phone);
        });

        // ------------------------------------------------ history
        on(DE, "getTransactionHistory", Api::history);
        on(TR, "archive", c -> {
            Activity a = activity(c, c.need("accountactivityId"));
            a.archived = true;
            return ok("La transaction a ete archivee");
        });
        on(TR, "refusTransfer", c -> {
            Entity me = c.my();
            Activity a = activity(c, c.need("accountactivityId"));
            if (!a.cancelable || a.refused || !"C".equals(a.sign)) throw new Fail("009", "Cette transaction ne peut pas etre refusee");
            Activity debit = null;
            for (Activity x : c.st.activities) if (x.transactionId.equals(a.transactionId) && "D".equals(x.sign)) debit = x;
            Entity sender = debit == null ? null : c.st.entity(debit.entityId);
            if (sender == null) throw new Fail("007", "Emetteur introuvable");
            move(c, me, account(c, me, a.accountId), sender, account(c, sender, debit.accountId), new BigDecimal(a.amount), "REFUND", null, false);
            a.refused = true;
            debit.refused = true;
            return ok("Le transfert est refuse, " + a.amount + " MAD retournes a " + sender.name(), "totalBalance", money(Store.total(me)));
        });

        // ------------------------------------------------ money
        on(TR, "creditAccount", c -> {
            Entity me = agentMe(c), e = other(c);
            return pay(c, me, c.st.defaultAccount(me), e, null, "CREDIT", null, false, "Le compte de " + e.name() + " est credite de %s MAD");
        });
        on(TR, "debitAccount", c -> {
            Entity me = agentMe(c), e = other(c);
            return pay(c, e, c.st.defaultAccount(e), me, null, "DEBIT", null, false, "Le compte de " + e.name() + " est debite de %s MAD");
        });
        on(TR, "cashIn", c -> {
            Entity me = agentMe(c), e = other(c);
            return pay(c, me, c.st.defaultAccount(me), e, null, "CASHIN", null, false, "Depot de %s MAD effectue sur le compte de " + e.name());
        });
        on(TR, "cashOut", c -> request(c, agentMe(c), other(c), amount(c), "CASHOUT", "COT", "Retrait d'especes"));
        on(TR, "cashOutGab", c -> {
            if (c.str(c.obj("trxInfo"), "codeSecret").isEmpty()) throw new Fail("100", "Le code secret est obligatoire");
            return pay(c, c.my(), source(c, c.my()), null, null, "GAB", "GAB|Retrait GAB", false, "Retrait GAB de %s MAD autorise");
        });
        on(TR, "pullPaymentMarchant", c -> {
            Entity me = c.my(), e = other(c);
            if ("57".equals(me.entityType) && !"57".equals(e.entityType)) return request(c, me, e, amount(c), "PAYMENT", "PMR", "Paiement marchand");
            merchant(e);
            return pay(c, me, source(c, me), e, null, "PAYMENT", null, false, "Paiement de %s MAD a " + e.name() + " effectue");
        });
        on(TR, "pushPaymentMerchant", c -> {
            Entity me = c.my(), e = other(c);
            merchant(e);
            return pay(c, me, source(c, me), e, null, "PAYMENT", null, false, "Paiement de %s MAD a " + e.name() + " effectue");
        });
        on(TR, "pullPaymentB2b", c -> {
            Entity me = c.my(), e = other(c);
            merchant(me, e);
            return request(c, me, e, amount(c), "B2B", "B2B", "Paiement B2B");
        });
        on(TR, "pushPaymentB2b", c -> {
            Entity me = c.my(), e = other(c);
            merchant(me, e);
            return pay(c, me, source(c, me), e, null, "B2B", null, false, "Paiement B2B de %s MAD a " + e.name() + " effectue");
        });
        on(TR, "transfer", c -> {
            Entity me = c.my(), e = other(c);
            return pay(c, me, source(c, me), e, null, "TRANSFER", null, true, "Transfert de %s MAD a " + e.name() + " effectue");
        });
        on(TR, "transferInterAccount", c -> {
            Entity me = c.my();
            JsonObject t = c.obj("trxInfo");
            Account from = account(c, me, or(c.str(t, "accountId"), or(c.str("accountFrom"), c.str(t, "accountFrom"))));
            Account to = account(c, me, or(c.str(t, "accountDesId"), or(c.str("accountTo"), c.str(t, "accountTo"))));
            return pay(c, me, from, me, to, "INTER", null, false, "%s MAD transferes de " + from.accountDesc + " vers " + to.accountDesc);
        });
        on(TR, "transferByRib", c -> {
            Entity me = c.my();
            String rib = or(c.str("contactRib"), c.str(c.obj("trxInfo"), "contactRib"));
            if (rib.isEmpty()) throw new Fail("100", "Le RIB est obligatoire");
            Account to = c.st.accountByRib(rib);
            return pay(c, me, source(c, me), to == null ? null : c.st.owner(to), to, "RIB", rib + "|Virement externe", false, "Virement de %s MAD vers le RIB " + rib + " effectue");
        });
        Handler recharge = c -> {
            Entity me = c.my();
            JsonObject t = c.obj("trxInfo");
            String phone = validPhone(or(c.str(t, "phoneNumber"), c.str("phoneNumber")));
            JsonArray ops = c.st.recharge.getAsJsonArray("operators");
            String operator = ops.get(0).getAsJsonObject().get("label").getAsString();
            try { operator = ops.get(Integer.parseInt(c.str(t, "scenarioList")) - 1).getAsJsonObject().get("label").getAsString(); } catch (RuntimeException ignored) { }
            return pay(c, me, source(c, me), null, null, "RHG", phone + "|Recharge " + operator, false, "Recharge " + operator + " de %s MAD envoyee au " + phone);
        };
        on(TR, "recharge", recharge);
        on(TR, "rechargeOthers", recharge);
        on(DE, "getRechargeInfos", c -> {
            JsonArray ops = new JsonArray();
            for (JsonElement o : c.st.recharge.getAsJsonArray("operators")) ops.add(o.getAsJsonObject().get("label").getAsString());
            return obj("scenarioList", ops, "rechargeTypeList", c.st.recharge.get("types"), "amountList", c.st.recharge.get("amounts"),
                    "operatorList", c.st.recharge.get("operators"));
        });
        on(TR, "payFournisseur", c -> {
            Entity me = c.my();
            String code = or(c.str("customerNumber"), or(c.str("code"), c.str(c.obj("trxInfo"), "code")));
            String name = null, phone = code;
            for (JsonElement el : c.st.suppliers)
                if (el.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) { name = el.getAsJsonObject().get("name").getAsString(); phone = el.getAsJsonObject().get("phone").getAsString(); }
            Entity e = c.st.entityByPhone(phone);
            if (e == null || name == null && !"57".equals(e.entityType)) throw new Fail("007", "Fournisseur inconnu: " + code);
            return pay(c, me, source(c, me), e, null, "SUPPLIER", null, false, "Paiement de %s MAD a " + (name != null ? name : e.name()) + " effectue");
        });

        // ------------------------------------------------ requests waiting for the payer
        on(DE, "getTransactionRequest", c -> {
            Entity me = c.my();
            for (TrxRequest q : c.st.requests)
                if (q.payerId.equals(me.entityId) && "PENDING".equals(q.status))
                    return obj("transactionRequest", obj("operationType", q.operationType, "wording", q.wording, "merchName", c.st.entity(q.requesterId).name(),
                            "requestDate", q.requestDate, "amount", q.amount, "transactionRequestId", q.id));
            return ok("Aucune demande en attente");
        });
        on(TR, "accepteTransactionRequest", c -> {
            TrxRequest q = pending(c);
            Entity me = c.my(), to = c.st.entity(q.requesterId);
            move(c, me, c.st.defaultAccount(me), to, null, new BigDecimal(q.amount), q.type, null, false);
            q.status = "ACCEPTED";
            return done(c, q.wording + " de " + q.amount + " MAD a " + to.name() + " confirme");
        });
        on(TR, "refuseTransactionRequest", c -> {
            TrxRequest q = pending(c);
            q.status = "REFUSED";
            return ok("La demande de " + c.st.entity(q.requesterId).name() + " est refusee");
        });
        on(DE, "getCashInViaCardDetails", c -> {
            Entity me = c.my();
            BigDecimal amt = amount(c);
            BigDecimal fees = amt.multiply(new BigDecimal("0.01")).max(new BigDecimal("2"));
            TrxRequest q = c.st.request(me, "", "CARD", "CARD", "Depot par carte", money(amt));
            q.fees = money(fees);
            return obj("totalAmount", money(amt.add(fees)), "fees", money(fees), "amount", money(amt), "trxReqId", q.id);
        });

        // ------------------------------------------------ offers and bills
        on(DE, "getOffersList", c -> obj("offersList", c.st.offers));
        on(DE, "loadLisBiller", c -> {
            JsonArray favs = new JsonArray();
            for (Store.Favorite f : c.my().favorites) {
                JsonObject b = c.st.biller(f.billerCode);
                if (b != null) favs.add(obj("billerCode", f.billerCode, "contactSubType", f.name, "icon", b.get("billerIcon").getAsString(),
                        "subList", b.get("subList"), "billerName", b.get("billerName").getAsString(), "reference", f.reference));
            }
            return obj("Bill_list", c.st.billers, "ListFavoritFacture", favs, "BillerCategoryList", c.st.billerCategories);
        });
        on(DE, "loadLisBillerForOthers", c -> {
            JsonArray arr = new JsonArray();
            for (JsonElement b : c.st.billers) if (b.getAsJsonObject().has("others") && b.getAsJsonObject().get("others").getAsBoolean()) arr.add(b);
            return obj("Bill_list", arr, "BillerCategoryList", c.st.billerCategories);
        });
        on(DE, "getFactureFavori", c -> {
            String code = c.need("factureId");
            for (Store.Favorite f : c.my().favorites)
                if (f.billerCode.equals(code)) return bills(c, bill(c, code, f.reference), false);
            throw new Fail("007", "Favori introuvable");
        });
        on(DE, "getListFactures", c -> {
            JsonObject cr = c.obj("criteria");
            String code = c.need(cr, "billerCode");
            if (c.st.biller(code) == null) throw new Fail("007", "Facturier inconnu: " + code);
            Store.Bill found = null;
            String ref = c.str(cr, "contrat");
            if (!ref.isEmpty()) found = find(c, code, ref);
            for (String k : cr.keySet()) if (found == null && !k.equals("billerCode") && !k.equals("productCode")) found = find(c, code, c.str(cr, k));
            if (found == null) throw new Fail("007", "Aucune facture pour cette reference");
            if ("T".equals(c.str("addfavoris"))) {
                Entity me = c.my();
                for (Iterator<Store.Favorite> it = me.favorites.iterator(); it.hasNext(); ) if (it.next().billerCode.equals(code)) it.remove();
                Store.Favorite f = new Store.Favorite();
                f.billerCode = code; f.name = c.str("favoriName"); f.reference = found.reference;
                me.favorites.add(f);
            }
            return bills(c, found, true);
        });
        on(WU, "removeFavori", c -> {
            String code = c.need("factureId");
            if (!c.my().favorites.removeIf(f -> f.billerCode.equals(code))) throw new Fail("007", "Favori introuvable");
            return ok("Le favori a ete supprime");
        });
        on(TR, "payBills", Api::payBills);
        on(TR, "payBillsForOthers", Api::payBills);
        on(DE, "getBillerHistory", c -> {
            List<Activity> list = new ArrayList<>();
            for (Activity a : mine(c, c.my())) if ("BILL".equals(a.type) && "D".equals(a.sign)) list.add(a);
            JsonArray arr = new JsonArray();
            for (Activity a : page(c, list)) {
                JsonObject b = c.st.biller(a.billerCode);
                Account acc = c.st.account(c.my(), a.accountId);
                arr.add(obj("reference", a.reference, "dateTime", a.dateTime, "transactionType", a.type, "referenceFatourati", a.transactionId,
                        "refReglement", a.id, "amount", a.amount, "biller_code", a.billerCode, "accountSrc", acc == null ? "" : acc.hostAccountNumber,
                        "accountactivityId", a.id, "billerName", b == null ? "" : b.get("billerName").getAsString(), "billers", a.bills));
            }
            return obj("accountactivityList", arr);
        });
    }

    // ================================================================ helpers

    static JsonObject ok(String desc, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("ERROR_DESC", desc);
        return o;
    }

    static JsonObject done(Call c, String desc) throws Fail { return ok(desc, "totalBalance", money(Store.total(c.my()))); }

    static String or(String a, String b) { return a != null && !a.isEmpty() ? a : b; }

    static User authenticate(Call c, String phone, String pin) throws Fail {
        User u = credentials(c, phone, pin);
        if (u.mustChangePin) throw new Fail("011", "Vous devez changer votre code PIN", "loadChangePasswordInterface");
        return u;
    }

    static User credentials(Call c, String phone, String pin) throws Fail {
        if (phone == null || phone.isEmpty()) throw new Fail("100", "Le numero de telephone est obligatoire");
        User u = c.st.user(phone);
        if (u == null) throw new Fail("002", "Client inconnu: " + Store.phone(phone));
        if ("PENDING".equals(u.status)) throw new Fail("006", "Votre compte est en attente de validation");
        if (!u.pin.equals(pin)) throw new Fail("001", "Code PIN incorrect");
        checkActive(c, u);
        return u;
    }

    static void checkActive(Call c, User u) throws Fail {
        Entity e = c.st.entity(u.entityId);
        if (!"ACTIVE".equals(u.status)) throw new Fail("006", "Votre acces est suspendu");
        if (!"ACTIVE".equals(e.status)) throw new Fail("006", "Votre compte est " + c.st.statusWording(e.status).toLowerCase());
    }

    /** Binds the session to the user and builds the login reply: USER, menus, banners. */
    static JsonObject login(Call c, User u) { return login(c, u, "Bienvenue " + Store.pick(u.firstName, c.st.entity(u.entityId).firstName)); }

    static JsonObject login(Call c, User u, String desc) {
        c.server().bind(c.session, u.userName);
        Entity e = c.st.entity(u.entityId);
        return ok(desc, "USER", c.st.profileJson(e, u), "menus", c.st.menusFor(e.entityType), "banners", c.st.banners);
    }

    static String validPhone(String p) throws Fail {
        String n = Store.phone(p);
        if (!n.matches("0[5-7]\\d{8}")) throw new Fail("100", "Numero de telephone invalide: " + p);
        return n;
    }

    static String newPin(String pin, String confirm) throws Fail {
        if (pin == null || !pin.matches("\\d{4,6}")) throw new Fail("008", "Le code PIN doit contenir 4 a 6 chiffres");
        if (!pin.equals(confirm)) throw new Fail("008", "Les codes PIN ne correspondent pas");
        return pin;
    }

    static Entity customer(Call c, String phone) throws Fail {
        if (phone == null || phone.isEmpty()) throw new Fail("100", "Le numero du client est obligatoire");
        Entity e = c.st.entityByPhone(phone);
        if (e == null) throw new Fail("002", "Client inconnu: " + Store.phone(phone));
        return e;
    }

    static void agent(Entity e) throws Fail {
        if (!"58".equals(e.entityType) && !"59".equals(e.entityType)) throw new Fail("009", "Operation reservee aux agents");
    }

    static Entity other(Call c) throws Fail {
        JsonObject t = c.obj("trxInfo");
        return customer(c, or(c.str("customerNumber"), or(c.str("phoneNumber"), or(c.str(t, "phoneNumber"), c.str(t, "customerNumber")))));
    }

    static Entity agentMe(Call c) throws Fail {
        Entity me = c.my();
        agent(me);
        return me;
    }

    static void merchant(Entity... es) throws Fail {
        for (Entity e : es) if (!"57".equals(e.entityType)) throw new Fail("009", e.phone + " n'est pas un compte marchand");
    }

    /** Moves the request's amount; the reply names it in desc (%s) with the caller's new total. */
    static JsonObject pay(Call c, Entity from, Account fa, Entity to, Account ta, String type, String ext, boolean cancelable, String desc) throws Fail {
        BigDecimal amt = amount(c);
        move(c, from, fa, to, ta, amt, type, to == null ? ext : null, cancelable);
        return done(c, String.format(desc, money(amt)));
    }

    static Account account(Call c, Entity e, String idOrDesc) throws Fail {
        Account a = c.st.account(e, idOrDesc);
        if (a == null) throw new Fail("007", "Compte introuvable: " + idOrDesc);
        return a;
    }

    /** The account the request names (trxInfo.accountId, accountId, accountDesc) or the default one. */
    static Account source(Call c, Entity e) throws Fail {
        JsonObject t = c.obj("trxInfo");
        String id = or(c.str(t, "accountId"), or(c.str("accountId"), or(c.str(t, "accountDesc"), c.str("accountDesc"))));
        return id.isEmpty() ? c.st.defaultAccount(e) : account(c, e, id);
    }

    static BigDecimal amount(Call c) throws Fail {
        String s = or(c.str(c.obj("trxInfo"), "amount"), c.str("amount")).replaceAll("[^0-9.,-]", "");
        s = s.contains(".") ? s.replace(",", "") : s.replace(",", ".");
        try {
            BigDecimal b = new BigDecimal(s);
            if (b.signum() > 0 && b.stripTrailingZeros().scale() <= 2) return b.setScale(2, java.math.RoundingMode.HALF_UP);
        } catch (NumberFormatException ignored) { }
        throw new Fail("004", "Montant invalide: " + s);
    }

    /**
     * Moves money from one account to another and writes both history lines. A null side is outside
     * the wallet (GAB, operator, external bank) and is named by ext ("number|name").
     */
    static String move(Call c, Entity from, Account fa, Entity to, Account ta, BigDecimal amt, String type, String ext, boolean cancelable) throws Fail {
        if (to != null && ta == null) ta = c.st.defaultAccount(to);
        if (from != null && fa == null || to != null && ta == null) throw new Fail("007", "Compte introuvable");
        if (fa != null && fa == ta) throw new Fail("100", "Les comptes source et destination sont identiques");
        if (to != null && !"ACTIVE".equals(to.status)) throw new Fail("006", "Le compte de " + to.phone + " n'est pas actif");
        if (fa != null && fa.balance.compareTo(amt) < 0) throw new Fail("003", "Solde insuffisant");
        if (to != null && to != from) {
            Profile p = c.st.profile(to.entityProfile);
            if (p != null && !p.plafond.isEmpty() && Store.total(to).add(amt).compareTo(new BigDecimal(p.plafond)) > 0)
                throw new Fail("008", "Le plafond du compte de " + to.phone + " serait depasse");
        }
        String trx = "T" + c.st.next();
        String src = from != null ? from.phone : ext, dest = to != null ? to.phone : ext;
        if (fa != null) {
            fa.balance = fa.balance.subtract(amt);
            c.st.record(from, fa, "D", type, money(amt), src, dest, to != null ? to.name() : ext.substring(ext.indexOf('|') + 1), trx, false);
        }
        if (ta != null) {
            ta.balance = ta.balance.add(amt);
            c.st.record(to, ta, "C", type, money(amt), src, dest, from != null ? from.name() : ext.substring(ext.indexOf('|') + 1), trx, cancelable);
        }
        return trx;
    }

    static JsonObject request(Call c, Entity requester, Entity payer, BigDecimal amt, String type, String op, String wording) throws Fail {
        if (!"ACTIVE".equals(payer.status)) throw new Fail("006", "Le compte de " + payer.phone + " n'est pas actif");
        if (payer == requester) throw new Fail("100", "Vous ne pouvez pas vous adresser une demande");
        if (Store.total(payer).compareTo(amt) < 0) throw new Fail("003", "Solde insuffisant du client " + payer.phone);
        TrxRequest q = c.st.request(requester, payer.entityId, type, op, wording, money(amt));
        return ok("Demande de " + q.amount + " MAD envoyee a " + payer.name() + ", en attente de sa confirmation", "transactionRequestId", q.id);
    }

    static TrxRequest pending(Call c) throws Fail {
        String id = or(c.str("transactionId"), c.str("transactionRequestId"));
        for (TrxRequest q : c.st.requests)
            if (q.id.equals(id) && q.payerId.equals(c.my().entityId)) {
                if (!"PENDING".equals(q.status)) throw new Fail("009", "Cette demande a deja ete traitee");
                return q;
            }
        throw new Fail("007", "Demande introuvable");
    }

    static List<Activity> mine(Call c, Entity e) {
        List<Activity> out = new ArrayList<>();
        for (int i = c.st.activities.size() - 1; i >= 0; i--) {
            Activity a = c.st.activities.get(i);
            if (a.entityId.equals(e.entityId) && !a.archived) out.add(a);
        }
        return out;
    }

    static <T> List<T> page(Call c, List<T> all) {
        int size = 10, page = 0;
        try { size = Integer.parseInt(c.str("pageSize")); } catch (NumberFormatException ignored) { }
        try { page = Integer.parseInt(c.str("pageNumber")); } catch (NumberFormatException ignored) { }
        int from = Math.max(0, page) * Math.max(1, size);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + Math.max(1, size)));
    }

    static Activity activity(Call c, String id) throws Fail {
        for (Activity a : c.st.activities) if (a.id.equals(id) && a.entityId.equals(c.my().entityId)) return a;
        throw new Fail("007", "Transaction introuvable");
    }

    /** Own history, or (agents) a customer's: customerNumber names it, "" keeps the one named before. */
    static JsonObject history(Call c) throws Fail {
        Entity me = c.my(), owner = me;
        if (c.req.has("customerNumber")) {
            if (!c.str("customerNumber").isEmpty()) {
                owner = customer(c, c.str("customerNumber"));
                c.session.historyCustomer = owner.phone;
            } else if (c.session.historyCustomer != null) owner = customer(c, c.session.historyCustomer);
        }
        if (owner != me) agent(me);
        JsonObject cr = c.obj("criteria");
        String type = c.str(cr, "accountingOperationType");
        BigDecimal min = num(c.str(cr, "amountMin")), max = num(c.str(cr, "amountMax"));
        Date fromD = day(c.str(cr, "fromDate"), false), toD = day(c.str(cr, "toDate"), true);
        List<Activity> list = new ArrayList<>();
        for (Activity a : mine(c, owner)) {
            BigDecimal amt = new BigDecimal(a.amount);
            Date at = day(a.dateTime, false);
            if (!type.isEmpty() && !type.equals(a.type) && !type.equals(c.st.opLabel(a.type))) continue;
            if (min != null && amt.compareTo(min) < 0 || max != null && amt.compareTo(max) > 0) continue;
            if (fromD != null && at != null && at.before(fromD) || toD != null && at != null && at.after(toD)) continue;
            list.add(a);
        }
        JsonArray arr = new JsonArray();
        for (Activity a : page(c, list)) arr.add(c.st.activityJson(a));
        return obj("accountactivityList", arr, "accountingOperationTypeList", c.st.operationTypesJson(),
                "accountsList", obj("totalBalance", money(Store.total(owner)), "accountsArray", c.st.accountsJson(owner)), "customerNumber", owner.phone);
    }

    static BigDecimal num(String s) {
        try { return s.isEmpty() ? null : new BigDecimal(s.replace(",", ".")); } catch (NumberFormatException e) { return null; }
    }

    static Date day(String s, boolean endOfDay) {
        if (s == null || s.isEmpty()) return null;
        try {
            if (s.length() > 10) return new SimpleDateFormat("dd/MM/yy HH:mm:ss").parse(s);
            Date d = new SimpleDateFormat("dd/MM/yyyy").parse(s);
            return endOfDay ? new Date(d.getTime() + 86399999L) : d;
        } catch (ParseException e) {
            return null;
        }
    }

    static JsonObject defaultWallet(Call c, Entity e) throws Fail {
        if (!"T".equals(c.str("defaultWallet"))) {
            e.defaultWallet = false;
            return ok("Votre portefeuille n'est plus le portefeuille par defaut", "showOtpDialog", false);
        }
        c.server().sendCode(e.phone, "defaultWallet", 6);
        WalletServer.Otp o = c.server().otps.get(e.phone);
        o.reference = "REF" + c.st.next();
        o.value = "T";
        return ok("Un code de confirmation a ete envoye au " + e.phone, "showOtpDialog", true, "referenceNumber", o.reference);
    }

    static JsonObject confirmWallet(Call c, Entity e) throws Fail {
        WalletServer.Otp o = c.server().otps.get(e.phone);
        if (o == null || !"defaultWallet".equals(o.operation) || !o.reference.equals(c.str("referenceNumber"))) throw new Fail("005", "Reference inconnue, recommencez");
        c.server().checkCode(e.phone, c.str("otp"), true);
        e.defaultWallet = true;
        return ok("Le portefeuille de " + e.phone + " est le portefeuille par defaut");
    }

    static Entity newEntity(Call c, String phone, String type, String subType, String profile, String parent) {
        Entity e = new Entity();
        e.entityId = c.st.next();
        e.phone = phone;
        e.entityType = type;
        e.entitySubType = subType;
        e.entityProfile = profile;
        e.parentId = parent;
        e.cardNumber = "60000000000" + e.entityId;
        e.openDate = Store.today();
        e.defaultAccountId = c.st.newAccount(e, "Compte principal", "58".equals(type) || "59".equals(type) ? "DS" : "00").accountId;
        c.st.entities.add(e);
        return e;
    }

    static User newUser(Call c, Entity e, String phone, String profile, String status) {
        User u = new User();
        u.publicUserId = c.st.next(); u.userName = phone; u.entityId = e.entityId; u.userProfile = profile; u.status = status;
        c.st.users.add(u);
        return u;
    }

    static void fill(Entity e, String first, String last, String gender, String birth, String id, String mail, String adr) {
        e.firstName = or(first, e.firstName); e.lastName = or(last, e.lastName); e.gender = or(gender, e.gender);
        e.birthDate = or(Store.date(birth), e.birthDate); e.idNumber = or(id, e.idNumber); e.email = or(mail, e.email); e.address = or(adr, e.address);
    }

    static void note(Call c, Entity e, JsonObject n) {
        if (n == null) return;
        e.note.cnss = or(c.str(n, "cnss"), e.note.cnss); e.note.ice = or(c.str(n, "ice"), e.note.ice);
        e.note.tp = or(c.str(n, "tp"), e.note.tp); e.note.identityFiscal = or(c.str(n, "if"), e.note.identityFiscal);
    }

    static JsonArray profiles(Call c, String type, String except, String wordingKey, String idKey) {
        JsonArray arr = new JsonArray();
        for (Profile p : c.st.entityProfiles)
            if (p.entityType.equals(type) && !p.id.equals(except)) arr.add(obj(wordingKey, p.wording, idKey, p.id));
        return arr;
    }

    static String userProfile(Call c, String idOrWording) throws Fail {
        for (JsonElement el : c.st.userProfiles) {
            JsonObject o = el.getAsJsonObject();
            if (o.get("userprofileId").getAsString().equals(idOrWording) || o.get("wording").getAsString().equals(idOrWording)) return o.get("userprofileId").getAsString();
        }
        throw new Fail("007", "Profil utilisateur inconnu: " + idOrWording);
    }

    static JsonObject addUser(Call c, String status) throws Fail {
        User u = addUserFrom(c, c.req, validPhone(or(c.str("userName"), c.str("phoneNumber"))), status);
        if (status.equals("PENDING")) return ok("La demande de creation de l'utilisateur " + u.userName + " est envoyee");
        u.pin = c.server().sendPin(u.userName);
        u.mustChangePin = true;
        return ok("L'utilisateur " + u.userName + " est cree, son code PIN lui a ete envoye");
    }

    static User addUserFrom(Call c, JsonObject j, String phone, String status) throws Fail {
        if (c.st.user(phone) != null || c.st.entityByPhone(phone) != null) throw new Fail("010", "Le numero " + phone + " est deja utilise");
        String profile = c.str(j, "userProfile").isEmpty() ? "2" : userProfile(c, c.str(j, "userProfile"));
        if (c.str(j, "lastName").isEmpty() && c.str(j, "firstName").isEmpty()) throw new Fail("100", "Le nom de l'utilisateur est obligatoire");
        User u = newUser(c, c.my(), phone, profile, status);
        u.firstName = c.str(j, "firstName"); u.lastName = c.str(j, "lastName"); u.email = c.str(j, "email"); u.idNumber = c.str(j, "idNumber");
        u.birthDate = Store.date(c.str(j, "birthDate")); u.adress = or(c.str(j, "adress"), c.str(j, "address")); u.gender = c.str(j, "gender");
        return u;
    }

    /** A user of the caller's entity (other than the caller), by publicUserId or userName. */
    static User subUser(Call c, String id, String status) throws Fail {
        User me = c.me();
        for (User u : c.st.users)
            if ((u.publicUserId.equals(id) || u.userName.equals(Store.phone(id))) && u.entityId.equals(me.entityId) && u != me
                    && (status == null ? !"REJECTED".equals(u.status) : status.equals(u.status))) return u;
        throw new Fail("007", "Utilisateur introuvable: " + id);
    }

    static JsonObject users(Call c, String status) throws Fail {
        User me = c.me();
        JsonArray arr = new JsonArray();
        for (User u : c.st.users)
            if (u.entityId.equals(me.entityId) && u != me && (status == null ? !"PENDING".equals(u.status) && !"REJECTED".equals(u.status) : status.equals(u.status)))
                arr.add(c.st.userJson(u));
        return obj("subUsers", arr);
    }

    static JsonObject userStatus(Call c, String from, String to, String word) throws Fail {
        User u = subUser(c, or(c.str("userName"), or(c.str("customerNumber"), c.str("publicUserId"))), from);
        u.status = to;
        if (to.equals("SUSPENDED")) c.server().endSessionsOf(u.userName);
        return ok("L'utilisateur " + u.userName + " est " + word);
    }

    static JsonObject stopOwn(Call c, String status, String desc) throws Fail {
        Entity e = c.my();
        e.status = status;
        for (User u : c.st.users) if (u.entityId.equals(e.entityId)) c.server().endSessionsOf(u.userName);
        return ok(desc);
    }

    static JsonObject setStatus(Call c, String status, String desc) throws Fail {
        agent(c.my());
        Entity e = customer(c, c.str("customerNumber"));
        if (e == c.my()) throw new Fail("009", "Operation impossible sur votre propre compte");
        if (status.equals(e.status)) throw new Fail("009", "Le compte de " + e.phone + " est deja " + c.st.statusWording(status).toLowerCase());
        if (e.status.equals("CLOSED")) throw new Fail("009", "Le compte de " + e.phone + " est cloture");
        e.status = status;
        if (!status.equals("ACTIVE")) for (User u : c.st.users) if (u.entityId.equals(e.entityId)) c.server().endSessionsOf(u.userName);
        return ok(String.format(desc, e.name()));
    }

    static JsonObject toMerchant(Call c, Entity e, JsonObject k, boolean needCode) throws Fail {
        agent(c.my());
        if (!"56".equals(e.entityType)) throw new Fail("009", e.phone + " n'est pas un client");
        if (needCode) {
            WalletServer.Otp o = c.server().otps.get(e.phone);
            if (o == null || !o.verified) throw new Fail("005", "Le code du client doit d'abord etre verifie");
            c.server().otps.remove(e.phone);
        }
        Profile p = c.st.profileByWording(or(c.str(k, "entitytype"), c.str(k, "entityProfile")));
        if (p == null || !"57".equals(p.entityType)) {
            p = null;
            for (Profile x : c.st.entityProfiles) if (p == null && "57".equals(x.entityType)) p = x;
        }
        e.entityType = "57";
        e.entityProfile = p.id;
        fill(e, c.str(k, "firstName"), c.str(k, "lastName"), c.str(k, "gender"), c.str(k, "birthDate"), c.str(k, "legalIdentification"),
                c.str(c.obj("address"), "email"), c.str(c.obj("address"), "line1"));
        return ok(e.name() + " est maintenant marchand (" + p.wording + ")");
    }

    static Store.Bill find(Call c, String code, String ref) {
        for (Store.Bill b : c.st.bills) if (b.billerCode.equals(code) && b.reference.equalsIgnoreCase(ref.replace("-", "").replace("|", ""))) return b;
        return null;
    }

    static Store.Bill bill(Call c, String code, String ref) throws Fail {
        Store.Bill b = find(c, code, ref);
        if (b == null) throw new Fail("007", "Aucune facture pour cette reference");
        return b;
    }

    static JsonObject bills(Call c, Store.Bill b, boolean withId) {
        JsonObject priv = obj("nom", b.nom, "address", b.address);
        if (b.marque != null) priv.addProperty("marque", b.marque);
        JsonObject list = obj("impayeslist", b.impayes, "privatedata", priv);
        JsonObject r = obj("LISTFACTURES", list.toString(), "biller_name", c.st.biller(b.billerCode).get("billerName").getAsString(),
                "reference", b.reference, "billerCode", b.billerCode, "paymentConstraint", "1");
        if (withId) r.addProperty("factureId", b.reference);
        if (b.criteria != null) r.addProperty("criteria", b.criteria.toString());
        return r;
    }

    /**
     * Pays unpaid articles of a bill: billerCode (or factureId favourite), reference (or contract id),
     * the article ids in any of the usual keys (none: all), from accountDesc/accountId or the default.
     */
    static JsonObject payBills(Call c) throws Fail {
        Entity me = c.my();
        JsonObject t = c.obj("trxInfo");
        String code = or(c.str("billerCode"), c.str(t, "billerCode"));
        String ref = or(c.str("factureId"), or(c.str("reference"), c.str(t, "reference")));
        List<String> ids = new ArrayList<>();
        for (String key : new String[]{"factures", "listFactures", "impayeslist", "bills", "selectedFactures", "articles"}) {
            JsonElement el = c.req.has(key) ? c.req.get(key) : t.get(key);
            if (el != null && el.isJsonPrimitive()) try { el = com.google.gson.JsonParser.parseString(el.getAsString()); } catch (RuntimeException ignored) { }
            if (el != null && el.isJsonArray())
                for (JsonElement x : el.getAsJsonArray()) ids.add(x.isJsonObject() ? c.str(x.getAsJsonObject(), "idArticle") : x.getAsString());
        }
        Store.Bill b = find(c, code, ref);
        for (Store.Bill x : c.st.bills)
            for (JsonElement f : x.impayes)
                if (b == null && x.billerCode.equals(code) && !"FRAIS".equals(f.getAsJsonObject().get("idArticle").getAsString())
                        && ids.contains(f.getAsJsonObject().get("idArticle").getAsString())) b = x;
        for (Store.Favorite f : me.favorites) if (b == null && f.billerCode.equals(code)) b = find(c, code, f.reference);
        if (b == null) throw new Fail("007", "Facture introuvable");
        BigDecimal total = BigDecimal.ZERO;
        JsonArray paid = new JsonArray();
        for (Iterator<JsonElement> it = b.impayes.iterator(); it.hasNext(); ) {
            JsonObject f = it.next().getAsJsonObject();
            String id = f.get("idArticle").getAsString();
            if (ids.isEmpty() || ids.contains(id) || id.equals("FRAIS")) { paid.add(f); total = total.add(new BigDecimal(f.get("prixTTC").getAsString())); }
        }
        if (paid.size() == 0 || paid.size() == 1 && paid.get(0).getAsJsonObject().get("idArticle").getAsString().equals("FRAIS"))
            throw new Fail("007", "Aucune facture impayee selectionnee");
        Account from = source(c, me);
        move(c, me, from, null, null, total, "BILL", b.reference + "|" + c.st.biller(b.billerCode).get("billerName").getAsString(), false);
        Activity a = c.st.activities.get(c.st.activities.size() - 1);
        a.billerCode = b.billerCode;
        a.reference = b.reference;
        a.bills = paid;
        for (JsonElement p : paid) b.impayes.remove(p);
        return done(c, "Paiement de " + money(total) + " MAD a " + c.st.biller(b.billerCode).get("billerName").getAsString() + " effectue");
    }
}
