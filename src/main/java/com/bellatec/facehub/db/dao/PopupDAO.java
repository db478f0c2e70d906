package com.bellatec.facehub.db.dao;

import com.bellatec.facehub.LogEx;

public class PopupDAO {
    /**
     * Builds the popup, logs it and stores it under "POPUP", where get reads it.
     */
    public static void set(String url, String absolutePath,long start,long end,String title,String sub_title,String web_url,String share_text) {
        Popup popup = new Popup();
        popup.url = url;
        popup.local_path = absolutePath;
        popup.share_text = share_text;
        popup.title = title;
        popup.sub_title = sub_title;
        popup.web_url=web_url;
        popup.start=start;
        popup.end=end;
        LogEx.fastLog("popup to string : " + popup.toString());
        KeyValueDAO.save("POPUP", popup.toString());
    }

    public static Popup get() {
        // The stored value is comma separated, not JSON; an empty string means no popup.
        String json = KeyValueDAO.find("POPUP");
        if (json != null && json.length() != 0) {
            Popup popup = new Popup(json);
            long now=System.currentTimeMillis();
            // The popup is returned only while the current time lies within [start, end], both
            // inclusive, in epoch milliseconds.
            if( popup.start<=now && now<=popup.end){
                return popup;
            }
        }
        return null;
    }

    public static class Popup {
        public String url;
        public String local_path;
        public String title;
        public String sub_title;
        public String web_url;
        public String share_text;

        public long start;
        public long end;

        /**
         * Expects the eight fields written by toString, in order; a comma inside a text field
         * shifts the later text fields, start and end are read from the last two parts, and fewer
         * than eight throws.
         */
        public Popup(String data) {
            String[] split = data.split(",");
            this.url = split[0];
            this.local_path = split[1];
            this.title = split[2];
            this.sub_title = split[3];
            this.web_url = split[4];
            this.share_text = split[5];
            this.start=Long.valueOf(split[split.length-2]);
            this.end=Long.valueOf(split[split.length-1]);
        }

        public Popup() {
        }

        @Override
        public String toString() {
            return url + "," + local_path + "," + title + "," + sub_title + "," + web_url + "," + share_text + "," + start +","+end;
        }
    }
}
