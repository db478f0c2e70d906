/*
 * Drives the main screen's emoticon preview from the Discovery tab's hot list against StubServer.
 * Each test begins with launchLoggedIn, which logs in a new random phone user, starts the launcher
 * activity and switches to Discovery; tapHot then opens the preview on a hot emoticon and waits
 * for its full-size file. Assertions read StubServer's lists, Weibo posts and user info, the local
 * DAOs, toasts, started intents and the Tencent.sent record, and reach private fields of
 * GifMovieView and HotItemViewHolder by reflection. Screens records every activity a test starts,
 * and settle destroys them and logs out after each test so the next one starts fresh.
 */
package com.bellatec.facehub.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.bellatec.facehub.activity.SendWeiboActivity;
import com.bellatec.facehub.adapter.viewholder.HotItemViewHolder;
import com.bellatec.facehub.db.dao.ListDAO;
import com.bellatec.facehub.db.dao.RecordEventDAO;
import com.bellatec.facehub.events.RecentUpdateEvent;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.ui.dialog.PluginWechatDialog;
import com.bellatec.facehub.ui.view.gifDisplay.GifMovieView;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.Preview;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The emoticon preview as the main screen opens it from the Discovery tab's hot list: showing the
 * emoticon, favouring it into a list, sending it to QQ, WeChat and Weibo, saving it to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * StubServer is started once for the class, before any test launches the app.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Holds each activity a test starts, so settle can pause, stop and destroy them.
     */
    protected final AppTestSupport.Screens screens = new AppTestSupport.Screens();
    protected FragmentActivity main;
    protected Preview preview;
    protected String userId;

    /**
     * Runs after every test, failed or not: lets timers run out, destroys the started screens and
     * logs out.
     */
    @After
    public void settle() throws Exception {
        screens.close();
    }

    /**
     * Advances the paused main looper's clock by this many milliseconds, running the timers and
     * animations due in that span without waiting in real time.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new phone user logged in, and the launcher activity of the manifest started. */
    protected void launchLoggedIn() throws Exception {
        // A user left logged in by an earlier test would end loginByPhone's wait before the new login.
        FacehubApi.getApi().logout();
        // The number is "137" plus eight digits: for a non-negative nanoTime the remainder lies in
        // 0..89999999, and adding 10000000 gives 10000000..99999999; for example 123456789012
        // leaves 66789012, giving 13776789012.
        AppTestSupport.loginByPhone("137" + (10000000 + System.nanoTime() % 90000000));
        userId = FacehubApi.getApi().getUser().getId();
        // The launcher activity is expected to be the main screen, a FragmentActivity holding the
        // preview and the tabs.
        main = (FragmentActivity) screens.launch();
        idle(4000); // the splash runs out
        // The preview is an overlay view inside the main screen, hidden until an emoticon is
        // tapped.
        preview = (Preview) main.findViewById(R.id.main2_preview);
        // Switching to Discovery makes the hot list load and bind its rows.
        main.findViewById(R.id.main2_radiobutton_discovery).performClick();
    }

    /** The Discovery tab's hot list once its emoticons have their files. */
    protected RecyclerView hotList() {
        final RecyclerView hot = (RecyclerView) main.findViewById(R.id.hot_rv);
        long end = System.currentTimeMillis() + 30000;
        // Waits until the adapter has more than two items and row 2 is bound, since tests tap rows
        // 0 and 1 and read row 2; each pass runs what the looper has due and sleeps so background
        // threads can deliver.
        while (!(hot.getAdapter() != null && hot.getAdapter().getItemCount() > 2 && hot.findViewHolderForAdapterPosition(2) != null)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no hot list");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return hot;
    }

    /** Taps the hot list's emoticon at this position and waits for the preview to show it with its file. */
    protected Emoticon tapHot(int position) {
        RecyclerView hot = hotList();
        // Taps the row's image view, not the row itself, since that view is the one that opens the
        // preview.
        hot.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_hot_image_view).performClick();
        // Half a second of looper time lets the opening animation finish before visibility is
        // checked.
        idle(500);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // A FULL file path on the current emoticon means its download has finished.
        AppTestSupport.await(() -> preview.getCurrentEmoticon() != null
                && preview.getCurrentEmoticon().getFilePath(Emoticon.Size.FULL) != null);
        return preview.getCurrentEmoticon();
    }

    /** The emoticon ids of the user's list of this name on the web service replacement, or null. */
    @SuppressWarnings("unchecked")
    protected List<String> serverList(String name) {
        // Each list map from StubServer has a name and its contents as emoticon ids; null when no
        // list has the name, which lets callers wait for a new list to appear.
        for (Map<String, Object> list : StubServer.lists(userId)) {
            if (name.equals(list.get("name"))) return (List<String>) list.get("contents");
        }
        return null;
    }
    /**
     * Reads the emoticon bound to the hot row at this position from the holder's private field,
     * without opening the preview.
     */
    private static Emoticon hotEmoticon(RecyclerView hot, int position) {
        try {
            Field f = HotItemViewHolder.class.getDeclaredField("emoticon");
            f.setAccessible(true);
            return (Emoticon) f.get(hot.findViewHolderForAdapterPosition(position));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the movie of the page's GifMovieView, else its bitmap, else null while the image has
     * not loaded; callers await a non-null value before casting it.
     */
    private static Object shown(View page) {
        try {
            View image = page.findViewById(R.id.preview_image);
            for (String name : new String[]{"mMovie", "mBitmap"}) {
                Field f = GifMovieView.class.getDeclaredField(name);
                f.setAccessible(true);
                if (f.get(image) != null) return f.get(image);
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page the preview's pager shows now. */
    private View currentPage() {
        // The pager keeps neighbouring pages as children; the one on screen is the child whose
        // left edge equals the pager's scroll, e.g. with pages 1080 wide, item 2 is at scroll 2160
        // and left 2160.
        ViewPager pager = (ViewPager) preview.findViewById(R.id.preview_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page in view");
    }

    /**
     * inJustDecodeBounds makes decodeFile fill outWidth and outHeight without decoding the pixels.
     */
    private static BitmapFactory.Options size(String file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, o);
        return o;
    }

    /**
     * Compares only dimensions, so a copy in another format, such as the GIF handed to the plugin,
     * still matches its source.
     */
    private static void assertSameSize(String expectedFile, String actualFile) {
        BitmapFactory.Options e = size(expectedFile), a = size(actualFile);
        // Guards against both files failing to decode and matching on the same failure values.
        assertTrue(e.outWidth > 0);
        assertEquals(e.outWidth, a.outWidth);
        assertEquals(e.outHeight, a.outHeight);
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the package manager know WeChat (com.tencent.mm), as a device that has it installed. */
    private static void installWechat() {
        // A package with only the name is enough for package-manager lookups of com.tencent.mm to
        // succeed, which is what the app's WeChat check sees.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * The action of the intent the app starts to hand an emoticon to the WeChat plugin.
     */
    private static final String PLUGIN_ACTION = "com.bellatec.facehub.plugin.wechat.intent.ACTION_SEND_V2";

    /** The next activity the app started with this action, or null. */
    private Intent nextStarted(String action) {
        Intent next;
        // Drains the queue of started activities, discarding those with other actions, so a later
        // call does not see them again.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (action.equals(next.getAction())) return next;
        }
        return null;
    }

    @Test
    public void previewShowsTheEmoticonEachTimeItOpens() throws Exception {
        launchLoggedIn();
        Emoticon first = tapHot(0);
        AppTestSupport.await(() -> shown(currentPage()) != null);
        Bitmap still = (Bitmap) shown(currentPage());
        // The still's width must equal the decoded width of the full-size file, proving the page
        // shows that file.
        assertEquals(size(first.getFilePath(Emoticon.Size.FULL)).outWidth, still.getWidth());

        preview.hide();
        // Idling past the hide animation lets the visibility reach GONE.
        idle(1000);
        assertEquals(View.GONE, preview.getVisibility());
        // The second opening replaces the pages of the first (PreviewAdapter.destroyItem).
        Emoticon second = tapHot(1);
        // Compares references: the second tap must give a different Emoticon object from the
        // first.
        assertTrue(second != first);
        AppTestSupport.await(() -> shown(currentPage()) != null);

        // A gif of the same list: Robolectric decodes no android.graphics.Movie, so the gif view
        // shows its first frame as a still image.
        ViewPager pager = (ViewPager) preview.findViewById(R.id.preview_pager);
        // Steps the pager through items 0, 1, 2… without smooth scrolling until the current
        // emoticon is a GIF, relying on the opened list holding one.
        for (int i = 0; preview.getCurrentEmoticon().getFormat() != Emoticon.Format.GIF; i++) {
            pager.setCurrentItem(i, false);
            idle(100);
        }
        AppTestSupport.await(() -> shown(currentPage()) != null);
        // The gif's first frame is checked against the full-size file's width, like the still
        // above.
        assertEquals(size(preview.getCurrentEmoticon().getFilePath(Emoticon.Size.FULL)).outWidth, ((Bitmap) shown(currentPage())).getWidth());
    }

    /** The main screen's own collect drawer (the random page holds another one). */
    private View mainDrawer() {
        // Scans only the direct siblings of the preview, because a findViewById from the main
        // screen could return the random page's drawer with the same id.
        ViewGroup content = (ViewGroup) main.findViewById(R.id.main2_preview).getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getId() == R.id.collect_drawer) return content.getChildAt(i);
        }
        return null;
    }

    private RecyclerView openDrawer() {
        // The favour button opens the drawer; its list has the new-list item at position 0 and the
        // user's lists from position 1.
        main.findViewById(R.id.favor_btn_group).performClick();
        idle(500);
        assertEquals(View.VISIBLE, mainDrawer().getVisibility());
        final RecyclerView lists = (RecyclerView) mainDrawer().findViewById(R.id.horizontal_list);
        // Waits for at least one of the user's lists to be bound at position 1.
        AppTestSupport.await(() -> lists.getAdapter().getItemCount() > 1 && lists.findViewHolderForAdapterPosition(1) != null);
        return lists;
    }

    @Test
    public void theHotListsRowsLeaveTheEventBusWithTheScreen() throws Exception {
        launchLoggedIn();
        RecyclerView.ViewHolder row = hotList().findViewHolderForAdapterPosition(0);
        // The row is registered on the default bus while the screen lives.
        assertTrue(EventBus.getDefault().isRegistered(row));   // it hears the preview's likes
        // Closing destroys the main screen, which must unregister its hot list rows.
        screens.close();
        assertFalse(EventBus.getDefault().isRegistered(row));
    }

    @Test
    public void favourPutsTheEmoticonIntoTheChosenList() throws Exception {
        launchLoggedIn();
        Emoticon emo = tapHot(0);
        RecyclerView lists = openDrawer();
        // The first local list is the one expected at drawer position 1.
        com.bellatec.facehub.models.List chosen = FacehubApi.getApi().getLists().get(0);
        // The emoticon must not already be in the list, so the wait below proves the tap added it.
        assertFalse(serverList(chosen.getName()).contains(emo.getUId()));
        lists.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Checks StubServer first and then the local database, since the app writes both; the
        // drawer then closes on its own.
        AppTestSupport.await(() -> serverList(chosen.getName()).contains(emo.getUId()));
        AppTestSupport.await(() -> ListDAO.findBy("UID", chosen.getUid()).getEmoticons().contains(emo));
        assertEquals("已收藏", lastToast());
        AppTestSupport.await(() -> mainDrawer().getVisibility() == View.GONE);
    }

    /** Opens the drawer's "new list" item and answers its dialog with this name. */
    private void newList(String name) {
        RecyclerView lists = openDrawer();
        // Position 0 is the new-list item; tapping it opens an AlertDialog with a name field.
        lists.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    @Test
    public void favourIntoANewListMadeFromTheDrawer() throws Exception {
        launchLoggedIn();
        Emoticon emo = tapHot(0);
        newList("旅行");
        // serverList is null until the list exists, hence the null check before contains.
        AppTestSupport.await(() -> serverList("旅行") != null && serverList("旅行").contains(emo.getUId()));
        AppTestSupport.await(() -> {
            com.bellatec.facehub.models.List local = ListDAO.findBy("NAME", "旅行");
            return local != null && local.getEmoticons().contains(emo);
        });
    }

    @Test
    public void aNewListNeedsAName() throws Exception {
        launchLoggedIn();
        tapHot(0);
        // The list count is read before the attempt so an extra list on StubServer would show.
        int before = StubServer.lists(userId).size();
        newList("");
        assertEquals("列表名称不得为空哦", lastToast());
        idle(1000);
        // After a second of looper time, StubServer still has the same number of lists: the empty
        // name created none.
        assertEquals(before, StubServer.lists(userId).size());
    }

    @Test
    public void theHotListsHeartFavoursAnEmoticonAndTakesItOutAgain() throws Exception {
        launchLoggedIn();
        RecyclerView hot = hotList();
        Emoticon emo = hotEmoticon(hot, 0);
        String system = null;
        // The heart favours into the list of type default_system, so its name is looked up from
        // the user's lists.
        for (com.bellatec.facehub.models.List l : FacehubApi.getApi().getLists()) if ("default_system".equals(l.getType())) system = l.getName();
        final String name = system;
        assertFalse(serverList(name).contains(emo.getUId()));

        hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_hot_collect).performClick();
        AppTestSupport.await(() -> serverList(name).contains(emo.getUId()));
        Thread.sleep(1100); // the heart takes one tap a second
        hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_hot_collect).performClick();
        AppTestSupport.await(() -> !serverList(name).contains(emo.getUId()));
        // Taking the emoticon out must reach the local list as well as StubServer.
        AppTestSupport.await(() -> !ListDAO.findBy("NAME", name).getEmoticons().contains(emo));
    }

    @Test
    public void sendToQQHandsQQTheEmoticonsFile() throws Exception {
        launchLoggedIn();
        Emoticon emo = tapHot(0);
        // Tencent.sent records each bundle handed over for a QQ share; the count before the tap
        // tells the new one apart.
        int before = Tencent.sent.size();
        main.findViewById(R.id.qq_btn_group).performClick();
        AppTestSupport.await(() -> Tencent.sent.size() > before);
        Bundle share = Tencent.sent.get(Tencent.sent.size() - 1);
        assertEquals("qq", share.getString("share_target"));
        assertEquals(5, share.getInt("req_type"));
        // The shared image must have the same dimensions as the emoticon's full-size file.
        assertSameSize(emo.getFilePath(Emoticon.Size.FULL), share.getString("imageLocalUrl"));
    }

    @Test
    public void sendToWechatHandsThePluginTheEmoticonAsAGif() throws Exception {
        launchLoggedIn();
        installWechat();
        Emoticon emo = tapHot(0);
        main.findViewById(R.id.wechat_btn_group).performClick();
        idle(600);
        Intent sent = nextStarted(PLUGIN_ACTION);
        assertNotNull(sent);
        assertEquals("friends", sent.getStringExtra("wechat_send_type"));
        String file = sent.getStringExtra("emoticon_path_facehub");
        // Reads the first six bytes, the signature of a GIF file, to prove the plugin gets the
        // emoticon as a GIF89a.
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(file)) {
            // A count of six means the file holds at least the full signature.
            assertEquals(6, in.read(head));
        }
        assertEquals("GIF89a", new String(head, "US-ASCII"));
        assertSameSize(emo.getFilePath(Emoticon.Size.FULL), file);
    }

    @Test
    public void wechatNeedsWechatAndItsPlugin() throws Exception {
        launchLoggedIn();
        tapHot(0);
        main.findViewById(R.id.wechat_btn_group).performClick();
        idle(600);
        // Without WeChat the app shows a toast and starts no plugin intent.
        assertEquals("未安装微信，无法发送", lastToast());
        assertEquals(null, nextStarted(PLUGIN_ACTION));

        installWechat();
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the uninstalled plugin cannot be started and the app must offer its download dialog
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        idle(400);
        main.findViewById(R.id.wechat_btn_group).performClick();
        idle(600);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("download_plugin") instanceof PluginWechatDialog);
    }

    @Test
    public void aSendUpdatesTheRecentEmoticonsAndRecordsTheUse() throws Exception {
        launchLoggedIn();
        installWechat();
        Emoticon emo = tapHot(1);
        // listen registers on the shared default bus, so the finally block unregisters it.
        AppTestSupport events = new AppTestSupport().listen();
        try {
            // The count is read before the tap, so the +1 awaited below is this send.
            double used = sentCount();
            main.findViewById(R.id.timeline_btn_group).performClick();
            idle(600);
            assertNotNull(nextStarted(PLUGIN_ACTION));
            events.awaitEvent(RecentUpdateEvent.class);
            // The sent emoticon becomes the first of the recent list.
            assertEquals(emo, FacehubApi.getApi().getListContainer().get("recent").getEmoticons().get(0));
            AppTestSupport.await(() -> sentCount() == used + 1);
            boolean recorded = false;
            // The send is recorded under key S5 with the emoticon's id as click id.
            for (RecordEvent e : RecordEventDAO.selectByEventKey("S5")) recorded |= emo.getUId().equals(e.clickId);
            assertTrue(recorded);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** The user's count of sent emoticons on the web service replacement. */
    private double sentCount() {
        try {
            com.bellatec.facehub.models.User u = FacehubApi.getApi().getUser();
            // Asks StubServer for the user's info with the current id and token.
            URL url = new URL("http://www.stickers.example/users/user_info?user_id=" + u.getId() + "&auth_token=" + u.getToken());
            try (InputStream in = url.openStream()) {
                String body = new String(in.readAllBytes(), "UTF-8");
                // Pulls the integer after send_emo from the JSON body; assertTrue prints the body
                // when the field is missing, and the value is returned as a double for comparison
                // with used + 1.
                Matcher m = Pattern.compile("\"send_emo\"\\s*:\\s*(\\d+)").matcher(body);
                assertTrue(body, m.find());
                return Double.parseDouble(m.group(1));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void weiboPostsTheTypedTextWithTheEmoticon() throws Exception {
        launchLoggedIn();
        Emoticon emo = tapHot(0);
        main.findViewById(R.id.weibo_btn_group).performClick();
        Intent next;
        // Skips other started activities until SendWeiboActivity or an empty queue.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !SendWeiboActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        assertEquals(emo.getUId(), next.getStringExtra("emoticonId"));
        // Started through screens so settle destroys it after the test.
        SendWeiboActivity weibo = screens.start(SendWeiboActivity.class, next);
        EditText text = (EditText) weibo.findViewById(R.id.weibo_text);
        // The text field comes prefilled with the hashtag; the typed text is appended after it.
        assertEquals("#面馆表情#", text.getText().toString());
        text.append("今天好开心");
        int before = StubServer.weiboPosts().size();
        double used = sentCount();
        weibo.findViewById(R.id.send_weibo).performClick();
        // The activity finishes once the post has gone through.
        AppTestSupport.await(weibo::isFinishing);
        assertEquals("分享成功!", lastToast());
        AppTestSupport.await(() -> sentCount() == used + 1);
        List<Map<String, Object>> posts = StubServer.weiboPosts();
        assertEquals(before + 1, posts.size());
        // Posts are appended, so index before is the new post.
        Map<String, Object> post = posts.get(before);
        assertEquals("#面馆表情#今天好开心", post.get("status"));
        // The post's pic is the Base64 of the emoticon's PNG file.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(emo.getPngPath()).toPath()),
                java.util.Base64.getDecoder().decode((String) post.get("pic"))));
    }

    @Test
    public void saveCopiesTheEmoticonIntoTheGallery() throws Exception {
        launchLoggedIn();
        Emoticon emo = tapHot(0);
        main.findViewById(R.id.download_btn_group).performClick();
        idle(300);
        // The saved copy is expected in a folder under external storage, named by the emoticon's
        // id and its lowercased format.
        File saved = new File(Environment.getExternalStorageDirectory(), "面馆表情/" + emo.getUId() + "." + emo.getFormat().toString().toLowerCase());
        assertTrue(saved.exists());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(emo.getFilePath(Emoticon.Size.FULL)).toPath()), Files.readAllBytes(saved.toPath())));
        assertEquals("下载成功！\n已下载至\"手机存储/面馆表情\"", lastToast());
        boolean scanned = false;
        // A media scanner broadcast for the saved file's path is needed so the gallery finds it.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getData().getPath().equals(saved.getPath());
        }
        assertTrue(scanned);
    }

    @Test
    public void anEmoticonWhoseDownloadFailsIsNotSent() throws Exception {
        launchLoggedIn();
        RecyclerView hot = hotList();
        // Row 2 is the one hotList waits to be bound, kept apart from the rows other tests tap.
        Emoticon emo = hotEmoticon(hot, 2);
        AppTestSupport.await(() -> emo.getFilePath(Emoticon.Size.FULL) != null);
        String url = emo.getFileUrl(Emoticon.Size.FULL);
        try {
            // The image store no longer has the file.
            new File(emo.getFilePath(Emoticon.Size.FULL)).delete();
            emo.setFilePath(Emoticon.Size.FULL, null);
            // Clearing the path and pointing at a missing image forces a new download that fails.
            emo.setFileUrl(Emoticon.Size.FULL, "http://www.stickerland.example/images/gone.png");
            hot.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_hot_image_view).performClick();
            // The tap opens the preview on this emoticon and starts the download, which ends in
            // DOWNLOAD_FAIL.
            AppTestSupport.await(() -> emo.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL);
            assertEquals(emo, preview.getCurrentEmoticon());
            // The page keeps the loading image of the app's assets.
            assertEquals(128, ((Bitmap) shown(currentPage())).getWidth());
            int before = Tencent.sent.size();
            // With no file, the QQ button only shows the loading toast and sends nothing.
            main.findViewById(R.id.qq_btn_group).performClick();
            idle(500);
            assertTrue(ShadowToast.showedToast("图片加载中，请稍等！"));
            assertEquals(before, Tencent.sent.size());
        } finally {
            // Restores the URL and clears the fail status on the shared Emoticon object even when
            // an assertion fails.
            emo.setFileUrl(Emoticon.Size.FULL, url);
            emo.setDownloadStatus(Emoticon.DownloadStatus.NONE);
        }
    }
}
