package dev.viper.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Telegram Bot API on 127.0.0.1: /bot&lt;token&gt;/&lt;method&gt; for deleteWebhook,
 * getUpdates (long polling over the queued updates) and sendMessage (printed as
 * "[Telegram chat_id] text").
 */
public class TelegramApiStandIn {

    private final HttpServer http;
    private final Consumer<String> out;
    private final List<JsonObject> updates = new ArrayList<>();
    private int nextUpdateId = 1;
    private int nextMessageId = 1;

    public TelegramApiStandIn(int port, Consumer<String> out) throws IOException {
        this.out = out;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Each request gets its own thread, so a waiting getUpdates holds up no sendMessage.
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * A Telegram user writes text in a chat: the update waits for the bot's next getUpdates.
     */
    public synchronized void queue(long chatId, long userId, String firstName, String text) {
        JsonObject from = new JsonObject();
        from.addProperty("id", userId);
        from.addProperty("is_bot", false);
        from.addProperty("first_name", firstName);
        JsonObject message = message(String.valueOf(chatId), text);
        message.add("from", from);
        JsonObject update = new JsonObject();
        update.addProperty("update_id", nextUpdateId++);
        update.add("message", message);
        updates.add(update);
        notifyAll();
    }

    private synchronized JsonObject message(String chatId, String text) {
        JsonObject chat = new JsonObject();
        chat.addProperty("id", Long.parseLong(chatId));
        chat.addProperty("type", chatId.startsWith("-") ? "group" : "private");
        JsonObject message = new JsonObject();
        message.addProperty("message_id", nextMessageId++);
        message.addProperty("date", System.currentTimeMillis() / 1000);
        message.add("chat", chat);
        message.addProperty("text", text);
        return message;
    }

    /**
     * Forgets the updates below offset, then waits up to timeout seconds, at most one, for one to
     * answer: the bot's session stops only once its running getUpdates has returned.
     */
    private synchronized JsonArray getUpdates(int offset, int timeout) throws InterruptedException {
        updates.removeIf(update -> update.get("update_id").getAsInt() < offset);
        // The wait is capped at one second whatever timeout is asked for, while the Bot API holds
        // a long poll for the requested timeout.
        long end = System.currentTimeMillis() + Math.min(timeout, 1) * 1000L;
        while (updates.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        JsonArray result = new JsonArray();
        // Every remaining update is returned; the Bot API's limit parameter and allowed_updates
        // are not applied here.
        updates.forEach(result::add);
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only a JSON body is read, while the Bot API also takes parameters from the query string
        // or from form data.
        JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonElement result;
        try {
            // Only the last path segment is looked at, so any bot token is accepted, where the Bot
            // API answers an invalid token with 401.
            result = switch (path.substring(path.lastIndexOf('/') + 1).toLowerCase()) {
                case "deletewebhook" -> new JsonPrimitive(true);
                case "getupdates" -> getUpdates(request.has("offset") ? request.get("offset").getAsInt() : 0,
                        request.has("timeout") ? request.get("timeout").getAsInt() : 0);
                case "sendmessage" -> {
                    String chatId = request.get("chat_id").getAsString();
                    String text = request.get("text").getAsString();
                    out.accept("[Telegram " + chatId + "] " + text);
                    yield message(chatId, text);
                }
                default -> null;
            };
        } catch (InterruptedException e) {
            result = null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", result != null);
        if (result != null) {
            answer.add("result", result);
        } else {
            answer.addProperty("error_code", 404);
            answer.addProperty("description", "Not Found");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(result != null ? 200 : 404, bytes.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(bytes);
        }
    }
}
