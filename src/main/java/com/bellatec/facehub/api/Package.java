/*
 * Package mirrors the JSON of an emoticon package and adds fields that are cached locally. Its
 * inner Emoticon keeps one file path and one remote URL per image size. Any change to a path is
 * saved by copying the object into the top-level Emoticon type through clone and passing that copy
 * to EmoticonDAO. getAutoPath picks the largest image size that has a path.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.api.Emoticon.DownloadStatus;
import com.bellatec.facehub.api.Emoticon.Size;

import java.util.ArrayList;
import java.util.HashMap;

public class Package {
    //与json相对应

    public String cover;
    public int collect;
    public String id;
    public String name;
    public ArrayList<String> contents;
    public String description;
    public Author author;
    public String sub_title;//副标题
    public Emoticon cover_detail;

    /**
     * 本地缓存字段
     */
    public String file_path;
    public String author_name;
    /**
     * Set by PackageDAO.selectAllBySection from the SECTION column.
     */
    public String section;

    /**
     * Stored by PackageDAO.save as the author name when author is null.
     */
    public String source;

    /**
     * A non-static inner class, so each instance needs an enclosing Package.
     */
    public class Author {
        public String name;
        public String avatar;
    }

    /**
     * A non-static inner class, separate from the top-level com.bellatec.facehub.api.Emoticon that
     * clone and save work with.
     */
    public class Emoticon {
        protected String small_path;
        protected String medium_path;
        protected String big_path;
        protected String full_path;

        public String id;
        public String _id;
        public String medium_url;
        public String full_url;
        public int width;
        public int height;
        public int collect;
        public int thumbs_up;
        public String format;
        public String key;
        public int fsize;

        /**
         * getFileUrl and setFileUrl recreate this map if it is null.
         */
        private transient HashMap<Size, String> fileUrl = new HashMap<Size, String>();
        private DownloadStatus downloadStatus = DownloadStatus.NONE;

        /**
         * Copies into the top-level Emoticon. id becomes uid and use resets to 0. _id, key, the
         * URL fields, thumbs_up and the fileUrl map are not copied.
         */
        @Override
        public com.bellatec.facehub.api.Emoticon clone() {
            com.bellatec.facehub.api.Emoticon emoticon = new com.bellatec.facehub.api.Emoticon();

            emoticon.setCollect(collect);
            emoticon.setDownloadStatus(downloadStatus);
            emoticon.setFormat(format);
            emoticon.setFsize(fsize);
            emoticon.setWidth(width);
            emoticon.setHeight(height);
            emoticon.uid = id;
            emoticon.use = 0;
            emoticon.small_path = small_path;
            emoticon.medium_path = medium_path;
            emoticon.big_path = big_path;
            emoticon.full_path = full_path;

            LogEx.fastLog("@@ emoticon full path:"+full_path);

            return emoticon;
        }

        /**
         * Returns null when no URL has been set for that size.
         */
        public String getFileUrl(Size imgSize) {
            if (fileUrl == null) {
                fileUrl = new HashMap<Size, String>();
            }
            return fileUrl.get(imgSize);
        }

        /**
         * Returns this, so calls can be chained.
         */
        public Emoticon setFileUrl(Size imgSize, String fileUrl) {
            if (this.fileUrl == null) {
                this.fileUrl = new HashMap<Size, String>();
            }

            this.fileUrl.put(imgSize, fileUrl);
            return this;
        }

        public void setDownloadStatus(DownloadStatus downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        public DownloadStatus getDownloadStatus() {
            return downloadStatus;
        }

        /**
         * A size counts as present when its path is non-null. The file on disk is not checked.
         */
        public boolean hasFile(Size imgSize) {
            boolean has = false;
            switch (imgSize) {
                case FULL:
                    has = full_path != null;
                    break;
                case BIG:
                    has = big_path != null;
                    break;
                case MEDIUM:
                    has = medium_path != null;
                    break;
                case SMALL:
                    has = small_path != null;
                    break;
            }
            return has;

        }

        /**
         * Saves right after each path change, so setting all four sizes writes four times.
         */
        protected void setFilePath(Size imgSize, String filePath) {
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

            save();
        }

        public String getAutoPath() {

            // Raises the fake cache size by 1024 × (0.5 + a random value in [0,1)), cast to int:
            // from 512 to 1535.
            FacehubApi.getApi().setFakeCacheSize((int) (FacehubApi.getApi().getFakeCacheSize() + 1024.0 * (0.5 + Math.random())));

            // 优先取最大尺寸的已下载文件
            String path = null;

            // Sizes are checked from smallest to largest, so each larger size overwrites the last.
            // With SMALL and BIG set, BIG's path is returned. With none set, the result is null.
            if (hasFile(Size.SMALL))
                path = getFilePath(Size.SMALL);
            if (hasFile(Size.MEDIUM))
                path = getFilePath(Size.MEDIUM);
            if (hasFile(Size.BIG))
                path = getFilePath(Size.BIG);
            if (hasFile(Size.FULL))
                path = getFilePath(Size.FULL);

            return path;
        }

        public String getFilePath(Size imgSize) {
            String file_path = null;

            switch (imgSize) {
                case FULL:
                    file_path = full_path;
                    break;
                case BIG:
                    file_path = big_path;
                    break;
                case MEDIUM:
                    file_path = medium_path;
                    break;
                case SMALL:
                    file_path = small_path;
                    break;
            }
            return file_path;
        }

        public boolean save() {

            LogEx.fastLog("@@ emoticon full path -------- save");
            // Saves a converted copy, not this object.
            return EmoticonDAO.save(this.clone());
        }

    }

}
