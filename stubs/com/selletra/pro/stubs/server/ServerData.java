/*
 * Stand-in (part of AppServer, see there): what the replacement of the app's own server keeps, in
 * memory: accounts and their sessions, the cars of each account, uploaded files, the statistics
 * sent, the forum topics, and the car catalogue read from an optional JSON file.
 */
package com.selletra.pro.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ServerData {

    static class User {
        final String id;
        final String email;
        final String nickname;
        final String password;

        User(String id, String email, String nickname, String password) {
            this.id = id;
            this.email = email;
            this.nickname = nickname;
            this.password = password;
        }
    }

    static class StoredFile {
        final long id;
        final String userId;
        final int type;
        final String name;
        final byte[] data;

        StoredFile(long id, String userId, int type, String name, byte[] data) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.name = name;
            this.data = data;
        }
    }

    static class Statistic {
        final long id;
        final String kind;
        final Map<String, String> headers;
        final JsonElement body;

        Statistic(long id, String kind, Map<String, String> headers, JsonElement body) {
            this.id = id;
            this.kind = kind;
            this.headers = headers;
            this.body = body;
        }
    }

    static class Message {
        final String nickname;
        final String car;
        final String text;
        final long time;

        Message(String nickname, String car, String text, long time) {
            this.nickname = nickname;
            this.car = car;
            this.text = text;
            this.time = time;
        }
    }

    static class Topic {
        final long id;
        final String troubleCode;
        final List<Message> messages = new ArrayList<>();

        Topic(long id, String troubleCode) {
            this.id = id;
            this.troubleCode = troubleCode;
        }
    }

    /** Users by lower-case e-mail. */
    private final Map<String, User> users = new HashMap<>();
    /** User ids by session guid. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Car entities (as the app sends them, with CarID and UpdateTS set) by CarID. */
    private final Map<Long, JsonObject> cars = new LinkedHashMap<>();
    private final Map<Long, String> carOwners = new HashMap<>();
    private final List<StoredFile> files = new ArrayList<>();
    private final List<Statistic> statistics = new ArrayList<>();
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    private final JsonObject catalogue;
    private long lastId;

    ServerData(JsonObject catalogue) {
        this.catalogue = catalogue != null ? catalogue : new JsonObject();
    }

    private long nextId() {
        return ++lastId;
    }

    synchronized User findUser(String email) {
        return users.get(email.toLowerCase());
    }

    synchronized boolean isNicknameTaken(String nickname) {
        for (User user : users.values()) {
            if (nickname.equalsIgnoreCase(user.nickname)) {
                return true;
            }
        }
        return false;
    }

    synchronized User addUser(String email, String nickname, String password) {
        User user = new User(UUID.randomUUID().toString(), email, nickname, password);
        users.put(email.toLowerCase(), user);
        return user;
    }

    /** Opens a new session for the user and returns its guid. */
    synchronized String openSession(User user) {
        String guid = UUID.randomUUID().toString();
        sessions.put(guid, user.id);
        return guid;
    }

    /** The user of a session, or null for an unknown session. */
    synchronized User sessionUser(String sessionGuid) {
        String userId = sessionGuid != null ? sessions.get(sessionGuid) : null;
        if (userId != null) {
            for (User user : users.values()) {
                if (user.id.equals(userId)) {
                    return user;
                }
            }
        }
        return null;
    }

    synchronized JsonArray carsOf(User user) {
        JsonArray result = new JsonArray();
        for (Map.Entry<Long, JsonObject> entry : cars.entrySet()) {
            if (user.id.equals(carOwners.get(entry.getKey()))
                    && !entry.getValue().get("IsDeleted").getAsBoolean()) {
                result.add(entry.getValue().deepCopy());
            }
        }
        return result;
    }

    /** The user's car, deleted or not, or null. */
    synchronized JsonObject carOf(User user, long carId) {
        return user.id.equals(carOwners.get(carId)) ? cars.get(carId) : null;
    }

    /**
     * Stores the car under its CarID when that is one of the user's cars, else under a new one,
     * and returns the stored entity.
     */
    synchronized JsonObject saveCar(User user, JsonObject car) {
        JsonObject stored = car.deepCopy();
        long carId = stored.has("CarID") ? stored.get("CarID").getAsLong() : 0;
        if (carOf(user, carId) == null) {
            carId = nextId();
        }
        stored.addProperty("CarID", carId);
        stored.addProperty("UpdateTS", System.currentTimeMillis());
        stored.addProperty("IsDeleted", false);
        cars.put(carId, stored);
        carOwners.put(carId, user.id);
        return stored.deepCopy();
    }

    synchronized void deleteCar(JsonObject car) {
        car.addProperty("IsDeleted", true);
        car.addProperty("UpdateTS", System.currentTimeMillis());
    }

    synchronized StoredFile addFile(User user, int type, String name, byte[] data) {
        StoredFile file = new StoredFile(nextId(), user.id, type, name, data);
        files.add(file);
        return file;
    }

    synchronized Statistic addStatistic(String kind, Map<String, String> headers, JsonElement body) {
        Statistic statistic = new Statistic(nextId(), kind, headers, body);
        statistics.add(statistic);
        return statistic;
    }

    static class Posted {
        final Topic topic;
        final boolean isNewTopic;

        Posted(Topic topic, boolean isNewTopic) {
            this.topic = topic;
            this.isNewTopic = isNewTopic;
        }
    }

    /**
     * Adds the message to the topic of the trouble code, which is made first if there is none yet.
     */
    synchronized Posted postToForum(String troubleCode, Message message) {
        Topic topic = null;
        for (Topic t : topics.values()) {
            if (t.troubleCode.equalsIgnoreCase(troubleCode)) {
                topic = t;
            }
        }
        boolean isNew = topic == null;
        if (isNew) {
            topic = new Topic(nextId(), troubleCode);
            topics.put(topic.id, topic);
        }
        topic.messages.add(message);
        return new Posted(topic, isNew);
    }

    synchronized Topic topic(long id) {
        return topics.get(id);
    }

    /** A copy of the topic's messages, to be read outside the lock. */
    synchronized List<Message> messages(Topic topic) {
        return new ArrayList<>(topic.messages);
    }

    /**
     * The catalogue entries of a kind ("brands", "models", "years", "engines") whose given fields
     * have the given values; fields and values alternate in filter.
     */
    synchronized List<JsonObject> catalogue(String kind, Object... filter) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray entries = catalogue.has(kind) ? catalogue.getAsJsonArray(kind) : new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            boolean matches = true;
            for (int i = 0; i < filter.length; i += 2) {
                JsonElement value = entry.get((String) filter[i]);
                matches &= value != null && value.getAsString().equals(String.valueOf(filter[i + 1]));
            }
            if (matches) {
                result.add(entry);
            }
        }
        return result;
    }
}
