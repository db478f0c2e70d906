/*
 * Copies a batch of emoticon files into a new folder on external storage, downloading any that
 * aren't stored locally, and reports progress and a final tally. saveEmosToLocal wraps the
 * caller's result and progress handlers so their callbacks are posted through ViewUtils.post. It
 * then registers a SavingTaskHolder in the static sTasks map and does the folder creation and
 * copying on the long thread pool. Each item is counted through holder.onSuccess or holder.onFail.
 * When the two counts add up to the batch size, the holder posts an EmoticonSaveEvent, delivers a
 * SaveResult and removes itself from sTasks.
 */
package com.bellatec.facehub.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bellatec.facehub.events.EmoticonSaveEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.http.api.ProgressInterface;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.manager.ThreadPoolManager;
import com.bellatec.facehub.models.Emoticon;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保存emos到本地 (批量)
 */
public class EmoticonSavingManager {
    private static EmoticonSavingManager instance = null;
    /**
     * Pending batches keyed by task id; an entry is removed once all of its items have been
     * counted.
     */
    private static HashMap<String, SavingTaskHolder> sTasks = new HashMap<String, SavingTaskHolder>();

    private EmoticonSavingManager() {

    }

    public static EmoticonSavingManager getInstance() {
        if (instance == null) {
            instance = new EmoticonSavingManager();
        }
        return instance;
    }

    private String getSavingRootPath() {
        // All batches go under one fixed folder at the external storage root.
        return Environment.getExternalStorageDirectory() + "/面馆表情";
    }

    /**
     * 批量保存 emos 到本地存储
     */
    public void saveEmosToLocal(final String folderName, final ArrayList<Emoticon> emos, final ResultHandlerInterface resultHandler, final ProgressInterface progressHandler) {
        // The task key is the folder name followed by the current time in ms.
        final String taskId = folderName + System.currentTimeMillis();
        // These wrappers repost every result and progress callback through ViewUtils.post, because
        // the holder calls them from the pool thread or from download callbacks.
        final ResultHandlerInterface resultHandlerInterface = new ResultHandlerInterface() {
            @Override
            public void onResponse(final Object response) {
                ViewUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        resultHandler.onResponse(response);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                ViewUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        resultHandler.onError(e);
                    }
                });
            }
        };

        final ProgressInterface progressInterface = new ProgressInterface() {
            @Override
            public void onProgress(final double process) {
                ViewUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHandler.onProgress(process);
                    }
                });
            }
        };


        // total is fixed at the list size here. With an empty list, total is 0 and no item ever
        // reaches onFinish, so neither result handler is called and the holder stays in sTasks.
        final SavingTaskHolder holder = new SavingTaskHolder(taskId, emos.size(), resultHandlerInterface, progressInterface);
        sTasks.put(taskId, holder);

        ThreadPoolManager.getLongPool().submit(new Runnable() {
            @Override
            public void run() {

                String foldPath = getSavingRootPath() + "/" + folderName;
                File fold = new File(foldPath);

                // If the folder exists, numbered suffixes are tried in turn. For example, with
                // "cats" and "cats_1" present, i reaches 2 and the batch goes into "cats_2".
                if (fold.exists()) {
                    int i = 1;
                    while (fold.exists()) {
                        fold = new File(foldPath + "_" + i);
                        i++;
                    }
                }

                // If the folder can't be created, the caller gets one error, the loop never runs,
                // and the holder stays in sTasks.
                boolean flag = fold.mkdirs();
                if (!flag) {
                    Logger.e("hehe", "批量下载、创建目录失败 : " + foldPath);
                    resultHandlerInterface.onError(new Exception("保存失败,请重试!"));
                    return;
                }
                // SaveResult reports this actual folder name, which may carry a suffix.
                holder.setFolderName(fold.getName());

                for (int i = 0; i < emos.size(); i++) {
                    final Emoticon emoticon = emos.get(i);

                    // A file is copied at once only when both a local full-size path and a saving
                    // name exist; otherwise the item falls back to downloading.
                    String fromPath = emoticon.getFilePath(Emoticon.Size.FULL);
                    String toPath = null;
                    if (emoticon.getSavingName() != null)
                        toPath = fold.getPath() + "/" + emoticon.getSavingName();

                    if (fromPath != null && toPath != null) {
                        try {
                            UtilMethods.copyFile(fromPath, toPath);
                            holder.onSuccess(toPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            holder.onFail(new Exception("保存表情失败,复制文件出错! Emoticon id : " + emoticon.getUId()));
                        }
                    } else {
                        // Without a full-size URL the item can't be fetched, so it is counted as
                        // failed and the loop moves on.
                        if (emoticon.getFileUrl(Emoticon.Size.FULL) == null) {
                            holder.onFail(new Exception("保存表情失败,无法下载 : Url null !"));
                            continue;
                        }
                        final File finalFold = fold;
                        // The download is started from a ViewUtils.post runnable. Its success
                        // callback re-reads the file path after the download and then copies into
                        // the same folder.
                        ViewUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                                    @Override
                                    public void onResponse(Object response) {
                                        try {
                                            String fromPath = emoticon.getFilePath(Emoticon.Size.FULL);
                                            String toPath = finalFold.getPath() + "/" + emoticon.getSavingName();
                                            UtilMethods.copyFile(fromPath, toPath);
                                            holder.onSuccess(toPath);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            holder.onFail(new Exception("保存表情失败,下载成功,复制文件出错!"));
                                        }

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        holder.onFail(new Exception("保存表情失败 : 下载失败!" ));
                                    }
                                });
                            }
                        });
                    }
                }


            }
        });


    }


    /**
     * Per-batch counter updated from the pool thread and from download callbacks. Each finished
     * item bumps success or fail and then checks for completion.
     */
    private class SavingTaskHolder {
        String id;
        int total = 0;
        private int success = 0;
        private int fail = 0;
        private String folderName;
        ProgressInterface mProgressChangeListener;
        ResultHandlerInterface mResultHandlerInterface;

        SavingTaskHolder(String id, int total, ResultHandlerInterface resultHandlerInterface, ProgressInterface progressInterface) {
            this.id = id;
            this.total = total;
            this.mProgressChangeListener = progressInterface;
            this.mResultHandlerInterface = resultHandlerInterface;
        }

        void setFolderName(String name) {
            this.folderName = name;
        }

        void onSuccess(String path) {
            success++;
            // Progress counts successes only. For example, with 4 items of which 3 are saved and 1
            // fails, progress stops at 0.75 while the batch still completes.
            mProgressChangeListener.onProgress((double) (success * 1.0F / total));
            // Asks the media scanner to index each saved file so that it is added to the media
            // store.
            FacehubApi.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            onFinish();
        }


        void onFail(Exception e) {
            fail++;
            Logger.e("hehe",e.toString());
            onFinish();
        }


        /**
         * Runs after every item but acts only when success plus fail reaches total.
         */
        private void onFinish() {
            if (success + fail == total) {
                EventBus.getDefault().post(new EmoticonSaveEvent());
                mResultHandlerInterface.onResponse(new SaveResult(total, success, fail, folderName));
                sTasks.remove(id);
            }
        }

    }


    /**
     * Final tally handed to the caller's result handler; success plus fail equals total.
     */
    public class SaveResult {
        public int total = 0;
        public int success = 0;
        public int fail = 0;
        public String folderName = null;

        public SaveResult(int total, int success, int fail, String folderName) {
            this.total = total;
            this.success = success;
            this.fail = fail;
            this.folderName = folderName;
        }
    }


}
