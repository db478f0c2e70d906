/*
 * Feeds hand-built JSON to the app's own factories and checks the models they return. The
 * factories are the emoticon factory, the list factory, the package parser and User's login
 * response handler. emoticonJson supplies the emoticon record used directly and inside the list
 * details. The cases cover a good emoticon, a non-numeric width that throws JSONException, a list
 * whose middle entry lacks details, a package parse that stops at a bad entry, and a login that
 * counts only when the answer carries a token. No server is started here; login is driven by
 * calling the handler itself.
 */
package com.bellatec.facehub.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellatec.facehub.http.api.FacehubApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The models as the app's own code builds them from the web service's JSON. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    private static JSONObject emoticonJson(String id) throws JSONException {
        // Builds a full emoticon record whose full URL ends in the id plus ".png", so "m1" yields
        // a URL ending in "m1.png".
        return new JSONObject().put("id", id).put("width", 100).put("height", 80).put("fsize", 2048)
                .put("format", "PNG").put("use", 7).put("full_url", "http://www.emoji-service.example/" + id + ".png");
    }

    @Test
    public void emoticonFromJson() throws JSONException {
        Emoticon emo = FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson(emoticonJson("m1"));
        assertEquals(Emoticon.Format.PNG, emo.getFormat());
        assertEquals(7, emo.getUse());
        assertEquals("http://www.emoji-service.example/m1.png", emo.getFileUrl(Emoticon.Size.FULL));
    }

    @Test(expected = JSONException.class)
    public void emoticonWithAMalformedWidthIsRefused() throws JSONException {
        // The width is replaced by the string "wide", and the factory has to throw JSONException
        // for it.
        FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson(emoticonJson("m2").put("width", "wide"));
    }

    @Test
    public void listFromJsonTakesItsEmoticonDetails() throws JSONException {
        // "contents" gives the order of emoticon ids, and "details" maps each id to its record.
        JSONObject json = new JSONObject().put("id", "list1").put("name", "cats").put("modified_at", 5)
                .put("contents", new org.json.JSONArray().put("m3"))
                .put("details", new JSONObject().put("m3", emoticonJson("m3")));
        List list = FacehubApi.getApi().getListApi().ListFactoryByJson(json);
        assertEquals("cats", list.getName());
        // The JSON carries no type, so "user" comes from the factory itself.
        assertEquals("user", list.getType());
        // 100 is the width emoticonJson wrote for m3, showing that the details were read.
        assertEquals(100, list.getEmoticons().get(0).getWidth());
    }

    @Test
    public void listKeepsTheEmoticonsAfterOneWithoutDetails() throws JSONException {
        // m5 is listed in contents but has no entry in details.
        JSONObject json = new JSONObject().put("id", "list2").put("name", "dogs").put("modified_at", 5)
                .put("contents", new org.json.JSONArray().put("m4").put("m5").put("m6"))
                .put("details", new JSONObject().put("m4", emoticonJson("m4")).put("m6", emoticonJson("m6")));
        List list = FacehubApi.getApi().getListApi().ListFactoryByJson(json);
        // All three ids stay in the list. Index 2 is m6, whose details give width 100, so entries
        // after the missing one are still filled.
        assertEquals(3, list.getEmoticons().size());
        assertEquals(100, list.getEmoticons().get(2).getWidth());
    }

    @Test
    public void packagesFromJsonStopAtAMalformedEntry() throws JSONException {
        JSONObject good = new JSONObject().put("_id", "p1").put("name", "dogs").put("description", "d")
                .put("sub_title", "s").put("source", "maker").put("collect", 3)
                .put("cover_detail", new JSONObject().put("id", "c1").put("width", 10));
        // Copies good through its string form, so changing _id and collect leaves good untouched.
        // "many" is not a number.
        JSONObject bad = new JSONObject(good.toString()).put("_id", "p2").put("collect", "many");
        // "lists" fixes the order a then b, and "details" maps those ids to the good and bad
        // package.
        JSONObject response = new JSONObject()
                .put("lists", new org.json.JSONArray().put(new JSONObject().put("id", "a")).put(new JSONObject().put("id", "b")))
                .put("details", new JSONObject().put("a", good).put("b", bad));
        ArrayList<Package> packages = FacehubApi.getApi().getPackageApi().parserJson(response);
        // Only p1 comes out: parsing stops at b, the entry with the non-numeric collect.
        assertEquals(1, packages.size());
        assertEquals(10, packages.get(0).cover_detail.width);
    }

    @Test
    public void userLogsInFromTheLoginAnswerOnly() throws JSONException {
        User user = FacehubApi.getApi().getUser();
        JSONObject answer = new JSONObject().put("status", "ok").put("user", new JSONObject()
                .put("id", "u1").put("auth_token", "t1").put("nickname", "Ann").put("avatar", "http://x/a.png"));
        // Calls the handler directly with status 200 and no headers, as if the server had
        // answered.
        user.new LoginResponseHandler().onSuccess(200, null, answer);
        // Runs any task the handler queued on the main looper before the login state is read.
        ShadowLooper.idleMainLooper();
        assertTrue(user.isLoginin());
        assertEquals("t1", user.getToken());

        // A separate User on the same client and application, so the first user's login does not
        // carry over.
        User other = new User(FacehubApi.getApi().getClient(), org.robolectric.RuntimeEnvironment.getApplication());
        // This answer's user has an id but no auth_token, and the assertion below expects it not
        // to count as a login.
        other.new LoginResponseHandler().onSuccess(200, null, new JSONObject().put("status", "ok")
                .put("user", new JSONObject().put("id", "u2")));
        assertFalse(other.isLoginin());
    }
}
