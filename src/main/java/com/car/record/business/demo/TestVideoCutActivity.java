/*
 * Tests ffmpeg-based clipping of a fixed input, 1.mp4 in the media path, from a test screen. The
 * OK button runs the command typed in the edit field, filling its two %s slots with that input and
 * a 1_2.mp4 output. Every callback message is appended to the output view and to a file log. The
 * divider button builds one 10-second stream-copy command per requested segment, hands them all to
 * VideoUtils.executeAll and shows the elapsed milliseconds when that completes.
 */
package com.car.record.business.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.car.record.R;
import com.car.record.business.record.media.VideoUtils;
import com.car.record.framework.logging.FileLogger;
import com.car.record.framework.logging.Logger;
import com.car.record.support.util.SDCardPathUtil;
import com.car.record.support.util.StringEx;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import java.util.ArrayList;

public class TestVideoCutActivity extends Activity {
    EditText cmdEdit;
    TextView outputView;
    private Button okButton;
    private TextView dividerCountView;
    private Button dividerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_video_cut_activity);
        SDCardPathUtil.setContext(this);
        cmdEdit = (EditText) findViewById(R.id.cmdDirectView);
        outputView = (TextView) findViewById(R.id.outputDirectTextView);
        okButton = (Button) findViewById(R.id.okDirectButton);
        dividerCountView = (TextView) findViewById(R.id.dividerCount);
        dividerButton = (Button) findViewById(R.id.dividerButton);
        // Default template: overwrite the output, seek to 11 s, and copy 10 s of audio and video
        // without re-encoding; the two %s are the input and then the output.
        cmdEdit.setText("-y -ss 00:00:11 -i %s -t 10 -vcodec copy -acodec copy %s");
        dividerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutVideo();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmd = cmdEdit.getText().toString();
                if (StringEx.isEmpty(cmd)) {
                    Toast.makeText(TestVideoCutActivity.this, "cmd为空", Toast.LENGTH_SHORT).show();
                } else {
                    final String command;
                    String input = SDCardPathUtil.getMediaPath() + "1.mp4";
                    // Formats to a name ending in 1_2.mp4.
                    String out = String.format(SDCardPathUtil.getMediaPath() + "%d_%d.mp4", 1, 2);
                    // A command without %s runs as typed; one with %s has the input and output
                    // filled in that order.
                    if (cmd.contains("%s")) {
                        cmd = String.format(cmd, input, out);
                        command = cmd;
                    } else {
                        command = cmd;
                    }
                    // cmd and command hold the same text on both branches; command is final so the
                    // handler can capture it.
                    VideoUtils.execute(cmd, new ExecuteBinaryResponseHandler() {
                        // Captured when the handler is built, just before execute, so onFinish
                        // reports the whole run.
                        private long startTime = System.currentTimeMillis();
                        private Logger logger = new FileLogger("/sensor/log/", "ffmpeg");
                        // Running transcript that each callback appends to before redrawing the
                        // whole text in outputView.
                        private String log = command;

                        @Override
                        public void onFailure(String message) {
                            logger.info("onFailure:" + message);
                            log += message + "\n";
                            outputView.setText(log);
                        }

                        @Override
                        public void onSuccess(String message) {
                            logger.info("onSuccess:" + message);
                            log += message + "\n";
                            outputView.setText(log);
                        }

                        @Override
                        public void onProgress(String message) {
                            logger.info("onProgress:" + message);
                            log += message + "\n";
                            outputView.setText(log);
                        }

                        @Override
                        public void onStart() {
                            logger.info("onStart:" + command);
                            log += "onStart" + "\n";
                            outputView.setText(log);
                        }

                        @Override
                        public void onFinish() {
                            logger.info("onFinish:" + "");
                            log += "onFinish" + "\n";
                            // Elapsed time in whole seconds, truncated by integer division; e.g.
                            // 12,900 ms shows 12.
                            log += "耗时:" + ((System.currentTimeMillis() - startTime) / 1000);
                            outputView.setText(log);
                        }
                    });
                }
            }
        });
    }

    final void cutVideo() {
        // A count that is not a whole number, zero or less does nothing.
        int divideCount;
        try {
            divideCount = Integer.parseInt(dividerCountView.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        if (divideCount > 0) {
            // 每段从上一段起点后移30秒，截取10秒
            ArrayList<String> commandsArray = new ArrayList<>();
            int seconds = 11;
            for (int i = 0; i < divideCount; i++) {
                // Example with count 3: clips start at 0:0:11, 0:0:41 and 0:1:11 and are written
                // as 1_0.mp4, 1_1.mp4 and 1_2.mp4, all cut from the same 1.mp4.
                commandsArray.add(String.format("-y -ss %s -i %s -t 10 -vcodec copy -acodec copy %s", formatTime(seconds), SDCardPathUtil.getMediaPath() + "1.mp4", String.format(SDCardPathUtil.getMediaPath() + "%d_%d.mp4", 1, i)));
                seconds += 30;
            }
            // The Runnable is given to executeAll as its completion step and shows the
            // milliseconds since cutVideo began, plus a Toast.
            VideoUtils.executeAll(commandsArray, new Runnable() {
                @Override
                public void run() {
                    outputView.setText("" + (System.currentTimeMillis() - startTime));
                    Toast.makeText(getBaseContext(), "视频处理完成", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Splits seconds into unpadded h:m:s; e.g. 3671 gives hour 1, minute (3671-3600)/60 = 1 and
     * second 11, formatted as "1:1:11".
     */
    private String formatTime(int totalSeconds) {
        int second, minute, hour;
        hour = totalSeconds / 60 / 60;
        minute = (totalSeconds - hour * 60 * 60) / 60;
        second = (totalSeconds - hour * 60 * 60 - minute * 60);
        return String.format("%d:%d:%d", hour, minute, second);
    }
}
