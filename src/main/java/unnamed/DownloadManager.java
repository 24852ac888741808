/*
 * Keeps one registry of downloads keyed by an increasing action id, each entry pairing a
 * TaskDownloader with the TaskDown record it updates. addTask builds the entry and its callbacks,
 * startTask runs the downloader on a new thread, and pauseTask or cancelAll stop it. Each callback
 * updates the record, stores it through saveTask in the database opened by init, and broadcasts
 * "listner.action.down" so screens can refresh. getInstance must run before the static methods
 * because it creates the map, and init must run before any callback fires.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.app.bean.TaskDown;

import net.tsz.afinal.FinalDb;

public class DownloadManager {
    private static volatile DownloadManager instance = null;
    /**
     * addTask pre-increments this, so the first task gets 1 and ids are not reused while the
     * process lives.
     */
    private int actionId = 0;
    // Download threads remove finished tasks while the main thread iterates over the map.
    private static volatile Map<Integer, DownloadEntry> tasks = null;
    private Context context;
    private FinalDb db;

    final class DownloadEntry {
        public TaskDownloader downloader;
        public TaskDown taskDown;
    }

    public static DownloadManager getInstance() {
        // Checked again inside the lock, so two racing first calls create one instance and map.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                    tasks = new ConcurrentHashMap<Integer, DownloadEntry>();
                }
            }
        }
        return instance;
    }

    public static int getTaskCount() {
        return tasks.size();
    }

    /**
     * Keeps only the first context and database; later calls change nothing. Broadcasts use the
     * context, and saveTask uses the database.
     */
    public final void init(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        if (this.db == null) {
            this.db = FinalDb.create(context, AppRegistry.appConfig.dbName);
        }
    }

    /**
     * Stops every registered downloader and removes its entry through the iterator, which the
     * concurrent map allows while other threads change it.
     */
    public final synchronized void cancelAll() {
        for (Iterator<Map.Entry<Integer, DownloadEntry>> entryIt = DownloadManager.tasks.entrySet().iterator(); entryIt.hasNext();) {
            Map.Entry<Integer, DownloadEntry> entry = entryIt.next();
            DownloadEntry entity = entry.getValue();
            if (entity != null) {
                entity.downloader.stopDownload();
                entryIt.remove();
            }
        }
    }
    
    public static void removeTask(int key) {
        DownloadManager.tasks.remove(key);
    }
    
    /**
     * Copies the records into a new list, in hash order rather than the order the tasks were
     * added.
     */
    public static ArrayList<TaskDown> getTasks() {
        ArrayList<TaskDown> list = new ArrayList<TaskDown>();
        for (Iterator<Map.Entry<Integer, DownloadEntry>> entryIt = DownloadManager.tasks.entrySet().iterator(); entryIt.hasNext();) {
            Map.Entry<Integer, DownloadEntry> entry = entryIt.next();
            DownloadEntry entity = entry.getValue();
            if (entity != null && entity.taskDown != null) {
                list.add(entity.taskDown);
            }
        }
        return list;
    }

    /**
     * Registers a download without starting it and returns its id. The id is also stored on the
     * task, so pauseTask and startTask can find the entry.
     */
    public final int addTask(final TaskDown task) {
        DownloadEntry e = new DownloadEntry();
        e.downloader = new TaskDownloader();
        e.taskDown = task;

        String filepath = DownloadSettings.instance.getDownloadPath() + File.separator + task.getFilename();
        String url = task.getUrl();
        // Missing size and rate show as zero until the first progress report.
        if (task.getFilesize() == null) {
            task.setFilesize("0");
        }
        if (task.getFinishedrate() == null) {
            task.setFinishedrate("0%");
        }
        TaskDownloader downloader = e.downloader;
        downloader.savePath = filepath;
        downloader.url = url;
        downloader.task = new DownloadTask() {
                @Override
                public final void onProgress(final long size, final long progress, final long total) {
                    super.onProgress(size, progress, total);
                    task.setFilesize(AppUtils.formatSize(total));
                    // Integer division floors the percent: 1023 of 2048 gives 102300 / 2048 = 49,
                    // shown as "49%".
                    task.setFinishedrate(100L * progress / total + "%");
                    task.setSpeed(AppUtils.formatSize(size) + "/s");
                    context.sendBroadcast(new Intent("listner.action.down"));
                }

                @Override
                public final void onFinished() {
                    super.onFinished();
                    DownloadSettings.instance.taskFinished = true;
                    task.finish();
                    task.setSavepath(DownloadSettings.instance.getDownloadPath() + "/" + task.getFilename());
                    task.setSpeed(AppRegistry.messages.finishedLabel);
                    task.setFinishedrate("100%");
                    // Stored before the entry is removed, so the saved row already reads "100%".
                    // Afterwards the task no longer counts in getTaskCount or getTasks.
                    saveTask(task);
                    DownloadManager.getInstance().removeTask(task.actionId);
                    context.sendBroadcast(new Intent("listner.action.down"));
                }

                @Override
                public final void onAllPaused() {
                    super.onAllPaused();
                    task.pause();
                    task.setSpeed(AppRegistry.messages.pauseLabel);
                    saveTask(task);
                    context.sendBroadcast(new Intent("listner.action.down"));
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    task.start();
                    task.setSpeed(AppRegistry.messages.preparingText);
                    saveTask(task);
                    context.sendBroadcast(new Intent("listner.action.down"));
                }

                @Override
                public final void onFail() {
                    super.onFail();
                    // A failure is kept as a pause with the network-error label. The entry stays
                    // registered, so startTask can try again.
                    task.pause();
                    task.setSpeed(AppRegistry.messages.networkErrorText);
                    saveTask(task);
                    context.sendBroadcast(new Intent("listner.action.down"));
                }

                @Override
                public final void onForbidden() {
                    super.onForbidden();
                    task.pause();
                    task.setSpeed(AppRegistry.messages.invalidUrlText);
                    saveTask(task);
                    context.sendBroadcast(new Intent("listner.action.down"));
                }
            };
        DownloadManager.tasks.put(++actionId, e);
        task.actionId = actionId;
        return actionId;
    }

    /**
     * Only stops the downloader and leaves the entry registered, so startTask can resume it. An
     * unknown id does nothing, and the record's pause state is written by the onAllPaused
     * callback.
     */
    public static void pauseTask(TaskDown task) {
        int actionId = task.actionId;
        Logger.log("pause actionId: " + task.actionId);

        DownloadEntry entry = tasks.get(actionId);
        if (entry != null) {
            entry.downloader.stopDownload();
        }
    }

    /**
     * Marks the record started at once, then runs the download on a new thread so the caller is
     * not blocked. For an unregistered id, only the record changes.
     */
    public final void startTask(final TaskDown task, boolean delay) {
        task.start();
        int actionId = task.actionId;
        Logger.log("downurl=" + task.getUrl());
        Logger.log("start actionId: " + task.actionId);
        
        final DownloadEntry entry = tasks.get(actionId);
        if (entry != null) {
            new Thread(new Runnable() {
                public final void run() {
                    entry.downloader.startDownload(true);
                }
            }).start();
        }
    }

    /**
     * Upserts by filename. With no stored row of that name and an id of -1 it inserts; otherwise
     * it copies the first match's id onto the task and updates that row. Exceptions are printed
     * and swallowed.
     */
    public final void saveTask(TaskDown task) {
        try {
            String filename = task.getFilename();
            if (filename != null) {
                // escape quotes for the SQL literal
                filename = filename.replace("'", "''");
            }
            List<TaskDown> lists = this.db.findAllByWhere(TaskDown.class, "filename='" + filename + "'");
            if (lists.size() == 0 && task.getId() == -1) {
                this.db.save(task);
            } else {
                task.setId(lists.get(0).getId());
                this.db.update(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
