/*
 * Persists the followed series as one comma-joined uid string under the "FollowSeries" key-value
 * entry, and restore rebuilds that list, marking each restored series as favored.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.http.api.Logger;

import java.util.ArrayList;

public class FollowSeriesDAO {


    public static void save(ArrayList<Series> seriesArrayList){
        StringBuilder sb=new StringBuilder();

        for(Series series:seriesArrayList){
            sb.append(series.uid);
            sb.append(",");
        }

        // Each save replaces the whole entry, e.g. "s1,s2,"; an empty list stores "".
        KeyValueDAO.save("FollowSeries", sb.toString());
    }

    public static ArrayList<Series> restore(){
        ArrayList<Series> seriesArrayList=new ArrayList<>();
        String followSeries=KeyValueDAO.find("FollowSeries");
        Logger.i("follow",followSeries);
        String[] UUIDs=followSeries.split(",");
        for(String sid:UUIDs){
            // Skips empty pieces, such as the one an empty stored string produces.
            if(sid.length()>0){
                Series series=Series.getUnique(sid);
                series.setIsFavor(true);
                seriesArrayList.add(series);
            }
        }

        return seriesArrayList;
    }
}
