/*
 * Installs itself as the process-wide default uncaught-exception handler through init, which keeps
 * the handler that was there before. When a thread dies, uncaughtException has buildCrashJson
 * gather the time, app version, device fields and the full stack trace, then writeCrashLog prints
 * that object as one line to a file named with the current time under the configured log folder.
 * Errors while building or writing are printed and swallowed, so the crash is still handed on to
 * the saved handler, or the process is killed when there was none.
 */
package com.yd.config.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.yd.config.store.CrashLogConfig;
import com.yd.config.store.DateUtil;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.LogUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records each uncaught exception as one JSON line in a timestamped file in the app's private
 * files folder, then hands the crash on.
 */
public class YqCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly at class load, so getInstance returns this object without reaching its null
     * branch in normal use.
     */
    private static YqCrashHandler sInstance=new YqCrashHandler();
    private Context mContext;
    /**
     * The handler that was installed before init; each crash is passed to it after logging so the
     * earlier crash behaviour still runs.
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    public static YqCrashHandler getInstance(){
        if (sInstance==null){
            synchronized (YqCrashHandler.class){
                sInstance=new YqCrashHandler();
            }
        }

        return sInstance;
    }

    /**
     * Must run before any crash is logged: without it mContext stays null, buildCrashJson throws,
     * and the crash is passed on with no file written.
     */
    public void init(Context applicationContext){
        mDefaultCrashHandler=Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Keeps the application-level context, whose lifetime matches this process-wide singleton.
        this.mContext=applicationContext.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Any exception from logging is caught here so the hand-off below always runs.
        try{
            JSONObject jsonObject=buildCrashJson(e);
            writeCrashLog(jsonObject);
        }catch (Exception e1){
            e1.printStackTrace();
        }

        e.printStackTrace();

        // The earlier handler ends the process; only when none was saved is the process killed
        // directly.
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 把错误信息格式化为json串
     * <li> 时间</li>
     * <li> 版本号</li>
     * <li> 网络类型</li>
     * <li> 系统版本</li>
     * <li> 手机品牌</li>
     * <li> 型号</li>
     * <li> 厂商</li>
     * <li> IMEI</li>
     * <li> MAC地址</li>
     * <li> 错误信息</li>
     */
    private JSONObject buildCrashJson(Throwable e)
            throws PackageManager.NameNotFoundException,  JSONException,
            IOException {
        JSONObject content = new JSONObject();
        String createTime = DateUtil.getNowDateTime();
        String versionName = "";
        String networkType = DeviceInfo.getNetworkType();
        String osVersion = DeviceInfo.getOsVersion();
        String brand = DeviceInfo.getBrand();
        String deviceModel = DeviceInfo.getDeviceModel();
        String manufacturer = DeviceInfo.getManufacturer();

        // The trace is rendered into memory so the whole trace, including any causes, becomes a
        // single string field.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            PrintStream printStream = new PrintStream(outputStream);
            e.printStackTrace(printStream);
        } finally {
            outputStream.close();
        }
        String crashMsg = outputStream.toString();

        // Version becomes versionName_versionCode, for example "2.1_21"; it stays an empty string
        // when the package manager or package info is null.
        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                versionName = pi.versionName + "_" + pi.versionCode;
            }
        }

        String imei = DeviceInfo.getImei();
        String macAddress = DeviceInfo.getMacAddress();

        content.put("crashTime", createTime);
        content.put("appVersion", versionName);
        content.put("networkType", networkType);
        content.put("osVersion", osVersion);
        content.put("brand", brand);
        content.put("model", deviceModel);
        content.put("manufacturer", manufacturer);
        content.put("imei", imei);
        content.put("macAddress", macAddress);
        content.putOpt("crashMsg", crashMsg);

        return content;
    }

    /**
     * 将错误信息写入应用私有目录
     */
    private void writeCrashLog(JSONObject reportInfo) throws IOException {
        if(reportInfo == null){
            return;
        }
        File dir = new File(CrashLogConfig.LogPaths.logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Takes a fresh timestamp for the file name, separate from crashTime inside the JSON;
        // FileWriter opens without append, so an existing file of the same name is replaced.
        String createTime = DateUtil.getNowDateTime();
        File file = new File(CrashLogConfig.LogPaths.logDir + "crash"
                + createTime + ".txt");
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(
                    new FileWriter(file)));
            pw.println(reportInfo.toString());
            pw.close();
            LogUtil.info("save crash logs");
        } catch (Exception e) {
            LogUtil.error("dump crash info failed");
        }
    }
}
