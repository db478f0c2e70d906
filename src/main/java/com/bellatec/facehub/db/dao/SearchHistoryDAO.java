/*
 * Keeps the search history as one comma-joined string under the key "searchHistory" in
 * KeyValueDAO. save writes each entry followed by a comma, and get splits that string back into a
 * list.
 */
package com.bellatec.facehub.db.dao;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchHistoryDAO {
    public static ArrayList<String> get(){
        String his = KeyValueDAO.find("searchHistory");
        // An empty stored string splits into a single empty element, which the loop then removes,
        // so get returns an empty list.
        ArrayList<String> his_list = new ArrayList<String>(Arrays.asList(his.split(",")));
        while (his_list.size()>0){
            if(his_list.get(his_list.size()-1).length()==0)
                his_list.remove(his_list.size()-1);
            else
                break;
        }

        return his_list;
    }

    /**
     * For entries "a" and "b" this stores "a,b,".
     */
    public static void save(ArrayList<String> searchHistory){
        StringBuilder stringBuilder = new StringBuilder();
        for(String string:searchHistory){
            stringBuilder.append(string);
            stringBuilder.append(",");
        }
        KeyValueDAO.save("searchHistory", stringBuilder.toString());
    }

    public static void remove(String history){

    }
}
