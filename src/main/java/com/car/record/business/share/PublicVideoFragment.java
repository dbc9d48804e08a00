/*
 * Lets a signed-in user label a recorded event with exactly one tag, a plate number, a car type
 * and a title, then upload, register and share the video. initData reads the EventStatusPo from
 * the arguments, starts plate recognition on its snapshot in the background, and replaces the
 * default tag lists with those from config. onTagClick and fillTagLayout draw the chosen group as
 * rows of three and keep selectedTag in step. The action button runs submitVideo. For one share
 * source it queues a background upload; otherwise it fetches an upload token, uploads the file,
 * then calls submitVideoInfo and shareVideo. eventStatus is saved after each step, and a non-empty
 * fileNameIn7Niu makes a later submit go straight to sharing.
 */
package com.car.record.business.share;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.car.record.MyApplication;
import com.car.record.R;
import com.car.record.business.owner.user.ConfigPo;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.Get7NiuToken;
import com.car.record.framework.BaseActivity;
import com.car.record.framework.BaseFragment;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.logging.Log;
import com.car.record.support.util.StringEx;
import com.car.record.support.util.ToastUtil;
import com.car.record.support.util.UrlConstants;
import com.car.record.support.widget.CommonDialog;
import com.lpr.LPR;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

import java.io.File;

public class PublicVideoFragment extends BaseFragment {
    @InjectView(R.id.tuchao)
    protected ViewGroup tuchaoView;

    @InjectView(R.id.jubao)
    protected ViewGroup jubaoView;

    @InjectView(R.id.xiangchang)
    protected ViewGroup xiangchangView;

    @InjectView(R.id.tagLayout)
    protected TableLayout tagLayout;

    @InjectView(R.id.carNumber)
    protected EditText carNumber;

    @InjectView(R.id.carNumberImage)
    protected ImageView carNumberImage;

    @InjectView(R.id.carType)
    protected EditText carType;

    @InjectView(R.id.title)
    protected EditText title;

    @InjectView(R.id.slideView)
    protected ImageView slideView;

    @InjectView(R.id.mSelectedTagView)
    protected TextView mSelectedTagView;

    /**
     * These are the built-in labels for the three groups, kept unless config supplies at least
     * three tag groups. A label's index in its array becomes the id of its tag view.
     */
    String[] violationTags = {"并线不打灯", "与行人抢道", "乱鸣喇叭", "水溅行人", "猛拐急停", "乱扔垃圾", "开车吐痰", "开车玩手机"};
    String[] reportTags = {"闯红灯", "走应急车道", "不按道路标线行驶", "强行变道插队", "逆行", "乱停车", "走公交车道", "高速路倒车"};
    String[] sceneTags = {"事故", "拥堵", "路况差", "斗气车", "奇趣", "谁的错", "求助", "中国好司机"};

    /**
     * These hold the initial selected state of each tag, parallel to the label arrays. They are
     * read only when rows are drawn; clicks never write back to them.
     */
    private boolean[] violationSelected = new boolean[violationTags.length];
    private boolean[] reportSelected = new boolean[reportTags.length];
    private boolean[] sceneSelected = new boolean[sceneTags.length];

    /**
     * Holds the single tag chosen across all groups. Empty means none is chosen, and submitVideo
     * then refuses to continue.
     */
    String selectedTag = "";

    private ShareManager shareManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_open_share_video);
    }

    @Override
    public void initViews() {
        ((BaseActivity) getActivity()).setTitle("公开视频");
        ((BaseActivity) getActivity()).setActionText("确认");
        ((BaseActivity) getActivity()).setActionImageResource(0);
        ((BaseActivity) getActivity()).setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read when the button is clicked, so it is the event loaded in
                // initData.
                submitVideo(eventStatus);
            }
        });
        shareManager = new ShareManager(getActivity());
    }

    @Override
    public void initData() {
        // The fragment requires arguments: the event is read under the literal key
        // "EventStatusPo.class", and a null result skips the snapshot step.
        eventStatus = (EventStatusPo) getArguments().get("EventStatusPo.class");

        ConfigPo config = UserManager.getInstance().getConfig();

        if (eventStatus != null) {
            // The snapshot lives beside the video at savedPath plus ".jpg", and its path is kept
            // in the image view's tag for showImagePopup.
            File imageFilePath = new File(eventStatus.savedPath + ".jpg");
            if (imageFilePath.exists()) {
                carNumberImage.setTag(imageFilePath.getPath());
                carNumberImage.setVisibility(View.VISIBLE);

                {
                    // recognise the licence plate in the snapshot and prefill the car number
                    DataTask dataTask = withListener(new DataTask.DataTaskListener() {
                        @Override
                        public void onStart(DataTask task) {
                        }

                        @Override
                        public void onResponse(int httpCode, String response, DataTask task) {
                            // Only the text before the first comma goes into the plate field; for
                            // example, "X,Y" gives "X". An empty result leaves the field
                            // untouched.
                            String LPRinfo = (String) task.getResult();
                            if (!StringEx.isEmpty(LPRinfo)) {
                                carNumber.setText(LPRinfo.split(",")[0]);
                            }
                        }
                    });
                    dataTask.setBackgroundWork(new DataTask.DataTaskDoInBackground() {
                        @Override
                        public Object call() {
                            // This runs as the task's background work and decodes the same jpg
                            // again from disk rather than reusing anything from the UI thread.
                            Bitmap bmp = BitmapFactory.decodeFile(eventStatus.savedPath + ".jpg");
                            return LPR.getInstance().recognize(bmp);
                        }
                    });
                    dataTask.execute();
                }
            } else {
                carNumberImage.setVisibility(View.GONE);
            }
        }

        if(config != null) {
            ConfigPo.Tag[] tags = config.data.config.tags;
            // With fewer than three groups the defaults stay. Only the first three groups are
            // used, in the order of the tuchao, jubao and xiangchang headers.
            if (tags.length >= 3) {
                // This picks the group shown first. The last of the three groups with selected set
                // wins, and group 0 is used when none is set; for example, groups 0 and 2 both set
                // gives 2.
                int selected = 0 ;
                violationTags = new String[tags[0].trees.length];
                violationSelected = new boolean[tags[0].trees.length];
                if(tags[0].selected){
                    selected = 0;
                }
                for (int i = 0; i < violationTags.length; ++i) {
                    // Both arrays are rebuilt at the config's length, so the default lengths no
                    // longer apply.
                    violationTags[i] = tags[0].trees[i].label;
                    violationSelected[i] = tags[0].trees[i].selected;
                }
                ((TextView) tuchaoView.getChildAt(0)).setText(tags[0].label);

                if(tags[1].selected){
                    selected = 1;
                }
                reportTags = new String[tags[1].trees.length];
                reportSelected = new boolean[tags[1].trees.length];
                for (int i = 0; i < reportTags.length; ++i) {
                    reportTags[i] = tags[1].trees[i].label;
                    reportSelected[i] = tags[1].trees[i].selected;
                }
                ((TextView) jubaoView.getChildAt(0)).setText(tags[1].label);

                if(tags[2].selected){
                    selected = 2;
                }
                sceneTags = new String[tags[2].trees.length];
                sceneSelected = new boolean[tags[2].trees.length];
                for (int i = 0; i < sceneTags.length; ++i) {
                    sceneTags[i] = tags[2].trees[i].label;
                    sceneSelected[i] = tags[2].trees[i].selected;
                }
                ((TextView) xiangchangView.getChildAt(0)).setText(tags[2].label);

                // This draws the initial group. Without config, nothing is drawn until the user
                // taps a header.
                switch (selected){
                    case 0:
                        onTagClick(tuchaoView);
                        break;
                    case 1:
                        onTagClick(jubaoView);
                        break;
                    case 2:
                        onTagClick(xiangchangView);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Set by showUploadingDialog and dismissed by shareVideo when sharing starts. It stays null on
     * the queued path and when the event was already uploaded.
     */
    CommonDialog uploadDialog;

    /**
     * Progress dialog for the token request and upload. It cannot be cancelled by back or outside
     * touch, so only the button or shareVideo closes it. Closing it cancels this page's running
     * requests (the observable); a Qiniu upload already started keeps running.
     */
    private void showUploadingDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        uploadDialog = builder.create();
        builder.setMessage("视频上传中,请稍侯");

        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                observable.notifyObservers();
            }
        });
        uploadDialog.show();
    }

    EventStatusPo eventStatus;

    /**
     * The parameter is the same object as the field when called from the action button. It must be
     * non-null, because its fields are written before any check.
     */
    void submitVideo(final EventStatusPo eventStatus) {
        if (UserManager.getInstance().isLoggedIn()) {
            if (StringEx.isEmpty(selectedTag)) {
                showToast("必须选中一个标签");
                return;
            }
            // The form values are copied into the event before the paths split, so the queued and
            // direct paths both carry them.
            eventStatus.uploadTag = selectedTag;
            eventStatus.uploadCartnumber = carNumber.getText().toString();
            eventStatus.uploadTitle = title.getText().toString();
            eventStatus.uploadCarType = carType.getText().toString();

            // this channel is queued for background upload, no progress dialog
            if(getArguments().getInt("share_source") == R.id.yilupai) {
                // The event is marked with uploadStatus 1 and saved before being handed to
                // AutoUploadManager, then the activity closes without waiting.
                eventStatus.uploadStatus = 1;
                eventStatus.save();
                AutoUploadManager.uploadEvent(eventStatus);
                showToast("已经增加到上传队列中");
                getActivity().finish();
                return;
            }

            // Saving here keeps the form values even if the token request or the upload fails
            // later.
            eventStatus.save();
            // An empty name means the video has not been uploaded yet. Otherwise this goes
            // straight to sharing and does not call submitVideoInfo again.
            if (StringEx.isEmpty(eventStatus.fileNameIn7Niu)) {
                showUploadingDialog();

                DataTask dataTask = withListener(new DataTask.DataTaskListener() {
                    @Override
                    public void onStart(DataTask task) {
                        // The token request is a POST carrying the user's session token.
                        String token = UserManager.getInstance().getToken();
                        task.setUsePost(true);
                        task.setUrl(UrlConstants.buildUrl("/index.php/Storage/Qiniu/get_token"));
                        task.addQueryParam("token", token);
                    }

                    @Override
                    public void onResponse(int httpCode, String response, DataTask task) {
                        // Other HTTP codes get no message, and the dialog stays open until the
                        // user cancels it.
                        if (httpCode == 200) {
                            Get7NiuToken ret = task.parseClass(Get7NiuToken.class);

                            // State 0 means a token was issued; any other state asks the user to
                            // log in again.
                            if (ret.state == 0) {//success!!!!!!!!!!!!!
                                UploadManager uploadManager = AutoUploadManager.newUploadManager();
                                // The remote key comes from the event time, so the same event
                                // always maps to the same key; for example, time 1500 gives
                                // "vid_1500.mp4".
                                final String fileName7Niu = "vid_" + eventStatus.time + ".mp4";
                                // This uploads the local video file at savedPath under that key
                                // with the server-issued token. The last argument is the upload
                                // options, passed as null.
                                uploadManager.put(eventStatus.savedPath, fileName7Niu, ret.data.token,
                                        new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                Log.debug("qiniutest" + key + "__" + info + "__" + response);
                                                if (info.isOK()) {
                                                    //上传成功!!!!!!!!!!!!!!!!!
                                                    eventStatus.fileNameIn7Niu = fileName7Niu;
                                                    eventStatus.save();
                                                    submitVideoInfo(eventStatus);
                                                } else {
                                                    //上传失败!!!!!!!!!!!!!!!
                                                    ToastUtil.showToast(getActivity(), "上传视频失败");
                                                }
                                            }
                                        }, null);
                            } else {
                                showToast("请重新登录");
                                Log.info("22222:" + response);
                            }
                        }
                    }
                });
                dataTask.execute();
            } else {//已经上传过了，直接分享!!!!!!!!!!!!!!
                shareVideo();
            }
        } else {
            showToast("你还没有登录,请先登录");
        }
    }

    /**
     * The fields that register an uploaded file with the server; the background upload
     * (AutoUploadManager) sends the same.
     */
    static void addVideoInfo(DataTask task, EventStatusPo eventStatus) {
        // Every value below goes out as a parameter of one POST.
        task.setUsePost(true);
        task.setUrl(UrlConstants.buildUrl("/index.php/Video/Upload/common"));
        task.addQueryParam("token", UserManager.getInstance().getToken());
        task.addQueryParam("tag", eventStatus.uploadTag);
        task.addQueryParam("cartnumber", eventStatus.uploadCartnumber);
        task.addQueryParam("video_title", eventStatus.uploadTitle);
        task.addQueryParam("carttype", eventStatus.uploadCarType);

        // Longitude comes first and latitude second, joined with a comma; for example, 116.4 and
        // 39.9 give "116.4,39.9".
        task.addQueryParam("location", eventStatus.lontitude + "," + eventStatus.latitude);
        task.addQueryParam("trueaddr", eventStatus.city + " " + eventStatus.street);
        task.addQueryParam("video_format", "mp4");

        task.addQueryParam("video_rec_id", eventStatus.fileNameIn7Niu);
        // The length is sent as stored, while time is integer-divided by 1000; for example,
        // 1500999 gives "1500".
        task.addQueryParam("video_len", eventStatus.length + "");
        task.addQueryParam("video_event_time", (eventStatus.time / 1000) + "");

        // These four values are the same for every upload.
        task.addQueryParam("original_sound", "1");
        task.addQueryParam("mosaic", "0");
        task.addQueryParam("thumbnail_rec_id", "");
        task.addQueryParam("shooting_type", "common");
    }

    /**
     * Registers the uploaded file with the server, saves the returned URLs and then shares them.
     */
    private void submitVideoInfo(final EventStatusPo eventStatus) {
        DataTask dataTask = withListener(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask task) {
                addVideoInfo(task, eventStatus);
            }

            @Override
            public void onResponse(int httpCode, String response, DataTask task) {
                if (httpCode == 200) {
                    ShareCommonPo ret = task.parseClass(ShareCommonPo.class);

                    if (ret.state == 0) {//success!!!!!!!!!!!!!
                        // Both URLs are saved before sharing, so they remain on the event if
                        // sharing fails.
                        eventStatus.shareURL = ret.data.share_url;
                        eventStatus.playURL = ret.data.video_url;
                        eventStatus.save();
                        Log.info("1111111:" + response);
                        shareVideo();
                    } else {
                        // A non-zero state shows the raw response text, through the application
                        // context so it works without the activity.
                        ToastUtil.showToast(MyApplication.appContext, "err,接口返回:" + response);
                    }
                }
            }
        });
        dataTask.execute();
    }

    @OnClick({R.id.tuchao, R.id.jubao, R.id.xiangchang})
    void onTagClick(View v) {
        switch (v.getId()) {
            case R.id.tuchao:
                fillTagLayout(violationTags, violationSelected, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked view's id is its index in the label array, as set by
                        // fillTagLayout, not a row number; for example, the fourth tag has id 3.
                        int clickedRow = view.getId();
                        selectedTag = violationTags[clickedRow];
                        view.setSelected(true);

                        refreshSelectedTag();

                        // The row count is the label count divided by three and rounded up, so 8
                        // tags give 3 rows. Every other tag view in the grid is then deselected,
                        // leaving only the clicked one marked.
                        int rowCount = violationTags.length % 3 == 0 ? violationTags.length / 3 : violationTags.length / 3 + 1;
                        for (int i = 0; i < rowCount; ++i) {
                            ViewGroup row = (ViewGroup) tagLayout.getChildAt(i);
                            for (int j = 0; j < row.getChildCount(); ++j) {
                                TextView child = (TextView) row.getChildAt(j);
                                // Row i, column j maps back to array index i*3+j; for example, row
                                // 1, column 0 is index 3.
                                if (clickedRow != i * 3 + j) {
                                    child.setSelected(false);
                                }
                            }
                        }
                    }
                });

                tuchaoView.setSelected(true);
                jubaoView.setSelected(false);
                xiangchangView.setSelected(false);
                tuchaoView.getChildAt(1).setVisibility(View.VISIBLE);
                jubaoView.getChildAt(1).setVisibility(View.GONE);
                xiangchangView.getChildAt(1).setVisibility(View.GONE);
                break;

            case R.id.jubao:
                fillTagLayout(reportTags, reportSelected, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int clickedRow = view.getId();
                        selectedTag = reportTags[clickedRow];
                        view.setSelected(true);

                        refreshSelectedTag();

                        int rowCount = reportTags.length % 3 == 0 ? reportTags.length / 3 : reportTags.length / 3 + 1;
                        for (int i = 0; i < rowCount; ++i) {
                            ViewGroup row = (ViewGroup) tagLayout.getChildAt(i);
                            for (int j = 0; j < row.getChildCount(); ++j) {
                                TextView child = (TextView) row.getChildAt(j);
                                if (clickedRow != i * 3 + j) {
                                    child.setSelected(false);
                                }
                            }
                        }
                    }
                });

                tuchaoView.setSelected(false);
                jubaoView.setSelected(true);
                xiangchangView.setSelected(false);
                tuchaoView.getChildAt(1).setVisibility(View.GONE);
                jubaoView.getChildAt(1).setVisibility(View.VISIBLE);
                xiangchangView.getChildAt(1).setVisibility(View.GONE);
                break;

            case R.id.xiangchang:
                fillTagLayout(sceneTags, sceneSelected, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int clickedRow = view.getId();
                        selectedTag = sceneTags[clickedRow];
                        view.setSelected(true);

                        refreshSelectedTag();

                        int rowCount = sceneTags.length % 3 == 0 ? sceneTags.length / 3 : sceneTags.length / 3 + 1;
                        for (int i = 0; i < rowCount; ++i) {
                            ViewGroup row = (ViewGroup) tagLayout.getChildAt(i);
                            for (int j = 0; j < row.getChildCount(); ++j) {
                                TextView child = (TextView) row.getChildAt(j);
                                if (clickedRow != i * 3 + j) {
                                    child.setSelected(false);
                                }
                            }
                        }
                    }
                });

                tuchaoView.setSelected(false);
                jubaoView.setSelected(false);
                xiangchangView.setSelected(true);
                tuchaoView.getChildAt(1).setVisibility(View.GONE);
                jubaoView.getChildAt(1).setVisibility(View.GONE);
                xiangchangView.getChildAt(1).setVisibility(View.VISIBLE);
                break;
        }

        // Switching groups does not clear selectedTag, so a tag chosen in another group is still
        // shown and submitted.
        refreshSelectedTag();
    }

    /**
     * Rebuilds the grid from scratch for one group, three tags per row. Each tag starts in the
     * state given by selectedFlag, so several may look selected until one is clicked.
     */
    private void fillTagLayout(String[] tags, boolean[] selectedFlag, View.OnClickListener tagClickListener) {
        tagLayout.removeAllViews();
        int rowCount = tags.length % 3 == 0 ? tags.length / 3 : tags.length / 3 + 1;
        for (int i = 0; i < rowCount; ++i) {//each row
            // Each row is inflated from a layout that holds three tag slots.
            View row = View.inflate(getActivity(), R.layout.public_video_tag, null);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView[] tagViews = new TextView[3];
            tagViews[0] = (TextView) row.findViewById(R.id.view1);
            tagViews[1] = (TextView) row.findViewById(R.id.view2);
            tagViews[2] = (TextView) row.findViewById(R.id.view3);

            for (int j = 0; j < 3; ++j) {
                int k = i * 3 + j;
                if (k < tags.length) {
                    // The view id carries the array index that the click listeners read back.
                    tagViews[j].setId(k);// index into the tag array
                    tagViews[j].setText(tags[k]);
                    tagViews[j].setSelected(selectedFlag[k]);
                    tagViews[j].setOnClickListener(tagClickListener);
                } else {
                    // Leftover slots are made INVISIBLE rather than GONE, so they keep their space
                    // and the columns line up; 8 tags leave one hidden slot in the last row.
                    tagViews[j].setVisibility(View.INVISIBLE);
                }
            }
            // The one-pixel top margin separates each row from the one above.
            lp.topMargin = 1;
            tagLayout.addView(row, lp);
        }
    }

    /**
     * Shows the chosen tag, or hides the label when nothing is chosen. Tapping the label clears
     * the choice.
     */
    final void refreshSelectedTag() {
        if (!StringEx.isEmpty(selectedTag)) {
            mSelectedTagView.setText(selectedTag);
            mSelectedTagView.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the choice does not deselect the tag view in the grid.
                    selectedTag = "";
                    mSelectedTagView.setVisibility(View.INVISIBLE);
                }
            };
            mSelectedTagView.setOnClickListener(listener);
        } else {
            mSelectedTagView.setVisibility(View.INVISIBLE);
        }
    }

    final void shareVideo() {
        String shareTitle = "";
        // Without a title, the text is the tag, a newline, then city and street separated by a
        // space; with a title, the title and a newline come first.
        if (StringEx.isEmpty(eventStatus.uploadTitle)) {
            shareTitle = eventStatus.uploadTag
                    + "\n" + eventStatus.city + " " + eventStatus.street;
        } else {
            shareTitle = eventStatus.uploadTitle + "\n" + eventStatus.uploadTag
                    + "\n" + eventStatus.city + " " + eventStatus.street;
        }

        SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                // The progress dialog closes once sharing starts, and its dismiss listener then
                // notifies the observers.
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int code, SocializeEntity socializeEntity) {
                // On code 200 the event is marked shared and saved. The activity is closed only if
                // the fragment is still attached.
                if (code == 200) {
                    showToast("视频分享成功");
                    eventStatus.isShared = true;
                    eventStatus.save();
                    if (getActivity() != null)
                        getActivity().finish();
                } else {
                    String msg = "";
                    // Code -101 gets an extra text, and the code itself always appears in the
                    // failure message.
                    if (code == -101) {  //没有授权
                        msg = "没有授权";
                    }
                    showToast("分享失败[" + code + "] " + msg);
                }

            }
        };
        // The share_source argument, the same int compared to R.id.yilupai in submitVideo, is
        // passed to ShareManager together with the text and both URLs.
        shareManager.share(listener, getArguments().getInt("share_source"), "示例分享社区", shareTitle, eventStatus.shareURL, eventStatus.playURL);
    }

    @OnClick(R.id.carNumberImage)
    void showImagePopup(View view) {
        // The tag holds the snapshot path set in initData. The image is shown only when that file
        // exists.
        String imageFilePath = (String) view.getTag();
        ImagePopupWindow popWindow = new ImagePopupWindow(getActivity(), imageFilePath);
        popWindow.show();
    }

}
