/*
 * Registers itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On a crash it turns the stack trace into a URL-encoded error event, requests an upload and
 * sleeps three seconds. It then passes the crash on to the previous handler. reportError can also
 * be called directly with a caught throwable.
 */
package com.dataeye.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Set once by install; later install calls leave it unchanged.
     */
    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private Thread crashThread;
    private Throwable crashThrowable;

    /**
     * Registration happens in the constructor, so every new instance replaces the global handler
     * and chains to the one before it.
     */
    public CrashHandler(Application app) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Installs only for an Activity. Other contexts leave instance null, so a later call with an
     * Activity can still install.
     */
    public static void install(Context context) {
        if (instance == null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                instance = new CrashHandler(activity.getApplication());
            }
        }
    }

    public static void reportError(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        StringBuffer buffer = sw.getBuffer();
        HashMap<String, String> eventMap = new HashMap<String, String>();
        int pos = buffer.toString().indexOf("\n");
        eventMap.put("errorTime", CommonUtils.getTimeSeconds() + "");

        // The first line of a printed stack trace is the exception's toString. The message is used
        // only when the trace has no newline.
        if (pos > 0) {
            eventMap.put("title", CommonUtils.urlEncode(buffer.toString().substring(0, pos)));
        } else {
            eventMap.put("title", CommonUtils.urlEncode(throwable.getMessage()));
        }
        eventMap.put("content", CommonUtils.urlEncode(buffer.toString()));
        EventTracker.onEventWithMap("_DESelf_ErrorReport", eventMap);
        DebugLogger.logError("Invoke ErrorHandler.fetchErrorReport success!");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        crashThread = thread;
        crashThrowable = throwable;

        try {
            reportError(throwable);
            UploadManager.uploadAsync(false);
            Thread.sleep(3000);
        } catch (Throwable e) {
            DebugLogger.logThrowable("Invoke UnCaughtException error，reason:" + e.getMessage(), e);
        }
        // When there was no previous handler, nothing runs after the report.
        if (defaultHandler != null)
            defaultHandler.uncaughtException(crashThread, crashThrowable);
    }
}
