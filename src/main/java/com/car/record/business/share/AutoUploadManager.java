/*
 * Queues recorded events for upload and works through them one at a time: each gets a storage
 * token, its file is put to the upload host, then the video is registered with the server. The
 * queue and the uploading flag are static, shared by every entry point: uploadEvent for a new
 * event, resumeUploads for stored waiting events, and the connectivity broadcast. Each step's
 * callback starts the next, and a success moves on to the next queued event. The upload status is
 * saved at each change so an interrupted upload is found again later.
 */
package com.car.record.business.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.car.record.MyApplication;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.Get7NiuToken;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.logging.Log;
import com.car.record.support.util.DbUtil;
import com.car.record.support.util.NetUtil;
import com.car.record.support.util.StringEx;
import com.car.record.support.util.UrlConstants;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.util.LinkedList;

import se.emilsjolander.sprinkles.Utils;

/**
 * 后台上传队列: 网络恢复(连接广播)或登录后继续上传排队的事件, 一次一个, 步骤同 PublicVideoFragment
 * (七牛token, 上传, 登记视频). uploadStatus: 1 等待, 2 上传中, 3 已公开.
 */
public class AutoUploadManager extends BroadcastReceiver {

    /**
     * The head is the event being uploaded or retried next; an event leaves the queue only after
     * success.
     */
    private static final LinkedList<EventStatusPo> queue = new LinkedList<EventStatusPo>();
    /**
     * True from the start of an upload until finish, so a second upload cannot start while one is
     * running.
     */
    private static boolean uploading;

    /**
     * 只用设置中的上传地址 (UrlConstants.UPLOAD_HOST), 不用默认的公网地址、IP和DNS.
     * 每个文件一次表单上传: SDK 的分片上传在最后一步丢掉端口.
     */
    static UploadManager newUploadManager() {
        ServiceAddress up = new ServiceAddress(UrlConstants.PROTOCOL + UrlConstants.UPLOAD_HOST);
        Configuration config = new Configuration.Builder().zone(new Zone(up, up)).dns(null)
                .putThreshhold(Integer.MAX_VALUE).build();
        return new UploadManager(config);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast can also arrive when the connection is lost; only an available network
        // restarts the queue.
        if (NetUtil.isNetworkAvailable(context)) {
            resumeUploads();
        }
    }

    /**
     * The caller sets uploadStatus 1 and saves the event first.
     */
    public static void uploadEvent(EventStatusPo event) {
        enqueue(event);
        uploadNext();
    }

    /**
     * Queues every stored event still waiting (1) or cut off while uploading (2), then starts.
     */
    public static void resumeUploads() {
        // Status 2 is included because a process that dies mid-upload leaves the event at 2 with
        // nothing running.
        for (EventStatusPo event : DbUtil.findWhere(EventStatusPo.class, "select * from "
                + Utils.getTableName(EventStatusPo.class) + " where uploadStatus=? or uploadStatus=?", 1, 2)) {
            enqueue(event);
        }
        uploadNext();
    }

    private static void enqueue(EventStatusPo event) {
        // Events are matched by id, so repeated resume calls never queue the same event twice.
        for (EventStatusPo queued : queue) {
            if (queued.id == event.id) {
                return;
            }
        }
        queue.add(event);
    }

    private static void uploadNext() {
        // Nothing starts without a login and a network; the queue is kept and the next
        // resumeUploads or uploadEvent picks it up.
        if (uploading || queue.isEmpty() || !UserManager.getInstance().isLoggedIn()
                || !NetUtil.isNetworkAvailable(MyApplication.appContext)) {
            return;
        }
        uploading = true;
        EventStatusPo event = queue.peek();
        // Saved as 2 before any network work, so a stored 2 later means an upload that had begun.
        event.uploadStatus = 2;
        event.save();
        // A stored file name means the file reached storage on an earlier attempt, so only the
        // registration is repeated.
        if (StringEx.isEmpty(event.fileNameIn7Niu)) {
            uploadFile(event);
        } else {
            submitVideoInfo(event);
        }
    }

    /**
     * A failed event goes back to waiting and stays first in the queue until the next network
     * change or login.
     */
    private static void finish(EventStatusPo event, boolean success) {
        uploading = false;
        event.uploadStatus = success ? 3 : 1;
        event.save();
        // On failure uploadNext is not called, but any later uploadEvent or resumeUploads call
        // retries this same head event first, since uploadNext peeks the head.
        if (success) {
            queue.remove(event);
            uploadNext();
        }
    }

    private static void uploadFile(final EventStatusPo event) {
        new DataTask(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask task) {
                task.setUsePost(true);
                task.setUrl(UrlConstants.buildUrl(UrlConstants.QINIU_TOKEN_PATH));
                task.addQueryParam("token", UserManager.getInstance().getToken());
            }

            @Override
            public void onResponse(int httpCode, String response, DataTask task) {
                Get7NiuToken ret = task.parseClass(Get7NiuToken.class);
                if (httpCode != 200 || ret == null || ret.state != 0) {
                    finish(event, false);
                    return;
                }
                // An event time of 12345 gives the key vid_12345.mp4.
                final String fileName7Niu = "vid_" + event.time + ".mp4";
                newUploadManager().put(event.savedPath, fileName7Niu, ret.data.token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        Log.debug("auto upload " + key + "__" + info);
                        if (info.isOK()) {
                            // Saved before registering so a failed registration does not upload
                            // the file again on retry.
                            event.fileNameIn7Niu = fileName7Niu;
                            event.save();
                            submitVideoInfo(event);
                        } else {
                            finish(event, false);
                        }
                    }
                }, null);
            }
        }).execute();
    }

    /**
     * Registers the uploaded file with the server, with the same fields as PublicVideoFragment.
     */
    private static void submitVideoInfo(final EventStatusPo event) {
        new DataTask(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask task) {
                PublicVideoFragment.addVideoInfo(task, event);
            }

            @Override
            public void onResponse(int httpCode, String response, DataTask task) {
                ShareCommonPo ret = task.parseClass(ShareCommonPo.class);
                if (httpCode == 200 && ret != null && ret.state == 0) {
                    // These URLs are persisted by the save inside finish.
                    event.shareURL = ret.data.share_url;
                    event.playURL = ret.data.video_url;
                    finish(event, true);
                } else {
                    finish(event, false);
                }
            }
        }).execute();
    }
}
