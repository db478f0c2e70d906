// Stand-in for the app's lost web service: the server side of the test-only hooks
// (POST /__hooks/<name>), called only through StubServer's static hook methods.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Hooks {
    private Hooks() { }

    static JsonObject run(Store s, String name, Req r) {
        JsonElement v;
        switch (name) {
            case "setVip": {
                user(s, r).vipExpire = Long.parseLong(Api.need(r, "vip_expire"));
                v = JsonNull.INSTANCE;
                break;
            }
            case "lastCode": {
                String c = s.codes.get(Api.need(r, "phone"));
                v = c == null ? JsonNull.INSTANCE : new JsonPrimitive(c);
                break;
            }
            case "user": v = s.userView(user(s, r)); break;
            case "lists": v = s.listsView(user(s, r)); break;
            case "follows": v = Store.strings(new java.util.ArrayList<>(user(s, r).follows)); break;
            case "datafeed": v = Store.array(s.datafeed); break;
            case "uploads": v = Store.array(s.uploads); break;
            case "feedback": v = Store.array(s.feedback); break;
            case "charges": v = Store.array(s.charges); break;
            case "weiboPosts": v = Store.array(s.weiboPosts); break;
            default: throw new Api.Fail(404, "no such hook");
        }
        JsonObject o = Api.ok();
        o.add("value", v);
        return o;
    }

    private static Store.User user(Store s, Req r) {
        Store.User u = s.users.get(Api.need(r, "user_id"));
        if (u == null) throw new Api.Fail(404, "no such user");
        return u;
    }
}
