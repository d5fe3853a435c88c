// Part of the backend stand-in (stubs/backend): login and sessions, registration and account
// details, rules and subscriptions, favourites, lists, address book, saved cards, coupons, help
// texts, mock-service configuration and the status/version check.
package backend;

import static backend.Json.bool;
import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.maps;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.Http.Res;
import backend.Routes.Call;
import backend.State.Line;
import backend.State.ListRec;
import backend.State.Session;
import backend.State.User;

final class Account {

    private Account() {
    }

    private static Res ok() {
        return Res.json(200, obj());
    }

    // ----- login, registration, details -----

    static Res login(Call c) {
        Map<String, String> form = c.req.form();
        User u = c.s.user(form.get("username"));
        if (u == null || !u.password.equals(form.get("password"))) {
            return Res.error(401, "0401", "Invalid credentials");
        }
        if (u.banned) {
            return Res.error(401, "0402", "Account is banned. Please contact care service");
        }
        Session s = new Session();
        s.key = c.s.token();
        s.user = u;
        s.expiry = System.currentTimeMillis() + (long) (num(c.s.seed, "sessionMinutes", 30) * 60000);
        s.policyMet = c.s.policyMet(u.password);
        c.s.sessions.put(s.key, s);
        return Res.json(200, obj("sessionKey", s.key, "sessionExpiryTime", c.s.sdt(s.expiry), "username", u.uid,
                "passwordPolicyMet", s.policyMet));
    }

    static Res logout(Call c) {
        c.s.sessions.values().removeIf(s -> s.user == c.user);
        return ok();
    }

    static Res currentUser(Call c) {
        return c.s.users.containsValue(c.user) ? Res.json(200, c.s.userJson(c.user)) : Res.error(400, null, "User does not exist");
    }

    /** profile key, then the request names it may come under (Registration, UpdateUserDetailsRequest, Address). */
    private static final String[][] FIELDS = {
        {"titleCode"}, {"firstName"}, {"lastName"}, {"dateOfBirth"}, {"customerType"}, {"companyName"}, {"vatNumber"}, {"iban"},
        {"institutionalBank"}, {"smsAlert"}, {"tradeRegistrationCode", "companyTradeCode"}, {"bonusCard", "bonusCardNumber"},
        {"homeNumber", "homeTelephone"}, {"homeNumberCode", "homeTelephoneCode"}, {"mobileNumber", "mobileTel"},
        {"mobileNumberCode", "mobileTelCode"}, {"language", "languageISO"}, {"streetName"}, {"houseNumberName"}, {"box"},
        {"floor"}, {"postalCode", "postCode", "postcode"}, {"town", "townCity"}, {"countryIso"}, {"regionIso"},
        {"approvedTermsAndConditionVersion"}, {"contactByEmail"}, {"contactByPhone"}, {"contactByPost"}};

    private static Map<String, Object> profile(Object body) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> sources = new ArrayList<>();
        sources.add(body);
        sources.add(map(body, "address"));
        sources.add(map(body, "customerAddress"));
        for (Object src : sources) {
            if (src == null) {
                continue;
            }
            for (String[] f : FIELDS) {
                for (String n : f) {
                    Object v = ((Map<?, ?>) src).get(n);
                    if (v != null && !(v instanceof Map) && !(v instanceof List)) {
                        out.put(f[0], v instanceof Double && (Double) v == Math.rint((Double) v) ? ((Double) v).longValue() : v);
                        break;
                    }
                }
            }
        }
        return out;
    }

    private static User phoneOwner(Call c, Map<String, Object> p) {
        String phone = str(p, "mobileNumber");
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User u : c.s.users.values()) {
            if (phone.equals(str(u.p, "mobileNumber")) && (str(p, "mobileNumberCode") == null
                    || str(p, "mobileNumberCode").equals(str(u.p, "mobileNumberCode")))) {
                return u;
            }
        }
        return null;
    }

    private static boolean postcodeValid(Call c, Map<String, Object> p) {
        String pc = str(p, "postalCode");
        Map<String, Object> country = c.s.country(str(p, "countryIso"));
        return pc == null || pc.isEmpty() || (country != null && pc.trim().matches(str(country, "postCodeStructure")));
    }

    static Res register(Call c) {
        Object body = c.req.json();
        String email = str(body, "email");
        String password = str(body, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null) {
            return Res.error(400, "0400", "E-mail and password are needed");
        }
        if (c.s.user(email) != null) {
            return Res.error(400, "0400", "DuplicateUidException: " + email + " is already registered");
        }
        Map<String, Object> p = profile(body);
        if (!postcodeValid(c, p)) {
            return Res.error(400, "15", "Invalid postcode").header("reasonCode", "15");
        }
        if (phoneOwner(c, p) != null) {
            return Res.error(400, "0029", "The phone number is already in use").header("reasonCode", "0029");
        }
        if (!c.s.policyMet(password)) {
            return Res.error(400, "0400", "The password does not meet the password policy");
        }
        User u = new User();
        u.uid = email;
        u.password = password;
        u.p.putAll(p);
        for (String code : map(c.s.seed, "subscriptions").keySet()) {
            u.subscriptions.put(code, false);
        }
        for (Map<String, Object> sub : maps(body, "subscriptions")) {
            if (u.subscriptions.containsKey(str(sub, "code"))) {
                u.subscriptions.put(str(sub, "code"), bool(sub, "subscribed"));
            }
        }
        c.s.users.put(email.toLowerCase(Locale.ROOT), u);
        return Res.json(201, c.s.userJson(u));
    }

    static Res recoverPassword(Call c) {
        String name = c.req.param("username");
        if (c.s.user(name) == null) {
            return Res.error(400, "0400", "Cannot find user with uid " + name);
        }
        return Res.json(202, obj("sent", true));
    }

    static Res updatePassword(Call c) {
        Map<String, String> form = c.req.form();
        if (!c.user.password.equals(form.get("oldPassword"))) {
            return Res.error(400, "0400", "Password mismatch");
        }
        if (!c.s.policyMet(form.get("password"))) {
            return Res.error(400, "0400", "The password does not meet the password policy");
        }
        c.user.password = form.get("password");
        for (Session s : c.s.sessions.values()) {
            s.policyMet = s.user != c.user || s.policyMet || c.s.policyMet(c.user.password);
        }
        return ok();
    }

    @SuppressWarnings("unchecked")
    static Res contactUs(Call c) {
        Object body = c.req.json();
        if (str(body, "email") == null || str(body, "message") == null) {
            return Res.error(400, "0400", "E-mail and message are needed");
        }
        c.s.contactMessages.add(Json.copy((Map<String, Object>) body));
        return ok();
    }

    static Res updateDetails(Call c) {
        Object body = c.req.json();
        if (!(body instanceof Map)) {
            return Res.error(400, "0400", "A JSON body is needed");
        }
        User u = c.user;
        String email = str(body, "email", "uid");
        String password = str(body, "oldPassword", "password");
        boolean newEmail = email != null && !email.isEmpty() && !email.equalsIgnoreCase(u.uid);
        if ((password != null && !password.isEmpty() || newEmail) && !u.password.equals(password)) {
            return Res.error(400, "0400", "Incorrect password");
        }
        if (newEmail) {
            if (c.s.user(email) != null) {
                return Res.error(400, "0400", "UID already in use: " + email);
            }
        }
        Map<String, Object> p = profile(body);
        User owner = phoneOwner(c, p);
        if (owner != null && owner != u) {
            return Res.error(400, "0029", "The phone number is already in use").header("reasonCode", "0029");
        }
        if (newEmail) {
            c.s.users.remove(u.uid.toLowerCase(Locale.ROOT));
            u.uid = email;
            c.s.users.put(email.toLowerCase(Locale.ROOT), u);
        }
        u.p.putAll(p);
        for (Map<String, Object> sub : maps(body, "subscriptions")) {
            if (u.subscriptions.containsKey(str(sub, "code"))) {
                u.subscriptions.put(str(sub, "code"), bool(sub, "subscribed"));
            }
        }
        return Res.json(200, c.s.userJson(u));
    }

    static Res languages(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : map(c.s.seed, "languages").entrySet()) {
            out.add(obj("isocode", e.getKey(), "name", e.getValue(), "nativeName", e.getValue(), "active", true));
        }
        return Res.json(200, obj("languages", out));
    }

    static Res validateVat(Call c) {
        String number = c.arg(0) == null ? "" : c.arg(0).replaceAll("[\\s.\\-]", "").toUpperCase(Locale.ROOT);
        if (!number.matches("[A-Z]{2}[0-9A-Z]{8,12}")) {
            return Res.error(400, "0400", "Invalid VAT number " + number);
        }
        String cc = number.substring(0, 2);
        if (!list(c.s.seed, "viesCountries").contains(cc)) {
            return Res.error(400, "0400", "ViesServiceException: the VAT service does not answer for " + cc);
        }
        Map<String, Object> company = map(map(c.s.seed, "vatCompanies"), number);
        if (company == null) {
            return Res.error(400, "0400", "No company is registered under VAT number " + number);
        }
        // "number" is the house number of the company's address, as the app fills it in
        Map<String, Object> j = obj("countryCode", cc, "status", "VALID");
        j.putAll(company);
        return Res.json(200, j);
    }

    static Res countries(Call c) {
        return Res.json(200, obj("countries", list(c.s.seed, "countries")));
    }

    static Res services(Call c) {
        List<Object> out = new ArrayList<>();
        for (Object code : list(c.s.seed, "services")) {
            out.add(obj("code", code));
        }
        return Res.json(200, out);
    }

    static Res setService(Call c) {
        String type = c.arg(0);
        if (!list(c.s.seed, "services").contains(type)) {
            return Res.error(400, "0400", "Unknown service " + type);
        }
        c.who.service = type;
        State.Cart cart = c.s.cartOf(c.who);
        if (!type.equals(cart.dispatch)) {
            cart.dispatch = type;
            cart.slot = null;
            cart.address = null;
            cart.modified = System.currentTimeMillis();
        }
        return ok();
    }

    static Res regions(Call c) {
        if (!map(c.s.seed, "regions").containsKey(c.arg(0))) {
            return Res.error(400, "0400", "Unknown country " + c.arg(0));
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : maps(map(c.s.seed, "regions"), c.arg(0))) {
            out.add(c.s.regionJson(c.arg(0), str(r, "isocode")));
        }
        return Res.json(200, obj("regions", out));
    }

    static Res cities(Call c) {
        for (Map<String, Object> r : maps(map(c.s.seed, "regions"), c.arg(0))) {
            if (str(r, "isocode").equals(c.arg(1)) || str(r, "isocodeShort").equals(c.arg(1))) {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> city : maps(r, "cities")) {
                    out.add(obj("isocode", str(city, "isocode"), "isoCode", str(city, "isocode"), "name", str(city, "name"),
                            "zipCodes", list(city, "zipCodes")));
                }
                return Res.json(200, obj("cities", out));
            }
        }
        return Res.error(400, "0400", "Unknown region " + c.arg(1));
    }

    static Res passwordPolicy(Call c) {
        return Res.json(200, obj("passwordRules", list(c.s.seed, "passwordRules")));
    }

    // ----- rules and subscriptions -----

    static Res rules(Call c) {
        List<String> wanted = c.req.params("rules");
        boolean adult = false;
        if (c.user.cart != null) {
            for (Line l : c.user.cart.lines) {
                State.Product p = c.s.products.get(l.code);
                adult |= p != null && bool(p.seed, "ageRestricted");
            }
        }
        List<Object> out = new ArrayList<>();
        if (wanted.isEmpty() || wanted.contains("legalAge")) {
            out.add(obj("ruleName", "legalAge", "needToHarvest", adult && !c.user.legalAge, "value", obj("legalAge", c.user.legalAge)));
        }
        if (wanted.isEmpty() || wanted.contains("mobileNotification")) {
            out.add(obj("ruleName", "mobileNotification", "needToHarvest", !c.user.phoneConfirmed, "value",
                    obj("mobileCountryCode", str(c.user.p, "mobileNumberCode"), "mobilePhoneNumber", str(c.user.p, "mobileNumber"),
                            "smsAlert", bool(c.user.p, "smsAlert"))));
        }
        return Res.json(200, out);
    }

    static Res submitRule(Call c) {
        Object v = c.req.json();
        if ("legalAge".equals(c.arg(0))) {
            if (!bool(v, "legalAge")) {
                return Res.error(400, "0028", "Legal age must be confirmed");
            }
            c.user.legalAge = true;
            return ok();
        }
        if ("mobileNotification".equals(c.arg(0))) {
            String code = str(v, "mobileCountryCode");
            String phone = str(v, "mobilePhoneNumber");
            Map<String, Object> country = null;
            for (Map<String, Object> k : maps(c.s.seed, "countries")) {
                country = str(k, "phoneCode").equals(code) ? k : country;
            }
            if (bool(v, "smsAlert") && (country == null || phone == null || !phone.matches(str(country, "phoneNumberStructure")))) {
                return Res.error(400, "0028", "Invalid mobile phone number");
            }
            c.user.p.put("mobileNumberCode", code);
            c.user.p.put("mobileNumber", phone);
            c.user.p.put("smsAlert", bool(v, "smsAlert"));
            c.user.phoneConfirmed = true;
            return ok();
        }
        return Res.error(400, "0016", "Unknown rule " + c.arg(0));
    }

    static Res subscriptions(Call c) {
        Object body = c.req.json();
        if (bool(c.user.p, "marketingBlocked")) {
            return Res.json(200, obj("result", "MARKETING_COMMUNICATION_BLOCKED"));
        }
        boolean changed = false;
        for (Object o : body instanceof List ? (List<?>) body : List.of()) {
            String code = str(o, "code");
            if (c.user.subscriptions.containsKey(code) && c.user.subscriptions.get(code) != bool(o, "subscribed")) {
                c.user.subscriptions.put(code, bool(o, "subscribed"));
                changed = true;
            }
        }
        return Res.json(200, obj("result", changed ? "SUBSCRIPTIONS_UPDATED" : "ALREADY_SUBSCRIBED"));
    }

    static Res addFavourite(Call c) {
        if (!c.s.stores.containsKey(c.arg(0))) {
            return Res.error(400, "0404", "Store " + c.arg(0) + " not found");
        }
        c.user.favourites.add(c.arg(0));
        return ok();
    }

    static Res removeFavourite(Call c) {
        c.user.favourites.remove(c.arg(0));
        return ok();
    }

    // ----- lists -----

    static Res lists(Call c) throws Exception {
        String mode = c.req.param("mode");
        String after = c.req.param("modifiedAfter");
        long since = 0;
        if (after != null && !after.isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone(c.s.zone));
            try {
                since = f.parse(after).getTime();
            } catch (java.text.ParseException e) {
                since = 0;
            }
        }
        List<Object> out = new ArrayList<>();
        for (ListRec l : c.user.lists.values()) {
            if (l.modified >= since) {
                out.add(c.s.listJson(l, c.lang, !"basic".equals(mode)));
            }
        }
        return Res.json(200, out);
    }

    static Res oneList(Call c) {
        ListRec l = c.user.lists.get(c.arg(0));
        return l == null ? Res.error(400, "0404", "List " + c.arg(0) + " not found") : Res.json(200, c.s.listJson(l, c.lang, true));
    }

    static Res updateList(Call c) {
        Object body = c.req.json();
        String name = c.arg(0);
        if (name == null || name.isBlank()) {
            return Res.error(400, "0400", "A list name is needed");
        }
        ListRec l = c.user.lists.computeIfAbsent(name, n -> new ListRec());
        l.name = name;
        l.entries = State.lines(body, "quantity", "desired", "qty");
        l.entries.removeIf(e -> !c.s.products.containsKey(e.code));
        l.modified = System.currentTimeMillis();
        return Res.json(200, c.s.listJson(l, c.lang, true));
    }

    static Res deleteList(Call c) {
        c.user.lists.remove(Http.decode(c.arg(0)));
        c.user.lists.remove(c.arg(0));
        return ok();
    }

    static Res addToList(Call c) {
        ListRec l = c.user.lists.get(c.arg(0));
        if (l == null || !c.s.products.containsKey(c.arg(1))) {
            return Res.error(400, "0404", "Unknown list or product");
        }
        Line line = null;
        for (Line e : l.entries) {
            line = e.code.equals(c.arg(1)) ? e : line;
        }
        if (line == null) {
            l.entries.add(new Line(c.arg(1), 1));
        } else {
            line.qty++;
        }
        l.modified = System.currentTimeMillis();
        return Res.json(200, c.s.listJson(l, c.lang, true));
    }

    // ----- address book -----

    private static List<Object> addressList(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : c.user.addresses) {
            out.add(c.s.addressJson(c.user, a));
        }
        return out;
    }

    static Res addresses(Call c) {
        return Res.json(200, addressList(c));
    }

    private static Res addressProblem(Call c, Map<String, Object> a) {
        String pc = str(a, "postalCode");
        Map<String, Object> country = c.s.country(str(a, "countryIso"));
        if (pc == null || str(a, "town") == null || (str(a, "streetName") == null && str(a, "line1") == null)) {
            return Res.error(400, "0400", "Street, postcode and town are needed");
        }
        if (country == null || !pc.trim().matches(str(country, "postCodeStructure"))) {
            return Res.error(400, "15", "Invalid postcode " + pc).header("reasonCode", "15");
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Res createAddress(Call c) {
        Object body = c.req.json();
        if (!(body instanceof Map)) {
            return Res.error(400, "0400", "A JSON body is needed");
        }
        Map<String, Object> probe = new LinkedHashMap<>();
        c.s.updateAddress(probe, (Map<String, Object>) body);
        Res problem = addressProblem(c, probe);
        if (problem != null) {
            return problem;
        }
        Map<String, Object> a = c.s.addAddress(c.user, (Map<String, Object>) body);
        if (bool(body, "defaultShipping")) {
            makeDefault(c, a);
        }
        return Res.json(201, addressList(c));
    }

    @SuppressWarnings("unchecked")
    static Res updateAddress(Call c) {
        Map<String, Object> a = c.s.address(c.user, c.arg(0));
        Object body = c.req.json();
        if (a == null || !(body instanceof Map)) {
            return Res.error(400, "0404", "Address " + c.arg(0) + " not found");
        }
        Map<String, Object> probe = new LinkedHashMap<>(a);
        c.s.updateAddress(probe, (Map<String, Object>) body);
        Res problem = addressProblem(c, probe);
        if (problem != null) {
            return problem;
        }
        a.putAll(probe);
        return ok();
    }

    static Res removeAddress(Call c) {
        Map<String, Object> a = c.s.address(c.user, c.arg(0));
        if (a == null) {
            return Res.error(400, "0404", "Address " + c.arg(0) + " not found");
        }
        c.user.addresses.remove(a);
        if (bool(a, "defaultShipping") && !c.user.addresses.isEmpty()) {
            makeDefault(c, c.user.addresses.get(0));
        }
        return ok();
    }

    private static void makeDefault(Call c, Map<String, Object> a) {
        for (Map<String, Object> other : c.user.addresses) {
            other.put("defaultShipping", other == a);
        }
    }

    static Res defaultAddress(Call c) {
        Map<String, Object> a = c.s.address(c.user, c.arg(0));
        if (a == null) {
            return Res.error(400, "0404", "Address " + c.arg(0) + " not found");
        }
        makeDefault(c, a);
        return ok();
    }

    static Res addressItem(Call c) {
        Map<String, Object> a = c.s.address(c.user, c.arg(0));
        return a == null ? Res.error(404, "0404", "Address " + c.arg(0) + " not found") : Res.json(200, c.s.addressJson(c.user, a));
    }

    // ----- saved cards and payment methods -----

    static Res cards(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> card : c.user.cards) {
            out.add(c.s.cardJson(card));
        }
        return Res.json(200, out);
    }

    private static Map<String, Object> card(Call c) {
        for (Map<String, Object> card : c.user.cards) {
            if (str(card, "paymentCode").equals(c.arg(0))) {
                return card;
            }
        }
        return null;
    }

    static Res defaultCard(Call c) {
        Map<String, Object> card = card(c);
        if (card == null) {
            return Res.error(400, "0404", "Card " + c.arg(0) + " not found");
        }
        for (Map<String, Object> other : c.user.cards) {
            other.put("isDefault", other == card);
        }
        return ok();
    }

    static Res deleteCard(Call c) {
        Map<String, Object> card = card(c);
        if (card == null) {
            return Res.error(400, "0404", "Card " + c.arg(0) + " not found");
        }
        c.user.cards.remove(card);
        if (bool(card, "isDefault") && !c.user.cards.isEmpty()) {
            c.user.cards.get(0).put("isDefault", true);
        }
        return ok();
    }

    static Res paymentMethods(Call c) {
        return Res.json(200, obj("paymentMethods", c.s.paymentMethodsJson()));
    }

    // ----- coupons -----

    private static Map<String, Object> couponJson(Call c, Map<String, Object> k, String message) {
        long from = c.s.started - 24L * 3600000;
        long to = c.s.started + (long) (num(k, "days", 30) * 24 * 3600000);
        String id = str(k, "couponID");
        return obj("couponID", id, "couponRewardType", str(k, "rewardType"), "title", str(k, "title"),
                "shortDescription", str(k, "title"), "fullDescription", str(k, "description"), "activated", c.user != null && c.user.activatedCoupons.contains(id),
                "enabled", c.user != null && str(c.user.p, "bonusCard") != null, "validFrom", c.s.sdt(from), "validTo", c.s.sdt(to),
                "couponImage", List.of(obj("format", "Coupon-Detailed", "url", "/medias/coupons/" + id + ".png", "galleryIndex", 0)),
                "priority", str(k, "priority"), "rewardValue", str(k, "rewardValue"), "localisedMessage", message);
    }

    static Res coupons(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> k : maps(c.s.seed, "coupons")) {
            out.add(couponJson(c, k, ""));
        }
        return Res.json(200, out).header("Cache-Control", "max-age=60");
    }

    static Res activateCoupon(Call c) {
        String id = c.req.param("couponID");
        Map<String, Object> coupon = null;
        for (Map<String, Object> k : maps(c.s.seed, "coupons")) {
            coupon = str(k, "couponID").equals(id) ? k : coupon;
        }
        if (str(c.user.p, "bonusCard") == null) {
            return Res.error(400, "0003", "No loyalty card is linked to this account").header("reasonCode", "0003");
        }
        if (coupon == null) {
            return Res.error(400, "0004", "Unknown coupon " + id).header("reasonCode", "0004");
        }
        if (bool(c.s.status, "loyaltyDown")) {
            return Res.json(400, couponJson(c, coupon, "The loyalty service does not answer.")).header("reasonCode", "0002");
        }
        if (c.user.activatedCoupons.contains(id)) {
            return Res.json(400, couponJson(c, coupon, "This coupon is already activated.")).header("reasonCode", "0001");
        }
        c.user.activatedCoupons.add(id);
        return Res.json(200, couponJson(c, coupon, ""));
    }

    // ----- help texts -----

    private static Res document(Call c, String kind, int version) {
        String tag = "\"" + kind + "-" + version + "-" + c.lang + "\"";
        if (tag.equals(c.req.header("If-None-Match"))) {
            return new Res(304).header("ETag", tag);
        }
        return Res.json(200, obj("version", version, "url", c.base() + "/static/" + kind + "-" + version + "-" + c.lang + ".pdf"))
                .header("ETag", tag);
    }

    static Res terms(Call c) {
        return document(c, "terms", (int) num(map(c.s.seed, "help"), "termsVersion", 1));
    }

    static Res privacy(Call c) {
        return document(c, "privacy", (int) num(map(c.s.seed, "help"), "privacyVersion", 1));
    }

    private static Res html(String title, String body) {
        return new Res(200).body("text/html;charset=UTF-8", Media.html(title, body).getBytes(StandardCharsets.UTF_8));
    }

    static Res termsHtml(Call c) {
        return html("Terms and conditions", "<p>Version " + (int) num(map(c.s.seed, "help"), "termsVersion", 1)
                + ". Orders are prepared for collection in store or delivered at home in the slot you book.</p>");
    }

    static Res privacyHtml(Call c) {
        return html("Privacy policy", "<p>Version " + (int) num(map(c.s.seed, "help"), "privacyVersion", 1)
                + ". Your data are used to handle your orders only.</p>");
    }

    /** /static/<kind>-<version>-<lang>.pdf documents. */
    static Res staticFile(Call c) {
        String name = c.arg(0);
        if (name.matches("(terms|privacy)-\\d+-[a-z]{2}\\.pdf")) {
            String[] p = name.replace(".pdf", "").split("-");
            String title = "terms".equals(p[0]) ? "Terms and conditions" : "Privacy policy";
            return new Res(200).body("application/pdf", Media.pdf(title, "Version " + p[1] + " (" + p[2] + ")",
                    "This document stands in for the shop's " + title.toLowerCase(Locale.ROOT) + "."));
        }
        return Res.error(404, "0404", "No such file " + name);
    }

    // ----- mock services, status check -----

    static Res mockServices(Call c) {
        List<Object> out = new ArrayList<>();
        String[][] services = {{"get-user-cart", "User cart", "GET", "end_point_get_cart"}, {"vat-validation", "VAT validation", "GET", "end_point_validate_vat"}};
        for (String[] s : services) {
            out.add(obj("id", s[0], "name", s[1], "host", c.base(), "method", s[2],
                    "paths", List.of(obj("path", c.routes.path(s[3]), "description", "Stand-in " + s[1].toLowerCase(Locale.ROOT), "enabled", true))));
        }
        return Res.json(200, out);
    }

    /** The status check: -1 maintenance, 2 forced update, 1 optional update, 0 normal; from the status state and the app's VersionCode. */
    @SuppressWarnings("unchecked")
    static Res statusCheck(Call c) {
        Object body = c.req.json();
        Map<String, Object> info = body instanceof Map && ((Map<?, ?>) body).containsKey("VersionCode") ? (Map<String, Object>) body
                : map(body, "body");
        Map<String, Object> st = c.s.status;
        long version = (long) num(info, "VersionCode", Long.MAX_VALUE);
        String status;
        if (str(st, "status") != null) {
            status = str(st, "status");
        } else if (bool(st, "maintenance")) {
            status = "-1";
        } else if (version < num(st, "minVersionCode", 0)) {
            status = "2";
        } else if (version < num(st, "latestVersionCode", 0)) {
            status = "1";
        } else {
            status = "0";
        }
        String message = "-1".equals(status) ? str(st, "maintenanceMessage") : "0".equals(status) ? "" : str(st, "updateMessage");
        return Res.json(200, obj("status", status, "Title", str(st, "title"), "Message", message, "Timestamp", System.currentTimeMillis()));
    }

    /** POST /__admin/status: merges the posted fields into the status state (maintenance, minVersionCode, latestVersionCode, status, loyaltyDown, texts). */
    @SuppressWarnings("unchecked")
    static Res adminStatus(Call c) {
        Object body = c.req.json();
        if (body instanceof Map) {
            c.s.status.putAll((Map<String, Object>) body);
        }
        return Res.json(200, c.s.status);
    }
}
