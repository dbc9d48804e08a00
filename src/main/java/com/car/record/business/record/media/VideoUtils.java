package com.car.record.business.record.media;

import com.car.record.MyApplication;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.framework.logging.Log;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.sprinkles.CursorList;

/**
 * ffmpeg jobs on recorded videos. A command is one string of ffmpeg arguments split at
 * whitespace, so paths must not contain spaces.
 */
public class VideoUtils {

    /**
     * A command started while another runs fails at once (onFailure, onFinish).
     */
    public static void execute(String cmd, ExecuteBinaryResponseHandler handler) {
        try {
            FFmpeg.getInstance(MyApplication.appContext).execute(cmd, handler);
        } catch (FFmpegCommandAlreadyRunningException e) {
            handler.onFailure(e.getMessage());
            handler.onFinish();
        }
    }

    /**
     * Runs the commands one after another, a failed one included, then done.
     */
    public static void executeAll(final List<String> cmds, final Runnable done) {
        if (cmds.isEmpty()) {
            done.run();
            return;
        }
        execute(cmds.get(0), new Step(cmds.get(0), new Runnable() {
            @Override
            public void run() {
                executeAll(cmds.subList(1, cmds.size()), done);
            }
        }));
    }

    /**
     * Cuts each event's clip (the event.length seconds of the video up to the event) into its
     * savedPath, and grabs the frame at the event into savedPath + ".jpg", then runs done.
     */
    public static void processEventVideos(VideoPo video, CursorList<EventStatusPo> events, Runnable done) {
        List<String> cmds = new ArrayList<>();
        for (EventStatusPo event : events.asList()) {
            long eventMs = event.time - video.startTime;
            long startMs = Math.max(0, eventMs - event.length * 1000L);
            cmds.add(String.format(Locale.US, "-y -ss %.3f -i %s -t %d -vcodec copy -acodec copy %s",
                    startMs / 1000.0, video.path, event.length, event.savedPath));
            cmds.add(frameCommand(video.path, eventMs, event.savedPath));
        }
        executeAll(cmds, done);
    }

    public static void processVideo(VideoPo video, CursorList<EventStatusPo> events, Runnable done) {
        processEventVideos(video, events, done);
    }

    /**
     * Writes the frame at positionMs of the video to out + ".jpg", then runs done.
     */
    public static void captureFrame(String video, long positionMs, String out, Runnable done) {
        String cmd = frameCommand(video, positionMs, out);
        execute(cmd, new Step(cmd, done));
    }

    private static String frameCommand(String video, long positionMs, String out) {
        return String.format(Locale.US, "-y -ss %.3f -i %s -vframes 1 %s.jpg", positionMs / 1000.0, video, out);
    }

    /**
     * Logs a failure and runs next when ffmpeg has finished.
     */
    private static class Step extends ExecuteBinaryResponseHandler {
        private final String cmd;
        private final Runnable next;

        Step(String cmd, Runnable next) {
            this.cmd = cmd;
            this.next = next;
        }

        @Override
        public void onFailure(String message) {
            Log.e("ffmpeg failed: " + cmd + "\n" + message);
        }

        @Override
        public void onFinish() {
            next.run();
        }
    }
}
