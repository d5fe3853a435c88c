// Part of the backend stand-in (stubs/backend): the route table (string resource name -> path
// pattern, taken from the app's strings.xml when present, else the defaults below), the session
// and cookie handling, and the dispatch to the handlers in Shop and Account.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Routes implements Http.Handler {

    /** The session header and the prefix of the payment wire names, as the app's code spells them. */
    static final String AUTH_HEADER = "delhaize_mobile_auth";
    static final String PAYMENT_WIRE = "delhaize";
    static final String ANON_COOKIE = "anon";

    enum Auth {
        /** No session needed; a valid one is still used, an invalid one ignored. */
        PUBLIC,
        /** Anonymous (cookie) or a valid session; an unknown or expired session gives 401. */
        OPTIONAL,
        /** A valid session is needed, else 401. */
        USER
    }

    interface H {
        Http.Res run(Call c) throws Exception;
    }

    /** One request as the handlers see it. */
    static final class Call {
        final Http.Req req;
        final State s;
        Routes routes;
        final List<String> args = new ArrayList<>();
        State.User user;
        State.Who who;
        String lang = "en";
        String setCookie;

        Call(Http.Req req, State s) {
            this.req = req;
            this.s = s;
        }

        String arg(int i) {
            return i < args.size() ? args.get(i) : null;
        }

        /** The host this server was reached as, with https:// (port dropped, as the app drops it). */
        String base() {
            return "https://" + req.host();
        }
    }

    private static final class Route {
        String name;
        String method;
        String pattern;
        Pattern regex;
        int[] order;
        Auth auth;
        H handler;
        int literal;
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> paths = new HashMap<>();
    private final Main main;

    Routes(Main main) {
        this.main = main;
        Map<String, String> res = readStrings();
        add(res, "end_point_post_user_login", "POST", "/rest/v1/auth/login", Auth.PUBLIC, Account::login);
        add(res, "end_point_post_register_in_user", "POST", "/rest/v1/customers", Auth.PUBLIC, Account::register);
        add(res, "end_point_post_user_logout", "POST", "/rest/v1/auth/logout", Auth.OPTIONAL, Account::logout);
        add(res, "end_point_get_logged_in_user", "GET", "/rest/v1/customers/current", Auth.USER, Account::currentUser);
        add(res, "end_point_post_recover_user_passw", "POST", "/rest/v1/customers/password-reset", Auth.PUBLIC, Account::recoverPassword);
        add(res, "end_point_post_update_user_password", "POST", "/rest/v1/customers/current/password", Auth.USER, Account::updatePassword);
        add(res, "end_point_post_contact_us", "POST", "/rest/v1/contact", Auth.PUBLIC, Account::contactUs);
        add(res, "end_point_post_update_user_details", "POST", "/rest/v1/customers/current/details", Auth.USER, Account::updateDetails);
        add(res, "end_point_get_languages", "GET", "/rest/v1/languages", Auth.PUBLIC, Account::languages);
        add(res, "end_point_validate_vat", "GET", "/rest/v1/vat/%s", Auth.PUBLIC, Account::validateVat);
        add(res, "end_point_get_supported_countries", "GET", "/rest/v1/countries", Auth.PUBLIC, Account::countries);
        add(res, "end_point_get_services", "GET", "/rest/v1/services", Auth.PUBLIC, Account::services);
        add(res, "end_point_set_services", "POST", "/rest/v1/customers/current/service/%s", Auth.OPTIONAL, Account::setService);
        add(res, "end_point_regions", "GET", "/rest/v1/countries/%s/regions", Auth.PUBLIC, Account::regions);
        add(res, "end_point_region_cities", "GET", "/rest/v1/countries/%1$s/regions/%2$s/cities", Auth.PUBLIC, Account::cities);
        add(res, "end_point_password_policy", "GET", "/rest/v1/password-policy/%s", Auth.PUBLIC, Account::passwordPolicy);
        add(res, "end_point_get_rules", "GET", "/rest/v1/customers/current/rules", Auth.USER, Account::rules);
        add(res, "end_point_submit_rule", "POST", "/rest/v1/customers/current/rules/%s", Auth.USER, Account::submitRule);
        add(res, "address_book_item", "GET", "/rest/v1/customers/current/addressBook/%s", Auth.USER, Account::addressItem);
        add(res, "submit_subscriptions", "POST", "/rest/v1/customers/current/subscriptions", Auth.USER, Account::subscriptions);

        add(res, "end_point_get_categories", "GET", "/rest/v1/catalog/categories", Auth.PUBLIC, Shop::categories);
        add(res, "end_point_check_update_categories", "GET", "/rest/v1/catalog/categories/since/%s", Auth.PUBLIC, Shop::categoriesSince);
        add(res, "end_point_refresh_product_count", "GET", "/rest/v1/catalog/categories/counts", Auth.PUBLIC, Shop::productCounts);
        add(res, "end_point_get_promotions", "GET", "/rest/v1/catalog/home-images", Auth.PUBLIC, Shop::homeImages);
        add(res, "end_point_product_details", "GET", "/rest/v1/product/%s", Auth.PUBLIC, Shop::productDetails);
        add(res, "end_point_product_search_query", "GET", "/rest/v1/products/search", Auth.PUBLIC, Shop::search);

        add(res, "end_point_get_cart", "GET", "/rest/v1/cart", Auth.OPTIONAL, Shop::getCart);
        add(res, "end_point_update_cart", "POST", "/rest/v1/cart/sync", Auth.OPTIONAL, Shop::updateCart);
        add(res, "end_point_apply_promotion", "POST", "/rest/v1/cart/promotion", Auth.OPTIONAL, Shop::applyPromotion);
        add(res, "end_point_apply_voucher_promotion", "POST", "/rest/v1/cart/voucher", Auth.OPTIONAL, Shop::applyVoucher);
        add(res, "end_point_checkout_order", "POST", "/rest/v1/cart/checkout", Auth.USER, Shop::checkout);
        add(res, "end_point_place_order", "POST", "/rest/v1/cart/place", Auth.USER, Shop::placeOrder);
        add(res, "three_d_secure_term_url", "POST", "/rest/v1/cart/3ds/authorise", Auth.USER, Shop::authorise3ds);
        add(res, "three_d_secure_issuer", "GET", "/3ds/issuer", Auth.PUBLIC, Shop::issuer);
        add(res, "three_d_secure_issuer", "POST", "/3ds/issuer", Auth.PUBLIC, Shop::issuer);
        add(res, "end_point_amend_order", "POST", "/rest/v1/orders/%s/amend", Auth.USER, Shop::amendOrder);
        add(res, "end_point_get_paginated_orders", "GET", "/rest/v1/orders", Auth.USER, Shop::orders);
        add(res, "end_point_get_order", "GET", "/rest/v1/orders/%s", Auth.USER, Shop::order);
        add(res, "end_point_cancel_order", "POST", "/rest/v1/orders/%s/cancel", Auth.USER, Shop::cancelOrder);

        add(res, "end_point_get_stores", "GET", "/rest/v1/stores", Auth.PUBLIC, Shop::stores);
        add(res, "end_point_get_store", "GET", "/rest/v1/stores/%s", Auth.PUBLIC, Shop::store);
        add(res, "end_point_get_store_slot", "GET", "/rest/v1/stores/%s/slots", Auth.PUBLIC, Shop::storeSlots);
        add(res, "end_point_set_store_and_slot", "POST", "/rest/v1/cart/collection/%1$s/%2$s/%3$s", Auth.OPTIONAL, Shop::bookStoreSlot);
        add(res, "end_point_post_favourite_stores", "POST", "/rest/v1/customers/current/favourite-stores/%s", Auth.USER, Account::addFavourite);
        add(res, "end_point_post_favourite_stores", "DELETE", "/rest/v1/customers/current/favourite-stores/%s", Auth.USER, Account::removeFavourite);

        add(res, "end_point_mylists", "GET", "/rest/v1/lists", Auth.USER, Account::lists);
        add(res, "end_point_get_list", "GET", "/rest/v1/lists/%s", Auth.USER, Account::oneList);
        add(res, "end_point_update_list", "POST", "/rest/v1/lists/%s/update", Auth.USER, Account::updateList);
        add(null, "end_point_mylists_delete", "DELETE", pattern(res, "end_point_mylists", "/rest/v1/lists") + "/%s", Auth.USER, Account::deleteList);
        add(res, "end_point_add_products_to_list", "POST", "/rest/v1/lists/%1$s/products/%2$s", Auth.USER, Account::addToList);

        add(res, "end_point_address_retrieve", "GET", "/rest/v1/customers/current/addressBook", Auth.USER, Account::addresses);
        add(res, "end_point_create_address", "POST", "/rest/v1/customers/current/addressBook/create", Auth.USER, Account::createAddress);
        add(res, "end_point_update_address", "POST", "/rest/v1/customers/current/addressBook/%s/update", Auth.USER, Account::updateAddress);
        add(res, "end_point_remove_address", "DELETE", "/rest/v1/customers/current/addressBook/%s", Auth.USER, Account::removeAddress);
        add(res, "end_point_make_default_address", "POST", "/rest/v1/customers/current/addressBook/%s/default", Auth.USER, Account::defaultAddress);
        add(res, "end_point_postcode_validation", "POST", "/rest/v1/delivery/postcodes/%s", Auth.PUBLIC, Shop::postcodeValidation);
        add(res, "end_point_get_delivery_slots", "GET", "/rest/v1/delivery/postcodes/%s/slots", Auth.PUBLIC, Shop::deliverySlots);
        add(res, "end_point_set_delivery_slot", "POST", "/rest/v1/cart/delivery/%1$s/%2$s/%3$s", Auth.OPTIONAL, Shop::bookDeliverySlot);

        add(res, "end_point_saved_cards", "GET", "/rest/v1/customers/current/cards", Auth.USER, Account::cards);
        add(res, "end_point_default_card", "POST", "/rest/v1/customers/current/cards/%s/default", Auth.USER, Account::defaultCard);
        add(res, "end_point_payment_methods", "GET", "/rest/v1/payment-methods", Auth.PUBLIC, Account::paymentMethods);
        add(res, "end_point_delete_card", "DELETE", "/rest/v1/customers/current/cards/%s", Auth.USER, Account::deleteCard);

        add(res, "end_point_get_coupons", "GET", "/rest/v1/customers/current/coupons", Auth.PUBLIC, Account::coupons);
        add(res, "end_point_activate_coupon", "POST", "/rest/v1/customers/current/coupons/activate", Auth.USER, Account::activateCoupon);

        add(res, "end_point_get_termsandconditions", "GET", "/rest/v1/help/terms", Auth.PUBLIC, Account::terms);
        add(res, "end_point_get_privacy_policy", "GET", "/rest/v1/help/privacy", Auth.PUBLIC, Account::privacy);
        add(res, "terms_and_conditions_url", "GET", "/static/terms.html", Auth.PUBLIC, Account::termsHtml);
        add(res, "privacy_policy_url", "GET", "/static/privacy.html", Auth.PUBLIC, Account::privacyHtml);
        add(null, "help_pdf", "GET", "/static/%s", Auth.PUBLIC, Account::staticFile);
        add(res, "end_point_mock_services", "GET", "/mock/services", Auth.PUBLIC, Account::mockServices);
        add(null, "status_check", "POST", "/prod/application-status-check", Auth.PUBLIC, Account::statusCheck);

        add(null, "admin_status", "POST", "/__admin/status", Auth.PUBLIC, Account::adminStatus);
        add(null, "admin_reset", "POST", "/__admin/reset", Auth.PUBLIC, c -> {
            main.reset();
            return Http.Res.json(200, Json.obj("reset", true));
        });
        add(null, "admin_expire_sessions", "POST", "/__admin/expire-sessions", Auth.PUBLIC, c -> {
            c.s.sessions.clear();
            return Http.Res.json(200, Json.obj("expired", true));
        });
        routes.sort(Comparator.comparingInt((Route r) -> r.order.length).thenComparingInt(r -> -r.literal));
    }

    /** The path pattern in use for a string resource name. */
    String path(String name) {
        return paths.get(name);
    }

    private static String pattern(Map<String, String> res, String name, String dflt) {
        String v = res == null ? null : res.get(name);
        if (v == null || v.isEmpty()) {
            return dflt;
        }
        if (v.startsWith("http://") || v.startsWith("https://")) {
            int slash = v.indexOf('/', v.indexOf("//") + 2);
            v = slash < 0 ? "/" : v.substring(slash);
        }
        int q = v.indexOf('?');
        return q >= 0 ? v.substring(0, q) : v;
    }

    private void add(Map<String, String> res, String name, String method, String dflt, Auth auth, H handler) {
        Route r = new Route();
        r.name = name;
        r.method = method;
        r.pattern = pattern(res, name, dflt);
        r.auth = auth;
        r.handler = handler;
        paths.putIfAbsent(name, r.pattern);
        Matcher m = Pattern.compile("%(?:(\\d+)\\$)?[sd]").matcher(r.pattern);
        StringBuilder rx = new StringBuilder();
        List<Integer> order = new ArrayList<>();
        int last = 0;
        int seq = 0;
        while (m.find()) {
            rx.append(Pattern.quote(r.pattern.substring(last, m.start()))).append("([^/]+)");
            r.literal += m.start() - last;
            order.add(m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : seq);
            seq++;
            last = m.end();
        }
        rx.append(Pattern.quote(r.pattern.substring(last)));
        r.literal += r.pattern.length() - last;
        r.regex = Pattern.compile(rx + "/?");
        r.order = order.stream().mapToInt(Integer::intValue).toArray();
        routes.add(r);
    }

    /** string name -> value from the app's values/*.xml (path given by -Dbackend.res, default src/main/res/values). */
    private static Map<String, String> readStrings() {
        Map<String, String> out = new HashMap<>();
        Path dir = Path.of(System.getProperty("backend.res", "src/main/res/values"));
        Pattern p = Pattern.compile("<string\\s+name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL);
        try (var files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (f.toString().endsWith(".xml")) {
                    Matcher m = p.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) {
                        out.put(m.group(1), m.group(2).trim().replace("&amp;", "&").replace("\\'", "'").replace("&lt;", "<")
                                .replace("&gt;", ">").replace("\"", ""));
                    }
                }
            }
        } catch (Exception e) {
            // no resources beside us: the defaults stand
        }
        return out;
    }

    @Override
    public Http.Res handle(Http.Req req) throws Exception {
        if (req.path.endsWith("/application-status-check") && "POST".equals(req.method)) {
            req.path = "/prod/application-status-check";
        }
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.regex.matcher(req.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!r.method.equals(req.method)) {
                continue;
            }
            synchronized (main) {
                State s = main.state();
                Call c = new Call(req, s);
                c.routes = this;
                String[] args = new String[r.order.length];
                for (int i = 0; i < r.order.length; i++) {
                    args[r.order[i] < args.length ? r.order[i] : i] = Http.decode(m.group(i + 1));
                }
                c.args.addAll(List.of(args));
                String lang = req.param("language");
                c.lang = lang != null && Json.map(s.seed, "languages").containsKey(lang.toLowerCase(Locale.ROOT))
                        ? lang.toLowerCase(Locale.ROOT) : "en";
                Http.Res denied = authenticate(c, r.auth);
                if (denied != null) {
                    return denied;
                }
                Http.Res res = r.handler.run(c);
                if (c.setCookie != null) {
                    res.header("Set-Cookie", ANON_COOKIE + "=" + c.setCookie + "; Path=/");
                }
                return res;
            }
        }
        return pathKnown ? Http.Res.error(405, "0405", "Method not allowed") : Http.Res.error(404, "0404", "No such resource: " + req.path);
    }

    /** Resolves the session header and the anonymous cookie; gives the 401 answer where one is due. */
    private Http.Res authenticate(Call c, Auth auth) {
        String header = c.req.header(AUTH_HEADER);
        State.Session session = null;
        if (header != null && !header.isEmpty()) {
            String key = header.contains("|") ? header.substring(0, header.indexOf('|')) : header;
            session = c.s.sessions.get(key);
            if (session != null && session.expiry < System.currentTimeMillis()) {
                c.s.sessions.remove(key);
                session = null;
            }
            if (session == null && auth != Auth.PUBLIC) {
                return Http.Res.error(401, "0401", "Invalid or expired session");
            }
        }
        if (session != null) {
            session.expiry = System.currentTimeMillis() + (long) (Json.num(c.s.seed, "sessionMinutes", 30) * 60000);
            c.user = session.user;
            c.who = session.user;
        }
        if (auth == Auth.USER && c.user == null) {
            return Http.Res.error(401, "0401", "Login required");
        }
        if (c.who == null && auth == Auth.OPTIONAL) {
            String id = c.req.cookie(ANON_COOKIE);
            if (id == null || !c.s.anonymous.containsKey(id)) {
                id = c.s.token();
                c.s.anonymous.put(id, new State.Who());
                c.setCookie = id;
            }
            c.who = c.s.anonymous.get(id);
            String store = c.req.header("collection_point");
            if (store != null && c.s.stores.containsKey(store)) {
                c.who.store = store;
            }
        }
        return null;
    }
}
