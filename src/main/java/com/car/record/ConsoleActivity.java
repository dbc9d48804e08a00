/*
 * Developer console screen that shows the partner channel in a dialog and lets the user browse
 * .log files from a crash folder or a sensor log folder. The log list is built in code as a
 * ScrollView placed at index 0 of the content view. Tapping a row inserts the file's text above
 * the rows, and a long press copies that text to the clipboard. The flags showingLogList and
 * showingLogContent track those two layers, and onBackPressed removes them in reverse order before
 * leaving. A two-finger upward swipe also closes the screen.
 */
package com.car.record;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.car.record.framework.BaseActivity;
import com.car.record.framework.data.Util;
import com.car.record.support.manager.PartnerManager;
import com.car.record.support.util.DialogUtil;
import com.car.record.support.util.ToastUtil;
import com.car.record.support.util.ViewUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;

public class ConsoleActivity extends BaseActivity {
    /**
     * Resolved once when the class loads, from the external storage path at that moment.
     */
    private static final String LOG_CRASH_DIR = Environment.getExternalStorageDirectory().getPath()+"/1LuPai/LOG_CRASH/";

    private static final String TOGETHER_SWITCH_KEY = "together_switch";
    /**
     * Y position of the first finger at ACTION_DOWN, compared when a second finger lifts.
     */
    private int touchDownY = 0;
    @InjectView(R.id.btnChannel)Button showChannel;
    @InjectView(R.id.btnErrorLog)Button showLog;
    @InjectView(R.id.gravity)Button gravitySensor;
    private boolean showingLogList = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.console);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
        setSwipeBackEnabled(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs the close animation after super.finish, so the swipe gesture and the final back
        // press both get it.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_top);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            this.touchDownY = (int)ev.getY();
        }
        // When a second finger lifts, the screen closes if the pointer at index 0 is more than 100
        // pixels above where it went down. For example, down at y=500 and lift seen at y=380 gives
        // 120, so finish runs and the event is consumed.
        if (ev.getPointerCount() == 2 && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            if (touchDownY - ev.getY() > 100.0F) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void initData() {
    }

    /**
     * Returns the build flag, which is false in the BuildConfig shown.
     */
    public static boolean isDebugEnabled() {
        return BuildConfig.ENABLE_LOGGING;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void initViews() {
        setTitle("开发者控制台");
    }
    /**
     * Shows the partner name and its id in hex; for example, id 26 gives "->0x1a". The only button
     * just dismisses the dialog.
     */
    @OnClick(R.id.btnChannel) void showChannelDialog() {
        DialogUtil.createDialog(this, "渠道号",
                PartnerManager.getPartnerName(this) +
                        "->0x" + Integer.toHexString(PartnerManager.getPartnerId(this)),
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null).show();
    }
    @OnClick(R.id.btnErrorLog) void showCrashLogs() {
        showLogFiles(LOG_CRASH_DIR, "开发者控制台 > 崩溃日志");
    }
    /**
     * Same browser as showCrashLogs, pointed at the sensor/log folder under external storage.
     */
    @OnClick(R.id.gravity) void showDevLogs() {
        showLogFiles(Environment.getExternalStorageDirectory().getPath()
                + "/sensor/log/", "开发者控制台 > 日志");
    }
    /**
     * Kept in fields so onBackPressed and the row listeners can later remove the views inserted
     * here.
     */
    private ViewGroup contentContainer = null;
    LinearLayout logListContainer = null;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showLogFiles(String dir, String title) {
        File logsDir = new File(dir);
        // listFiles gives null when the folder is missing or unreadable; the filter keeps names
        // ending exactly in .log, case-sensitive.
        File[] logFiles = logsDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".log");
            }
        });
        if (null == logFiles || logFiles.length == 0) {
            ToastUtil.showToast(this, "暂无日志");
        } else {
            // Sorted newest first by last-modified time.
            Arrays.sort(logFiles, new LastModifiedFileComparator());
            contentContainer = (ViewGroup) ViewUtil.getContentView(this);
            LinearLayout.LayoutParams layoutParams;
            final ScrollView svLogs = new ScrollView(this);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            svLogs.setLayoutParams(layoutParams);
            svLogs.setBackgroundColor(Color.BLUE);
            //为Item显示创建的LinearLayout
            logListContainer = new LinearLayout(this);
            LinearLayout.LayoutParams itemLayotParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemLayotParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemLayotParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            logListContainer.setLayoutParams(itemLayotParams);
            logListContainer.setOrientation(LinearLayout.VERTICAL);
            // One underlined white row per file; the file is captured as final so both listeners
            // can read it.
            for (final File file:logFiles) {
                TextView tvItem = new TextView(this);
                tvItem.setText(file.getName());//设置此TextView的text.
                tvItem.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tvItem.setTextSize(20f);//设置列表item的文字大小
                tvItem.setTextColor(Color.WHITE);
                logListContainer.addView(tvItem);//在此LinearLayout加入一个TextView
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one opened file is shown at a time: the view at index 0 is the
                        // previous content, so it is dropped first.
                        if (showingLogContent) {
                            logListContainer.removeViewAt(0);
                            showingLogContent = false;
                        }
                        //在TextView所在的LinearLayout加入一个ScrollView
                        HorizontalScrollView hsv = new HorizontalScrollView(ConsoleActivity.this);
                        LinearLayout.LayoutParams hsvParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        hsv.setLayoutParams(hsvParams);
                        hsv.setBackgroundColor(Color.BLUE);
                        //在ScrollView所在的H.scrollView加入一个TextView
                        TextView tvItmContenst = new TextView(ConsoleActivity.this);
                        tvItmContenst.setHorizontallyScrolling(true);
                        tvItmContenst.setTextColor(Color.WHITE);
                        tvItmContenst.setSingleLine(false);
                        try {
                            // If the file has vanished, the stack trace is printed and the view
                            // stays without text; read errors give null from readStream.
                            tvItmContenst.setText(readStream(new FileInputStream(file)));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        hsv.addView(tvItmContenst);
                        // Index 0 puts the content above the rows, which the removeViewAt(0) calls
                        // here and in onBackPressed rely on.
                        logListContainer.addView(hsv, 0);
                        // Scrolls the outer list back to the top so the just-inserted content is
                        // visible.
                        svLogs.scrollTo(0, 0);
                        showingLogContent = true;
                    }
                });
                tvItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager systemService = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        try {
                            // Copies the whole file text through the older android.text clipboard
                            // API.
                            systemService.setText(readStream(new FileInputStream(file)));
                            ToastUtil.showToast(ConsoleActivity.this, "Log已复制到剪切板");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returning true consumes the long press, so the click handler does not
                        // also open the file.
                        return true;
                    }
                });//设置此TextView的 longclick事件
            }
            //添加ScrollView LinearLayout所在的ActivityView
            svLogs.addView(logListContainer);
            // The list goes to index 0 of the content view, which back handling later removes.
            contentContainer.addView(svLogs, 0);
            showingLogList = true;
            getActionBar().setTitle(title);
        }
    }
    /**
     * True while an opened file's text sits at index 0 of logListContainer.
     */
    boolean showingLogContent = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: first the open content, then the list, then the
        // activity itself. Closing the content also forces portrait orientation and shows the
        // action bar.
        if (showingLogContent) {
            logListContainer.removeViewAt(0);
            showingLogContent = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActionBar().show();
        } else if (showingLogList) {
            contentContainer.removeViewAt(0);
            showingLogList = false;
            getActionBar().setTitle("开发者控制台");
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Raw Comparator that orders files from newest to oldest.
     */
    private class LastModifiedFileComparator implements Comparator {
        @Override
       public int compare(Object o1, Object o2) {
            return compareLastModified((File)o1, (File)o2);
        }
        public int compareLastModified(File filea, File fileb) {
            // Compares by the sign of the long difference rather than casting it to int, which
            // could overflow. For example, a at 2000 and b at 1000 give -1000, so the result is -1
            // and a sorts first.
            long diff = fileb.lastModified() - filea.lastModified();
            if (diff < 0) {
                return -1;
            } else return diff > 0 ? 1 :0;
        }
    }
    /**
     * Delegates reading to Util.readStream, returns null when that throws IOException, and closes
     * the stream in every case.
     */
    private String readStream(InputStream is) {
        String lines = null;
        if (is != null) {
            StringWriter sw = null;
            try {
                sw = new StringWriter();
                lines = Util.readStream(is);
            } catch (IOException e) {
            } finally {
                try {
                    is.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
                try {
                    sw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }
}
