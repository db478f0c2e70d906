/*
 * Drives the app's web-service calls through FacehubApi against the stub server, then checks the
 * answers or the server's stored state. The calls are asynchronous. Results arrive through
 * callbacks, through events gathered by an AppTestSupport listener, or as changes in the server's
 * data. For that reason every test waits with await or awaitEvent before asserting. The cases are
 * phone login with list create and add, a refused verification code, keyword search, and
 * package-detail lookups. The lookups use Handler, which puts each answer or error into its own
 * array slot.
 */
package com.bellatec.facehub.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.models.PackageDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The app's own calls, as BaseApplication sets them up, against the web service replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void phoneLoginThenListsCreateAndAdd() {
        AppTestSupport.loginByPhone("13800000001");
        FacehubApi api = FacehubApi.getApi();
        // The server keeps the user's record under the id the app received, including the phone it
        // logged in with.
        assertEquals("13800000001", StubServer.user(api.getUser().getId()).get("phone"));

        api.getAll();
        // Waits until the user's lists have arrived before a new one is created.
        AppTestSupport.await(() -> !api.getLists().isEmpty());

        // The listener is attached before the add, so the add's ResultEvent cannot be missed.
        AppTestSupport events = new AppTestSupport().listen();
        // A one-element array lets the anonymous callback hand its list to the await lambda, which
        // may only capture effectively final locals.
        final List[] created = new List[1];
        api.getListApi().create("cats", new ListCreateInterface() {
            @Override
            public void onListCreated(List list) {
                created[0] = list;
            }

            @Override
            public void onFail() {
            }
        });
        AppTestSupport.await(() -> created[0] != null);
        api.getListApi().add(created[0], new ArrayList<>(Arrays.asList(Emoticon.getUnique("e01"))));
        // awaitEvent returns the first ResultEvent. The following await also demands one of type
        // add_emotion, since other results can arrive first.
        events.awaitEvent(ResultEvent.class);
        AppTestSupport.await(() -> events.events.stream().anyMatch(e -> e instanceof ResultEvent
                && ((ResultEvent) e).type == ResultEvent.Type.add_emotion));

        Map<String, Object> stored = null;
        // If several lists are named "cats" the last one wins. If none is, stored stays null and
        // the assertion below fails with a NullPointerException.
        for (Map<String, Object> l : StubServer.lists(api.getUser().getId())) {
            if ("cats".equals(l.get("name"))) stored = l;
        }
        assertEquals(Arrays.asList("e01"), stored.get("contents"));
    }

    @Test
    public void wrongCodeIsRefused() {
        AppTestSupport events = new AppTestSupport().listen();
        FacehubApi.getApi().getUser().getVerifyCode("13800000002");
        AppTestSupport.await(() -> StubServer.lastCode("13800000002") != null);
        // Picks a code that differs from the one the server issued: "1111" if that code is "0000",
        // otherwise "0000".
        String wrong = StubServer.lastCode("13800000002").equals("0000") ? "1111" : "0000";
        FacehubApi.getApi().getUser().Login("13800000002", "secret", "login", wrong, null);
        assertEquals(Status.Type.fail, events.awaitEvent(LoginEvent.class).status.type);
    }

    @Test
    public void searchFindsEmoticonsByKeyword() {
        AppTestSupport events = new AppTestSupport().listen();
        FacehubApi.getApi().getEmoticonApi().searchFromServer("dog", 0, 10, false);
        ResultEvent result = events.awaitEvent(ResultEvent.class);
        assertEquals("e05", result.results.get(0).uid);
    }

    @Test
    public void packageDetailAndAnUnknownPackage() {
        final Object[] answers = new Object[2];
        // pk01 fills slot 0 and pk99 fills slot 1, so the two concurrent answers cannot overwrite
        // each other.
        FacehubApi.getApi().getPackageDetailApi().get("pk01", new Handler(answers, 0));
        FacehubApi.getApi().getPackageDetailApi().get("pk99", new Handler(answers, 1));
        // Both requests are in flight together; the test goes on only when both slots hold
        // something.
        AppTestSupport.await(() -> answers[0] != null && answers[1] != null);
        assertEquals("pk01", ((PackageDetail) answers[0]).id);
        // The unknown package ends in onError, so its slot holds an Exception instead of a
        // PackageDetail.
        assertTrue(answers[1] instanceof Exception);
    }

    /**
     * Keeps the outcome of one request in a fixed slot of a shared array: the response object on
     * success, an exception on error.
     */
    private static class Handler implements ResultHandlerInterface {
        final Object[] answers;
        final int slot;

        Handler(Object[] answers, int slot) {
            this.answers = answers;
            this.slot = slot;
        }

        @Override
        public void onResponse(Object object) {
            answers[slot] = object;
        }

        @Override
        public void onError(Exception error) {
            // A null error is replaced by a new Exception, so the slot is still filled and the
            // instanceof check holds.
            answers[slot] = error == null ? new Exception() : error;
        }
    }
}
