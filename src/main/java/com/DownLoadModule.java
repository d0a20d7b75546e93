package com;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.fentero.player.util.JsonUtils;
import com.utils.FileUtils;
import com.utils.LogUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadModule extends UniModule implements DownloadTaskListener {
    /**
     * Read only when a task for a `.m3u8` url is created; it is passed on to `FileUtils.getPath`
     * when building the file path.
     */
    boolean useM3u8Suffix = false;
    /**
     * Callback from the latest `start`; later permission and task-creation answers all go to it
     * and are kept alive.
     */
    UniJSCallback jsCallback;
    /**
     * Target for the running, complete and fail events; while null, those events are dropped.
     */
    UniJSCallback downloadJsCallback;
    /**
     * `ext` and `url` keep the arguments of the latest `start` so the download can go on after the
     * permission answer.
     */
    String ext;
    String url;
    /**
     * Set when `start` asks for permissions; cleared on the first matching answer so the saved
     * download runs at most once.
     */
    boolean waitingForPermission = false;

    /**
     * These listener events carry nothing the JS side receives, so they are left empty.
     */
    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {
    }

    @Override
    public void onPre(DownloadTask task) {
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
    }

    @Override
    public void onTaskPre(DownloadTask task) {
    }

    @Override
    public void onTaskResume(DownloadTask task) {
    }

    @Override
    public void onTaskStart(DownloadTask task) {
    }

    @Override
    public void onTaskStop(DownloadTask task) {
    }

    @Override
    public void onWait(DownloadTask task) {
    }

    public DownLoadModule() {
        this.url = "";
        this.ext = "";
    }

    @UniJSMethod
    public void register() {
        LogUtils.e("register");
        // Without this registration Aria delivers no task events to this module's listener
        // methods.
        Aria.download(this).register();
    }

    @UniJSMethod
    public void unregister() {
        LogUtils.e("unregister");
        Aria.download(this).unRegister();
    }

    @UniJSMethod
    public void addDownloadListener(UniJSCallback callback) {
        this.downloadJsCallback = callback;
    }

    @UniJSMethod
    public void removeDownloadListener() {
        this.downloadJsCallback = null;
    }

    @UniJSMethod
    public void setMaxTaskNum(int num) {
        // Sets the download config's maximum task count through the Aria instance for the SDK
        // context.
        Aria.get(this.mUniSDKInstance.getContext()).getDownloadConfig().setMaxTaskNum(num);
    }

    @UniJSMethod
    public void start(String url, String ext, UniJSCallback callback) {
        this.url = url;
        this.ext = ext;
        this.jsCallback = callback;
        // Both permissions are checked, and the first one missing triggers a request for the whole
        // array.
        String[] PERMISSIONS_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // The download continues in onRequestPermissionsResult once permissions have been asked for
        for (String str : PERMISSIONS_STORAGE) {
            if (ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(), str) != PackageManager.PERMISSION_GRANTED) {
                this.waitingForPermission = true;
                // Request code 1001 is the value `onRequestPermissionsResult` matches to recognise
                // its own answer.
                ActivityCompat.requestPermissions((Activity) this.mUniSDKInstance.getContext(), PERMISSIONS_STORAGE, 1001);
                return;
            }
        }
        toDownload(url, ext);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer to this module's own request from start continues its download.
        if (requestCode != 1001 || !this.waitingForPermission) return;
        this.waitingForPermission = false;
        // Only write permission decides the outcome; on refusal the `start` callback gets code -1
        // and no task is made.
        if (ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            this.jsCallback.invokeAndKeepAlive(JsonUtils.resultToJson(-1, "存储权限未开启"));
        } else {
            toDownload(this.url, this.ext);
        }
    }

    @UniJSMethod
    public void useM3u8Suffix(boolean use) {
        this.useM3u8Suffix = use;
    }

    /**
     * Answers the `start` callback in one of three ways: code -1 for a bad url, the existing state
     * for a known url, or code 100 with the new task's details.
     */
    private void toDownload(String url, String ext) {
        // The prefix test accepts both http and https, and rejects null, empty and other schemes.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            this.jsCallback.invokeAndKeepAlive(JsonUtils.resultToJson(-1, "url有误", url));
            return;
        }
        DownloadEntity downloadEntity = Aria.download(this).getFirstDownloadEntity(url);
        // A url that already has a task is not downloaded again; the reply uses the state value
        // itself as the code, with a text label from `getStateStr`.
        if (downloadEntity != null) {
            LogUtils.e(downloadEntity.getFilePath() + "-->" + downloadEntity.getState());
            this.jsCallback.invokeAndKeepAlive(JsonUtils.resultToJson(downloadEntity.getState(), getStateStr(downloadEntity.getState())));
            return;
        }
        LogUtils.e("toDownload>>" + url + "，ext>>" + ext);
        // Only a url whose suffix is `.m3u8`, in any letter case, goes through the M3U8 option and
        // the suffix-aware path; every other url gets a plain file path.
        if (FileUtils.getSuffix(url).equalsIgnoreCase(".m3u8")) {
            M3U8VodOption m3U8VodOption = new M3U8VodOption();
            // `ext` is stored as the task's extend field, which later lookups read back through
            // `getStr` and the events through `getExtendField`.
            Aria.download(this).load(url).setFilePath(FileUtils.getPath(this.mUniSDKInstance.getContext(), url, this.useM3u8Suffix)).m3u8VodOption(m3U8VodOption).setExtendField(ext).create();
        } else {
            Aria.download(this).load(url).setFilePath(FileUtils.getPath(this.mUniSDKInstance.getContext(), url)).setExtendField(ext).create();
        }
        // The entity is read again after `create` so the reply carries the state and percent
        // recorded for the new task.
        DownloadEntity dbEntity = Aria.download(this).getFirstDownloadEntity(url);
        Map<String, Object> params = new HashMap<>();
        params.put("url", dbEntity.getKey());
        params.put("state", dbEntity.getState());
        params.put("progress", dbEntity.getPercent());
        params.put("ext", ext);
        this.jsCallback.invokeAndKeepAlive(JsonUtils.resultToJson(100, params));
    }

    /**
     * The entity is found by url but driven by its id. On success the reply reports the stop state
     * it asked for, not one read back after the call.
     */
    @UniJSMethod
    public void stop(String url, UniJSCallback callback) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            Aria.download(this).load(entity.getId()).stop();
            Map<String, Object> params = new HashMap<>();
            params.put("url", entity.getKey());
            params.put("state", IEntity.STATE_STOP);
            params.put("speed", 0);
            params.put("ext", entity.getStr());
            callback.invokeAndKeepAlive(JsonUtils.resultToJson(0, params));
            return;
        }
        // An unknown url answers code -1 with no details.
        callback.invokeAndKeepAlive(JsonUtils.resultToJson(-1));
    }

    @UniJSMethod
    public void resume(String url, UniJSCallback callback) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            Aria.download(this).load(entity.getId()).resume();
            Map<String, Object> params = new HashMap<>();
            params.put("url", entity.getKey());
            params.put("state", IEntity.STATE_RUNNING);
            params.put("speed", 0);
            params.put("ext", entity.getStr());
            callback.invokeAndKeepAlive(JsonUtils.resultToJson(0, params));
            return;
        }
        callback.invokeAndKeepAlive(JsonUtils.resultToJson(-1));
    }

    @UniJSMethod
    public void cancel(String url, UniJSCallback callback) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            Aria.download(this).load(entity.getId()).cancel();
            Map<String, Object> params = new HashMap<>();
            params.put("url", entity.getKey());
            params.put("state", IEntity.STATE_CANCEL);
            params.put("progress", 0);
            params.put("speed", 0);
            params.put("ext", entity.getStr());
            callback.invokeAndKeepAlive(JsonUtils.resultToJson(0, params));
            return;
        }
        callback.invokeAndKeepAlive(JsonUtils.resultToJson(-1));
    }

    /**
     * Removes a task completely: stops an unfinished one, deletes the saved file and erases the
     * record, then answers with the other state and zero progress.
     */
    @UniJSMethod
    public void delete(String url, UniJSCallback callback) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            // An unfinished task may still be writing and keeps its part files, which a later start
            // of the same url would take up: cancel removes them with the task.
            if (!entity.isComplete()) {
                Aria.download(this).load(entity.getId()).cancel(true);
            }
            if (!TextUtils.isEmpty(entity.getFilePath())) {
                File file = new File(entity.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
            // The reply values are read from the entity before `deleteData` erases its record.
            Map<String, Object> params = new HashMap<>();
            params.put("url", entity.getKey());
            params.put("state", IEntity.STATE_OTHER);
            params.put("progress", 0);
            params.put("speed", 0);
            params.put("ext", entity.getStr());
            entity.deleteData();
            callback.invokeAndKeepAlive(JsonUtils.resultToJson(0, params));
            return;
        }
        // Unlike the found case, this answer is a one-time invoke.
        callback.invoke(JsonUtils.resultToJson(-1));
    }

    /**
     * Replies with code 0 whether or not the file existed or was deleted.
     */
    @UniJSMethod
    public void deleteFile(String filePath, UniJSCallback callback) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        callback.invoke(JsonUtils.resultToJson(0));
    }

    @UniJSMethod
    public void getState(String url, UniJSCallback callback) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            // The task's state goes back with code 0; an unknown url gives code -1 and an empty
            // string.
            callback.invokeAndKeepAlive(JsonUtils.resultToJson(0, entity.getState()));
        } else {
            callback.invokeAndKeepAlive(JsonUtils.resultToJson(-1, ""));
        }
    }

    @UniJSMethod
    public void getFilePath(String url, UniJSCallback callback) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        // A path is returned only for a completed task whose file still exists; anything else
        // yields code 0 with an empty string, so callers must test for "".
        if (entity != null && entity.getState() == IEntity.STATE_COMPLETE && new File(entity.getFilePath()).exists()) {
            LogUtils.e("getFilePath>>" + entity.getFilePath());
            callback.invoke(JsonUtils.resultToJson(0, entity.getFilePath()));
            return;
        }
        callback.invoke(JsonUtils.resultToJson(0, ""));
    }

    @UniJSMethod
    public void getExt(String url, UniJSCallback callback) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            callback.invoke(JsonUtils.resultToJson(0, entity.getStr()));
        } else {
            callback.invoke(JsonUtils.resultToJson(0, ""));
        }
    }

    /**
     * All tasks go back as a list of maps with url, state, progress and ext; a null or empty task
     * list yields an empty list with code 0.
     */
    @UniJSMethod
    public void getAllDownLoadList(UniJSCallback callback) {
        List<DownloadEntity> list = Aria.download(this).getTaskList();
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                DownloadEntity entity = list.get(i);
                Map<String, Object> params = new HashMap<>();
                params.put("url", entity.getKey());
                params.put("state", entity.getState());
                params.put("progress", entity.getPercent());
                params.put("ext", entity.getStr());
                arrayList.add(params);
            }
        }
        callback.invoke(JsonUtils.resultToJson(0, arrayList));
    }

    /**
     * Same mapping as `getAllDownLoadList`, limited to completed tasks.
     */
    @UniJSMethod
    public void getCompleteList(UniJSCallback callback) {
        List<DownloadEntity> list = Aria.download(this).getAllCompleteTask();
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                DownloadEntity entity = list.get(i);
                Map<String, Object> params = new HashMap<>();
                params.put("url", entity.getKey());
                params.put("state", entity.getState());
                params.put("progress", entity.getPercent());
                params.put("ext", entity.getStr());
                arrayList.add(params);
            }
        }
        callback.invoke(JsonUtils.resultToJson(0, arrayList));
    }

    /**
     * Same mapping as `getAllDownLoadList`, limited to tasks not yet complete.
     */
    @UniJSMethod
    public void getUnCompleteList(UniJSCallback callback) {
        List<DownloadEntity> list = Aria.download(this).getAllNotCompleteTask();
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                DownloadEntity entity = list.get(i);
                Map<String, Object> params = new HashMap<>();
                params.put("url", entity.getKey());
                params.put("state", entity.getState());
                params.put("progress", entity.getPercent());
                params.put("ext", entity.getStr());
                arrayList.add(params);
            }
        }
        callback.invoke(JsonUtils.resultToJson(0, arrayList));
    }

    /**
     * Failures use code -1. The error text is "error:" followed by the message, so a null
     * exception or message gives "error:null".
     */
    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        if (this.downloadJsCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", task.getKey());
            params.put("state", task.getState());
            params.put("progress", task.getPercent());
            params.put("speed", 0);
            params.put("ext", task.getExtendField());
            params.put("error", "error:" + (e == null ? null : e.getMessage()));
            this.downloadJsCallback.invokeAndKeepAlive(JsonUtils.resultToJson(-1, params));
        }
    }

    /**
     * Completion uses code 1 with speed fixed at 0, unlike running updates, which use code 0.
     */
    @Override
    public void onTaskComplete(DownloadTask task) {
        if (this.downloadJsCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", task.getKey());
            params.put("state", task.getState());
            params.put("progress", task.getPercent());
            params.put("speed", 0);
            params.put("ext", task.getExtendField());
            this.downloadJsCallback.invokeAndKeepAlive(JsonUtils.resultToJson(1, params));
        }
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        int progress = task.getPercent();
        long speed = task.getSpeed();
        if (this.downloadJsCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", task.getKey());
            params.put("state", task.getState());
            params.put("progress", task.getPercent());
            // The cast binds before the division, so the long is narrowed to int and then divided
            // by 1024; for example 2097152 gives 2048, the value the log labels KB.
            params.put("speed", (int) speed / 1024);
            params.put("ext", task.getExtendField());
            LogUtils.e(progress + "%," + (speed / 1024) + "KB，ext>>" + task.getExtendField());
            this.downloadJsCallback.invokeAndKeepAlive(JsonUtils.resultToJson(0, params));
        }
    }

    String getStateStr(int state) {
        switch (state) {
            case IEntity.STATE_FAIL:
                return "下载失败";
            case IEntity.STATE_COMPLETE:
                return "下载完成";
            case IEntity.STATE_STOP:
                return "停止中";
            case IEntity.STATE_WAIT:
                return "等待中";
            case IEntity.STATE_RUNNING:
                return "正在下载";
            case IEntity.STATE_PRE:
                return "预处理中";
            case IEntity.STATE_POST_PRE:
                return "预处理完成";
            case IEntity.STATE_CANCEL:
                return "任务取消";
            default:
                return "未知";
        }
    }
}
