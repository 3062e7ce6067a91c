/*
 * Stand-in for the merchant API server (client_api/*.php and the website/ images), which cannot be
 * had here. It serves the app's form posts on 127.0.0.1: activation codes (printed on the console,
 * its stand-in for the SMS), device registration with the right code, unregistration, token
 * updates, and the merchant's payments page by page from a JSON file named at its start, with the
 * image files of that file's folder under website/ (<merchant id>.png is the merchant's picture).
 *
 * Run: java -cp <app classes and Gson> merchantapi.MerchantApiServer payments.json [port]
 */
package merchantapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MerchantApiServer {

    private final HttpServer server;
    private final File paymentsFile;
    /** The payments file's folder, which holds the images served under website/. */
    private final File imageFolder;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> activationCodes = new HashMap<>();
    /** Registrations by their srvrtid. */
    private final Map<String, Map<String, String>> registrations = new HashMap<>();
    private int lastSrvrtid = 100000;

    public MerchantApiServer(File paymentsFile, int port) throws IOException {
        this.paymentsFile = paymentsFile;
        imageFolder = paymentsFile.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/client_api/user.php", exchange -> answer(exchange, sendActivationCode(form(exchange))));
        server.createContext("/client_api/ms_pan_phone_number.php", exchange -> answer(exchange, device(form(exchange))));
        server.createContext("/client_api/payment_transaction.php", exchange -> answer(exchange, payments(form(exchange))));
        server.createContext("/website/", this::image);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MerchantApiServer server = new MerchantApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Merchant API on " + server.getUrl());
    }

    /** The base URL the app takes as merchant.api.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String lastActivationCode(String mobileNumber) {
        return activationCodes.get(mobileNumber);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JsonObject sendActivationCode(Map<String, String> form) {
        String number = form.get("mobile_number");
        if (!"send_activation_code".equals(form.get("request")) || number == null || number.isEmpty()) {
            return status("1", "A mobile number is required");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        activationCodes.put(number, code);
        System.out.println("Activation code for " + number + ": " + code);
        return status("0", "An activation code was sent to " + number);
    }

    private synchronized JsonObject device(Map<String, String> form) {
        String request = String.valueOf(form.get("request"));
        Map<String, String> registration = registrations.get(form.get("srvrtid"));
        switch (request) {
            case "register_device_for_vom_notification":
                return register(form);
            case "unregister_device_for_vom_notification":
                if (registration == null || !registration.get("phone_number").equals(form.get("phone_number"))) {
                    return status("1", "No such registration");
                }
                registrations.remove(form.get("srvrtid"));
                return status("0", "Device unregistered");
            case "update_device_token_for_vom_notification":
                if (registration == null) {
                    return status("1", "No such registration");
                }
                registration.put("registration_id", form.get("registration_id"));
                return status("0", "Device token updated");
            default:
                return status("1", "Unknown request " + request);
        }
    }

    private JsonObject register(Map<String, String> form) {
        String phone = form.get("phone_number");
        String code = form.get("verification_code");
        if (code == null || !code.equals(activationCodes.get(phone))) {
            return status("1", "The verification code is not valid");
        }
        JsonObject scanned;
        try {
            scanned = new JsonParser().parse(form.get("scanned_info")).getAsJsonObject();
        } catch (RuntimeException e) {
            return status("1", "The scanned QR data is not valid");
        }
        String merchantId = text(scanned, "merchantId");
        if (merchantId == null || merchantId.isEmpty()) {
            return status("1", "The scanned QR code has no merchant id");
        }
        activationCodes.remove(phone);
        Map<String, String> registration = new HashMap<>();
        registration.put("phone_number", phone);
        registration.put("registration_id", form.get("registration_id"));
        registration.put("auth_token", UUID.randomUUID().toString());
        registration.put("merchant_service_srvrtid", merchantId);
        registration.put("merchant_service_name", text(scanned, "merchantName"));
        String srvrtid = String.valueOf(++lastSrvrtid);
        registrations.put(srvrtid, registration);

        JsonObject merchant = status("0", "Device registered");
        merchant.addProperty("auth_token", registration.get("auth_token"));
        merchant.addProperty("merchant_service_srvrtid", registration.get("merchant_service_srvrtid"));
        merchant.addProperty("clienttid", form.get("clienttid"));
        merchant.addProperty("username", phone);
        merchant.addProperty("merchant_service_name", registration.get("merchant_service_name"));
        merchant.addProperty("srvrtid", srvrtid);
        // The merchant's picture is <merchant id>.png in the payments file's folder, if there.
        String image = merchantId + ".png";
        merchant.addProperty("merchant_img_url", new File(imageFolder, image).isFile() ? image : "");
        return merchant;
    }

    private synchronized JsonObject payments(Map<String, String> form) throws IOException {
        String merchantService = form.get("merchant_service_srvrtid");
        boolean authorised = false;
        for (Map<String, String> registration : registrations.values()) {
            authorised |= registration.get("auth_token").equals(form.get("authtoken"))
                    && registration.get("merchant_service_srvrtid").equals(merchantService);
        }
        if (!"search_vom_payment_transactions".equals(form.get("request")) || !authorised) {
            return status("1", "Not authorised");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement payment : new JsonParser().parse(new String(Files.readAllBytes(paymentsFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray()) {
            if (merchantService.equals(text(payment.getAsJsonObject(), "merchant_service_srvrtid"))) {
                found.add(payment.getAsJsonObject());
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(payment -> text(payment, "date"));
        found.sort("1".equals(form.get("sort_ascending")) ? byDate : byDate.reversed());
        int page = Integer.parseInt(form.get("current_page"));
        int perPage = Integer.parseInt(form.get("results_per_page"));
        JsonArray output = new JsonArray();
        for (int i = page * perPage; i < Math.min(found.size(), (page + 1) * perPage); i++) {
            output.add(found.get(i));
        }
        JsonObject answer = status("0", output.size() + " payments");
        answer.add("output", output);
        return answer;
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(imageFolder, name);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(file.toPath(), body);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }


    private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
