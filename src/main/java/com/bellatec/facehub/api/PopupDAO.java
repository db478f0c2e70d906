/*
 * Reads a time-limited popup description, stored as one comma-separated string under the key value
 * store's "POPUP" entry. get rebuilds a Popup through its string constructor and returns it only
 * while the current time lies between start and end. set builds a Popup from its arguments and
 * logs its toString form.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.LogEx;

public class PopupDAO {

    /**
     * The share_url argument lands in web_url; toString writes web_url before share_text whatever
     * the assignment order here.
     */
    public static void set(String url, String local_path, long start, long end,String title,String sub_title, String share_url, String share_text) {
        Popup p = new Popup();
        p.url = url;
        p.local_path = local_path;
        p.share_text = share_text;
        p.title = title;
        p.sub_title = sub_title;
        p.web_url = share_url;
        p.start = start;
        p.end = end;

        LogEx.fastLog("popup to string : " + p.toString());
    }

    public static Popup get() {
        String pstr = KeyValueDAO.find("POPUP");
        if (pstr == null || pstr.length() == 0)
            return null;
        else {
            Popup p = new Popup(pstr);
            // Both bounds are inclusive: with start 1000 and end 2000, a current time of 2000
            // returns the popup and 2001 returns null.
            long nt = System.currentTimeMillis();
            if (p.start <= nt && nt <= p.end)
                return p;
            else
                return null;
        }
    }

    public static class Popup {
        public String url;
        public String local_path;
        public String share_text;
        public String title;
        public String sub_title;
        public String web_url;
        public long start;
        public long end;

        /**
         * Parses the eight comma-separated fields in the order toString writes them. A field that
         * contains a comma shifts the later text fields; start and end are read from the last two
         * parts, and fewer than eight parts throw.
         */
        public Popup(String str) {
            String[] a = str.split(",");
            url = a[0];
            local_path = a[1];
            title = a[2];
            sub_title = a[3];
            web_url = a[4];
            share_text = a[5];
            start = Long.valueOf(a[a.length - 2]);
            end = Long.valueOf(a[a.length - 1]);
        }

        public Popup() {

        }

        @Override
        public String toString() {
            // Produces the layout the string constructor parses; a null field is written as the
            // text "null".
            return
                    url + "," +
                    local_path + "," +
                    title + "," +
                    sub_title + "," +
                    web_url + "," +
                    share_text + "," +
                    start + "," +
                    end;
        }
    }
}
