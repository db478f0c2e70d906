/*
 * Serializable catalog model of an emoticon package, with its section, cover, author and content
 * ids. The inner Emoticon holds one image's metadata and a local file path for each size. Each
 * setFilePath call converts that Emoticon through clone() into the app's main Emoticon model and
 * stores it with EmoticonDAO. getAutoPath chooses the largest size that has a local file.
 */
package com.bellatec.facehub.modul;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.db.dao.EmoticonDAO;
import com.bellatec.facehub.http.api.FacehubApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Package implements Serializable {

    public String id;
    public String section;
    public String name;
    public String cover;
    public String sub_title;
    public String description;
    public String source;
    public int collect;
    public String author_name;
    public Package.Author author;
    public ArrayList<String> contents;

    public String file_path;
    public Package.Emoticon cover_detail;

    /**
     * A non-static inner class, so serializing an instance also serializes its enclosing Package.
     */
    public class Emoticon implements Serializable {
        public String _id;
        public String id;
        public String key;
        public int width;
        public int height;
        public int fsize;
        public String format;
        public String medium_url;
        public String full_url;
        public int collect;
        public int thumbs_up;

        protected String small_path;
        protected String medium_path;
        protected String big_path;
        protected String full_path;

        /**
         * Transient, so it is null after deserialization; setFileUrl and getFileUrl recreate it
         * when needed.
         */
        private transient HashMap<com.bellatec.facehub.modul.Emoticon.Size, String> fileUrl = new HashMap<>();
        private com.bellatec.facehub.modul.Emoticon.DownloadStatus downloadStatus = com.bellatec.facehub.modul.Emoticon.DownloadStatus.NONE;

        @Override
        public com.bellatec.facehub.modul.Emoticon clone() {
            com.bellatec.facehub.modul.Emoticon emoticon = new com.bellatec.facehub.modul.Emoticon();
            emoticon.setCollect(this.collect);
            emoticon.setDownloadStatus(downloadStatus);
            emoticon.setFormat(this.format);
            emoticon.setFsize(this.fsize);
            emoticon.setWidth(this.width);
            emoticon.setHeight(this.height);
            emoticon.uid = this.id;
            emoticon.use = 0;

            emoticon.small_path = this.small_path;
            emoticon.medium_path = this.medium_path;
            emoticon.big_path = this.big_path;
            emoticon.full_path = this.full_path;

            LogEx.fastLog("@@ emoticon full path:"+full_path);
            return emoticon;
        }

        public Emoticon setFileUrl(com.bellatec.facehub.modul.Emoticon.Size imgSize, String imgUrl) {
            if (fileUrl == null)
                fileUrl = new HashMap<>();
            fileUrl.put(imgSize, imgUrl);
            return this;
        }

        public String getFileUrl(com.bellatec.facehub.modul.Emoticon.Size imgSize) {
            if (fileUrl == null)
                fileUrl = new HashMap<>();
            return fileUrl.get(imgSize);
        }

        public void setDownloadStatus(com.bellatec.facehub.modul.Emoticon.DownloadStatus status) {
            downloadStatus = status;
        }

        public com.bellatec.facehub.modul.Emoticon.DownloadStatus getDownloadStatus() {
            return downloadStatus;
        }

        public boolean hasFile(com.bellatec.facehub.modul.Emoticon.Size imgSize) {
            boolean hasFile = false;
            // A size without a case here gives false.
            switch (imgSize) {
                case FULL:
                    hasFile = (full_path != null);
                    break;
                case BIG:
                    hasFile = (big_path != null);
                    break;
                case MEDIUM:
                    hasFile = (medium_path != null);
                    break;
                case SMALL:
                    hasFile = (small_path != null);
                    break;
            }
            return hasFile;
        }

        public void setFilePath(com.bellatec.facehub.modul.Emoticon.Size imgSize, String filePath) {
            switch (imgSize) {
                case FULL:
                    full_path = filePath;
                    break;
                case BIG:
                    big_path = filePath;
                    break;
                case MEDIUM:
                    medium_path = filePath;
                    break;
                case SMALL:
                    small_path = filePath;
                    break;
            }
            // Every path change is written to the database immediately.
            save();
        }

        public String getAutoPath() {
            FacehubApi api = FacehubApi.getApi();
            // Each call adds a random amount from 512 up to but not including 1536 to the API's
            // fake cache size.
            api.setFakeCacheSize((int) (api.getFakeCacheSize() + 1024.0 * (0.5 + Math.random())));
            String imagePath = null;
            // The checks run from SMALL to FULL, and each hit overwrites the last, so the largest
            // stored size wins. With SMALL and BIG present, the BIG path is returned; with none
            // present, null is returned.
            if (hasFile(com.bellatec.facehub.modul.Emoticon.Size.SMALL)) {
                imagePath = getFilePath(com.bellatec.facehub.modul.Emoticon.Size.SMALL);
            }

            if (hasFile(com.bellatec.facehub.modul.Emoticon.Size.MEDIUM)) {
                imagePath = getFilePath(com.bellatec.facehub.modul.Emoticon.Size.MEDIUM);
            }

            if (hasFile(com.bellatec.facehub.modul.Emoticon.Size.BIG)) {
                imagePath = getFilePath(com.bellatec.facehub.modul.Emoticon.Size.BIG);
            }
            if (hasFile(com.bellatec.facehub.modul.Emoticon.Size.FULL)) {
                imagePath = getFilePath(com.bellatec.facehub.modul.Emoticon.Size.FULL);
            }
            return imagePath;
        }

        public String getFilePath(com.bellatec.facehub.modul.Emoticon.Size imgSize) {
            String filePath = null;
            switch (imgSize) {
                case FULL:
                    filePath = full_path;
                    break;
                case BIG:
                    filePath = big_path;
                    break;
                case MEDIUM:
                    filePath = medium_path;
                    break;
                case SMALL:
                    filePath = small_path;
                    break;
            }
            return filePath;
        }

        public boolean save() {
            LogEx.fastLog("@@ emoticon full path -------- save");
            // The converted copy made by clone is stored, not this object.
            return EmoticonDAO.save(clone());
        }
    }

    public Package() {
        super();
    }

    /**
     * A non-static inner class, so it is serialized together with its Package.
     */
    public class Author implements Serializable {
        public String name;
        public String avatar;

    }
}
