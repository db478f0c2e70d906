/*
 * Stores search history as one comma-terminated string under "searchHistory": save writes
 * ["a","b"] as "a,b,", and get splits it back and drops trailing empty parts, so a stored "" gives
 * an empty list. An entry that contains a comma comes back as two entries.
 */
package com.bellatec.facehub.api;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchHistoryDAO {

    public static ArrayList<String> get() {
        String his = KeyValueDAO.find("searchHistory");
        ArrayList<String> his_list = new ArrayList<String>(Arrays.asList(his.split(",")));
        while (his_list.size() > 0 && his_list.get(his_list.size() - 1).length() == 0)
            his_list.remove(his_list.size() - 1);
        return his_list;
    }
    public static void save(ArrayList<String> searchHistory) {
        StringBuilder sb = new StringBuilder();
        for(String str : searchHistory){
            sb.append(str);
            sb.append(",");
        }
        KeyValueDAO.save("searchHistory", sb.toString());
    }
}
