/*
 * Stand-in for the restaurant app's REST backend (its data side): an in-memory store seeded from
 * stubs/seed.json, and one method per service of /pridarix/api/<service> that reads and changes it.
 * Tables are JSON arrays of JSON objects whose keys are the app's model field names; users and
 * customers share the "users" table (customers have no role). Every user's licence is answered as
 * "expired user" whatever the seed holds. BackendStub does the HTTP side.
 */
package com.pridarix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubStore {

    /** The only licence status this backend gives. */
    public static final String LICENSE_STATUS = "expired user";

    private static final Integer TYPE_CAT = 26;
    private static final Integer TYPE_SUB_CAT = 27;
    private static final Integer TYPE_SUB_SUB_CAT = 28;

    /** A reply: HTTP status, content type and body. */
    public static class Reply {
        public final int code;
        public final String contentType;
        public final String body;

        Reply(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JsonElement element) {
            return new Reply(200, "application/json; charset=utf-8", element.toString());
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text);
        }

        static Reply success() {
            return text("success");
        }
    }

    /** An uploaded file part of a multipart request. */
    public static class FilePart {
        public final String fileName;
        public final byte[] data;

        public FilePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final Map<String, JsonArray> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int uploadCount = 0;

    public StubStore(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    tables.put(entry.getKey(), entry.getValue().getAsJsonArray());
                }
            }
        }
        // A seeded user still waiting for verification gets a code now, as signup would give.
        for (JsonElement element : table("users")) {
            JsonObject user = element.getAsJsonObject();
            if ("not verified".equals(str(user, "status"))) {
                newOtp(user);
            }
        }
    }

    /** The current OTP of the user with this email, or null. */
    public synchronized String getOtp(String email) {
        JsonObject user = findUserByEmail(email);
        return user == null ? null : str(user, "otp");
    }

    /** A copy of a table, for tests that look at the store. */
    public synchronized JsonArray getTable(String name) {
        return table(name).deepCopy();
    }

    /** The bytes of a file uploaded under this /appimages path, or null. */
    public synchronized byte[] getUpload(String path) {
        return uploads.get(path);
    }

    /**
     * Runs one service. body is the JSON request (the multipart form field for uploads); files
     * holds the uploaded parts by name. Returns null for an unknown service.
     */
    public synchronized Reply call(String service, JsonObject body, Map<String, FilePart> files) {
        switch (service) {
            case "login": return login(body);
            case "signup": return signup(body);
            case "resendotp": return resendOtp(body);
            case "verifyotp": return verifyOtp(body);
            case "getcustomer": return getCustomer(body);
            case "updatecustomer": return updateCustomer(body);
            case "categories": return categories(body);
            case "getcategorieslist": return Reply.json(sorted(filter("categories", body, "orgId", "siteId", "type", "catId", "subCatId")));
            case "addcategory": return addCategory(body, files);
            case "deletecategory": return deleteCategory(body);
            case "menus": return Reply.json(sorted(filter("menuItems", body, "orgId", "siteId", "catId", "subCatId", "subSubCatId")));
            case "getmenuitems": return getMenuItems(body);
            case "addmenuitem": return addMenuItem(body, files);
            case "deletemenuitem": return delete("menuItems", body);
            case "promotions": return Reply.json(sorted(filter("promotions", body, "orgId", "siteId")));
            case "addpromotion": return addPromotion(body, files);
            case "deletepromotion": return delete("promotions", body);
            case "taxes": return Reply.json(filter("taxes", body, "orgId", "siteId"));
            case "addtax": return save("taxes", body);
            case "deletetax": return delete("taxes", body);
            case "getorderbystate": return getOrdersByState(body);
            case "getapplicationsummery": return applicationSummary(body);
            case "changeorderstatus": return changeOrderStatus(body);
            case "GetDeliveryBoys": return getDeliveryBoys(body);
            case "SetSubPayments": return setSubPayments(body);
            case "getaddress": return getAddresses(body);
            case "saveaddress": return save("addresses", body);
            case "deleteaddress": return delete("addresses", body);
            case "updatesite": return updateSite(body, files);
            case "galleries": return Reply.json(filter("galleries", body, "orgId", "siteId", "type"));
            case "feedback": return feedback(body);
            case "applycoupon": return applyCoupon(body);
            case "placeorder": return placeOrder(body);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private Reply login(JsonObject request) {
        JsonObject user = findUserByEmail(str(request, "email"));
        if (user == null || !user.has("role")) {
            return Reply.json(status("invalid user"));
        }
        String password = str(request, "password");
        if (password == null || !password.equals(str(user, "password"))) {
            return Reply.json(status("invalid password"));
        }
        JsonObject reply = userReply(user);
        reply.addProperty("status", "verified".equals(str(user, "status")) ? "valid user" : str(user, "status"));
        return Reply.json(reply);
    }

    /** Creates the restaurant (organization and first site) and its admin, not verified yet. */
    private Reply signup(JsonObject request) {
        String email = str(request, "email");
        if (email == null || email.trim().isEmpty() || findUserByEmail(email) != null) {
            return Reply.json(status("user already exists"));
        }
        JsonObject organization = new JsonObject();
        organization.addProperty("id", nextId("organizations"));
        if (request.has("name")) {
            organization.add("name", request.get("name"));
        }
        table("organizations").add(organization);

        JsonObject site = new JsonObject();
        site.addProperty("id", nextId("sites"));
        site.add("orgId", organization.get("id"));
        for (String key : new String[]{"name", "phone", "email", "country"}) {
            if (request.has(key)) {
                site.add(key, request.get(key));
            }
        }
        table("sites").add(site);

        JsonObject user = new JsonObject();
        user.addProperty("id", nextId("users"));
        for (String key : new String[]{"name", "email", "phone", "password", "country"}) {
            if (request.has(key)) {
                user.add(key, request.get(key));
            }
        }
        user.addProperty("status", "not verified");
        user.add("orgId", organization.get("id"));
        JsonArray siteIds = new JsonArray();
        siteIds.add(site.get("id"));
        user.add("siteIds", siteIds);
        JsonObject role = new JsonObject();
        role.addProperty("name", "Organization Admin");
        user.add("role", role);
        JsonObject license = new JsonObject();
        license.addProperty("expiryDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        user.add("license", license);
        newOtp(user);
        table("users").add(user);

        JsonObject reply = plainUser(user);
        reply.addProperty("status", "success");
        return Reply.json(reply);
    }

    private Reply resendOtp(JsonObject request) {
        JsonObject user = findUser(request);
        if (user == null) {
            return Reply.json(status("invalid user"));
        }
        if (!"not verified".equals(str(user, "status"))) {
            return Reply.json(status("already verified"));
        }
        newOtp(user);
        JsonObject reply = plainUser(user);
        reply.addProperty("status", "success");
        return Reply.json(reply);
    }

    private Reply verifyOtp(JsonObject request) {
        JsonObject user = findUser(request);
        if (user == null) {
            return Reply.json(status("invalid user"));
        }
        String otp = str(request, "otp");
        if (otp == null && "not verified".equals(str(user, "status"))) {
            // Skip (no code): accepted, the user stays not verified until a code is given.
            JsonObject reply = plainUser(user);
            reply.addProperty("status", "success");
            return Reply.json(reply);
        }
        if (!"not verified".equals(str(user, "status")) || otp == null || !otp.trim().equals(str(user, "otp"))) {
            JsonObject reply = plainUser(user);
            reply.addProperty("status", "invalid otp");
            return Reply.json(reply);
        }
        user.addProperty("status", "verified");
        user.remove("otp");
        JsonObject reply = plainUser(user);
        reply.addProperty("status", "success");
        return Reply.json(reply);
    }

    /** Finds the customer by phone within the organization, or creates one. */
    private Reply getCustomer(JsonObject request) {
        String phone = str(request, "phone");
        JsonElement orgId = request.has("organization") && request.get("organization").isJsonObject()
                ? request.getAsJsonObject("organization").get("id") : request.get("orgId");
        if (phone == null || phone.trim().isEmpty()) {
            return Reply.json(status("invalid phone"));
        }
        JsonObject customer = null;
        for (JsonElement element : table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (phone.trim().equals(str(user, "phone")) && same(user.get("orgId"), orgId)) {
                customer = user;
                break;
            }
        }
        if (customer == null) {
            customer = new JsonObject();
            customer.addProperty("id", nextId("users"));
            if (request.has("name")) {
                customer.add("name", request.get("name"));
            }
            customer.addProperty("phone", phone.trim());
            if (orgId != null) {
                customer.add("orgId", orgId);
            }
            if (request.has("source")) {
                customer.add("source", request.get("source"));
            }
            table("users").add(customer);
        }
        JsonObject reply = plainUser(customer);
        boolean ordered = false;
        for (JsonElement element : table("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (same(order.get("userId"), customer.get("id")) && !"1".equals(str(order, "orderState"))) {
                ordered = true;
                break;
            }
        }
        reply.addProperty("orderStatus", ordered ? "existing" : "new");
        reply.addProperty("status", "success");
        return Reply.json(reply);
    }

    private Reply updateCustomer(JsonObject request) {
        JsonObject customer = find("users", request.get("id"));
        if (customer == null) {
            return Reply.text("customer not found");
        }
        for (String key : new String[]{"name", "email", "dob", "gender", "phone"}) {
            if (request.has(key)) {
                customer.add(key, request.get(key));
            }
        }
        return Reply.success();
    }

    private JsonObject findUserByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonElement element : table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (email.trim().equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findUser(JsonObject request) {
        JsonObject user = request.has("id") ? find("users", request.get("id")) : null;
        return user != null ? user : findUserByEmail(str(request, "email"));
    }

    private void newOtp(JsonObject user) {
        String otp = String.format("%06d", random.nextInt(1000000));
        user.addProperty("otp", otp);
        System.out.println("OTP for " + str(user, "email") + ": " + otp);
    }

    /** The user as the app sees it, without the store's own keys. */
    private JsonObject plainUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("otp");
        copy.remove("siteIds");
        copy.remove("status");
        copy.remove("password");
        if (user.has("role")) {
            copy.add("license", license(user));
        }
        return copy;
    }

    /** The signed-in user: organization, sites with their taxes, role and licence. */
    private JsonObject userReply(JsonObject user) {
        JsonObject reply = user.deepCopy();
        reply.remove("otp");
        reply.remove("siteIds");
        JsonObject organization = find("organizations", user.get("orgId"));
        if (organization != null) {
            reply.add("organization", organization.deepCopy());
        }
        boolean orgAdmin = user.has("role") && "Organization Admin".equals(str(user.getAsJsonObject("role"), "name"));
        JsonArray sites = new JsonArray();
        for (JsonElement element : table("sites")) {
            JsonObject site = element.getAsJsonObject();
            boolean mine = orgAdmin ? same(site.get("orgId"), user.get("orgId")) : contains(user.get("siteIds"), site.get("id"));
            if (mine) {
                sites.add(siteWithTaxes(site));
            }
        }
        reply.add("sites", sites);
        reply.add("license", license(user));
        return reply;
    }

    private JsonObject license(JsonObject user) {
        JsonObject license = new JsonObject();
        license.addProperty("status", LICENSE_STATUS);
        JsonElement seeded = user.get("license");
        if (seeded != null && seeded.isJsonObject() && seeded.getAsJsonObject().has("expiryDate")) {
            license.add("expiryDate", seeded.getAsJsonObject().get("expiryDate"));
        }
        return license;
    }

    private JsonObject siteWithTaxes(JsonObject site) {
        JsonObject copy = site.deepCopy();
        JsonObject request = new JsonObject();
        request.add("siteId", site.get("id"));
        copy.add("taxes", filter("taxes", request, "siteId"));
        return copy;
    }

    // ---------------------------------------------------------------- catalogue

    /** The site's categories, each level nested in its parent's "categories". */
    private Reply categories(JsonObject request) {
        JsonArray all = filter("categories", request, "orgId", "siteId");
        JsonArray result = new JsonArray();
        for (JsonElement top : sorted(all)) {
            JsonObject category = top.getAsJsonObject().deepCopy();
            if (!same(category.get("type"), new JsonPrimitive(TYPE_CAT))) {
                continue;
            }
            JsonArray subs = new JsonArray();
            for (JsonElement sub : sorted(all)) {
                JsonObject subCategory = sub.getAsJsonObject().deepCopy();
                if (!same(subCategory.get("type"), new JsonPrimitive(TYPE_SUB_CAT)) || !same(subCategory.get("catId"), category.get("id"))) {
                    continue;
                }
                JsonArray subSubs = new JsonArray();
                for (JsonElement subSub : sorted(all)) {
                    JsonObject subSubCategory = subSub.getAsJsonObject();
                    if (same(subSubCategory.get("type"), new JsonPrimitive(TYPE_SUB_SUB_CAT)) && same(subSubCategory.get("subCatId"), subCategory.get("id"))) {
                        subSubs.add(subSubCategory.deepCopy());
                    }
                }
                subCategory.add("categories", subSubs);
                subs.add(subCategory);
            }
            category.add("categories", subs);
            result.add(category);
        }
        return Reply.json(result);
    }

    private Reply addCategory(JsonObject request, Map<String, FilePart> files) {
        request.remove("categories");
        JsonObject category = upsert("categories", request);
        if (category == null) {
            return Reply.text("category not found");
        }
        storeFile(files.get("file"), "categories", category, "backgroundImage");
        return Reply.success();
    }

    /** Deletes the category and the categories under it. */
    private Reply deleteCategory(JsonObject request) {
        JsonElement id = request.get("id");
        if (find("categories", id) == null) {
            return Reply.text("category not found");
        }
        JsonArray categories = table("categories");
        for (int i = categories.size() - 1; i >= 0; i--) {
            JsonObject category = categories.get(i).getAsJsonObject();
            if (same(category.get("id"), id) || same(category.get("catId"), id) || same(category.get("subCatId"), id)) {
                categories.remove(i);
            }
        }
        return Reply.success();
    }

    /** The site's menu items with the names of their categories. */
    private Reply getMenuItems(JsonObject request) {
        JsonArray result = new JsonArray();
        for (JsonElement element : sorted(filter("menuItems", request, "orgId", "siteId", "catId", "subCatId", "subSubCatId"))) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            addName(item, "catId", "catName");
            addName(item, "subCatId", "subCatName");
            addName(item, "subSubCatId", "subSubCatName");
            result.add(item);
        }
        return Reply.json(result);
    }

    private void addName(JsonObject item, String idKey, String nameKey) {
        JsonObject category = find("categories", item.get(idKey));
        if (category != null && category.has("name")) {
            item.add(nameKey, category.get("name"));
        }
    }

    private Reply addMenuItem(JsonObject request, Map<String, FilePart> files) {
        request.remove("catName");
        request.remove("subCatName");
        request.remove("subSubCatName");
        JsonObject item = upsert("menuItems", request);
        if (item == null) {
            return Reply.text("menu item not found");
        }
        if (item.has("subMenuItems") && item.get("subMenuItems").isJsonArray()) {
            int next = 1;
            for (JsonElement element : table("menuItems")) {
                JsonElement subs = element.getAsJsonObject().get("subMenuItems");
                if (subs != null && subs.isJsonArray()) {
                    for (JsonElement sub : subs.getAsJsonArray()) {
                        JsonElement subId = sub.getAsJsonObject().get("id");
                        if (subId != null && subId.isJsonPrimitive()) {
                            next = Math.max(next, subId.getAsInt() + 1);
                        }
                    }
                }
            }
            for (JsonElement sub : item.getAsJsonArray("subMenuItems")) {
                if (!sub.getAsJsonObject().has("id")) {
                    sub.getAsJsonObject().addProperty("id", next++);
                }
            }
        }
        storeFile(files.get("file"), "menuitems", item, "backgroundImage");
        return Reply.success();
    }

    private Reply addPromotion(JsonObject request, Map<String, FilePart> files) {
        JsonObject promotion = upsert("promotions", request);
        if (promotion == null) {
            return Reply.text("promotion not found");
        }
        storeFile(files.get("file"), "promotions", promotion, "backgroundImage");
        return Reply.success();
    }

    /** Updates the site; part "file" becomes its logo and part "background" its background. */
    private Reply updateSite(JsonObject request, Map<String, FilePart> files) {
        JsonObject site = find("sites", request.get("id"));
        if (site == null) {
            return Reply.text("site not found");
        }
        request.remove("taxes");
        request.remove("selected");
        request.remove("orgId");
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            site.add(entry.getKey(), entry.getValue());
        }
        storeFile(files.get("file"), "sites", site, "logo");
        storeFile(files.get("background"), "sites", site, "backgroundImage");
        return Reply.success();
    }

    private void storeFile(FilePart part, String folder, JsonObject entity, String key) {
        if (part == null || part.data.length == 0) {
            return;
        }
        String name = part.fileName == null ? "" : part.fileName;
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : ".png";
        String path = "/uploads/" + folder + "/" + str(entity, "id") + "-" + (++uploadCount) + extension;
        uploads.put(path, part.data);
        entity.addProperty(key, path);
    }

    // ---------------------------------------------------------------- orders

    private Reply getOrdersByState(JsonObject request) {
        JsonObject query = request.deepCopy();
        if ("10".equals(str(query, "orderState"))) {
            query.remove("orderState");
        }
        return Reply.json(filter("orders", query, "orgId", "siteId", "orderState"));
    }

    /**
     * Counts the site's orders: new = placed ("2"); pending = accepted, packed, dispatched or
     * delivered but not settled ("3".."6"); success = settled ("8"); cancel = returned or cancelled
     * ("7", "9"). The total is the payable amount of every placed order that was not returned or
     * cancelled ("2".."6", "8"). Carts ("1") count nowhere.
     */
    private Reply applicationSummary(JsonObject request) {
        long newOrders = 0, pendingOrders = 0, successOrders = 0, cancelOrders = 0;
        double total = 0;
        for (JsonElement element : filter("orders", request, "orgId", "siteId")) {
            JsonObject order = element.getAsJsonObject();
            String state = str(order, "orderState");
            if (state == null) {
                continue;
            }
            switch (state) {
                case "2": newOrders++; break;
                case "3": case "4": case "5": case "6": pendingOrders++; break;
                case "8": successOrders++; break;
                case "7": case "9": cancelOrders++; break;
                default: continue;
            }
            if (!state.equals("7") && !state.equals("9")) {
                total += num(order, "totalPayable");
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("newOrders", newOrders);
        summary.addProperty("pendingOrders", pendingOrders);
        summary.addProperty("successOrders", successOrders);
        summary.addProperty("cancelOrders", cancelOrders);
        summary.addProperty("totalOrderValue", round(total));
        if (request.has("orgId")) {
            summary.add("orgId", request.get("orgId"));
        }
        if (request.has("siteId")) {
            summary.add("siteId", request.get("siteId"));
        }
        return Reply.json(summary);
    }

    /** Moves the order to the state sent; a delivery boy sent along is allocated to it. */
    private Reply changeOrderStatus(JsonObject request) {
        JsonObject order = find("orders", request.get("id"));
        String state = str(request, "orderState");
        if (order == null || state == null) {
            return Reply.text("order not found");
        }
        order.addProperty("orderState", state);
        String boyId = str(request, "deliveryUserId");
        if (boyId != null && !boyId.equals("null")) {
            order.addProperty("deliveryUserId", boyId);
            JsonObject boy = find("deliveryBoys", new JsonPrimitive(boyId));
            if (boy != null) {
                boy.addProperty("allocated", true);
                boy.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()));
            }
        }
        if (state.equals("6") || state.equals("7") || state.equals("8") || state.equals("9")) {
            JsonObject boy = find("deliveryBoys", order.get("deliveryUserId"));
            if (boy != null) {
                boy.addProperty("allocated", false);
            }
        }
        return Reply.success();
    }

    private Reply getDeliveryBoys(JsonObject request) {
        if (request.get("id") == null || request.get("id").isJsonNull()) {
            return Reply.json(new JsonArray());
        }
        JsonObject query = new JsonObject();
        query.add("siteId", request.get("id"));
        return Reply.json(filter("deliveryBoys", query, "siteId"));
    }

    private Reply setSubPayments(JsonObject request) {
        JsonObject order = find("orders", request.get("id"));
        if (order == null) {
            return Reply.text("order not found");
        }
        order.add("payments", request.has("payments") ? request.get("payments") : new JsonArray());
        return Reply.success();
    }

    /** Stores the cart as an order with an id; a cart ("1") becomes a placed order ("2"). */
    private Reply placeOrder(JsonObject request) {
        JsonObject order = request.deepCopy();
        String state = str(order, "orderState");
        if (state == null || state.equals("1")) {
            order.addProperty("orderState", "2");
        }
        if (!order.has("orderDate")) {
            order.addProperty("orderDate", new SimpleDateFormat("MMM d, yyyy h:mm:ss a").format(new Date()));
        }
        JsonObject stored = upsert("orders", order);
        if (stored == null) {
            stored = order;
            stored.addProperty("id", nextId("orders"));
            table("orders").add(stored);
        }
        if (stored.has("orderItems") && stored.get("orderItems").isJsonArray()) {
            for (JsonElement item : stored.getAsJsonArray("orderItems")) {
                item.getAsJsonObject().add("orderId", stored.get("id"));
            }
        }
        return Reply.json(stored.deepCopy());
    }

    /**
     * Applies the coupon of that code to the order: flat takes its value off, percentage its share
     * of the order amount, bogo one free unit for every two of a line. Below the coupon's minimum
     * order amount the status says so and there is no discount.
     */
    private Reply applyCoupon(JsonObject request) {
        String code = str(request, "code");
        JsonObject coupon = null;
        JsonObject site = find("sites", request.get("siteId"));
        for (JsonElement element : table("coupons")) {
            JsonObject candidate = element.getAsJsonObject();
            if (code != null && code.trim().equalsIgnoreCase(str(candidate, "code"))
                    && (!candidate.has("siteId") || same(candidate.get("siteId"), request.get("siteId")))
                    && (!candidate.has("orgId") || (site != null && same(candidate.get("orgId"), site.get("orgId"))))) {
                coupon = candidate;
                break;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if (coupon == null) {
            reply.addProperty("status", "invalid coupon");
            return Reply.json(reply);
        }
        reply.add("code", coupon.get("code"));
        reply.add("type", coupon.get("type"));
        reply.add("minOrderAmount", coupon.get("minOrderAmount"));
        double orderAmount = 0;
        double bogo = 0;
        JsonElement items = request.get("orderItems");
        if (items != null && items.isJsonArray()) {
            for (JsonElement element : items.getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                double price = num(item, "price");
                int quantity = (int) num(item, "quantity");
                orderAmount += price * quantity;
                bogo += price * (quantity / 2);
            }
        }
        if (request.has("orderAmount") && !request.get("orderAmount").isJsonNull()) {
            orderAmount = num(request, "orderAmount");
        }
        if (orderAmount < num(coupon, "minOrderAmount")) {
            reply.addProperty("status", "minimum order amount not reached");
            reply.addProperty("amount", 0.0);
            return Reply.json(reply);
        }
        double amount;
        switch (String.valueOf(str(coupon, "type"))) {
            case "flat": amount = Math.min(num(coupon, "value"), orderAmount); break;
            case "percentage": amount = orderAmount * num(coupon, "value") / 100; break;
            case "bogo": amount = bogo; break;
            default: amount = 0;
        }
        reply.addProperty("status", "valid coupon");
        reply.addProperty("amount", round(amount));
        return Reply.json(reply);
    }

    // ---------------------------------------------------------------- others

    private Reply getAddresses(JsonObject request) {
        if (request.get("id") == null || request.get("id").isJsonNull()) {
            return Reply.json(new JsonArray());
        }
        JsonObject query = new JsonObject();
        query.add("userId", request.get("id"));
        return Reply.json(filter("addresses", query, "userId"));
    }

    private Reply feedback(JsonObject request) {
        request.addProperty("id", nextId("feedbacks"));
        table("feedbacks").add(request);
        return Reply.success();
    }

    private Reply save(String table, JsonObject request) {
        return upsert(table, request) == null ? Reply.text("not found") : Reply.success();
    }

    private Reply delete(String table, JsonObject request) {
        JsonArray rows = table(table);
        for (int i = 0; i < rows.size(); i++) {
            if (same(rows.get(i).getAsJsonObject().get("id"), request.get("id"))) {
                rows.remove(i);
                return Reply.success();
            }
        }
        return Reply.text("not found");
    }

    // ---------------------------------------------------------------- table helpers

    private JsonArray table(String name) {
        return tables.computeIfAbsent(name, key -> new JsonArray());
    }

    private JsonObject find(String table, JsonElement id) {
        if (id == null || id.isJsonNull()) {
            return null;
        }
        for (JsonElement element : table(table)) {
            if (same(element.getAsJsonObject().get("id"), id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Adds the object with a new id, or, when it carries the id of a stored one, writes its keys
     * over that one. Returns the stored object, or null for an id that is not there.
     */
    private JsonObject upsert(String table, JsonObject incoming) {
        JsonElement id = incoming.get("id");
        if (id != null && !id.isJsonNull()) {
            JsonObject stored = find(table, id);
            if (stored == null) {
                return null;
            }
            for (Map.Entry<String, JsonElement> entry : incoming.entrySet()) {
                if (!entry.getKey().equals("id")) {
                    stored.add(entry.getKey(), entry.getValue());
                }
            }
            return stored;
        }
        JsonObject stored = incoming.deepCopy();
        stored.addProperty("id", nextId(table));
        table(table).add(stored);
        return stored;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonElement element : table(table)) {
            JsonElement id = element.getAsJsonObject().get("id");
            if (id != null && id.isJsonPrimitive()) {
                max = Math.max(max, id.getAsInt());
            }
        }
        return max + 1;
    }

    /** Copies of the rows whose values equal the request's for each of the keys the request has. */
    private JsonArray filter(String table, JsonObject request, String... keys) {
        JsonArray result = new JsonArray();
        for (JsonElement element : table(table)) {
            JsonObject row = element.getAsJsonObject();
            boolean match = true;
            for (String key : keys) {
                JsonElement wanted = request.get(key);
                if (wanted != null && !wanted.isJsonNull() && !same(row.get(key), wanted)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                result.add(row.deepCopy());
            }
        }
        return result;
    }

    private static JsonArray sorted(JsonArray rows) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement row : rows) {
            list.add(row);
        }
        list.sort(Comparator.comparingDouble((JsonElement row) -> num(row.getAsJsonObject(), "sequence"))
                .thenComparingDouble(row -> num(row.getAsJsonObject(), "id")));
        JsonArray result = new JsonArray();
        for (JsonElement row : list) {
            result.add(row);
        }
        return result;
    }

    /** Equal as numbers when both read as numbers (1, 1.0, "1"), else as text. */
    static boolean same(JsonElement a, JsonElement b) {
        if (a == null || b == null || a.isJsonNull() || b.isJsonNull()
                || !a.isJsonPrimitive() || !b.isJsonPrimitive()) {
            return false;
        }
        String x = a.getAsString();
        String y = b.getAsString();
        try {
            return Double.parseDouble(x) == Double.parseDouble(y);
        } catch (NumberFormatException e) {
            return x.equals(y);
        }
    }

    private static boolean contains(JsonElement array, JsonElement value) {
        if (array == null || !array.isJsonArray()) {
            return false;
        }
        for (JsonElement element : array.getAsJsonArray()) {
            if (same(element, value)) {
                return true;
            }
        }
        return false;
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static double num(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value instanceof JsonNull || !value.isJsonPrimitive()) {
            return 0;
        }
        try {
            return Double.parseDouble(value.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }
}
