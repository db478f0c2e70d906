// Stand-in for the app's lost web service: answers each path, method and parameter set that
// the app's code sends (http/api/*, models/User), with the JSON its parsing code reads.
// Every answer is computed from the data set and the state in Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class Api {
    /** A refusal: sent as {"status":"fail","msg":...} with the given HTTP code. */
    static final class Fail extends RuntimeException {
        final int code;
        private static final long serialVersionUID = 1L;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    final Store s;

    Api(Store s) { this.s = s; }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    /** Returns a JsonObject (sent as JSON) or a Store.Blob (sent as a file). */
    Object handle(Req r) {
        synchronized (s) {
            return route(r);
        }
    }

    private Object route(Req r) {
        String[] g = r.seg;
        int n = g.length;
        switch (r.method + " " + r.path) {
            // accounts
            case "GET /getCode": return getCode(r);
            case "POST /v2_5_phone_login": return phoneLogin(r);
            case "POST /wechat_login": return openidLogin("wechat", r.str("code"), "微信用户", null);
            case "POST /weibo_login": {
                JsonObject u = userParam(r);
                if (str(u, "token") == null || str(u, "token").isEmpty()) return fail("授权信息缺失");
                return openidLogin("weibo", str(u, "weibo_id"), "微博用户", null);
            }
            case "POST /qq_login": {
                JsonObject u = userParam(r);
                return openidLogin("qq", str(u, "QQ_id"), str(u, "nickname"), str(u, "avatar"));
            }
            case "GET /users/user_info": return userInfo(auth(r));
            case "PUT /v2_5/users": return saveUser(auth(r), r);
            case "GET /v2_5/users/avatar_upload_token": return upToken("avatar:" + auth(r).id);
            case "POST /users/confirmWebAccess": {
                Store.User u = auth(r);
                s.webAccess.put(need(r, "uid"), u.id);
                return ok();
            }
            // lists
            case "GET /users/user_update": {
                JsonObject o = ok(), d = new JsonObject();
                d.addProperty("modified_at", auth(r).modifiedAt);
                o.add("data", d);
                return o;
            }
            case "GET /lists/all": return allLists(auth(r));
            case "POST /lists/create": {
                Store.User u = auth(r);
                JsonObject o = ok();
                o.add("list", s.listJson(s.newList(u, need(r, "name"), "user")));
                return o;
            }
            case "PUT /v2_5/users/lists": return orderLists(auth(r), r);
            case "PUT /lists/position": return position(auth(r), r);
            case "PUT /lists/move": return move(auth(r), r);
            case "POST /lists/savePackage": return savePackage(auth(r), r);
            case "GET /lists/random": {
                auth(r);
                List<String> ids = new ArrayList<>();
                for (Store.Emo e : sample(publicEmos(), r.num("request_count", 20))) ids.add(e.id);
                JsonObject o = ok();
                o.add("list", s.listJson("random", "random", "random", s.stamp(), ids));
                return o;
            }
            case "GET /lists/lib": {
                auth(r);
                JsonArray a = new JsonArray();
                for (Store.Pkg p : s.pkgs.values()) {
                    if (!p.recommend) continue;
                    JsonObject t = new JsonObject();
                    t.addProperty("id", p.id);
                    t.addProperty("name", p.name);
                    a.add(t);
                }
                JsonObject o = ok();
                o.add("lists", a);
                return o;
            }
            case "GET /lists/search": return searchPackages(auth(r), r);
            // emoticons
            case "GET /emoticons/get-upload-token": return upToken("emoticon");
            case "GET /emoticons/hot_tag": {
                auth(r);
                JsonObject o = ok();
                o.add("tags", s.data.get("hot_tags").deepCopy());
                return o;
            }
            case "GET /emoticons/search": return searchEmoticons(auth(r), r);
            case "POST /emoticons/use": {
                Store.User u = auth(r);
                Store.Emo e = emo(need(r, "emoticon_id"));
                e.use++;
                u.sent++;
                JsonObject o = ok();
                o.addProperty("use", e.use);
                return o;
            }
            case "POST /emoticons/meta_data": {
                Store.User u = auth(r);
                JsonObject m = new JsonObject();
                m.addProperty("user_id", u.id);
                m.add("data", r.obj("data") == null ? new JsonObject() : r.obj("data"));
                s.metaData.add(m);
                return ok();
            }
            // square: sections, banners, packages
            case "GET /v2_5/sections": {
                auth(r);
                JsonObject o = ok();
                o.add("sections", s.data.get("sections").deepCopy());
                return o;
            }
            case "GET /v2_5/banners": {
                auth(r);
                JsonObject o = ok();
                o.add("banners", banners());
                return o;
            }
            case "GET /v2/banner": {
                auth(r);
                JsonObject o = ok();
                o.add("data", banners());
                return o;
            }
            case "GET /v2_5/packages": {
                auth(r);
                String section = r.str("section");
                List<Store.Pkg> ps = new ArrayList<>();
                for (Store.Pkg p : s.pkgs.values()) if (section == null || section.equals(p.section)) ps.add(p);
                JsonObject o = ok();
                o.add("packages", packages(page(ps, r.num("page", 1) - 1, r.num("limit", 10))));
                return o;
            }
            case "GET /v2_5/packages/random": {
                auth(r);
                JsonObject o = ok();
                o.add("packages", packages(sample(new ArrayList<>(s.pkgs.values()), r.num("limit", 10))));
                return o;
            }
            // the rest of FacehubApi
            case "GET /messages/user": {
                Store.User u = auth(r);
                JsonObject ms = new JsonObject();
                for (JsonElement m : s.data.getAsJsonArray("messages")) {
                    JsonObject c = m.getAsJsonObject().deepCopy();
                    c.addProperty("to", u.id);
                    ms.add(c.get("id").getAsString(), c);
                }
                for (JsonObject m : u.messages) ms.add(m.get("id").getAsString(), m);
                JsonObject o = ok();
                o.add("messages", ms);
                return o;
            }
            case "POST /users/feedback": {
                Store.User u = auth(r);
                JsonObject f = new JsonObject();
                f.addProperty("user_id", u.id);
                f.addProperty("comments", need(r, "user_comments"));
                f.addProperty("contact", r.str("user_contact") == null ? "" : r.str("user_contact"));
                f.addProperty("time", System.currentTimeMillis());
                s.feedback.add(f);
                return ok();
            }
            case "GET /getVersion": {
                auth(r);
                JsonObject v = s.data.getAsJsonObject("version"), j = new JsonObject();
                for (String k : new String[]{"version_id", "update_message", "force_update", "version_code"}) j.add(k, v.get(k));
                j.addProperty("url", s.host + "/getapp");
                JsonObject o = ok();
                o.add("version", j);
                return o;
            }
            case "GET /getNotification": {
                JsonObject d = new JsonObject();
                for (String k : new String[]{"splash", "popup"}) {
                    JsonObject j = s.data.getAsJsonObject(k).deepCopy();
                    j.addProperty("url", s.imageUrl(j.remove("image").getAsString()));
                    d.add(k, j);
                }
                JsonObject o = ok();
                o.add("data", d);
                return o;
            }
            // series, their sections and following them (api/Recommend, Series, FollowSeriesApi; over https)
            case "GET /v2/sections": {
                auth(r);
                JsonArray a = new JsonArray();
                for (JsonElement e : s.data.getAsJsonArray("series_sections")) {
                    JsonObject x = e.getAsJsonObject(), j = new JsonObject();
                    j.addProperty("_id", x.get("id").getAsString());
                    j.add("name", x.get("name"));
                    j.add("full_name", x.get("full_name"));
                    j.add("modified_at", x.get("modified_at"));
                    j.add("cover", x.get("cover"));
                    j.addProperty("cover_url", emo(x.get("cover").getAsString()).url);
                    j.add("content", x.get("series").deepCopy());
                    a.add(j);
                }
                JsonObject o = ok();
                o.add("data", a);
                return o;
            }
            case "GET /recommends/get_series_detail": {
                auth(r);
                JsonObject x = series(need(r, "id"));
                JsonObject o = ok();
                o.add("data", seriesJson(x));
                List<String> ids = new ArrayList<>(Store.strings(x.getAsJsonArray("contents")));
                ids.add(x.get("background").getAsString());
                o.add("emoticon_detail", s.details(ids));
                return o;
            }
            case "POST /recommends/follow_series": {
                Store.User u = auth(r);
                u.follows.add(series(need(r, "id")).get("id").getAsString());
                return ok();
            }
            case "POST /recommends/unfollow_series": {
                Store.User u = auth(r);
                u.follows.remove(series(need(r, "id")).get("id").getAsString());
                return ok();
            }
            case "GET /recommends/get_user_follow": {
                Store.User u = auth(r);
                JsonObject o = ok();
                o.add("data", Store.strings(new ArrayList<>(u.follows)));
                return o;
            }
            case "POST /v2_5/charge": return charge(auth(r), r);
            case "POST /datafeed": return datafeed(auth(r), r);
            case "POST /": return upload(r);
            case "GET /getapp": return s.files.get("/getapp");
            case "GET /agreement.html": return s.files.get("/agreement.html");
            // Weibo's status upload (SendWeiboActivity), answered as Weibo would
            case "POST /2/statuses/upload.json": return weiboUpload(r);
            default:
        }
        // paths with ids in them
        if (n >= 2 && (g[0].equals("lists") || (n >= 3 && g[0].equals("v2_5") && g[1].equals("lists")))) {
            int i = g[0].equals("lists") ? 1 : 2;
            String id = g[i];
            if (r.method.equals("GET") && n == i + 1) return getList(auth(r), id, r);
            if (r.method.equals("DELETE") && n == i + 1 && i == 1) return deleteList(auth(r), id);
            if (r.method.equals("PUT") && n == 3 && g[2].equals("rename")) {
                Store.User u = auth(r);
                Store.UList l = ownList(u, id);
                l.name = need(r, "new_name");
                s.touch(u, l);
                JsonObject o = ok(), j = new JsonObject();
                j.addProperty("id", l.id);
                j.addProperty("_id", l.id);
                j.addProperty("name", l.name);
                j.addProperty("modified_at", l.modifiedAt);
                j.addProperty("timestamp", l.modifiedAt);
                o.add("list", j);
                return o;
            }
            if (r.method.equals("PUT") && n == 3 && g[2].equals("emoticon")) return addOrRemove(auth(r), id, r);
        }
        if (g.length >= 2 && g[0].equals("emoticons") && r.method.equals("GET")) {
            auth(r);
            Store.Emo e = emo(g[1]);
            if (n == 2) {
                JsonObject o = ok();
                o.add("emoticon", s.emoJson(e));
                return o;
            }
            if (n == 3 && g[2].equals("relatedEmo")) return relatedEmoticons(e);
            if (n == 3 && g[2].equals("related")) {
                JsonArray a = new JsonArray();
                for (Store.Pkg p : s.pkgs.values()) if (p.contents.contains(e.id)) a.add(s.packageAsList(p));
                JsonObject o = ok();
                o.add("list", a);
                return o;
            }
        }
        if (n >= 4 && g[0].equals("v2_5") && g[1].equals("emoticons") && g[3].equals("thumbs_up") && r.method.equals("POST")) {
            Store.User u = auth(r);
            Store.Emo e = emo(g[2]);
            if (n == 4) e.thumbedBy.add(u.id);
            else if (n == 5 && g[4].equals("cancel")) e.thumbedBy.remove(u.id);
            else throw new Fail(404, "no such path");
            JsonObject o = ok();
            o.addProperty("thumbs_up", e.baseThumbs + e.thumbedBy.size());
            return o;
        }
        if (n >= 3 && g[0].equals("v2_5") && g[1].equals("packages")) {
            Store.User u = auth(r);
            Store.Pkg p = s.pkgs.get(g[2]);
            if (p == null) throw new Fail(404, "no such package");
            if (n == 3 && r.method.equals("GET")) {
                JsonObject o = ok();
                o.add("package", s.packageDetailJson(p));
                return o;
            }
            if (n == 4 && g[3].equals("comments")) return comments(u, p, r);
        }
        if (n == 2 && r.method.equals("GET") && (g[0].equals("images") || g[0].equals("uploads"))) {
            Store.Blob b = s.files.get(r.path);
            if (b == null) throw new Fail(404, "no such file");
            return b;
        }
        if (n == 4 && g[0].equals("v2") && g[1].equals("sections") && r.method.equals("GET")) {
            auth(r);
            JsonObject sec = null;
            for (JsonElement e : s.data.getAsJsonArray("series_sections")) if (e.getAsJsonObject().get("id").getAsString().equals(g[2])) sec = e.getAsJsonObject();
            if (sec == null) throw new Fail(404, "no such section");
            List<String> ids = new ArrayList<>();
            JsonArray a = new JsonArray();
            for (String id : Store.strings(sec.getAsJsonArray("series"))) {
                JsonObject x = series(id);
                a.add(seriesJson(x));
                ids.addAll(Store.strings(x.getAsJsonArray("contents")));
            }
            JsonObject o = ok();
            if (g[3].equals("series")) o.add("data", a);
            else if (g[3].equals("emoticons")) o.add("data", s.details(ids));
            else throw new Fail(404, "no such path");
            return o;
        }
        if (n == 2 && g[0].equals("__hooks")) return Hooks.run(s, g[1], r);
        throw new Fail(404, "no such path");
    }

    // ---- helpers ----

    /** Checks the user_id/auth_token pair that User.getParams(true) and friends send. */
    Store.User auth(Req r) {
        String id = r.str("user_id"), token = r.str("auth_token");
        Store.User u = id == null ? null : s.users.get(id);
        if (u == null || token == null || !token.equals(u.token)) throw new Fail(401, "unauthorized");
        return u;
    }

    static String need(Req r, String k) {
        String v = r.str(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "missing " + k);
        return v;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject userParam(Req r) {
        JsonObject u = r.obj("user");
        if (u == null) throw new Fail(400, "missing user");
        return u;
    }

    Store.Emo emo(String id) {
        Store.Emo e = s.emos.get(id);
        if (e == null) throw new Fail(404, "no such emoticon");
        return e;
    }

    Store.UList ownList(Store.User u, String id) {
        Store.UList l = s.lists.get(id);
        if (l == null || !l.owner.equals(u.id)) throw new Fail(404, "no such list");
        return l;
    }

    List<String> emoIds(JsonArray a) {
        List<String> ids = new ArrayList<>();
        if (a == null) throw new Fail(400, "missing emoticon_list");
        for (JsonElement e : a) ids.add(emo(e.getAsString()).id);
        return ids;
    }

    /** The data set's emoticons (uploads stay private to their lists). */
    List<Store.Emo> publicEmos() {
        List<Store.Emo> all = new ArrayList<>();
        for (Store.Emo e : s.emos.values()) if (e.owner == null) all.add(e);
        return all;
    }

    <T> List<T> sample(List<T> all, int count) {
        Collections.shuffle(all, s.rnd);
        return all.subList(0, Math.max(0, Math.min(count, all.size())));
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * Math.max(0, size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    JsonObject series(String id) {
        for (JsonElement e : s.data.getAsJsonArray("series")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new Fail(404, "no such series");
    }

    /** A series as Recommend.parseSeries2 / parseSeriesDetail read it; collect counts its followers too. */
    JsonObject seriesJson(JsonObject x) {
        JsonObject j = new JsonObject();
        String id = x.get("id").getAsString();
        j.addProperty("_id", id);
        for (String k : new String[]{"name", "show_rows", "modified_at", "background"}) j.add(k, x.get(k));
        j.addProperty("background_url", emo(x.get("background").getAsString()).url);
        j.add("contents", x.get("contents").deepCopy());
        j.add("tags", Store.strings(new ArrayList<>(x.getAsJsonObject("tags").keySet())));
        j.add("tags_info", x.getAsJsonObject("tags").deepCopy());
        int followers = 0;
        for (Store.User u : s.users.values()) if (u.follows.contains(id)) followers++;
        j.addProperty("collect", x.get("collect").getAsInt() + followers);
        return j;
    }

    JsonArray packages(List<Store.Pkg> ps) {
        JsonArray a = new JsonArray();
        for (Store.Pkg p : ps) a.add(s.packageJson(p));
        return a;
    }

    JsonArray banners() {
        JsonArray a = new JsonArray();
        for (JsonElement b : s.data.getAsJsonArray("banners")) {
            JsonObject j = b.getAsJsonObject().deepCopy();
            j.addProperty("banner_url", s.imageUrl(j.remove("image").getAsString()));
            a.add(j);
        }
        return a;
    }

    JsonObject upToken(String purpose) {
        // Tokens here are random strings kept in upTokens and checked by lookup in upload, unlike
        // Qiniu's, which are signed upload policies the storage service checks by their signature.
        String t = "up-" + UUID.randomUUID();
        s.upTokens.put(t, purpose);
        JsonObject o = ok();
        o.addProperty("uptoken", t);
        return o;
    }

    // ---- accounts ----

    JsonObject getCode(Req r) {
        String phone = need(r, "phone");
        s.codes.put(phone, String.valueOf(1000 + s.rnd.nextInt(9000)));
        return ok();
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("msg", msg);
        return o;
    }

    JsonObject loggedIn(Store.User u) {
        JsonObject o = ok();
        o.add("user", s.loginUserJson(u));
        return o;
    }

    /** User.Login(phone, password, type, code): type "login" checks the password; with a code,
     *  "register" creates the account, "forget" resets its password, other types sign in. */
    JsonObject phoneLogin(Req r) {
        JsonObject j = userParam(r);
        String phone = str(j, "phone"), password = str(j, "password"), code = str(j, "code"), type = str(j, "type");
        if (phone == null || phone.isEmpty()) return fail("手机号为空");
        Store.User u = s.userByPhone(phone);
        if (code == null) {
            if (u == null) return fail("用户不存在");
            if (u.password == null || !u.password.equals(password)) return fail("密码错误");
            return loggedIn(u);
        }
        if (!code.equals(s.codes.get(phone))) return fail("验证码错误");
        if ("register".equals(type) && u != null) return fail("手机号已注册");
        if ("forget".equals(type) && u == null) return fail("用户不存在");
        s.codes.remove(phone);
        if (u == null) {
            u = s.newUser("phone", null, "用户" + phone.substring(Math.max(0, phone.length() - 4)), null);
            u.phone = phone;
        }
        if (password != null && !password.isEmpty()) u.password = password;
        return loggedIn(u);
    }

    /** QQ, WeChat and Weibo: the id the platform hands over finds or creates the user. */
    JsonObject openidLogin(String source, String openid, String nickname, String avatar) {
        if (openid == null || openid.isEmpty()) return fail("授权信息缺失");
        Store.User u = s.userByOpenid(source, openid);
        if (u == null) u = s.newUser(source, openid, nickname == null || nickname.isEmpty() ? "新用户" : nickname, avatar);
        return loggedIn(u);
    }

    JsonObject userInfo(Store.User u) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        java.util.Set<String> emos = new java.util.HashSet<>();
        for (String id : u.lists) emos.addAll(s.lists.get(id).contents);
        JsonObject i = new JsonObject();
        i.addProperty("follow", 0);
        i.addProperty("emo_count", emos.size());
        i.addProperty("send_emo", u.sent);
        i.addProperty("title", u.vipExpire > now ? "VIP会员" : "普通用户");
        i.addProperty("vip_expire", f.format(new Date(u.vipExpire)));
        i.addProperty("current_time", f.format(new Date(now)));
        i.addProperty("user_source", u.source);
        i.addProperty("birth", u.birth);
        i.addProperty("sex", u.sex);
        i.addProperty("nickname", u.nickname);
        i.addProperty("avatar", u.avatar);
        JsonObject o = ok();
        o.add("user_info", i);
        return o;
    }

    JsonObject saveUser(Store.User u, Req r) {
        JsonObject c = r.obj("contents");
        if (c == null) throw new Fail(400, "missing contents");
        String nick = str(c, "nickname");
        if (nick != null) {
            if (nick.trim().isEmpty()) throw new Fail(400, "empty nickname");
            u.nickname = nick;
        }
        if (c.has("sex")) u.sex = c.get("sex").getAsInt();
        if (c.has("birth")) u.birth = c.get("birth").getAsLong();
        if (str(c, "avatar") != null) u.avatar = str(c, "avatar");
        JsonObject o = ok();
        o.add("user", s.loginUserJson(u));
        return o;
    }

    // ---- lists ----

    JsonObject allLists(Store.User u) {
        JsonObject details = new JsonObject(), emos = new JsonObject();
        for (String id : u.lists) {
            Store.UList l = s.lists.get(id);
            details.add(id, s.listJson(l));
            for (String e : l.contents) emos.add(e, s.emoJson(s.emos.get(e)));
        }
        JsonObject o = ok();
        o.add("lists", Store.strings(u.lists));
        o.add("lists_details", details);
        o.add("emoticons_details", emos);
        return o;
    }

    /** GET /lists/{id} and /v2_5/lists/{id}: the caller's list, a package, or "hot". */
    JsonObject getList(Store.User u, String id, Req r) {
        JsonObject o = ok();
        Store.UList l = s.lists.get(id);
        if (l != null && l.owner.equals(u.id)) o.add("list", s.listJson(l));
        else if (s.pkgs.containsKey(id)) o.add("list", s.packageAsList(s.pkgs.get(id)));
        else if (id.equals("hot")) {
            List<Store.Emo> all = publicEmos();
            all.sort(Comparator.comparingInt((Store.Emo e) -> -e.use).thenComparing(e -> e.id));
            List<String> ids = new ArrayList<>();
            for (Store.Emo e : page(all, r.num("page", 1) - 1, r.num("limit", 20))) ids.add(e.id);
            o.add("list", s.listJson("hot", "热门", "hot", s.stamp(), ids));
        } else throw new Fail(404, "no such list");
        return o;
    }

    JsonObject deleteList(Store.User u, String id) {
        Store.UList l = ownList(u, id);
        if (!"user".equals(l.type)) return fail("该分组不能删除");
        s.lists.remove(id);
        u.lists.remove(id);
        s.touch(u, null);
        return ok();
    }

    JsonObject orderLists(Store.User u, Req r) {
        JsonArray a = r.arr("contents");
        if (a == null) throw new Fail(400, "missing contents");
        List<String> order = new ArrayList<>();
        for (JsonElement e : a) if (u.lists.contains(e.getAsString()) && !order.contains(e.getAsString())) order.add(e.getAsString());
        for (String id : u.lists) if (!order.contains(id)) order.add(id);
        u.lists = order;
        s.touch(u, null);
        JsonObject o = ok();
        o.add("lists", Store.strings(order));
        return o;
    }

    JsonObject position(Store.User u, Req r) {
        Store.UList l = ownList(u, need(r, "list_id"));
        JsonArray a = r.arr("contents");
        if (a == null) throw new Fail(400, "missing contents");
        List<String> order = new ArrayList<>();
        for (JsonElement e : a) if (l.contents.contains(e.getAsString()) && !order.contains(e.getAsString())) order.add(e.getAsString());
        for (String id : l.contents) if (!order.contains(id)) order.add(id);
        l.contents = order;
        s.touch(u, l);
        JsonObject o = ok();
        o.add("list", s.listJson(l));
        return o;
    }

    JsonObject move(Store.User u, Req r) {
        Store.UList from = ownList(u, need(r, "origin_list")), to = ownList(u, need(r, "target_list"));
        for (String id : emoIds(r.arr("emoticon_list"))) {
            from.contents.remove(id);
            if (!to.contents.contains(id)) to.contents.add(id);
        }
        s.touch(u, from);
        to.modifiedAt = from.modifiedAt;
        return ok();
    }

    JsonObject addOrRemove(Store.User u, String listId, Req r) {
        Store.UList l = ownList(u, listId);
        String type = need(r, "type");
        List<String> ids = emoIds(r.arr("emoticon_list"));
        if (type.equals("insert")) {
            for (String id : ids) if (!l.contents.contains(id)) l.contents.add(id);
        } else if (type.equals("remove")) {
            l.contents.removeAll(ids);
        } else throw new Fail(400, "type must be insert or remove");
        s.touch(u, l);
        JsonObject o = ok();
        o.add("list", s.listJson(l));
        return o;
    }

    JsonObject savePackage(Store.User u, Req r) {
        Store.Pkg p = s.pkgs.get(need(r, "package_id"));
        if (p == null) throw new Fail(404, "no such package");
        Store.UList l;
        if (r.str("list_id") != null) {
            l = ownList(u, r.str("list_id"));
            for (String id : p.contents) if (!l.contents.contains(id)) l.contents.add(id);
            s.touch(u, l);
        } else {
            l = s.newList(u, p.name, "user");
            l.contents.addAll(p.contents);
        }
        p.savedBy.add(u.id);
        JsonObject o = ok();
        o.add("list", s.listJson(l));
        return o;
    }

    // ---- search, related ----

    static boolean matches(Store.Emo e, String kw) {
        for (String t : e.tags) if (t.toLowerCase().contains(kw)) return true;
        return e.description != null && e.description.toLowerCase().contains(kw);
    }

    /** Emoticons whose tag or description holds the keyword; exact tags first, then by use. 0-based pages. */
    JsonObject searchEmoticons(Store.User u, Req r) {
        String kw = need(r, "tag").trim().toLowerCase();
        List<Store.Emo> hits = new ArrayList<>();
        for (Store.Emo e : publicEmos()) if (matches(e, kw)) hits.add(e);
        hits.sort(Comparator.comparingInt((Store.Emo e) -> e.tags.stream().anyMatch(t -> t.equalsIgnoreCase(kw)) ? 0 : 1)
                .thenComparingInt(e -> -e.use).thenComparing(e -> e.id));
        JsonArray list = new JsonArray();
        JsonObject details = new JsonObject();
        for (Store.Emo e : page(hits, r.num("page", 0), r.num("hit", 36))) {
            JsonObject id = new JsonObject();
            id.addProperty("id", e.id);
            list.add(id);
            details.add(e.id, s.emoJson(e));
        }
        JsonObject o = ok();
        o.add("emoticons", list);
        o.add("details", details);
        return o;
    }

    /** Packages whose name, subtitle or description holds the keyword, or that hold a matching emoticon. 1-based pages. */
    JsonObject searchPackages(Store.User u, Req r) {
        String kw = need(r, "tag").trim().toLowerCase();
        List<Store.Pkg> hits = new ArrayList<>();
        for (Store.Pkg p : s.pkgs.values()) {
            boolean m = (p.name + " " + p.subTitle + " " + p.description).toLowerCase().contains(kw);
            for (String id : p.contents) m |= matches(s.emos.get(id), kw);
            if (m) hits.add(p);
        }
        JsonArray list = new JsonArray();
        JsonObject details = new JsonObject();
        for (Store.Pkg p : page(hits, r.num("page", 1) - 1, r.num("hit", 10))) {
            JsonObject id = new JsonObject();
            id.addProperty("id", p.id);
            list.add(id);
            details.add(p.id, s.packageJson(p));
        }
        JsonObject o = ok();
        o.add("lists", list);
        o.add("details", details);
        return o;
    }

    /** Three emoticons sharing most tags with this one (ties: most used), as Preview needs. */
    JsonObject relatedEmoticons(Store.Emo e) {
        List<Store.Emo> others = publicEmos();
        others.remove(e);
        others.sort(Comparator.comparingInt((Store.Emo x) -> -(int) x.tags.stream().filter(e.tags::contains).count())
                .thenComparingInt(x -> -x.use).thenComparing(x -> x.id));
        JsonObject d = new JsonObject();
        for (Store.Emo x : others.subList(0, Math.min(3, others.size()))) d.add(x.id, s.emoJson(x));
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    // ---- comments ----

    JsonObject comments(Store.User u, Store.Pkg p, Req r) {
        List<JsonObject> cs = s.comments.computeIfAbsent(p.id, k -> new ArrayList<>());
        if (r.method.equals("POST")) {
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("cmt"));
            c.addProperty("content", need(r, "content"));
            c.addProperty("user_id", u.id);
            c.addProperty("nickname", u.nickname);
            c.addProperty("avatar", u.avatar);
            c.addProperty("created_at", System.currentTimeMillis());
            c.addProperty("thumbs_up", 0);
            cs.add(c);
            JsonObject o = ok();
            o.add("comment", c);
            return o;
        }
        List<JsonObject> newest = new ArrayList<>(cs);
        Collections.reverse(newest);
        JsonObject o = ok();
        o.add("comments", Store.array(page(newest, r.num("page", 0), r.num("hit", 10))));
        return o;
    }

    // ---- records, payment, uploads ----

    JsonObject datafeed(Store.User u, Req r) {
        JsonArray contents = r.arr("contents");
        if (contents == null) throw new Fail(400, "missing contents");
        String version = str(r.obj("source"), "app_version");
        for (JsonElement c : contents) {
            JsonObject group = c.getAsJsonObject();
            for (JsonElement d : group.getAsJsonArray("data")) {
                JsonObject rec = new JsonObject();
                rec.addProperty("user_id", u.id);
                rec.addProperty("event_key", str(group, "event_key"));
                rec.addProperty("click_id", str(d.getAsJsonObject(), "click_id"));
                rec.addProperty("count", d.getAsJsonObject().get("count").getAsInt());
                rec.addProperty("app_version", version);
                s.datafeed.add(rec);
            }
        }
        return ok();
    }

    /** Creates a WeChat pay order for "package" days of VIP at the data set's price of that plan, signed as WeChat's APP pay asks. */
    JsonObject charge(Store.User u, Req r) {
        int days = r.num("package", 0);
        if (days <= 0) throw new Fail(400, "missing package");
        JsonObject pay = s.data.getAsJsonObject("wechat_pay");
        JsonElement price = pay.getAsJsonObject("prices").get(String.valueOf(days));
        if (price == null) throw new Fail(400, "no plan of " + days + " days");
        Map<String, String> c = new TreeMap<>();
        c.put("appid", pay.get("appid").getAsString());
        c.put("partnerid", pay.get("partnerid").getAsString());
        // The prepay id is made up locally, while in WeChat's APP pay flow it is issued by
        // WeChat's order API, so no WeChat order stands behind it.
        c.put("prepayid", "wx" + System.currentTimeMillis() + s.nextId("o"));
        c.put("package", "Sign=WXPay");
        c.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        c.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : c.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        sb.append("key=").append(pay.get("key").getAsString());
        JsonObject charge = new JsonObject();
        for (Map.Entry<String, String> e : c.entrySet()) charge.addProperty(e.getKey(), e.getValue());
        charge.addProperty("sign", md5(sb.toString()).toUpperCase());
        JsonObject order = charge.deepCopy();
        order.addProperty("user_id", u.id);
        order.addProperty("days", days);
        order.addProperty("total_fee", price.getAsInt());
        s.charges.add(order);
        JsonObject o = ok();
        o.add("charge", charge);
        return o;
    }

    static String md5(String x) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(x.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a Weibo post (token, status text, picture) and answers the created status with its user. */
    JsonObject weiboUpload(Req r) {
        String token = r.str("access_token");
        if (token == null || token.isEmpty()) throw new Fail(403, "auth failed: no access_token");
        Req.Part pic = r.files.get("pic");
        if (pic == null || pic.bytes.length == 0) throw new Fail(400, "missing pic");
        JsonObject post = new JsonObject();
        post.addProperty("id", s.nextId("wb"));
        post.addProperty("access_token", token);
        post.addProperty("status", need(r, "status"));
        post.addProperty("pic", java.util.Base64.getEncoder().encodeToString(pic.bytes));
        s.weiboPosts.add(post);
        JsonObject user = new JsonObject();
        user.addProperty("name", "微博用户" + token.substring(0, Math.min(6, token.length())));
        // The answer holds only id, text and a user with a name, far fewer fields than the status
        // object Weibo returns.
        JsonObject o = new JsonObject();
        o.add("id", post.get("id"));
        o.add("text", post.get("status"));
        o.add("user", user);
        return o;
    }

    /** The image store (upload.qiniu.com): stores the file under a new key, served at /uploads/<key>. */
    JsonObject upload(Req r) {
        String purpose = s.upTokens.get(r.str("token") == null ? "" : r.str("token"));
        if (purpose == null) throw new Fail(401, "bad upload token");
        Req.Part f = r.files.get("file");
        if (f == null || f.bytes.length == 0) throw new Fail(400, "missing file");
        Store.User u = s.users.get(r.str("x:user_id") == null ? "" : r.str("x:user_id"));
        if (u == null || (purpose.startsWith("avatar:") && !purpose.equals("avatar:" + u.id))) throw new Fail(401, "unknown uploader");
        String type = r.str("x:type") == null ? "" : r.str("x:type");
        String listId = r.str("x:list_id");
        Store.UList l = type.equals("avatar") || listId == null || listId.isEmpty() ? null : ownList(u, listId);
        String key = s.nextId("upl");
        s.files.put("/uploads/" + key, new Store.Blob(f.bytes, Store.contentType(f.bytes)));
        String url = s.host + "/uploads/" + key;
        JsonObject rec = new JsonObject();
        rec.addProperty("key", key);
        rec.addProperty("url", url);
        rec.addProperty("user_id", u.id);
        rec.addProperty("type", type);
        rec.addProperty("list_id", listId);
        rec.addProperty("filename", f.filename);
        rec.addProperty("size", f.bytes.length);
        s.uploads.add(rec);
        JsonObject o = ok();
        o.addProperty("key", key);
        JsonObject emo;
        if (type.equals("avatar")) {
            emo = new JsonObject();
            emo.addProperty("avatar", url);
        } else {
            Store.Emo e = new Store.Emo();
            e.id = key;
            e.url = url;
            e.owner = u.id;
            Store.describeFile(e, f.bytes);
            s.emos.put(e.id, e);
            if (l != null) {
                l.contents.add(e.id);
                s.touch(u, l);
            }
            emo = s.emoJson(e);
        }
        o.add("emoticon", emo);
        return o;
    }
}
