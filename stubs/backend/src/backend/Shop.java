// Part of the backend stand-in (stubs/backend): catalog, cart, checkout with 3-D Secure, orders,
// stores and slots, home-delivery postcodes and slots.
package backend;

import static backend.Json.bool;
import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.maps;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.Http.Res;
import backend.Routes.Call;
import backend.State.Cart;
import backend.State.Line;
import backend.State.Order;
import backend.State.Product;
import backend.State.Slot;

final class Shop {

    private Shop() {
    }

    // ----- catalog -----

    private static List<Object> categoryTree(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> top : maps(c.s.seed, "categories")) {
            out.add(c.s.categoryJson(str(top, "code"), c.lang));
        }
        return out;
    }

    private static String catalogTag(Call c) {
        return "\"cat-" + c.s.catalogUpdated + "-" + c.lang + "\"";
    }

    static Res categories(Call c) {
        if (catalogTag(c).equals(c.req.header("If-None-Match"))) {
            return new Res(304).header("ETag", catalogTag(c));
        }
        return Res.json(200, categoryTree(c)).header("ETag", catalogTag(c));
    }

    /** 200 with the tree when the catalog changed after the given GMT time ("dd/MM/yyyy HH:mm:ss"), else 304. */
    static Res categoriesSince(Call c) throws Exception {
        String since = c.arg(0);
        long known = 0;
        if (since != null && !"null".equals(since)) {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                known = f.parse(since).getTime();
            } catch (java.text.ParseException e) {
                known = 0;
            }
        }
        if (known >= c.s.catalogUpdated / 1000 * 1000) {
            return new Res(304).header("ETag", catalogTag(c));
        }
        return Res.json(200, categoryTree(c)).header("ETag", catalogTag(c));
    }

    static Res productCounts(Call c) {
        List<Object> out = new ArrayList<>();
        for (String code : c.s.categories.keySet()) {
            out.add(obj("code", code, "count", c.s.productsIn(code).size()));
        }
        return Res.json(200, out);
    }

    static Res homeImages(Call c) {
        List<Object> images = new ArrayList<>();
        for (Map<String, Object> b : maps(c.s.seed, "homeBanners")) {
            for (String device : new String[] {"phone", "tablet"}) {
                for (String orientation : new String[] {"landscape", "portrait"}) {
                    for (String res : new String[] {"low", "high"}) {
                        String cat = str(b, "categoryIdentifier");
                        images.add(obj("imageUrl", "/medias/home/" + str(b, "id") + "-" + device + "-" + orientation + "-" + res + ".png",
                                "deviceType", device, "orientation", orientation, "resolution", res, "categoryIdentifier", cat,
                                "categoryLocalizedName", cat == null ? str(b, "title") : c.s.categoryName(c.s.categories.get(cat), c.lang),
                                "searchQuery", str(b, "searchQuery")));
                    }
                }
            }
        }
        return Res.json(200, obj("homeImages", images));
    }

    static Res productDetails(Call c) {
        Product p = c.s.products.get(c.arg(0));
        if (p == null) {
            return Res.error(400, "0404", "Product " + c.arg(0) + " not found");
        }
        return Res.json(200, c.s.productJson(p, c.lang, true));
    }

    private static final String[][] SORTS = {
        {"promotion", "Promotions first"}, {"relevance", "Relevance"}, {"product", "Name"}, {"brand", "Brand"},
        {"price-piece", "Price"}, {"price-uom", "Price per unit"}, {"stock_availability", "Availability"}};

    /**
     * Category listing, text and barcode search, "promotions", facets (brand) and paging. A facet
     * query is "key=value:sort:brand:Name[:brand:Name…]" with key categoryIdentifier, searchQuery or eanNumber.
     * A text search finds the products whose name, brand, code or category holds every word of the term.
     */
    static Res search(Call c) {
        String key = null;
        String value = null;
        String sort = null;
        List<String> brands = new ArrayList<>();
        for (String k : new String[] {"categoryIdentifier", "searchQuery", "eanNumber"}) {
            if (c.req.param(k) != null) {
                key = k;
                String[] parts = c.req.param(k).split(":");
                value = parts[0].trim();
                if (parts.length > 1 && !parts[1].isEmpty()) {
                    sort = parts[1];
                }
                for (int i = 2; i + 1 < parts.length; i += 2) {
                    if ("brand".equals(parts[i])) {
                        brands.add(parts[i + 1]);
                    }
                }
                break;
            }
        }
        if (key == null) {
            return Res.error(400, "0400", "categoryIdentifier, searchQuery or eanNumber is needed");
        }
        if (c.req.param("sort") != null) {
            sort = c.req.param("sort");
        }
        List<Product> found = new ArrayList<>();
        String term = value.toLowerCase(Locale.ROOT);
        if ("categoryIdentifier".equals(key)) {
            found.addAll(c.s.productsIn(value));
        } else if ("eanNumber".equals(key)) {
            Product p = c.s.productByEan(value);
            if (p != null) {
                found.add(p);
            }
        } else {
            for (Product p : c.s.products.values()) {
                String cat = str(p.seed, "category");
                String text = (str(p.seed, "name") + " " + str(p.seed, "brand") + " " + p.code + " "
                        + c.s.categoryName(c.s.categories.get(cat), c.lang)).toLowerCase(Locale.ROOT);
                boolean promotions = "promotions".equals(term) || "promotion".equals(term);
                boolean all = true;
                for (String word : term.split("[\\s,]+")) {
                    all &= text.contains(word);
                }
                if (promotions ? c.s.promoPercent(p) > 0 : all) {
                    found.add(p);
                }
            }
        }
        List<Object> brandValues = new ArrayList<>();
        List<String> allBrands = new ArrayList<>();
        for (Product p : found) {
            if (!allBrands.contains(str(p.seed, "brand"))) {
                allBrands.add(str(p.seed, "brand"));
            }
        }
        String base = key + "=" + value + ":" + (sort == null ? "relevance" : sort);
        for (String b : allBrands) {
            List<String> toggled = new ArrayList<>(brands);
            if (!toggled.remove(b)) {
                toggled.add(b);
            }
            StringBuilder q = new StringBuilder(base);
            for (String t : toggled) {
                q.append(":brand:").append(t);
            }
            int count = 0;
            for (Product p : found) {
                count += b.equals(str(p.seed, "brand")) ? 1 : 0;
            }
            brandValues.add(obj("name", b, "code", b, "selected", brands.contains(b), "count", count, "query", obj("query", q.toString())));
        }
        if (!brands.isEmpty()) {
            found.removeIf(p -> !brands.contains(str(p.seed, "brand")));
        }
        sort(c, found, sort);
        int size = (int) num(c.s.seed, "productPageSize", 20);
        int pages = Math.max(1, (found.size() + size - 1) / size);
        int page = 0;
        if (c.req.param("currentPage") != null) {
            page = Math.max(0, Math.min(pages - 1, Integer.parseInt(c.req.param("currentPage").trim())));
        }
        List<Object> products = new ArrayList<>();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            products.add(c.s.productJson(found.get(i), c.lang, false));
        }
        List<Object> sorts = new ArrayList<>();
        for (String[] s : SORTS) {
            sorts.add(obj("code", s[0], "name", s[1], "selected", s[0].equals(sort)));
        }
        StringBuilder current = new StringBuilder(base);
        for (String b : brands) {
            current.append(":brand:").append(b);
        }
        Map<String, Object> j = obj("categoryCode", "categoryIdentifier".equals(key) ? value : null, "products", products,
                "pagination", obj("currentPage", page, "pageSize", size, "totalPages", pages, "totalResults", found.size(),
                        "sort", sort, "startItem", page * size + 1, "endItem", page * size + products.size()),
                "sorts", sorts, "facets", brandValues.isEmpty() ? new ArrayList<>() : List.of(obj("name", "brand", "code", "brand",
                        "values", brandValues)),
                "freeTextSearch", "searchQuery".equals(key) ? value : "", "spellingSuggestion", null,
                "currentQuery", obj("query", current.toString()), "breadcrumbs", new ArrayList<>());
        return Res.json(200, j);
    }

    private static void sort(Call c, List<Product> found, String sort) {
        Comparator<Product> byName = Comparator.comparing(p -> str(p.seed, "name"));
        Comparator<Product> cmp;
        switch (sort == null ? "relevance" : sort) {
            case "promotion":
            case "promotion_type":
                cmp = Comparator.comparing((Product p) -> -c.s.promoPercent(p)).thenComparing(byName);
                break;
            case "brand":
                cmp = Comparator.comparing((Product p) -> str(p.seed, "brand")).thenComparing(byName);
                break;
            case "product":
                cmp = byName;
                break;
            case "price-piece":
            case "price-uom":
                cmp = Comparator.comparing((Product p) -> num(p.seed, "price", 0)).thenComparing(byName);
                break;
            case "stock_availability":
                cmp = Comparator.comparing((Product p) -> p.stock > 0 ? 0 : 1).thenComparing(byName);
                break;
            case "department":
                cmp = Comparator.comparing((Product p) -> str(p.seed, "category")).thenComparing(byName);
                break;
            default:
                cmp = Comparator.comparing(p -> p.code);
        }
        found.sort(cmp);
    }

    // ----- cart -----

    private static Res cart(Call c) {
        return Res.json(200, c.s.cartJson(c.s.cartOf(c.who), c.user, c.lang, false));
    }

    static Res getCart(Call c) {
        return cart(c);
    }

    /** Replaces the cart's entries with the posted ones (the client's whole cart). */
    private static void replaceEntries(Call c, Object body) {
        Cart cart = c.s.cartOf(c.who);
        if (body instanceof Map && ((Map<?, ?>) body).containsKey("entries")) {
            List<Line> lines = State.lines(body, "quantity", "qty");
            lines.removeIf(l -> !c.s.products.containsKey(l.code));
            cart.lines = lines;
        }
        cart.modified = System.currentTimeMillis();
    }

    static Res updateCart(Call c) {
        replaceEntries(c, c.req.json());
        return cart(c);
    }

    static Res applyPromotion(Call c) {
        String code = c.req.param("promo");
        Cart cart = c.s.cartOf(c.who);
        if (code == null || !map(c.s.seed, "promoCodes").containsKey(code.toUpperCase(Locale.ROOT))) {
            return Res.error(400, "0030", "Unknown promotion code");
        }
        cart.promo = code.toUpperCase(Locale.ROOT);
        cart.modified = System.currentTimeMillis();
        return Res.json(200, obj("status", true, "code", cart.promo));
    }

    static Res applyVoucher(Call c) {
        String code = c.req.param("promo");
        Cart cart = c.s.cartOf(c.who);
        Map<String, Object> rule = code == null ? null : map(map(c.s.seed, "promoCodes"), code.toUpperCase(Locale.ROOT));
        if (rule == null) {
            return Res.error(400, "0030", "Unknown voucher code");
        }
        code = code.toUpperCase(Locale.ROOT);
        if (code.equals(cart.promo)) {
            return Res.json(200, obj("status", "ALREADY_APPLIED", "code", code));
        }
        double subTotal = Json.num(Json.map(c.s.cartJson(cart, c.user, c.lang, false), "subTotal"), "value", 0);
        if (subTotal < num(rule, "minSpend", 0)) {
            return Res.json(200, obj("status", "MINIMUM_SPEND_NOT_REACHED", "code", code));
        }
        cart.promo = code;
        cart.modified = System.currentTimeMillis();
        return Res.json(200, obj("status", "APPLIED", "code", code));
    }

    // ----- stores and slots -----

    static Res stores(Call c) {
        String query = c.req.param("queryString");
        boolean openNow = "true".equals(c.req.param("currentOpen"));
        boolean sunday = "true".equals(c.req.param("openSunday"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> s : c.s.stores.values()) {
            String text = (str(s, "name") + " " + str(s, "town") + " " + str(s, "postalCode") + " " + str(s, "line1")).toLowerCase(Locale.ROOT);
            if (query != null && !query.isBlank() && !text.contains(query.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            if ((openNow && !c.s.openNow(s)) || (sunday && !c.s.hasService(s, "OPEN_ON_SUNDAY"))) {
                continue;
            }
            hits.add(s);
        }
        int size = c.req.param("pageSize") == null ? 20 : Math.max(1, Integer.parseInt(c.req.param("pageSize")));
        int pages = Math.max(1, (hits.size() + size - 1) / size);
        int page = c.req.param("pageNo") == null ? 0 : Math.max(0, Math.min(pages - 1, Integer.parseInt(c.req.param("pageNo"))));
        List<Object> out = new ArrayList<>();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            out.add(c.s.storeJson(hits.get(i), c.user, null));
        }
        return Res.json(200, obj("stores", out, "pagination", obj("currentPage", page, "pageSize", size, "totalPages", pages,
                "totalResults", hits.size(), "sort", "name", "startItem", page * size + 1, "endItem", page * size + out.size())));
    }

    static Res store(Call c) {
        Map<String, Object> s = c.s.stores.get(c.arg(0));
        return s == null ? Res.error(400, "0404", "Store " + c.arg(0) + " not found") : Res.json(200, c.s.storeJson(s, c.user, c.req.host()));
    }

    static Res storeSlots(Call c) {
        if (!c.s.stores.containsKey(c.arg(0))) {
            return Res.error(400, "0404", "Store " + c.arg(0) + " not found");
        }
        return Res.json(200, c.s.slots(c.arg(0), false));
    }

    /** Books a slot for the cart (releasing the one it held); full gives header reasonCode 0012, past its cut-off 0003. */
    private static Res book(Call c, Slot slot, String dispatch) {
        Cart cart = c.s.cartOf(c.who);
        if (slot == null) {
            return Res.error(400, "0011", "Unknown slot");
        }
        if (!slot.code.equals(cart.slot)) {
            if (System.currentTimeMillis() > c.s.cutOff(slot)) {
                return Res.error(400, "0003", "The booking time of this slot is over");
            }
            if (c.s.available(slot) < 1) {
                return Res.error(400, "0012", "This slot is full").header("reasonCode", "0012");
            }
        }
        cart.slot = slot.code;
        cart.dispatch = dispatch;
        c.who.service = dispatch;
        cart.modified = System.currentTimeMillis();
        return null;
    }

    static Res bookStoreSlot(Call c) {
        Slot slot = c.s.slot(c.arg(1));
        if (slot != null && (slot.delivery || !slot.owner.equals(c.arg(0)))) {
            slot = null;
        }
        Object body = c.req.json();
        Res refused = book(c, slot, "CLICK_AND_COLLECT");
        if (refused != null) {
            return refused;
        }
        replaceEntries(c, body);
        Cart cart = c.s.cartOf(c.who);
        cart.address = null;
        c.who.store = c.arg(0);
        return cart(c);
    }

    static Res postcodeValidation(Call c) {
        return Res.json(200, obj("postcode", c.arg(0), "deliveryAvailable", c.s.servedPostcode(c.arg(0))));
    }

    static Res deliverySlots(Call c) {
        if (!c.s.servedPostcode(c.arg(0))) {
            return Res.error(400, "15", "Home delivery does not serve postcode " + c.arg(0));
        }
        return Res.json(200, c.s.slots(c.arg(0).trim(), true));
    }

    static Res bookDeliverySlot(Call c) {
        String postcode = c.arg(0) == null ? null : c.arg(0).trim();
        if (!c.s.servedPostcode(postcode)) {
            return Res.error(400, "15", "Home delivery does not serve postcode " + postcode).header("reasonCode", "15");
        }
        Slot slot = c.s.slot(c.arg(1));
        if (slot != null && (!slot.delivery || !slot.owner.equals("HD" + postcode))) {
            slot = null;
        }
        Object body = c.req.json();
        String addressUid = str(body, "addressUid");
        Map<String, Object> address = null;
        if (addressUid != null && c.user != null) {
            address = c.s.address(c.user, addressUid);
            if (address == null) {
                return Res.error(400, "0013", "Unknown address " + addressUid);
            }
            if (!postcode.equals(str(address, "postalCode"))) {
                return Res.error(400, "0014", "The address is not in postcode " + postcode);
            }
        }
        Res refused = book(c, slot, "HOME_DELIVERY");
        if (refused != null) {
            return refused;
        }
        replaceEntries(c, body);
        Cart cart = c.s.cartOf(c.who);
        cart.address = address != null ? address : obj("addressUid", "A0", "postalCode", postcode, "countryIso", "BE");
        return cart(c);
    }

    // ----- checkout and orders -----

    /** Why the user's cart cannot be checked out, or null. */
    private static Res checkoutProblem(Call c, Cart cart, boolean placing) {
        if (cart.lines.isEmpty()) {
            return Res.error(400, placing ? null : "0001", "The cart is empty");
        }
        Slot slot = c.s.slot(cart.slot);
        if (slot == null) {
            return Res.error(400, placing ? null : "0002", "No slot is booked");
        }
        if (System.currentTimeMillis() > c.s.cutOff(slot)) {
            return Res.error(400, placing ? null : "0003", "The slot's cut-off time has passed");
        }
        if (cart.amendOrder != null && System.currentTimeMillis() > c.s.freezeTime(slot)) {
            return Res.error(400, placing ? null : "0010", "The order can no longer be changed");
        }
        String vat = c.s.vatStatus(c.user);
        if (!placing && vat != null && !"VALID".equals(vat) && !"NOVAT".equals(vat)) {
            return Res.error(400, "0009", "The VAT number is not validated");
        }
        for (Line l : cart.lines) {
            Product p = c.s.products.get(l.code);
            int reserved = 0;
            Order amended = cart.amendOrder == null ? null : c.s.orders.get(cart.amendOrder);
            if (amended != null) {
                for (Line o : amended.cart.lines) {
                    reserved += o.code.equals(l.code) ? o.qty : 0;
                }
            }
            if (p != null && l.qty > p.stock + reserved) {
                return Res.error(400, placing ? null : "0004", "Not enough stock of " + l.code);
            }
        }
        return null;
    }

    static Res checkout(Call c) {
        Cart cart = c.s.cartOf(c.user);
        cart.smsAlert = "true".equals(c.req.param("smsAlert"));
        cart.paperInvoice = "true".equals(c.req.param("paperInvoice"));
        Res problem = checkoutProblem(c, cart, false);
        if (problem != null) {
            return problem;
        }
        List<Object> cards = new ArrayList<>();
        for (Map<String, Object> card : c.user.cards) {
            cards.add(c.s.cardJson(card));
        }
        return Res.json(200, obj("cartData", c.s.cartJson(cart, c.user, c.lang, false), "savedCards", cards,
                "paymentMethods", c.s.paymentMethodsJson(), "isSavedCardPaymentEnabled", true,
                "publicKey", Media.csePublicKey(c.s.cseKeys), "generationTime", System.currentTimeMillis()));
    }

    /** Refuses, asks for 3-D Secure, or places the order, by the card the payment names. */
    static Res placeOrder(Call c) {
        Cart cart = c.s.cartOf(c.user);
        Res problem = checkoutProblem(c, cart, true);
        if (problem != null) {
            return problem;
        }
        Map<String, Object> details = map(c.req.json(), "paymentDetails");
        String comment = c.req.param("comment");
        String type = str(details, Routes.PAYMENT_WIRE + "PaymentType");
        Map<String, Object> method = c.s.paymentMethod(type);
        if (details != null && method == null) {
            return Res.error(400, "0023", "Unknown payment type " + type);
        }
        if (details == null || !bool(method, "online")) {
            return Res.json(200, c.s.orderDetailJson(place(c, cart, method, comment), c.lang));
        }
        Map<String, Object> card = Media.decryptCard(c.s.cseKeys, str(details, "adyenEncryptedData"));
        String number = str(card, "number");
        Map<String, Object> saved = null;
        if (bool(details, "useSavedPayment")) {
            for (Map<String, Object> s : c.user.cards) {
                if (str(s, "paymentCode").equals(str(details, "savedPaymentCode"))) {
                    saved = s;
                }
            }
            if (saved == null) {
                return Res.error(400, "0023", "The saved card is not known");
            }
            number = str(saved, "fullNumber");
        }
        number = number == null ? null : number.replace(" ", "");
        Map<String, Object> outcomes = map(c.s.seed, "cardOutcomes");
        if (number != null && list(outcomes, "refused").contains(number)) {
            return Res.error(400, "0023", "The payment was refused by the card issuer");
        }
        Map<String, Object> payment = obj("method", method, "card", card, "number", number, "comment", comment,
                "save", saved == null && bool(details, "saveInAccount"));
        if (number != null && list(outcomes, "threeDSecure").contains(number)) {
            String md = c.s.token();
            String paReq = "PAREQ-" + c.s.token();
            payment.put("user", c.user.uid);
            payment.put("paRes", "PARES-" + md);
            c.s.pending3ds.put(md, payment);
            Map<String, Object> body = obj("reasonCode", "0022", "message", "3-D Secure authentication is needed",
                    "bankRequestData", paReq, "issuerUrl", c.base() + "/3ds/issuer", "paymentSessionId", md,
                    "termUrl", c.base() + "/rest/v1/cart/3ds/authorise");
            return Res.json(303, body);
        }
        return Res.json(200, c.s.orderDetailJson(paid(c, cart, payment), c.lang));
    }

    @SuppressWarnings("unchecked")
    private static Order paid(Call c, Cart cart, Map<String, Object> payment) {
        Map<String, Object> method = (Map<String, Object>) payment.get("method");
        Map<String, Object> card = (Map<String, Object>) payment.get("card");
        if (Boolean.TRUE.equals(payment.get("save")) && payment.get("number") != null) {
            c.s.addCard(c.user, (String) payment.get("number"), str(card, "holderName"), str(card, "expiryMonth"), str(card, "expiryYear"),
                    str(method, "code"));
        }
        return place(c, cart, method, (String) payment.get("comment"));
    }

    /** The 3-D Secure issuer: shows the page that posts MD and PaRes back to TermUrl. */
    static Res issuer(Call c) {
        Map<String, String> form = "POST".equals(c.req.method) ? c.req.form() : new java.util.HashMap<>();
        String md = form.getOrDefault("MD", c.req.param("MD"));
        String term = form.getOrDefault("TermUrl", c.req.param("TermUrl"));
        Map<String, Object> pending = md == null ? null : c.s.pending3ds.get(md);
        if (pending == null) {
            return new Res(400).body("text/html;charset=UTF-8", Media.html("Card issuer", "<p>Unknown payment session.</p>")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String target = term != null && !term.isEmpty() ? term : c.base() + "/rest/v1/cart/3ds/authorise";
        return new Res(200).body("text/html;charset=UTF-8", Media.issuerPage(target, md, str(pending, "paRes"))
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The TermUrl call with PaRes and MD; a matching answer places the order. */
    static Res authorise3ds(Call c) {
        String md = c.req.param("MD");
        Map<String, Object> pending = md == null ? null : c.s.pending3ds.get(md);
        if (pending == null || !c.user.uid.equals(str(pending, "user"))) {
            return Res.error(400, "0023", "Unknown payment session");
        }
        c.s.pending3ds.remove(md);
        if (!str(pending, "paRes").equals(c.req.param("PaRes"))) {
            return Res.error(400, "0023", "3-D Secure authentication failed");
        }
        Cart cart = c.s.cartOf(c.user);
        Res problem = checkoutProblem(c, cart, true);
        if (problem != null) {
            return problem;
        }
        return Res.json(200, c.s.orderDetailJson(paid(c, cart, pending), c.lang));
    }

    /** Turns the cart into an order (or updates the amended one), takes stock, and gives the user a new cart. */
    private static Order place(Call c, Cart cart, Map<String, Object> method, String comment) {
        long now = System.currentTimeMillis();
        Order o = cart.amendOrder == null ? null : c.s.orders.get(cart.amendOrder);
        if (o != null) {
            stock(c, o.cart, +1);
            o.status = "AMENDED";
        } else {
            o = new Order();
            o.code = c.s.next("000");
            o.user = c.user;
            o.created = now;
            c.s.orders.put(o.code, o);
        }
        o.modified = now;
        o.cart = cart;
        if (method != null) {
            // the app knows the payment types ONLINE_PAYMENT, PAYMENT_ON_COLLECT, ... (cards are ONLINE_PAYMENT)
            o.paymentType = bool(method, "online") ? "ONLINE_PAYMENT" : str(method, "code");
            o.paymentName = str(method, "name");
        } else if (o.paymentType == null) {
            // placed without payment details: paid when the order is handed over
            o.paymentType = "HOME_DELIVERY".equals(cart.dispatch) ? "PAYMENT_ON_DELIVERY" : "PAYMENT_ON_COLLECT";
        }
        o.comment = comment;
        cart.amendOrder = null;
        stock(c, cart, -1);
        Cart fresh = c.s.newCart();
        fresh.dispatch = cart.dispatch;
        c.user.cart = fresh;
        return o;
    }

    private static void stock(Call c, Cart cart, int sign) {
        for (Line l : cart.lines) {
            Product p = c.s.products.get(l.code);
            if (p != null) {
                p.stock += sign * l.qty;
            }
        }
    }

    private static Order ownOrder(Call c) {
        Order o = c.s.orders.get(c.arg(0));
        return o != null && o.user == c.user ? o : null;
    }

    static Res orders(Call c) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        String after = c.req.param("modifiedAfter");
        String before = c.req.param("modifiedBefore");
        int size = c.req.param("pageSize") == null ? 20 : Math.max(1, Integer.parseInt(c.req.param("pageSize").trim()));
        List<Order> mine = new ArrayList<>();
        for (Order o : c.s.orders.values()) {
            if (o.user != c.user) {
                continue;
            }
            LocalDate day = java.time.Instant.ofEpochMilli(o.modified).atZone(c.s.zone).toLocalDate();
            if (after != null && day.isBefore(LocalDate.parse(after, f))) {
                continue;
            }
            if (before != null && !day.isBefore(LocalDate.parse(before, f))) {
                continue;
            }
            mine.add(o);
        }
        mine.sort(Comparator.comparingLong((Order o) -> o.created).reversed());
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < Math.min(size, mine.size()); i++) {
            out.add(c.s.orderJson(mine.get(i), c.lang));
        }
        if (c.s.ordersOldestFirst) {
            Collections.reverse(out);
        }
        return Res.json(200, obj("orders", out, "pagination", obj("currentPage", 0, "pageSize", size,
                "totalPages", Math.max(1, (mine.size() + size - 1) / size), "totalResults", mine.size())));
    }

    static Res order(Call c) {
        Order o = ownOrder(c);
        return o == null ? Res.error(400, "0404", "Order " + c.arg(0) + " not found") : Res.json(200, c.s.orderDetailJson(o, c.lang));
    }

    private static boolean frozen(Call c, Order o) {
        Slot s = c.s.slot(o.cart.slot);
        return s == null || System.currentTimeMillis() > c.s.freezeTime(s)
                || !("PLACED".equals(o.status) || "AMENDED".equals(o.status));
    }

    static Res cancelOrder(Call c) {
        Order o = ownOrder(c);
        if (o == null) {
            return Res.error(400, "0404", "Order " + c.arg(0) + " not found");
        }
        if (frozen(c, o)) {
            return Res.error(400, "0010", "The order can no longer be cancelled");
        }
        o.status = "CANCELLED";
        o.modified = System.currentTimeMillis();
        stock(c, o.cart, +1);
        if (o.code.equals(c.user.cart == null ? null : c.user.cart.amendOrder)) {
            c.user.cart = null;
        }
        return Res.json(200, obj("code", o.code, "status", o.status));
    }

    /** The order reopened as the user's cart (same slot and entries), isAmendOrder true. */
    static Res amendOrder(Call c) {
        Order o = ownOrder(c);
        if (o == null || frozen(c, o)) {
            return Res.error(400, "0010", "The order can no longer be changed");
        }
        Cart cart = c.s.newCart();
        for (Line l : o.cart.lines) {
            cart.lines.add(new Line(l.code, l.qty));
        }
        cart.slot = o.cart.slot;
        cart.dispatch = o.cart.dispatch;
        cart.address = o.cart.address;
        cart.promo = o.cart.promo;
        cart.amendOrder = o.code;
        c.user.cart = cart;
        return cart(c);
    }
}
