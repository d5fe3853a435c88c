// Part of the backend stand-in (stubs/backend): the server's whole state, held in memory and
// built from seed.json, with the computations that turn it into the app's JSON shapes.
package backend;

import static backend.Json.bool;
import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.maps;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

    /** Anything that owns a cart and a service choice: a user or an anonymous cookie. */
    static class Who {
        Cart cart;
        String service;
        String store;
    }

    static final class User extends Who {
        String uid;
        String password;
        boolean banned;
        final Map<String, Object> p = new LinkedHashMap<>();
        final Map<String, Boolean> subscriptions = new LinkedHashMap<>();
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final List<Map<String, Object>> cards = new ArrayList<>();
        final Map<String, ListRec> lists = new LinkedHashMap<>();
        final Set<String> favourites = new LinkedHashSet<>();
        final Set<String> activatedCoupons = new LinkedHashSet<>();
        boolean legalAge;
        boolean phoneConfirmed;
    }

    static final class Session {
        String key;
        User user;
        long expiry;
        boolean policyMet;
    }

    static final class Line {
        String code;
        int qty;

        Line(String code, int qty) {
            this.code = code;
            this.qty = qty;
        }
    }

    static final class Cart {
        String code;
        List<Line> lines = new ArrayList<>();
        String slot;
        String dispatch;
        Map<String, Object> address;
        String promo;
        String amendOrder;
        long modified;
        boolean smsAlert;
        boolean paperInvoice;
    }

    static final class Order {
        String code;
        User user;
        Cart cart;
        String status = "PLACED";
        long created;
        long modified;
        String paymentType;
        String paymentName;
        String comment;
    }

    static final class ListRec {
        String name;
        long modified;
        List<Line> entries = new ArrayList<>();
    }

    static final class Product {
        String code;
        Map<String, Object> seed;
        int stock;
    }

    /** A pick-up or delivery slot, parsed from its code "OWNER_yyyyMMdd_HHmm". */
    static final class Slot {
        String code;
        String owner;
        boolean delivery;
        long start;
        long end;
        int capacity;
    }

    final Map<String, Object> seed;
    final ZoneId zone;
    final String currencyIso;
    final String currencySymbol;
    final Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
    final Map<String, String> parentOf = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> stores = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Who> anonymous = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> pending3ds = new LinkedHashMap<>();
    final List<Map<String, Object>> contactMessages = new ArrayList<>();
    final Map<String, Object> status;
    /** Each page of orders goes out oldest first (see Main.ordersOldestFirst). */
    boolean ordersOldestFirst;
    final KeyPair cseKeys;
    final long started = System.currentTimeMillis();
    long catalogUpdated = started;
    final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    State(Map<String, Object> seed) throws Exception {
        this.seed = seed;
        zone = ZoneId.of(str(seed, "timeZone") != null ? str(seed, "timeZone") : "Europe/Brussels");
        currencyIso = str(map(seed, "currency"), "iso");
        currencySymbol = str(map(seed, "currency"), "symbol");
        for (Map<String, Object> top : maps(seed, "categories")) {
            categories.put(str(top, "code"), top);
            for (Map<String, Object> sub : maps(top, "sub")) {
                categories.put(str(sub, "code"), sub);
                parentOf.put(str(sub, "code"), str(top, "code"));
            }
        }
        for (Map<String, Object> p : maps(seed, "products")) {
            Product pr = new Product();
            pr.code = str(p, "code");
            pr.seed = p;
            pr.stock = (int) num(p, "stock", 0);
            products.put(pr.code, pr);
        }
        for (Map<String, Object> s : maps(seed, "stores")) {
            stores.put(str(s, "code"), s);
        }
        for (Map<String, Object> u : maps(seed, "users")) {
            User user = new User();
            user.uid = str(u, "uid");
            user.password = str(u, "password");
            user.banned = bool(u, "banned");
            for (Map.Entry<String, Object> e : u.entrySet()) {
                if (!(e.getValue() instanceof List) && !(e.getValue() instanceof Map)) {
                    user.p.put(e.getKey(), e.getValue());
                }
            }
            Map<String, Object> subs = map(u, "subscriptions");
            for (String code : map(seed, "subscriptions").keySet()) {
                user.subscriptions.put(code, subs != null && Boolean.TRUE.equals(subs.get(code)));
            }
            for (Object f : list(u, "favouriteStores")) {
                user.favourites.add(f.toString());
            }
            for (Object c : list(u, "activatedCoupons")) {
                user.activatedCoupons.add(c.toString());
            }
            for (Map<String, Object> a : maps(u, "addresses")) {
                addAddress(user, a);
            }
            for (Map<String, Object> c : maps(u, "cards")) {
                addCard(user, str(c, "number"), str(c, "holderName"), str(c, "validToMonth"), str(c, "validToYear"), str(c, "paymentMethod"));
            }
            for (Map<String, Object> l : maps(u, "lists")) {
                ListRec rec = new ListRec();
                rec.name = str(l, "name");
                rec.modified = started;
                for (Map<String, Object> e : maps(l, "entries")) {
                    rec.entries.add(new Line(str(e, "code"), (int) num(e, "desired", 1)));
                }
                user.lists.put(rec.name, rec);
            }
            for (Map<String, Object> o : maps(u, "orders")) {
                addPastOrder(user, o);
            }
            user.p.remove("uid");
            user.p.remove("password");
            user.p.remove("banned");
            users.put(user.uid.toLowerCase(Locale.ROOT), user);
        }
        status = Json.copy(map(seed, "status"));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        cseKeys = gen.generateKeyPair();
    }

    /** A seeded order collected days ago: its slot at the store and time given, modified when the slot ended. */
    private void addPastOrder(User user, Map<String, Object> seedOrder) {
        LocalDate day = today().minusDays((long) num(seedOrder, "daysAgo", 1));
        Order o = new Order();
        o.code = next("000");
        o.user = user;
        o.status = str(seedOrder, "status");
        o.cart = newCart();
        o.cart.dispatch = "CLICK_AND_COLLECT";
        o.paymentType = "PAYMENT_ON_COLLECT";
        o.cart.slot = str(seedOrder, "store") + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + str(seedOrder, "from").replace(":", "");
        for (Map<String, Object> e : maps(seedOrder, "entries")) {
            o.cart.lines.add(new Line(str(e, "code"), (int) num(e, "desired", 1)));
        }
        Slot slot = slot(o.cart.slot);
        o.created = slot.start - 86400000L;
        o.modified = slot.end;
        orders.put(o.code, o);
    }

    String next(String prefix) {
        return prefix + (++seq);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ----- dates and money -----

    /** Server date-time as the app parses it: yyyy-MM-dd HH:mm:ss.SSS GMT+hh:mm. */
    String sdt(long millis) {
        ZonedDateTime t = Instant.ofEpochMilli(millis).atZone(zone);
        int off = t.getOffset().getTotalSeconds() / 60;
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT))
                + String.format(Locale.ROOT, " GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60);
    }

    String fmt(long millis, String pattern) {
        return Instant.ofEpochMilli(millis).atZone(zone).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    String money(double v) {
        return currencySymbol + String.format(Locale.ROOT, "%.2f", round(v));
    }

    /** A CartPrice object. */
    Map<String, Object> price(double v) {
        v = round(v);
        String text = String.format(Locale.ROOT, "%.2f", v);
        return obj("value", v, "formattedValue", money(v), "currencyIso", currencyIso, "currencySymbol", currencySymbol,
                "priceType", "BUY", "intValue", text.substring(0, text.indexOf('.')), "fractionValue", text.substring(text.indexOf('.') + 1),
                "approximatePriceSymbol", "");
    }

    // ----- catalog -----

    String categoryName(Map<String, Object> cat, String lang) {
        Map<String, Object> names = map(cat, "names");
        String n = str(names, lang);
        return n != null ? n : str(names, "en");
    }

    /** Product codes under a category (itself or its children). */
    List<Product> productsIn(String code) {
        List<Product> out = new ArrayList<>();
        for (Product p : products.values()) {
            String c = str(p.seed, "category");
            if (code.equals(c) || code.equals(parentOf.get(c))) {
                out.add(p);
            }
        }
        return out;
    }

    Map<String, Object> categoryJson(String code, String lang) {
        Map<String, Object> cat = categories.get(code);
        List<Object> names = new ArrayList<>();
        for (Map.Entry<String, Object> e : map(cat, "names").entrySet()) {
            names.add(obj("languageCode", e.getKey(), "localisedName", e.getValue()));
        }
        List<Object> thumbs = new ArrayList<>();
        for (String f : new String[] {"app-selected-high", "app-not-selected-high", "app-selected-low", "app-not-selected-low"}) {
            thumbs.add(obj("format", f, "url", "/medias/cat/" + code + ".png"));
        }
        List<Object> subs = new ArrayList<>();
        for (Map<String, Object> sub : maps(cat, "sub")) {
            subs.add(categoryJson(str(sub, "code"), lang));
        }
        return obj("categoryCode", code, "categoryName", categoryName(cat, lang), "categoryLocalizedName", categoryName(cat, lang),
                "categoryLocalizedNames", names, "categoryThumbs", thumbs, "productsCount", productsIn(code).size(),
                "subcategories", subs, "links", new ArrayList<>());
    }

    double promoPercent(Product p) {
        return num(map(p.seed, "promotion"), "percent", 0);
    }

    Map<String, Object> productJson(Product p, String lang, boolean details) {
        Map<String, Object> s = p.seed;
        String cat = str(s, "category");
        double price = num(s, "price", 0);
        List<Object> cats = new ArrayList<>();
        cats.add(obj("code", cat, "categoryName", categoryName(categories.get(cat), lang), "name", categoryName(categories.get(cat), lang)));
        for (Object extra : list(s, "extraCategories")) {
            cats.add(obj("code", extra, "categoryName", extra, "name", extra));
        }
        Map<String, Object> thumb = obj("format", "thumbnailGrid", "url", "/medias/p/" + p.code + "-thumb.png", "galleryIndex", 0);
        Map<String, Object> zoom = obj("format", "zoom", "url", "/medias/p/" + p.code + "-zoom.png", "galleryIndex", 0);
        List<Object> promos = new ArrayList<>();
        Map<String, Object> promo = map(s, "promotion");
        if (promo != null) {
            long end = started + 14L * 24 * 3600 * 1000;
            promos.add(obj("code", "PR-" + p.code, "description", str(promo, "description"), "toDisplay", true,
                    "startDate", fmt(started, "dd/MM/yyyy"), "toDate", fmt(end, "dd/MM/yyyy"), "endDate", sdt(end),
                    "promotionType", str(promo, "type"), "redemptionLevel", str(promo, "redemptionLevel") == null ? "all" : str(promo, "redemptionLevel")));
        }
        List<Object> fees = new ArrayList<>();
        List<Object> feePairs = new ArrayList<>();
        for (Map<String, Object> f : maps(s, "fees")) {
            fees.add(obj("feeName", str(f, "feeName"), "feeValue", str(f, "feeValue")));
            feePairs.add(List.of(str(f, "feeName"), str(f, "feeValue")));
        }
        String unit = str(s, "unit");
        double unitPrice = num(s, "unitPrice", price);
        Map<String, Object> priceJson = obj("value", price, "formattedValue", money(price), "currencyIso", currencyIso,
                "currencySymbol", currencySymbol, "priceType", "BUY", "unitPrice", unitPrice, "unit", unit,
                "unitCode", str(s, "unitCode"), "supplementaryPriceLabel1", money(unitPrice) + " / " + unit,
                "supplementaryPriceLabel2", "", "averageSize", "", "warehouseCode", "W1", "countryCode", "BE",
                "approximatePriceSymbol", "");
        Map<String, Object> j = obj("code", p.code, "name", str(s, "name"), "url", "/p/" + p.code, "summary", str(s, "name"),
                "manufacturer", str(s, "brand"), "manufacturerName", str(s, "brand"), "manufacturerSubBrandName", "",
                "CategoryIDName", cat, "department", categoryName(categories.get(parentOf.getOrDefault(cat, cat)), lang), "hopeId", p.code, "categories", cats,
                "images", List.of(thumb, zoom), "galleryImages", List.of(zoom), "price", priceJson,
                "stock", obj("inStock", p.stock > 0, "inStockBeforeMaxAdvanceOrderingDate", p.stock > 0, "availableFromDate", ""),
                "available", true, "volumePricesFlag", false, "limitedAssortment", false, "potentialPromotions", promos,
                "productFees", feePairs, "mobileFees", fees, "frozen", false, "onlineExclusive", false, "freshnessDuration", 0,
                "maxOrderQuantity", (int) num(s, "maxOrderQuantity", 99), "productProposedPackaging", 1);
        if (details) {
            List<Object> refs = new ArrayList<>();
            for (Product other : productsIn(cat)) {
                if (other != p) {
                    refs.add(obj("referenceType", "SIMILAR", "preselected", false, "target", productJson(other, lang, false)));
                }
            }
            j.put("purchasable", true);
            j.put("nonSEOUrl", "/p/" + p.code);
            j.put("description", str(s, "name") + " by " + str(s, "brand") + ".");
            j.put("dayPrice", false);
            j.put("additionalLogo", false);
            j.put("badges", new ArrayList<>());
            j.put("eanCodes", list(s, "eanCodes"));
            j.put("productReferences", refs);
            Map<String, Object> extra = map(s, "details");
            if (extra != null) {
                j.putAll(Json.copy(extra));
            }
        }
        return j;
    }

    Product productByEan(String ean) {
        for (Product p : products.values()) {
            for (Object e : list(p.seed, "eanCodes")) {
                if (str(obj("e", e), "e").equals(ean)) {
                    return p;
                }
            }
        }
        return null;
    }

    // ----- stores, slots, delivery -----

    boolean servedPostcode(String postcode) {
        if (postcode == null || !postcode.trim().matches("\\d{4}")) {
            return false;
        }
        int pc = Integer.parseInt(postcode.trim());
        for (Object r : list(seed, "deliveryPostcodes")) {
            List<?> range = (List<?>) r;
            if (pc >= Integer.parseInt(range.get(0).toString()) && pc <= Integer.parseInt(range.get(1).toString())) {
                return true;
            }
        }
        return false;
    }

    boolean hasService(Map<String, Object> store, String code) {
        return list(store, "services").contains(code);
    }

    /** [open, close] of a store on a day, or null when closed. */
    String[] hours(Map<String, Object> store, LocalDate day) {
        Map<String, Object> h = map(seed, "openingHours");
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            if (store == null || !hasService(store, "OPEN_ON_SUNDAY")) {
                return null;
            }
            return new String[] {(String) list(h, "sunday").get(0), (String) list(h, "sunday").get(1)};
        }
        return new String[] {(String) list(h, "weekday").get(0), (String) list(h, "weekday").get(1)};
    }

    long at(LocalDate day, String hhmm) {
        return day.atTime(LocalTime.parse(hhmm)).atZone(zone).toInstant().toEpochMilli();
    }

    LocalDate today() {
        return LocalDate.now(zone);
    }

    Slot slot(String code) {
        String[] parts = code == null ? new String[0] : code.split("_");
        if (parts.length != 3 || !parts[1].matches("\\d{8}") || !parts[2].matches("\\d{4}")) {
            return null;
        }
        Slot s = new Slot();
        s.code = code;
        s.owner = parts[0];
        s.delivery = parts[0].startsWith("HD");
        if (s.delivery ? !servedPostcode(parts[0].substring(2)) : !stores.containsKey(parts[0])) {
            return null;
        }
        LocalDate day = LocalDate.parse(parts[1], DateTimeFormatter.BASIC_ISO_DATE);
        String from = parts[2].substring(0, 2) + ":" + parts[2].substring(2);
        for (Map<String, Object> t : maps(seed, "slotTimes")) {
            if (from.equals(str(t, "from"))) {
                s.start = at(day, from);
                s.end = at(day, str(t, "to"));
                s.capacity = (int) num(t, "capacity", 0);
                return s;
            }
        }
        return null;
    }

    long cutOff(Slot s) {
        return s.start - (long) (num(seed, "slotCutOffHours", 2) * 3600000);
    }

    long freezeTime(Slot s) {
        return s.start - (long) (num(seed, "slotFreezeHours", 12) * 3600000);
    }

    /** Places taken in a slot: carts holding it (not as the slot of the order they amend) and live orders. */
    int used(String slotCode) {
        int n = 0;
        List<Cart> carts = new ArrayList<>();
        for (User u : users.values()) {
            carts.add(u.cart);
        }
        for (Who w : anonymous.values()) {
            carts.add(w.cart);
        }
        for (Cart c : carts) {
            if (c != null && slotCode.equals(c.slot)) {
                Order amended = c.amendOrder == null ? null : orders.get(c.amendOrder);
                if (amended == null || !slotCode.equals(amended.cart.slot)) {
                    n++;
                }
            }
        }
        for (Order o : orders.values()) {
            if (slotCode.equals(o.cart.slot) && !"CANCELLED".equals(o.status)) {
                n++;
            }
        }
        return n;
    }

    int available(Slot s) {
        if (System.currentTimeMillis() > cutOff(s)) {
            return 0;
        }
        return Math.max(0, s.capacity - used(s.code));
    }

    /** The Slots answer for a store code or a delivery postcode. */
    Map<String, Object> slots(String owner, boolean delivery) {
        Map<String, Object> store = delivery ? null : stores.get(owner);
        double fee = num(seed, delivery ? "deliveryFee" : "pickupFee", 0);
        List<Object> days = new ArrayList<>();
        LocalDate day = today();
        for (int d = 0; d < (int) num(seed, "slotDays", 7); d++, day = day.plusDays(1)) {
            String[] open = delivery ? (day.getDayOfWeek() == DayOfWeek.SUNDAY ? null : new String[] {"00:00", "23:59"}) : hours(store, day);
            List<Object> times = new ArrayList<>();
            boolean any = false;
            if (open != null) {
                for (Map<String, Object> t : maps(seed, "slotTimes")) {
                    if (str(t, "from").compareTo(open[0]) < 0 || str(t, "to").compareTo(open[1]) > 0) {
                        continue;
                    }
                    String code = (delivery ? "HD" : "") + owner + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "_"
                            + str(t, "from").replace(":", "");
                    int avail = available(slot(code));
                    any |= avail > 0;
                    times.add(obj("slotCode", code, "slotTimeRangeFmt", str(t, "from") + " - " + str(t, "to"), "available", avail,
                            "localisedMessage", fee > 0 ? money(fee) : ""));
                }
            }
            days.add(obj("date", sdt(at(day, "00:00")), "available", any, "dayTimeSlots", times));
        }
        return obj("slots", days);
    }

    Map<String, Object> grocerySlot(String code) {
        Slot s = slot(code);
        if (s == null) {
            return null;
        }
        Map<String, Object> store = s.delivery ? null : stores.get(s.owner);
        // dateFmt as the app's OrderDateComparator reads it (dd/MM/yyyy, then the range's start time)
        return obj("slotCode", code, "date", sdt(s.start), "dateFmt", fmt(s.start, "dd/MM/yyyy"),
                "slotTimeRangeFmt", fmt(s.start, "HH:mm") + " - " + fmt(s.end, "HH:mm"), "freezeTime", sdt(freezeTime(s)),
                "cutOffTime", sdt(cutOff(s)), "collectionPointCode", store == null ? null : s.owner,
                "collectionPointName", str(store, "name"), "collectionPointStreet", str(store, "line1"),
                "collectionPointTown", str(store, "town"));
    }

    /** A store as the store list gives it; with a link host (the host the app reached), the store details and their service links. */
    Map<String, Object> storeJson(Map<String, Object> s, User user, String linkHost) {
        String code = str(s, "code");
        List<Object> days = new ArrayList<>();
        LocalDate monday = today().with(DayOfWeek.MONDAY);
        for (int d = 0; d < 7; d++) {
            LocalDate day = monday.plusDays(d);
            String[] h = hours(s, day);
            days.add(obj("openingTime", sdt(at(day, h == null ? "00:00" : h[0])), "closingTime", sdt(at(day, h == null ? "00:00" : h[1])),
                    "openingTime2", null, "closingTime2", null, "closed", h == null, "dayHighlight", day.equals(today())));
        }
        List<Object> services = new ArrayList<>();
        for (Object c : list(s, "services")) {
            services.add(obj("code", c, "name", c.toString().replace('_', ' ').toLowerCase(Locale.ROOT)));
        }
        Map<String, Object> address = obj("id", "ADDR-" + code, "line1", str(s, "line1"), "line2", "", "town", str(s, "town"),
                "postalCode", str(s, "postalCode"), "phone", str(s, "phone"), "region", map(s, "region"),
                "country", obj("isocode", "BE", "isoCode", "BE", "name", "Belgium"));
        Map<String, Object> j = obj("name", code, "code", code, "description", str(s, "name"), "address", address, "distance", "0",
                "latitude", str(s, "lat"), "longitude", str(s, "lng"), "favourite", user != null && user.favourites.contains(code),
                "openingHours", obj("groceryOpeningList", days), "warehouseCode", "W-" + code, "allowCollection", true,
                "parkingSpaces", (int) num(s, "parking", 0), "storeServices", services, "groceryStoreType", str(seed, "storeType"));
        if (linkHost != null) {
            j.put("postcode", str(s, "postalCode"));
            List<Object> links = new ArrayList<>();
            int prio = 1;
            for (Object c : list(s, "services")) {
                links.add(obj("code", c, "name", c.toString().replace('_', ' ').toLowerCase(Locale.ROOT), "priority", prio++,
                        "filterable", true, "url", "http://" + c.toString().replace('_', '-').toLowerCase(Locale.ROOT) + "." + linkHost));
            }
            j.put("storeServiceLinks", links);
        }
        return j;
    }

    boolean openNow(Map<String, Object> s) {
        String[] h = hours(s, today());
        String now = LocalTime.now(zone).format(DateTimeFormatter.ofPattern("HH:mm"));
        return h != null && now.compareTo(h[0]) >= 0 && now.compareTo(h[1]) < 0;
    }

    // ----- carts -----

    Cart newCart() {
        Cart c = new Cart();
        c.code = next("C");
        c.modified = System.currentTimeMillis();
        return c;
    }

    Cart cartOf(Who w) {
        if (w.cart == null) {
            w.cart = newCart();
            w.cart.dispatch = w.service;
        }
        return w.cart;
    }

    double promoDiscount(Cart c, double subTotal) {
        Map<String, Object> code = c.promo == null ? null : map(map(seed, "promoCodes"), c.promo);
        if (code == null || subTotal < num(code, "minSpend", 0)) {
            return 0;
        }
        return Math.min(subTotal, round(num(code, "amount", 0) + subTotal * num(code, "percent", 0) / 100));
    }

    /** The Cart answer; for an order the stock checks are left out (its stock is already taken). */
    Map<String, Object> cartJson(Cart c, User user, String lang, boolean order) {
        List<Object> entries = new ArrayList<>();
        List<Object> partial = new ArrayList<>();
        double subTotal = 0;
        double discounts = 0;
        double deposits = 0;
        int units = 0;
        boolean outOfStock = false;
        boolean partly = false;
        boolean adult = false;
        int n = 0;
        for (Line l : c.lines) {
            Product p = products.get(l.code);
            if (p == null) {
                continue;
            }
            int avail = order ? l.qty : Math.min(l.qty, Math.max(0, p.stock));
            double base = num(p.seed, "price", 0);
            boolean forMembers = "member".equals(str(map(p.seed, "promotion"), "redemptionLevel"));
            double discount = forMembers && (user == null || str(user.p, "bonusCard") == null) ? 0 : round(base * avail * promoPercent(p) / 100);
            double total = round(base * avail - discount);
            for (Map<String, Object> f : maps(p.seed, "fees")) {
                deposits += num(f, "feeValue", 0) * avail;
            }
            subTotal += total;
            discounts += discount;
            units += avail;
            adult |= bool(p.seed, "ageRestricted");
            Map<String, Object> e = obj("entryNumber", n++, "quantity", l.qty, "basePrice", price(base), "totalPrice", price(total),
                    "product", productJson(p, lang, false), "availableQuantity", avail, "deliveredQty", 0, "updateable", true,
                    "zeroPicked", false);
            entries.add(e);
            if (avail < l.qty) {
                partial.add(e);
                outOfStock |= avail == 0;
                partly |= avail > 0;
            }
        }
        subTotal = round(subTotal);
        deposits = round(deposits);
        boolean delivery = "HOME_DELIVERY".equals(c.dispatch);
        double deliveryCost = c.slot != null && delivery ? num(seed, "deliveryFee", 0) : 0;
        double preparation = c.slot != null && "CLICK_AND_COLLECT".equals(c.dispatch) ? num(seed, "pickupFee", 0) : 0;
        double promo = promoDiscount(c, subTotal);
        double fees = round(deliveryCost + preparation + deposits);
        double total = round(Math.max(0, subTotal - promo + fees));
        double minimum = delivery ? num(seed, "deliveryMinimum", 0) : 0;
        List<Object> mobileFees = new ArrayList<>();
        if (deposits > 0) {
            mobileFees.add(obj("feeName", "EMPTY", "priceData", price(deposits)));
        }
        if (deliveryCost + preparation > 0) {
            mobileFees.add(obj("feeName", "OTHER", "priceData", price(deliveryCost + preparation)));
        }
        Map<String, Object> j = obj("code", c.code, "net", false, "entries", entries, "unavailableAndPartialyInStockEntries", partial,
                "totalItems", entries.size(), "totalUnitCount", units, "totalPrice", price(total),
                "totalTax", price(total * 6 / 106), "subTotal", price(subTotal), "subTotalInclFees", price(subTotal + fees),
                "deliveryCost", price(deliveryCost), "liquidFees", price(deposits), "preparationCosts", price(preparation),
                "stairsFee", price(0), "administrationCost", price(0), "totalFees", price(fees),
                "totalDiscounts", price(discounts + promo), "productDiscounts", price(discounts), "orderDiscounts", price(promo),
                "promotionCodeDiscount", price(promo), "memberPromotionDiscount", price(0), "winePromotionDiscount", price(0),
                "personalizedPromotionDiscount", price(0), "totalDiscountWithoutSpecialPromotions", price(discounts + promo),
                "isAmendOrder", c.amendOrder != null, "totalPoints", "0", "specialActionsQuantity", 0,
                "anyProductOutOfStock", outOfStock, "anyProductPartiallyInStock", partly, "anyProductOutOfAssortment", false,
                "deliveryMode", c.dispatch == null ? null : obj("code", c.dispatch, "name", delivery ? "Home delivery" : "Collect in store",
                        "deliveryCost", price(deliveryCost + preparation)),
                "deliveryAddress", delivery && c.address != null ? addressJson(user, c.address) : null,
                "lastModifiedTimestamp", sdt(c.modified), "grocerySlot", c.slot == null ? null : grocerySlot(c.slot),
                "mobileFees", mobileFees, "appliedPromotionSummary", new ArrayList<>(), "appliedProductPromotions", new ArrayList<>(),
                "appliedOrderPromotions", new ArrayList<>(), "dispatchType", c.dispatch, "minimumSpendReached", subTotal >= minimum,
                "minimumSpendAmount", minimum, "paymentType", null, "paymentTypeName", null, "ageRestricted", adult);
        if (c.promo != null) {
            j.put("appliedVoucher", c.promo);
        }
        return j;
    }

    /** Reads the entries of an UpdateCart / HDUpdateCart / UpdateMyList body, in any of the spellings. */
    static List<Line> lines(Object body, String... qtyKeys) {
        List<Line> out = new ArrayList<>();
        for (Map<String, Object> e : maps(body, "entries")) {
            String code = str(map(e, "product"), "code");
            if (code == null) {
                code = str(e, "productCode", "code");
            }
            String q = str(e, qtyKeys);
            if (code != null && q != null) {
                int qty = (int) Double.parseDouble(q);
                Line same = null;
                for (Line l : out) {
                    if (l.code.equals(code)) {
                        same = l;
                    }
                }
                if (same != null) {
                    same.qty += qty;
                } else if (qty > 0) {
                    out.add(new Line(code, qty));
                }
            }
        }
        return out;
    }

    // ----- users -----

    User user(String uid) {
        return uid == null ? null : users.get(uid.toLowerCase(Locale.ROOT));
    }

    boolean policyMet(String password) {
        for (Map<String, Object> r : maps(seed, "passwordRules")) {
            if (password == null || !password.matches(str(r, "regex"))) {
                return false;
            }
        }
        return true;
    }

    Map<String, Object> country(String iso) {
        for (Map<String, Object> c : maps(seed, "countries")) {
            if (str(c, "isocode").equalsIgnoreCase(iso == null ? "BE" : iso)) {
                return c;
            }
        }
        return null;
    }

    Map<String, Object> regionJson(String countryIso, String regionIso) {
        for (Map<String, Object> r : maps(map(seed, "regions"), countryIso == null ? "BE" : countryIso)) {
            if (str(r, "isocode").equals(regionIso)) {
                return obj("isocode", regionIso, "isocodeShort", str(r, "isocodeShort"), "countryIso", countryIso, "name", str(r, "name"));
            }
        }
        return null;
    }

    Map<String, Object> countryJson(String iso) {
        Map<String, Object> c = country(iso);
        return obj("isocode", str(c, "isocode"), "isoCode", str(c, "isocode"), "name", str(c, "name"));
    }

    String vatStatus(User u) {
        String vat = str(u.p, "vatNumber");
        if (!"Company".equals(str(u.p, "customerType"))) {
            return null;
        }
        if (vat == null || vat.isEmpty()) {
            return "NOVAT";
        }
        return map(seed, "vatCompanies").containsKey(vat.replace(" ", "").toUpperCase(Locale.ROOT)) ? "VALID" : "NOT_PROCESSED";
    }

    Map<String, Object> defaultAddress(User u) {
        for (Map<String, Object> a : u.addresses) {
            if (bool(a, "defaultShipping")) {
                return a;
            }
        }
        return u.addresses.isEmpty() ? null : u.addresses.get(0);
    }

    Map<String, Object> userJson(User u) {
        Map<String, Object> p = u.p;
        String title = str(map(seed, "titles"), str(p, "titleCode"));
        String full = str(p, "firstName") + " " + str(p, "lastName");
        String lang = str(p, "language") == null ? "en" : str(p, "language");
        Map<String, Object> customerAddress = obj("addressID", "CA-" + u.uid, "id", "CA-" + u.uid, "addressModelPK", obj("longValue", "1"),
                "title", title, "titleCode", str(p, "titleCode"), "firstName", str(p, "firstName"), "lastName", str(p, "lastName"),
                "line1", join(str(p, "streetName"), str(p, "houseNumberName")), "streetName", str(p, "streetName"),
                "houseNumberName", str(p, "houseNumberName"), "box", str(p, "box"), "postalCode", str(p, "postalCode"),
                "town", str(p, "town"), "country", countryJson(str(p, "countryIso")), "countryName", str(country(str(p, "countryIso")), "name"),
                "region", regionJson(str(p, "countryIso"), str(p, "regionIso")), "isDefaultBilling", true, "isDefaultShipping", false,
                "floor", str(p, "floor"));
        List<Object> subs = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : u.subscriptions.entrySet()) {
            String name = str(map(seed, "subscriptions"), e.getKey());
            subs.add(obj("code", e.getKey(), "subscribed", e.getValue(), "name", name, "nativeName", name, "validationStatus", "VALID"));
        }
        int orderCount = 0;
        for (Order o : orders.values()) {
            orderCount += o.user == u ? 1 : 0;
        }
        Map<String, Object> def = defaultAddress(u);
        String vat = vatStatus(u);
        return obj("uid", u.uid, "displayUid", u.uid, "customerId", "CU-" + Math.abs(u.uid.hashCode()), "titleCode", str(p, "titleCode"),
                "title", obj("code", str(p, "titleCode"), "name", title), "firstName", str(p, "firstName"), "lastName", str(p, "lastName"),
                "name", full, "fullName", full, "formattedCustomerName", (title == null ? "" : title + " ") + full,
                "dateOfBirth", str(p, "dateOfBirth"), "customerType", str(p, "customerType") == null ? "Individual" : str(p, "customerType"),
                "companyName", str(p, "companyName"), "vatNumber", str(p, "vatNumber"), "vatStatus", vat == null ? null : obj("code", vat, "name", vat),
                "tradeRegistrationCode", str(p, "tradeRegistrationCode"), "iban", str(p, "iban"), "institutionalBank", str(p, "institutionalBank"),
                "bonusCard", str(p, "bonusCard"), "loyaltyAccountLinked", str(p, "bonusCard") != null,
                "homeNumber", str(p, "homeNumber"), "homeNumberCode", str(p, "homeNumberCode"), "mobileNumber", str(p, "mobileNumber"),
                "mobileNumberCode", str(p, "mobileNumberCode"), "smsAlert", bool(p, "smsAlert"),
                "contactByEmail", bool(p, "contactByEmail"), "contactByPhone", bool(p, "contactByPhone"), "contactByPost", bool(p, "contactByPost"),
                "thirdPartyContactByEmail", false, "thirdPartyContactByPhone", false, "thirdPartyContactByPost", false,
                "currency", obj("isocode", currencyIso, "name", currencyIso, "symbol", currencySymbol, "active", true),
                "language", obj("isocode", lang, "name", str(map(seed, "languages"), lang), "nativeName", str(map(seed, "languages"), lang), "active", true),
                "customerAddress", customerAddress, "defaultAddress", def == null ? null : addressJson(u, def),
                "defaultGroceryPaymentAddress", customerAddress, "defaultGroceryShipmentAddress", customerAddress,
                "totalCustomerOrders", orderCount, "favoriteStores", new ArrayList<>(u.favourites),
                "SelectedCollectionPoint", u.store, "SelectedTimeSlot", u.cart == null ? null : u.cart.slot,
                "subscriptions", subs, "approvedTermsAndConditionVersion", (int) num(p, "approvedTermsAndConditionVersion", 0));
    }

    static String join(String a, String b) {
        return ((a == null ? "" : a) + " " + (b == null ? "" : b)).trim();
    }

    // ----- address book and cards -----

    /** Stores an AddressBookItem sent by the app (or from the seed) in one internal form. */
    Map<String, Object> addAddress(User u, Map<String, Object> in) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("addressUid", next("A"));
        updateAddress(a, in);
        if (u.addresses.isEmpty()) {
            a.put("defaultShipping", true);
        }
        u.addresses.add(a);
        return a;
    }

    void updateAddress(Map<String, Object> a, Map<String, Object> in) {
        for (String k : new String[] {"addressNickName", "addressType", "companyName", "titleCode", "firstName", "lastName", "streetName",
            "houseNumberName", "box", "floor", "lift", "deliveryInstructions", "line1", "line2", "latitude", "longitude"}) {
            if (in.containsKey(k)) {
                a.put(k, in.get(k));
            }
        }
        String pc = str(in, "postalCode", "postcode", "postCode");
        if (pc != null) {
            a.put("postalCode", pc);
        }
        String town = str(in, "town", "townCity", "locality");
        if (town != null) {
            a.put("town", town);
        }
        String country = str(map(in, "country"), "isocode", "isoCode");
        country = country != null ? country : str(in, "countryIso");
        if (country != null) {
            a.put("countryIso", country);
        }
        String region = str(map(in, "region"), "isocode", "isoCode");
        region = region != null ? region : str(in, "regionIso");
        if (region != null) {
            a.put("regionIso", region);
        }
    }

    Map<String, Object> addressJson(User u, Map<String, Object> a) {
        String street = str(a, "streetName");
        String line1 = street != null ? join(street, str(a, "houseNumberName")) : str(a, "line1");
        String title = str(map(seed, "titles"), str(a, "titleCode"));
        return obj("addressUid", str(a, "addressUid"), "id", str(a, "addressUid"), "userID", u == null ? null : u.uid,
                "code", Integer.parseInt(str(a, "addressUid").replaceAll("\\D", "")), "addressType", str(a, "addressType") == null ? "individual" : str(a, "addressType"),
                "companyName", str(a, "companyName"), "title", title, "titleCode", str(a, "titleCode"), "firstName", str(a, "firstName"),
                "lastName", str(a, "lastName"), "line1", line1, "line2", str(a, "box") != null ? str(a, "box") : str(a, "line2"),
                "streetName", street, "houseNumberName", str(a, "houseNumberName"), "box", str(a, "box"), "floor", str(a, "floor"),
                "lift", bool(a, "lift"), "town", str(a, "town"), "postalCode", str(a, "postalCode"),
                "country", countryJson(str(a, "countryIso")), "countryName", str(country(str(a, "countryIso")), "name"),
                "region", regionJson(str(a, "countryIso"), str(a, "regionIso")), "addressNickName", str(a, "addressNickName"),
                "formattedAddress", (line1 == null || line1.isEmpty() ? "" : line1 + ", ") + join(str(a, "postalCode"), str(a, "town")),
                "deliveryInstructions", str(a, "deliveryInstructions"), "isDefaultBilling", bool(a, "defaultShipping"),
                "defaultShipping", bool(a, "defaultShipping"), "applicableForHomeDelivery", servedPostcode(str(a, "postalCode")),
                "specialAction", false, "minimumOrderAmount", price(num(seed, "deliveryMinimum", 0)),
                "latitude", str(a, "latitude"), "longitude", str(a, "longitude"));
    }

    Map<String, Object> address(User u, String uid) {
        for (Map<String, Object> a : u.addresses) {
            if (str(a, "addressUid").equals(uid)) {
                return a;
            }
        }
        return null;
    }

    Map<String, Object> paymentMethod(String code) {
        for (Map<String, Object> m : maps(seed, "paymentMethods")) {
            if (str(m, "code").equalsIgnoreCase(code == null ? "" : code)) {
                return m;
            }
        }
        return null;
    }

    Map<String, Object> addCard(User u, String number, String holder, String month, String year, String method) {
        Map<String, Object> c = obj("paymentCode", next("CARD"), "fullNumber", number, "holderName", holder, "validToMonth", month,
                "validToYear", year, "paymentMethod", method, "isDefault", u.cards.isEmpty());
        u.cards.add(c);
        return c;
    }

    Map<String, Object> cardJson(Map<String, Object> c) {
        String number = str(c, "fullNumber");
        String last = number == null || number.length() < 4 ? "****" : number.substring(number.length() - 4);
        Map<String, Object> m = paymentMethod(str(c, "paymentMethod"));
        return obj("paymentCode", str(c, "paymentCode"), "number", last, "holderName", str(c, "holderName"),
                "validToMonth", str(c, "validToMonth"), "validToYear", (int) num(c, "validToYear", 0), "isDefault", bool(c, "isDefault"),
                "paymentMethod", str(c, "paymentMethod"), "paymentMethodName", str(m, "name"),
                "icon", "/medias/pay/" + str(c, "paymentMethod") + ".png", "cvcRequired", m == null || bool(m, "cvcRequired"));
    }

    /** The PaymentMethod objects, with their wire names. */
    List<Object> paymentMethodsJson() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : maps(seed, "paymentMethods")) {
            out.add(obj(Routes.PAYMENT_WIRE + "PaymentTypeCode", str(m, "code"), Routes.PAYMENT_WIRE + "PaymentTypeName", str(m, "name"),
                    "adyenPaymentMethodCode", str(m, "adyenCode"), "onlinePayment", bool(m, "online"), "cvcRequired", bool(m, "cvcRequired"),
                    "icon", "/medias/pay/" + str(m, "code") + ".png", "miniIcon", "/medias/pay/" + str(m, "code") + "-mini.png",
                    "mask", str(m, "mask")));
        }
        return out;
    }

    // ----- lists -----

    Map<String, Object> listJson(ListRec l, String lang, boolean withEntries) {
        List<Object> entries = new ArrayList<>();
        int promos = 0;
        for (Line e : l.entries) {
            Product p = products.get(e.code);
            if (p != null) {
                promos += promoPercent(p) > 0 ? 1 : 0;
                if (withEntries) {
                    entries.add(obj("desired", e.qty, "product", productJson(p, lang, false)));
                }
            }
        }
        return obj("name", l.name, "modifiedTime", sdt(l.modified), "potentialPromotions", promos, "entries", entries);
    }

    // ----- orders -----

    Map<String, Object> orderDetailJson(Order o, String lang) {
        Map<String, Object> j = cartJson(o.cart, o.user, lang, true);
        Slot s = slot(o.cart.slot);
        j.put("code", o.code);
        j.put("isAmendOrder", false);
        j.put("paymentType", o.paymentType);
        j.put("paymentTypeName", o.paymentName);
        j.put("created", sdt(o.created));
        j.put("status", obj("code", o.status, "codeLowerCase", o.status.toLowerCase(Locale.ROOT)));
        j.put("statusDisplay", o.status.charAt(0) + o.status.substring(1).toLowerCase(Locale.ROOT).replace('_', ' '));
        j.put("customerData", userJson(o.user));
        j.put("deliveryStartTime", s == null ? null : sdt(s.start));
        j.put("deliveryEndTime", s == null ? null : sdt(s.end));
        j.put("formattedDate", fmt(o.created, "dd/MM/yyyy"));
        j.put("formattedDeliveryStartTime", s == null ? null : fmt(s.start, "HH:mm"));
        j.put("formattedDeliveryEndTime", s == null ? null : fmt(s.end, "HH:mm"));
        j.put("numOfLineItems", o.cart.lines.size());
        j.put("comment", o.comment);
        j.put("sentToPOS", false);
        j.put("doAllCratesHaveLocations", false);
        j.put("deliveredProductsInformation", "");
        j.put("substitutesCount", 0);
        j.put("abPlusVoucher", 0);
        j.put("coupons", 0);
        j.put("empties", 0);
        j.put("paymentTypes", o.paymentType == null ? new ArrayList<>() : List.of(o.paymentType));
        return j;
    }

    Map<String, Object> orderJson(Order o, String lang) {
        Map<String, Object> cart = cartJson(o.cart, o.user, lang, true);
        return obj("OrderNumber", o.code, "orderStatus", o.status, "orderTotal", cart.get("totalPrice"), "grocerySlot", cart.get("grocerySlot"),
                "deliveryAddress", cart.get("deliveryAddress"), "lastModifiedTime", sdt(o.modified), "dispatchType", o.cart.dispatch,
                "created", sdt(o.created));
    }
}
