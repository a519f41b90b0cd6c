/*
 * Installs one process-wide handler for uncaught exceptions. On a crash it writes the stack traces
 * of the throwable and its causes to a log file on external storage, together with a timestamp and
 * device fields. It then passes the crash to the handler it replaced and kills the process.
 * Callers need getInstance and then register, so that the previous default handler is captured
 * before this one takes its place. defaultHandler is the only state shared between register and
 * uncaughtException.
 */
package com.dorvolin.sdk.crash;

import android.os.Environment;
import android.util.Log;

import com.dorvolin.sdk.util.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK异常捕获类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * 单例模式保证整个应用有且仅有一份
	 */
	private volatile static CrashHandler instance = null;
	/**
	 * Handler that was the default before register ran; if none was set it stays null, and the
	 * crash path skips delegation and goes straight to ending the process.
	 */
	private UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	/**
	 * 双重检测机制
	 */
	public static CrashHandler getInstance() {
		if (null == instance) {
			synchronized (CrashHandler.class) {
				if (null == instance) {
					// The volatile field lets the unlocked first check see a fully built instance,
					// and the second check inside the lock stops two threads that both saw null
					// from each creating one.
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * 注册错误监听器
	 */
  public void register() {
    // A second start finds this handler already set and keeps the one it replaced.
    if (Thread.getDefaultUncaughtExceptionHandler() != this) {
      defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    Thread.setDefaultUncaughtExceptionHandler(this); // 重新设置UncaughtException处理器
  }

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("min77", "全局异常：" + throwable.getMessage());


		if (throwable == null && defaultHandler != null) {
      defaultHandler.uncaughtException(thread, throwable);
    } else {
		  try{
        StringWriter stackWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackWriter);

        // The outer trace already contains its Caused by sections, and the loop then appends each
        // cause's own trace as well, so a throwable with two nested causes yields three trace
        // blocks.
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        // 循环错误，写入异常栈
        while (cause != null) {
          cause.printStackTrace(printWriter);
          cause = cause.getCause();
        }

        printWriter.flush();
        printWriter.close();

        String log = stackWriter.toString();
		    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sswlLog.log";
        // 新建或打开日志文件
        File file = new File(path);
        FileWriter fileWriter;
        // A missing file is created and written from the start, while an existing one is opened in
        // append mode, so earlier crash entries stay ahead of this one.
        if (!file.exists()) {
          file.createNewFile();
          fileWriter = new FileWriter(file);
        } else {
          fileWriter = new FileWriter(file, true);
        }
        // 写入分割线和当前时间
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa", Locale.CHINA);
        fileWriter.write("\n\n ----------------------------------- " + format.format(date) + " ----------------------------------- \n\n ");
        fileWriter.write("version: " + DeviceInfo.getVersion() +"\n"
            + " cpu: " + DeviceInfo.getCpu() +"\n"
            + " product:" + DeviceInfo.getProduct() +"\n"
            + " model:" + DeviceInfo.getModel() +"\n");
        // 写入 Crash 信息
        fileWriter.write(log);
        fileWriter.flush();
        fileWriter.close();
        Log.e("min77", "异常信息录入完毕:" + path + " \n ---->" + log);
      }catch(Exception e){
        // A failure while writing the log is only reported, so the crash still reaches the
        // previous handler and the kill below.
        e.printStackTrace();
        Log.e("min77", "录入异常:" + e.getMessage());
      }
      // 交给之前的处理器（系统或其他崩溃上报）
      if (defaultHandler != null) {
        defaultHandler.uncaughtException(thread, throwable);
      }
      // Runs after the previous handler returns, so the process ends whether or not that handler
      // ended it, with System.exit as a second stop.
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
    }
	}
}
