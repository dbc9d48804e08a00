/*
 * Lists recorded videos and their saved event clips in a grid, rebuilding the list on every resume
 * when storage is ready. A DataTask queries the database newest video first. It pairs each video
 * whose file still exists with a null event, followed by one pair for each of that video's events
 * whose saved file exists. On response, a non-empty list goes into a HolderViewAdapter rendered
 * with VideoItemHView; an empty one shows the empty-view message and opens the main activity's
 * drawer.
 */
package com.car.record.business.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.InjectView;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.PairPo;
import com.car.record.business.po.VideoPo;
import com.car.record.framework.BaseFragment;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.view.HolderViewAdapter;
import com.car.record.support.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Utils;

public class MineVideoFragment extends BaseFragment {

    @InjectView(R.id.gridList)
    protected GridView mGridView;
    @InjectView(R.id.search)
    protected EditText mSearchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup collection, Bundle bundle) {
        return super.createView(inflater,collection,bundle,R.layout.fragment_mine_video);
    }

    @Override
    public void initViews() {
        getEmptyView().setMessage("向所有遵守交规的车主致敬!\n诚邀您加入一路拍好司机联盟,\n我们一起曝光不文明驾驶行为!");
        getEmptyView().setSubMessage("微信公众号:demoapp");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Formats how long a recording has run, measured from its startTime to now, and returns null
     * for null input; e.g. 3725 s gives second 5, minute 62, secondFormat 62 % 60 = 2 and hour 1,
     * which shows as 01:02:05.
     */
    public String formatRecordDuration(VideoPo videoPo) {
        if (videoPo == null) {
            return null;
        }
        long recordTimeSecond = (System.currentTimeMillis() - videoPo.startTime) / 1000;
        int second = (int) (recordTimeSecond % 60);
        long minute = (recordTimeSecond / 60);
        int secondFormat = (int) (minute % 60);
        long hour = (minute / 60);
        return String.format("已录制: %02d:%02d:%02d", hour, secondFormat, second);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When storage is not ready nothing is loaded, and the grid keeps whatever it showed
        // before.
        if (FileUtil.isStorageReady()) {
            DataTask task = withListener(new DataTask.DataTaskListener() {
                @Override
                public void onStart(DataTask task) {
                    // Shows the loading state with the message hidden while the background query
                    // runs.
                    emptyView.showLoading();
                    emptyView.hideMessage();
                    emptyView.show();
                }

                @Override
                public void onResponse(int errorCode, String message, DataTask task) {
                    // Unchecked cast; the result is the list returned by call below.
                    List<PairPo<VideoPo, EventStatusPo>> pairs = (List<PairPo<VideoPo, EventStatusPo>>) task.getResult();
                    if (pairs.size() > 0) {
                        emptyView.hide();
                        // A new adapter is built on each load and replaces the old one, so every
                        // resume shows a fresh snapshot.
                        HolderViewAdapter adapter = new HolderViewAdapter(getActivity());
                        adapter.setData(pairs);
                        adapter.setViewClass(VideoItemHView.class);
                        mGridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // No existing files were found, so the message replaces the spinner and
                        // the drawer is opened; that cast requires the host to be MainActivity.
                        emptyView.hideLoading();
                        emptyView.showMessage();
                        emptyView.show();
                        ((MainActivity)getActivity()).setDrawerOpen(true);
                    }
                }
            });
            task.setBackgroundWork(new DataTask.DataTaskDoInBackground() {
                // 列出仍存在的视频文件及其已保存的事件片段
                @Override
                public Object call() {
                    String queryStatement = "select * from " + Utils.getTableName(VideoPo.class) + " order by startTime desc";
                    CursorList<VideoPo> videoCursor = Query.many(VideoPo.class, queryStatement).get();
                    List<PairPo<VideoPo, EventStatusPo>> pairs = new ArrayList<>();
                    for (int videoPoIndex = 0; videoPoIndex < videoCursor.count(); videoPoIndex++) {
                        VideoPo po = videoCursor.get(videoPoIndex);
                        File file = new File(po.path);
                        PairPo<VideoPo, EventStatusPo> pair = new PairPo<>(po, null);
                        // A video missing from disk is left out, but its events are still checked,
                        // so a clip can be listed for a video whose own file is gone.
                        if (file.exists())
                            pairs.add(pair);
                        // Per-video query built by concatenating the numeric id; ordering by time
                        // desc puts the newest event first.
                        queryStatement = "select * from " + Utils.getTableName(EventStatusPo.class) + " where video_id=" + po.id + " order by time desc";
                        CursorList<EventStatusPo> statusPos = Query.many(EventStatusPo.class, queryStatement).get();
                        for (int statusPoIndex = 0; statusPoIndex < statusPos.count(); statusPoIndex++) {
                            EventStatusPo statusPo = statusPos.get(statusPoIndex);
                            file = new File(statusPo.savedPath);
                            if (file.exists())
                                pairs.add(new PairPo<>(po, statusPo));
                        }
                        // Each event cursor is closed before moving to the next video, and the
                        // video cursor is closed after the loop.
                        statusPos.close();
                    }
                    videoCursor.close();
                    return pairs;
                }
            });
            // Starts the task; the listener's onStart, the background call and onResponse then run
            // through DataTask.
            task.execute();
        }
    }

    @Override
    public void initData() {

    }
}
