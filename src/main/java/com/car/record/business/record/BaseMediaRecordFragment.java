/*
 * Base screen for camera recording: initData builds a MediaRecordHandler over the texture view,
 * and most other methods delegate to it. The capture button toggles recording. When idle, it
 * checks free space and opens the camera. When recording, it stops and then either processes the
 * clip's captured events behind a blocking dialog or goes straight to pruning old files. Pruning
 * runs as a DataTask whose background StorageScanTask measures the media folder and whose
 * CleanupListener deletes files. Back is intercepted while recording so the user must confirm
 * before it stops.
 */
package com.car.record.business.record;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.car.record.R;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.business.record.media.VideoUtils;
import com.car.record.framework.data.DataTask;
import com.car.record.support.util.DialogUtil;
import com.car.record.support.util.SDCardPathUtil;
import com.car.record.support.util.ToastUtil;
import com.car.record.support.util.WakeLocker;
import com.car.record.support.widget.CommonDialog;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Utils;

public abstract class BaseMediaRecordFragment extends BaseSensorFragment {
    /**
     * Created in initData; onPause, onResume and the capture and query methods all dereference it,
     * so they rely on initData having run first.
     */
    protected MediaRecordHandler recordHandler;

    @InjectView(R.id.texture_view)
    protected TextureView mTextView;

    @InjectView(R.id.button_capture)
    protected Button captureButton;

    @InjectView(R.id.compassView)
    protected ImageView compassView;

    @InjectView(R.id.time)
    protected TextView timeView;

    @InjectView(R.id.freeSize)
    protected TextView freeSizeView;

    @InjectView(R.id.autoFocusView)
    protected ImageView autoFocusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_media_record);
    }

    @Override
    public void initViews() {
        autoFocusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        recordHandler = new MediaRecordHandler(mTextView, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        recordHandler.updatePreviewMatrix();
    }

    @Override
    public void onResume() {
        super.onResume();
        recordHandler.updateInvertedMatrix();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WakeLocker.release();
    }

    public VideoPo getCurrentVideo() {
        return recordHandler.getVideo();
    }

    public boolean isRecording() {
        return recordHandler.isRecording();
    }

    public Pair<Integer, Integer> consumeFocusPoint() {
        return recordHandler.consumeFocusPoint();
    }

    public void onEventStatusChanged(EventStatusPo event) {
        recordHandler.captureEventPicture(event);
    }

    @OnClick(R.id.button_capture)
    public void onCaptureClick(View view) {
        if (recordHandler.isRecording()) {
            // Read before stopRecording so the event query below uses the id of the clip that just
            // ended.
            VideoPo videoPo = recordHandler.getVideo();
            recordHandler.stopRecording();
            // Fetches every event row for that clip, newest first; the id is concatenated into the
            // SQL as a number.
            CursorList<EventStatusPo> cElist = Query.many(EventStatusPo.class, "select * from " +
                    Utils.getTableName(EventStatusPo.class) + " where video_id=" + videoPo.id + " order by time desc").get();
            if (cElist.count() > 0) {
                CommonDialog commonDialog = new CommonDialog.Builder(getActivity()).create();
                commonDialog.setTitle(getRecordTimeText());
                // With three events the message begins "3 次抓拍"; setCancelable(false) means only
                // the Cancel button closes the dialog.
                commonDialog.setMessage(String.format("%d 次抓拍,视频处理中,请稍等 \n", cElist.count()));
                commonDialog.setCancelable(false);

                // The cursor is handed to processEventVideos and is not closed here. DismissTask
                // closes the dialog, prunes old files and shows a toast once processing finishes.
                VideoUtils.processEventVideos(videoPo, cElist, new DismissTask(this, commonDialog));

                commonDialog.setCancelText("取消");
                // Cancel only dismisses the dialog; nothing here stops processEventVideos.
                commonDialog.setCancelListener(new DismissDialogListener(this));
                commonDialog.show();
            } else {
                // With no events, the cursor is closed at once and pruning starts right away.
                cElist.close();
                cleanOldFiles();
            }
        } else {
            double size = SDCardPathUtil.getAvailableSpaceGb(SDCardPathUtil.getMediaPath());
            // Below 1.5 free (for example 1.2), only a toast appears and the camera stays closed;
            // a value of 1.5 or more opens it.
            if (size < 1.5) {
                ToastUtil.showToast(getActivity(),"剩余空间不足");
            } else {
                recordHandler.openCamera();
            }
        }
    }

    public String getRecordTimeText() {
        VideoPo po = recordHandler.getVideo();
        if (po == null) return null;

        // Converts the elapsed seconds since the clip started into h:m:s, so 3725 s gives "已录制:
        // 01:02:05". Hours do not wrap, so 100 hours prints as 100.
        long duration = (System.currentTimeMillis() - po.startTime) / 1000;
        int second = (int) (duration % 60);
        int minute = (int) (duration / 60 % 60);
        long hour = duration / 60 / 60;
        return String.format("已录制: %02d:%02d:%02d", hour, minute, second);
    }

    @Override
    public boolean interceptBack() {
        // While recording, back is consumed and a prompt offers two choices: Cancel only closes
        // it, while confirm re-clicks the capture button to stop through onCaptureClick.
        if (recordHandler.isRecording()) {
            DialogUtil.createDialog(getActivity(), "", "要停止录像吗?", "取消", new CancelDialogListener(this)
                    , "确定", new CancelAndCaptureListener(this)).show();
            return true;
        }
        return false;
    }

    public abstract void startRecording();

    /**
     * Attaches CleanupListener to a DataTask, sets StorageScanTask as its background work and
     * executes it; the listener receives the scan result.
     */
    void cleanOldFiles() {
        DataTask task = withListener(new CleanupListener(this));
        task.setBackgroundWork(new StorageScanTask(this));
        task.execute();
    }

}
