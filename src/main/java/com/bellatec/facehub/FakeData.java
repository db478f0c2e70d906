/*
 * Builds static sample sections and series when initFakeData runs, and hands out the shared series
 * map and list, so every caller sees the same objects.
 */
package com.bellatec.facehub;

import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.api.Series;

import java.util.ArrayList;
import java.util.HashMap;

public class FakeData {
    private static HashMap<String, Section> fakeSections=new HashMap<String, Section>();
    private static HashMap<String, Series> fakeSeries=new HashMap<String, Series>();
    private static ArrayList<Series> fakeSeriesList=new ArrayList<Series>();

    private static final int FAKE_SECTION_COUNT=10;
    private static final int FAKE_SERIES_COUNT_EACH=5;

    public static void initFakeData(){
        for(int k=0;k<FAKE_SECTION_COUNT;k++){
            Section s=new Section();
            s.id="SECTION_ID"+k;
            int seriesCount=50;
            for(int i=0;i<seriesCount;i++){
                Series ss=new Series();
                ss.uid="Sid"+i;
                ss.name="Series_"+i;

                // Uids repeat as Sid0 to Sid49 in each section, so the map ends with 50 keys, all
                // holding the last section's series.
                fakeSeries.put(ss.uid,ss);
                // The list keeps every series, 50 per section, giving 500 after one call; each
                // further call adds 500 more.
                fakeSeriesList.add(ss);
            }

            fakeSections.put(s.id,s);
        }
    }

    /**
     * Returns the live static map, which stays empty until initFakeData runs.
     */
    public static HashMap<String,Series> getFakeSeries(){
        return fakeSeries;
    }

    public static ArrayList<Series> getFakeList(){
        return fakeSeriesList;
    }
}
