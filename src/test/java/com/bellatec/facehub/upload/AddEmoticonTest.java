/*
 * Robolectric tests that drive the app's ways of adding emoticons from the phone against the stub
 * server, then check what the server recorded. Each test starts the server and logs in its own
 * phone number through login, which waits until FacehubApi reports that user. The tests then work
 * the UI: the Collect tab's add dialog and the gallery picker, a share intent handled by
 * UploadActivity and forwarded to MainActivity, and a share of a file that does not exist. Results
 * are read back through upload(), which finds a StubServer upload record by filename and current
 * user id, and through the app's own List models. image() copies the same placeholder PNG under
 * each name, so uploads are told apart by filename rather than by content.
 */
package com.bellatec.facehub.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.mineField.MineFragment;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.ui.activitiy.UploadActivity;
import com.bellatec.facehub.ui.dialog.AddEmoticonDialog;
import com.bellatec.facehub.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Adding emoticons from the phone: picked in the gallery, or shared by another app. */
@RunWith(RobolectricTestRunner.class)
public class AddEmoticonTest {

    /**
     * The gallery path end to end: the upload must carry the shown list's id, the list model must
     * gain an emoticon whose UId is the upload key, and the grid must grow to match.
     */
    @Test
    public void pickedImageIsUploadedIntoTheCurrentList() throws Exception {
        AppTestSupport.startServer();
        login("13900001302");
        String userId = FacehubApi.getApi().getUser().getId();
        // Waiting on the first list's uid matching the server's first list for this user makes
        // sure the loaded lists belong to this user, not to one left from an earlier test.
        FacehubApi.getApi().getAll();       // as the Collect tab does for a logged-in user
        AppTestSupport.await(() -> !FacehubApi.getApi().getLists().isEmpty()
                && FacehubApi.getApi().getLists().get(0).getUid().equals(StubServer.lists(userId).get(0).get("id")));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity main = controller.get();
        // The Collect tab's own view, as CollectFragment sets it up
        MineFragment mine = new MineFragment(main);
        // The view is built and wired by hand before being set as content, and
        // controller.visible() follows so the grid is laid out before it is clicked.
        mine.initView();
        mine.setMain2Activity(main);
        main.setContentView(mine);
        controller.visible();
        mine.jump2List();
        // Idling the main looper for a second lets the fade to the list's emoticons finish;
        // without it the grid may not yet hold the list's cells.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);     // the list fades over to its emoticons
        // The List object is taken after the jump and kept, because later checks poll this same
        // object's emoticons.
        List list = FacehubApi.getApi().getLists().get(0);

        GridView grid = (GridView) mine.findViewById(R.id.dynamic_grid);
        // Position 0 is the add cell, so the click opens AddEmoticonDialog;
        // executePendingTransactions commits it so getFragments() can find it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);      // the "add" cell
        main.getSupportFragmentManager().executePendingTransactions();
        AddEmoticonDialog dialog = (AddEmoticonDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddEmoticonDialog).findFirst().get();
        AppTestSupport.withText(dialog.getDialog(), "从手机导入").performClick();
        // The "从手机导入" entry must start a picker for result, with ACTION_PICK and
        // Constants.RESULT_LOAD_IMAGE as the request code checked below.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Constants.RESULT_LOAD_IMAGE, pick.requestCode);
        File image = image("picked.png");
        // The pick intent is handed back with RESULT_OK and the file URI as data, as a gallery
        // would answer.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // The upload runs in the background, so the record is polled until it appears; upload()
        // returns null until then.
        AppTestSupport.await(() -> upload("picked.png") != null);
        assertEquals(list.getUid(), upload("picked.png").get("list_id"));
        String key = (String) upload("picked.png").get("key");
        AppTestSupport.await(() -> containsEmoticon(list, key));
        // The grid holds one cell more than the list's emoticons, the add cell, so the count
        // equals size plus one once the new emoticon is shown.
        AppTestSupport.await(() -> list.getEmoticons().size() + 1 == grid.getAdapter().getCount());
    }

    /**
     * A share from another app must reach UploadActivity, be forwarded to MainActivity, and end
     * with the upload's key inside the server list named "快速上传".
     */
    @Test
    public void sharedImageArrivesInQuickUploadList() throws Exception {
        AppTestSupport.startServer();
        login("13900001303");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image("shared.png")));
        java.util.List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0);
        // queryIntentActivities resolves against the manifest, so this proves UploadActivity is
        // offered as a target for an image/png ACTION_SEND.
        assertTrue(targets.stream().anyMatch(t -> t.activityInfo.name.equals(UploadActivity.class.getName())));

        // setClass makes the share intent explicit; setup() runs the activity through create,
        // start and resume.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, share.setClass(RuntimeEnvironment.getApplication(), UploadActivity.class)).setup().get();
        Intent forwarded = shadowOf(upload).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(upload.isFinishing());          // it leaves no empty screen behind
        // Only create() is run, so the upload must already start from MainActivity's onCreate.
        Robolectric.buildActivity(MainActivity.class, forwarded).create();

        AppTestSupport.await(() -> upload("shared.png") != null);
        String userId = FacehubApi.getApi().getUser().getId();
        AppTestSupport.await(() -> StubServer.lists(userId).stream().anyMatch(l -> "快速上传".equals(l.get("name"))
                && ((java.util.List<?>) l.get("contents")).contains(upload("shared.png").get("key"))));
    }

    @Test
    public void unreadableImageIsNotUploaded() throws Exception {
        AppTestSupport.startServer();
        login("13900001304");
        // The file is never written, so the shared URI points at nothing and reading it fails.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(missing))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, share).create();

        AppTestSupport.await(() -> ShadowToast.showedToast("上传失败，请重试！"));
        // Checked only after the toast, so the app has already given up and no record can still
        // arrive.
        assertEquals(null, upload("gone.png"));
    }

    /** Logs a new phone user in and waits until the app has switched to that user (a user from another test may still be logged in). */
    public static void login(String phone) {
        AppTestSupport.loginByPhone(phone);
        // Polls until the current user id maps to this phone on the server; phoneOf gives null for
        // ids the server does not know, which keeps the wait going instead of failing.
        AppTestSupport.await(() -> phone.equals(phoneOf(FacehubApi.getApi().getUser().getId())));
    }

    private static Object phoneOf(String userId) {
        try {
            return StubServer.user(userId).get("phone");
        } catch (IllegalStateException unknownToTheServer) {
            return null;
        }
    }

    /** An image file on the phone (one of the placeholder images). */
    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // REPLACE_EXISTING lets the same name be copied again when the file already exists in the
        // cache.
        Files.copy(new File("stubs/server/data/images/blue.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static Map<String, Object> upload(String filename) {
        String userId = FacehubApi.getApi().getUser().getId();
        for (Map<String, Object> u : StubServer.uploads()) {
            // A record counts only when both its filename and its user_id match, so uploads of
            // other users are skipped; null comes back when none matches.
            if (filename.equals(u.get("filename")) && userId.equals(u.get("user_id"))) return u;
        }
        return null;
    }

    private static boolean containsEmoticon(List list, String id) {
        // A linear scan by UId over the list's current emoticons.
        for (Emoticon e : list.getEmoticons()) if (id.equals(e.getUId())) return true;
        return false;
    }
}
