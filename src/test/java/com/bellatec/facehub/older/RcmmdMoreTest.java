package com.bellatec.facehub.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.RcmmdMoreActivity;
import com.bellatec.facehub.api.Recommend;
import com.bellatec.facehub.http.api.FacehubApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/** The recommend section's "more" screen: the section's packages, page by page as the list scrolls to its end. */
@RunWith(RobolectricTestRunner.class)
// the recommend sections come over https: the stub server's TLS (the JDK's) fails under the Conscrypt provider
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RcmmdMoreTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Loads the recommend page's sections, as the recommend page does before its "more" is tapped, and opens the screen. */
    private static RcmmdMoreActivity open(String sectionId) {
        Recommend recommend = FacehubApi.getApi().getRecommend();
        recommend.getSectionsFromServer();
        AppTestSupport.await(() -> recommend.getSectionById("ss02") != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RcmmdMoreActivity.class).putExtra("sectionId", sectionId);
        assertNotNull(intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0));
        return Robolectric.buildActivity(RcmmdMoreActivity.class, intent).setup().get();
    }

    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.more_item_name);
            if (name != null) names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheSectionsPackagesAndLoadsTheNextPageAtTheEnd() {
        RcmmdMoreActivity a = open("ss02");
        assertEquals("日常", ((TextView) a.findViewById(R.id.rcmmd_more_title_text)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.rcmmd_more_list);
        // the first page: ten of the section's eleven packages, and the footer row
        AppTestSupport.await(() -> list.getAdapter().getCount() == 11 && shownNames(list).contains("开心每一天"));
        assertEquals("上班也要有表情", ((TextView) list.getChildAt(1).findViewById(R.id.more_item_subtitle)).getText().toString());

        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.await(() -> list.getAdapter().getCount() == 12);
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.await(() -> shownNames(list).contains("随手一发"));
    }

    @Test
    public void anUnknownSectionShowsAnEmptyListWithTheDefaultTitle() {
        RcmmdMoreActivity a = open("no-such-section");
        AppTestSupport.await(() -> true);
        assertEquals("更多表情包", ((TextView) a.findViewById(R.id.rcmmd_more_title_text)).getText().toString());
        assertEquals(0, ((ListView) a.findViewById(R.id.rcmmd_more_list)).getAdapter().getCount());
    }
}
