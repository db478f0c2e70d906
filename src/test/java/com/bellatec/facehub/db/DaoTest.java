/*
 * Checks each DAO by writing through it and reading back through the same DAO, so a failure points
 * at that write and read pair. Each test uses its own keys, uids and ids. Only the reload case
 * calls any setup, EmoticonDAO.init, and only to read the rows back.
 */
package com.bellatec.facehub.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bellatec.facehub.db.dao.EmoticonDAO;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.db.dao.ListDAO;
import com.bellatec.facehub.db.dao.MessageDAO;
import com.bellatec.facehub.db.dao.PackageDAO;
import com.bellatec.facehub.db.dao.RecordEventDAO;
import com.bellatec.facehub.db.dao.SearchHistoryDAO;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.models.Message;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.models.RecordEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Round trips through the app's database, as BaseApplication creates it. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void keyValueSaveReplacesAndDeleteEmpties() {
        KeyValueDAO.save("k", "one");
        // A second save under the same key must replace the value, not add another, so find
        // returns the later one.
        KeyValueDAO.save("k", "two");
        assertEquals("two", KeyValueDAO.find("k"));
        KeyValueDAO.delete("k");
        // After delete, find reports the missing key as an empty string rather than null.
        assertEquals("", KeyValueDAO.find("k"));
    }

    @Test
    public void emoticonsSurviveAReload() {
        Emoticon emo = Emoticon.getUnique("e1");
        // Nothing is saved explicitly, so the test relies on these setters storing the values
        // before EmoticonDAO.init reloads them. The format goes in as "gif" and comes back as
        // Format.GIF.
        emo.setFormat("gif").setWidth(40).setHeight(30);
        emo.setFileUrl(Emoticon.Size.FULL, "http://www.emoji-service.example/e1.gif");
        emo.setFilePath(Emoticon.Size.FULL, "/tmp/e1.gif");
        EmoticonDAO.init();
        Emoticon back = Emoticon.getUnique("e1");
        assertEquals(Emoticon.Format.GIF, back.getFormat());
        assertEquals(30, back.getHeight());
        assertEquals("/tmp/e1.gif", back.getFilePath(Emoticon.Size.FULL));
        assertEquals("http://www.emoji-service.example/e1.gif", back.getFileUrl(Emoticon.Size.FULL));
        // After the reload, getUnique still hands out a single shared instance per uid.
        assertSame(back, Emoticon.getUnique("e1"));
    }

    @Test
    public void listKeepsItsEmoticonsInOrderAndAppends() {
        // A second list, l0, sits in the table, so findBy must pick l1 by its uid and not just
        // return the only row.
        ListDAO.save(new List("l0"));
        List list = new List("l1");
        list.setName("mine");
        list.setEmoticons(new ArrayList<>(Arrays.asList(Emoticon.getUnique("a"), Emoticon.getUnique("b"))));
        ListDAO.save(list);
        List back = ListDAO.findBy("uid", "l1");
        assertEquals("mine", back.name);
        // Index 1 holding b shows the stored order matches the order the emoticons were given in.
        assertEquals("b", back.getEmoticons().get(1).uid);

        List more = new List("l1");
        more.setName("mine");
        more.setEmoticons(new ArrayList<>(Arrays.asList(Emoticon.getUnique("c"))));
        // saveNotUpdate on a uid that already exists appends to the stored row: a and b plus c
        // gives 3, not 1.
        ListDAO.saveNotUpdate(more);
        assertEquals(3, ListDAO.findBy("uid", "l1").getEmoticons().size());
        // more receives the id of the row it merged into, so findById with that id reaches l1.
        assertEquals("l1", ListDAO.findById(more.id).uid);          // the row it was merged into

        // Deleting through the earlier loaded object removes the whole row, appended emoticon
        // included.
        ListDAO.delete(back);
        assertNull(ListDAO.findBy("uid", "l1"));
    }

    @Test
    public void packageIsSavedOncePerSection() {
        Package pkg = new Package();
        pkg.id = "p1";
        pkg.name = "cats";
        pkg.file_path = "/p1";
        pkg.source = "maker";
        // save returns true only when the package is new to that section. The same id and section
        // a second time gives false.
        assertTrue(PackageDAO.save(pkg, "hot"));
        assertFalse(PackageDAO.save(pkg, "hot"));
        // The package's source is read back as author_name.
        assertEquals("maker", PackageDAO.selectAllBySection("hot").get(0).author_name);
    }

    @Test
    public void recordEventsCountUp() {
        // values()[0] takes whichever key comes first, so the test does not depend on a particular
        // key.
        RecordEvent event = new RecordEvent(RecordEvent.EventKey.values()[0], "click");
        RecordEventDAO.save(event);
        RecordEventDAO.save(event);
        // Two saves of the same event count 2, so each save adds one rather than being merged.
        assertEquals(2, RecordEventDAO.getDataCount(event));
    }

    @Test
    public void messagesAndSearchHistoryRoundTrip() {
        // generateWelcomeMessage also stores the message, which is why findAll returns it first.
        Message message = MessageDAO.generateWelcomeMessage();
        assertEquals(message.body, MessageDAO.findAll().get(0).body);

        SearchHistoryDAO.save(new ArrayList<>(Arrays.asList("cat", "dog")));
        // The search history comes back in the order it was saved.
        assertEquals(Arrays.asList("cat", "dog"), SearchHistoryDAO.get());
    }
}
