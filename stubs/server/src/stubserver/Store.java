// Stand-in for the app's lost web service: the data set (loaded from stubs/server/data) and
// all state the service keeps (users, their lists, uploads, records), with the JSON views the
// app's parsing code reads.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final class Emo {
        String id, url, format, description, owner;
        int width, height, fsize, use, baseCollect, baseThumbs;
        List<String> tags = new ArrayList<>();
        Set<String> thumbedBy = new HashSet<>();
    }

    static final class Pkg {
        String id, name, subTitle, description, section, source, cover, background, authorName, authorAvatar;
        boolean recommend;
        int baseCollect;
        List<String> contents = new ArrayList<>();
        Set<String> savedBy = new HashSet<>();
    }

    static final class User {
        String id, token, nickname, avatar, source, phone, password, openid;
        int sex = -1, sent;
        long birth, vipExpire, modifiedAt;
        List<String> lists = new ArrayList<>();
        List<JsonObject> messages = new ArrayList<>();
        Set<String> follows = new java.util.LinkedHashSet<>();
    }

    static final class UList {
        String id, owner, name, type;
        List<String> contents = new ArrayList<>();
        long modifiedAt;
    }

    /** A file the server hands out: data images, the update download, uploads. */
    static final class Blob {
        final byte[] bytes;
        final String type;
        Blob(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    final Path dir;
    JsonObject data;
    String host;
    final long loadedAt = System.currentTimeMillis();
    final Map<String, Emo> emos = new LinkedHashMap<>();
    final Map<String, Pkg> pkgs = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, UList> lists = new HashMap<>();
    final Map<String, Blob> files = new HashMap<>();          // url path -> file
    final Map<String, String> codes = new HashMap<>();        // phone -> last code
    final Map<String, String> upTokens = new HashMap<>();     // upload token -> "emoticon" | "avatar:<user>"
    final Map<String, List<JsonObject>> comments = new HashMap<>();
    final Map<String, String> webAccess = new HashMap<>();    // web login uid -> user id
    final List<JsonObject> datafeed = new ArrayList<>(), uploads = new ArrayList<>(),
            feedback = new ArrayList<>(), charges = new ArrayList<>(), metaData = new ArrayList<>(),
            weiboPosts = new ArrayList<>();
    final Random rnd = new Random();
    long seq, lastStamp;

    Store(Path dir) throws IOException {
        this.dir = dir;
        data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        host = data.get("host").getAsString();
        try (var s = Files.list(dir.resolve("images"))) {
            for (Path f : (Iterable<Path>) s::iterator) {
                String name = f.getFileName().toString();
                files.put("/images/" + name, new Blob(Files.readAllBytes(f), contentType(name)));
            }
        }
        JsonObject v = data.getAsJsonObject("version");
        files.put("/getapp", new Blob(Files.readAllBytes(dir.resolve("app").resolve(v.get("file").getAsString())),
                "application/vnd.android.package-archive"));
        files.put("/agreement.html", new Blob(Files.readAllBytes(dir.resolve("agreement.html")), "text/html; charset=utf-8"));
        for (JsonElement el : data.getAsJsonArray("emoticons")) {
            JsonObject j = el.getAsJsonObject();
            Emo e = new Emo();
            e.id = j.get("id").getAsString();
            e.url = imageUrl(j.get("file").getAsString());
            describeFile(e, files.get("/images/" + j.get("file").getAsString()).bytes);
            e.description = j.get("description").getAsString();
            for (JsonElement t : j.getAsJsonArray("tags")) e.tags.add(t.getAsString());
            e.use = j.get("use").getAsInt();
            e.baseCollect = j.get("collect").getAsInt();
            e.baseThumbs = j.get("thumbs_up").getAsInt();
            emos.put(e.id, e);
        }
        for (JsonElement el : data.getAsJsonArray("packages")) {
            JsonObject j = el.getAsJsonObject();
            Pkg p = new Pkg();
            p.id = j.get("id").getAsString();
            p.name = j.get("name").getAsString();
            p.subTitle = j.get("sub_title").getAsString();
            p.description = j.get("description").getAsString();
            p.section = j.get("section").getAsString();
            p.source = j.get("source").getAsString();
            p.cover = j.get("cover").getAsString();
            p.background = j.get("background").getAsString();
            p.authorName = j.getAsJsonObject("author").get("name").getAsString();
            p.authorAvatar = imageUrl(j.getAsJsonObject("author").get("avatar").getAsString());
            p.recommend = j.get("recommend").getAsBoolean();
            p.baseCollect = j.get("collect").getAsInt();
            for (JsonElement c : j.getAsJsonArray("contents")) p.contents.add(c.getAsString());
            pkgs.put(p.id, p);
        }
        for (JsonElement el : data.getAsJsonArray("comments")) {
            JsonObject j = el.getAsJsonObject().deepCopy();
            String pkg = j.remove("package").getAsString();
            j.addProperty("avatar", imageUrl(data.get("default_avatar").getAsString()));
            comments.computeIfAbsent(pkg, k -> new ArrayList<>()).add(j);
        }
        JsonObject g = data.getAsJsonObject("guest");
        newUser(g.get("id").getAsString(), g.get("auth_token").getAsString(), "guest", null,
                g.get("nickname").getAsString(), null);
    }

    // ---- ids, time, urls ----

    String nextId(String prefix) { return prefix + (++seq); }

    /** Strictly increasing millisecond stamp, so every change gives a new modified_at. */
    long stamp() { lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1); return lastStamp; }

    String imageUrl(String file) { return host + "/images/" + file; }

    /** Content type of image bytes, by their signature. */
    static String contentType(byte[] b) {
        Emo e = new Emo();
        describeFile(e, b);
        if (b.length > 4 && (b[0] & 255) == 0x89 && b[1] == 'P' || e.format.equals("gif")) return "image/" + e.format;
        return e.format.equals("jpg") ? "image/jpeg" : "application/octet-stream";
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /** Sets format, width, height and fsize of an emoticon from its image bytes. */
    static void describeFile(Emo e, byte[] b) {
        e.fsize = b.length;
        e.format = "png";
        if (b.length > 24 && (b[0] & 255) == 0x89 && b[1] == 'P') {
            e.width = be(b, 16, 4);
            e.height = be(b, 20, 4);
        } else if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            e.format = "gif";
            e.width = (b[6] & 255) | (b[7] & 255) << 8;
            e.height = (b[8] & 255) | (b[9] & 255) << 8;
        } else if (b.length > 4 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8) {
            e.format = "jpg";
            for (int i = 2; i + 9 < b.length; ) {
                if ((b[i] & 255) != 0xFF) { i++; continue; }
                int m = b[i + 1] & 255;
                if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
                    e.height = be(b, i + 5, 2);
                    e.width = be(b, i + 7, 2);
                    break;
                }
                i += 2 + be(b, i + 2, 2);
            }
        }
    }

    private static int be(byte[] b, int off, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v = v << 8 | (b[off + i] & 255);
        return v;
    }

    // ---- users and lists ----

    /** Creates a user with a fresh id and token and the default system list every account has. */
    User newUser(String source, String openid, String nickname, String avatar) {
        return newUser(nextId("usr"), UUID.randomUUID().toString().replace("-", ""), source, openid, nickname, avatar);
    }

    User newUser(String id, String token, String source, String openid, String nickname, String avatar) {
        User u = new User();
        u.id = id;
        u.token = token;
        u.source = source;
        u.openid = openid;
        u.nickname = nickname;
        u.avatar = avatar != null && !avatar.isEmpty() ? avatar : imageUrl(data.get("default_avatar").getAsString());
        u.modifiedAt = stamp();
        users.put(u.id, u);
        newList(u, "默认分组", "default_system");
        JsonObject w = data.getAsJsonObject("welcome_message");
        JsonObject m = new JsonObject();
        m.addProperty("id", "welcome-" + u.id);
        m.addProperty("title", w.get("title").getAsString());
        m.addProperty("body", String.format(w.get("body").getAsString(), nickname));
        m.addProperty("type", 0);
        m.addProperty("body_type", 0);
        m.addProperty("from", "面馆");
        m.addProperty("to", u.id);
        m.addProperty("modified_at", u.modifiedAt);
        u.messages.add(m);
        return u;
    }

    User userByOpenid(String source, String openid) {
        for (User u : users.values()) if (source.equals(u.source) && openid.equals(u.openid)) return u;
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    UList newList(User u, String name, String type) {
        UList l = new UList();
        l.id = nextId("lst");
        l.owner = u.id;
        l.name = name;
        l.type = type;
        lists.put(l.id, l);
        u.lists.add(l.id);
        touch(u, l);
        return l;
    }

    /** Marks a change of the user's lists (and of one list, when given) for the incremental sync. */
    void touch(User u, UList l) {
        long t = stamp();
        u.modifiedAt = t;
        if (l != null) l.modifiedAt = t;
    }

    int collectCount(Emo e) {
        int n = e.baseCollect;
        for (UList l : lists.values()) if (l.contents.contains(e.id)) n++;
        return n;
    }

    // ---- JSON views, with the field names the app's parsers read ----

    JsonObject emoJson(Emo e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("width", e.width);
        o.addProperty("height", e.height);
        o.addProperty("fsize", e.fsize);
        o.addProperty("format", e.format);
        o.addProperty("use", e.use);
        o.addProperty("collect", collectCount(e));
        o.addProperty("thumbs_up", e.baseThumbs + e.thumbedBy.size());
        o.addProperty("full_url", e.url);
        o.addProperty("big_url", e.url);
        o.addProperty("medium_url", e.url);
        o.addProperty("small_url", e.url);
        if (e.description != null) o.addProperty("description", e.description);
        JsonArray tags = new JsonArray();
        for (String t : e.tags) tags.add(t);
        o.add("tags", tags);
        return o;
    }

    /** Emoticon as Package.Emoticon (Gson) reads it: also "_id" and "key". */
    JsonObject coverJson(String emoId) {
        Emo e = emos.get(emoId);
        JsonObject o = emoJson(e);
        o.addProperty("_id", e.id);
        o.addProperty("key", e.url.substring(e.url.lastIndexOf('/') + 1));
        return o;
    }

    JsonObject details(List<String> ids) {
        JsonObject d = new JsonObject();
        for (String id : ids) d.add(id, emoJson(emos.get(id)));
        return d;
    }

    static List<String> strings(JsonArray a) {
        List<String> xs = new ArrayList<>();
        for (JsonElement e : a) xs.add(e.getAsString());
        return xs;
    }

    static JsonArray strings(List<String> xs) {
        JsonArray a = new JsonArray();
        for (String x : xs) a.add(x);
        return a;
    }

    /** A list as ListApi.ListFactoryByJson reads it. */
    JsonObject listJson(String id, String name, String type, long modifiedAt, List<String> contents) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("type", type);
        o.addProperty("modified_at", modifiedAt);
        o.add("contents", strings(contents));
        o.add("details", details(contents));
        if (!contents.isEmpty()) o.addProperty("cover", contents.get(0));
        return o;
    }

    /**
     * A user's list also carries its id as "_id" and its stamp as "timestamp": ListApi's getID and
     * getModifiedAt read both names (the second winning) and log the one that is missing. The
     * made-up lists (random, hot, packages) keep "id" alone: ListApi names the random one itself
     * by putting "id", which an "_id" would override.
     */
    JsonObject listJson(UList l) {
        JsonObject o = listJson(l.id, l.name, l.type, l.modifiedAt, l.contents);
        o.addProperty("_id", l.id);
        o.addProperty("timestamp", l.modifiedAt);
        return o;
    }

    JsonObject packageAsList(Pkg p) { return listJson(p.id, p.name, "package", loadedAt, p.contents); }

    /** A package as models.Package reads it through Gson. */
    JsonObject packageJson(Pkg p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("_id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("source", p.source);
        o.addProperty("cover", p.cover);
        o.add("cover_detail", coverJson(p.cover));
        o.addProperty("description", p.description);
        o.addProperty("section", p.section);
        o.addProperty("sub_title", p.subTitle);
        o.addProperty("author_name", p.authorName);
        o.addProperty("collect", p.baseCollect + p.savedBy.size());
        JsonObject a = new JsonObject();
        a.addProperty("name", p.authorName);
        a.addProperty("avatar", p.authorAvatar);
        o.add("author", a);
        o.add("contents", strings(p.contents));
        return o;
    }

    /** A package as PackageDetailApi.packageDetailFactoryByJson reads it. */
    JsonObject packageDetailJson(Pkg p) {
        JsonObject o = packageJson(p);
        o.add("details", details(p.contents));
        o.addProperty("background", p.background);
        o.add("background_detail", coverJson(p.background));
        return o;
    }

    JsonObject loginUserJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("auth_token", u.token);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        return o;
    }

    // ---- plain views for the test hooks ----

    JsonObject userView(User u) {
        JsonObject o = loginUserJson(u);
        o.addProperty("source", u.source);
        o.addProperty("openid", u.openid);
        o.addProperty("phone", u.phone);
        o.addProperty("sex", u.sex);
        o.addProperty("birth", u.birth);
        o.addProperty("vip_expire", u.vipExpire);
        o.addProperty("modified_at", u.modifiedAt);
        o.add("lists", strings(u.lists));
        return o;
    }

    JsonArray listsView(User u) {
        JsonArray a = new JsonArray();
        for (String id : u.lists) {
            UList l = lists.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("name", l.name);
            o.addProperty("type", l.type);
            o.addProperty("modified_at", l.modifiedAt);
            o.add("contents", strings(l.contents));
            a.add(o);
        }
        return a;
    }

    static JsonArray array(List<JsonObject> xs) {
        JsonArray a = new JsonArray();
        for (JsonObject x : xs) a.add(x);
        return a;
    }
}
