/*
 * Serializable package description whose inner Emoticon records per-size file paths, URLs and
 * download state for one emoticon. Persisting that inner emoticon converts it, through clone, into
 * the top-level models Emoticon and hands it to EmoticonDAO. Emoticon and Author are non-static
 * inner classes, so each instance needs an enclosing Package and serializes it along with itself.
 */
package com.bellatec.facehub.models;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.db.dao.EmoticonDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Emoticon.DownloadStatus;
import com.bellatec.facehub.models.Emoticon.Size;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Package implements Serializable{
	public String id;
	public String name;
	public String source;
	public String file_path;
	public String cover;
	public Emoticon cover_detail;
	public String description;
	public String section;
	public String sub_title;
	public String author_name;
	public int collect;

    public Author author;
	public ArrayList<String> contents;

	/**
	 * This name shadows the top-level models Emoticon, which is why clone spells that class out in
	 * full.
	 */
	public class Emoticon implements Serializable{
		public String id;
		public String key;
		public String full_url;
		public String medium_url;

		public int collect;
		public int width;
		public String _id;
		public int height;
		public String format;
		public int thumbs_up;
		public int fsize;

        protected String small_path;
        protected String medium_path;
        protected String big_path;
        protected String full_path;



        /**
         * Transient, so it is null after deserialization; getFileUrl and setFileUrl recreate it
         * lazily before use.
         */
        private transient HashMap<Size, String> fileUrl = new HashMap<>();
        private DownloadStatus downloadStatus = DownloadStatus.NONE;

        /**
         * Returns a different class: collect, status, format, size and the four paths are copied,
         * id becomes uid and use resets to 0. key, the URLs and the fileUrl map are not carried
         * over.
         */
        @Override
        public com.bellatec.facehub.models.Emoticon clone() {
            com.bellatec.facehub.models.Emoticon emo = new com.bellatec.facehub.models.Emoticon();

            emo.setCollect(collect);
            emo.setDownloadStatus(downloadStatus);
            emo.setFormat(format);
            emo.setFsize(fsize);
            emo.setWidth(width);
            emo.setHeight(height);
            emo.uid = id;
            emo.use = 0;

            emo.small_path = this.small_path;
            emo.medium_path = this.medium_path;
            emo.big_path = this.big_path;
            emo.full_path = this.full_path;

            LogEx.fastLog("@@ emoticon full path:" + this.full_path);

            return emo;
        }

		/**
		 * Returns null for any size never set through setFileUrl.
		 */
		public String getFileUrl(Size imgSize) {
			if (null == this.fileUrl) {
				this.fileUrl = new HashMap<Size, String>();
			}
			return this.fileUrl.get(imgSize);
		}

		public Emoticon setFileUrl(Size imgSize, String fileUrl) {
			if (null == this.fileUrl) {
				this.fileUrl = new HashMap<Size, String>();
			}

			this.fileUrl.put(imgSize, fileUrl);

			return this;
		}

		public void setDownloadStatus(DownloadStatus downloadStatus) {
			this.downloadStatus = downloadStatus;
		}

		public DownloadStatus getDownloadStatus() {
			return this.downloadStatus;
		}

        /**
         * True only when the path field for that size is non-null; any other size gives false.
         */
        public boolean hasFile(Size size) {
            boolean bHas = true;
            switch (size) {
                case FULL:
                {
                    if (null == this.full_path){
                        bHas = false;
                    }
                }
                    break;
                case BIG:
                {
                    if (null == this.big_path){
                        bHas = false;
                    }
                }
                    break;
                case MEDIUM:
                {
                    if (null == this.medium_path){
                        bHas = false;
                    }
                }
                    break;
                case SMALL:
                {
                    if (null == this.small_path){
                        bHas = false;
                    }
                }
                    break;
                default:{
                    bHas = false;
                }
                    break;
            }
            return bHas;
        }

		/**
		 * Each call writes to the database through save, even for a size with no branch here; a
		 * null size throws from the switch.
		 */
		public void setFilePath(Size imgSize, String filePath) {
            switch (imgSize) {
				case FULL:
				{
					this.full_path = filePath;
				}
					break;
				case BIG:
				{
					this.big_path = filePath;
				}
					break;
				case MEDIUM:
				{
                    this.medium_path = filePath;
				}
					break;
				case SMALL:
				{
                    this.small_path = filePath;
				}
					break;
			}
			save();
		}
		/**
		 * Sizes are checked from smallest to largest and each hit overwrites the last, so the
		 * largest present wins. For example, with MEDIUM and BIG set, the BIG path is returned;
		 * with none set, the result is null.
		 */
		public String getAutoPath(){
            FacehubApi.getApi().setFakeCacheSize((int) (FacehubApi.getApi().getFakeCacheSize()+1024 * (0.5 + Math.random()))) ;

            String img_path=null;

            if (hasFile(Size.SMALL)){
                img_path = this.getFilePath(Size.SMALL);
            }
            if (hasFile(Size.MEDIUM)){
                img_path = this.getFilePath(Size.MEDIUM);
            }
            if (hasFile(Size.BIG)){
                img_path = this.getFilePath(Size.BIG);
            }
            if (hasFile(Size.FULL)){
                img_path = this.getFilePath(Size.FULL);
            }
            return img_path;

        }

        /**
         * 获取存储文件路径
         *
         * @param imgSize 需要的图片的大小
         */
        public String getFilePath(Size imgSize) {
            // Sizes without a branch give null.
            String filePath = null;
            switch (imgSize) {
                case FULL:
                {
                    filePath = this.full_path;
                }
                    break;
                case BIG:
                {
                    filePath = this.big_path;
                }
                    break;
                case MEDIUM:
                {
                    filePath = this.medium_path;
                }
                    break;
                case SMALL:
                {
                    filePath = this.small_path;

                }
                    break;
            }
            return filePath;
        }
		/**
		 * What reaches the DAO is a fresh top-level Emoticon from clone, never this inner object.
		 */
		public boolean save(){
            LogEx.fastLog("@@ emoticon full path" + " -------- save");
            return EmoticonDAO.save(clone());
		}
	}
	public class Author implements Serializable{
		public String name;
		public String avatar;
	}
}
