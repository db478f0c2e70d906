/*
 * Holds one followed-series update with its emoticons and creation time, saved through
 * FollowTrendDAO.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.models.Emoticon;

import java.util.ArrayList;

public class FollowTrend {

    public Long id; //IN TABLE
    public Series series;
    public long create_at;
    public String uid;
    public ArrayList<Emoticon> emoticons;

    public void save(){
        FollowTrendDAO.save(this);
    }

}
