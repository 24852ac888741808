/*
 * A plain holder for one download, whose state methods set or test the int status; the getters and
 * setters expose every field as is.
 */
package my.app.bean;

/**
 * A download task as stored by FinalDb; status 0 is new (it starts itself), 1 downloading,
 * 2 paused, 3 finished.
 */
public class TaskDown {
	/**
	 * Starts at -1, so a task never given an id can be told apart from one that has.
	 */
	private int id = -1;
	private String filename;
	private String filesize;
	private String finishedrate;
	/**
	 * Starts as the empty string rather than null, unlike the other text fields.
	 */
	private String speed = "";
	private String savepath;
	private String url;
	private String thumb;
	/**
	 * Starts at 0, so a new task reports isAutoDown until start, pause or finish changes it.
	 */
	private int status;
	// Key of the running download in DownloadManager; not stored.
	public int actionId;

	/**
	 * Sets the status without checking the current one, so any state can follow any other, such as
	 * finished back to downloading.
	 */
	public final void start() {
		status = 1;
	}

	public final void pause() {
		status = 2;
	}

	public final void finish() {
		status = 3;
	}

	public final boolean isDownloading() {
		return status == 1;
	}

	public final boolean isFinished() {
		return status == 3;
	}

	public final boolean isAutoDown() {
		return status == 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFinishedrate() {
		return finishedrate;
	}

	public void setFinishedrate(String finishedrate) {
		this.finishedrate = finishedrate;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Takes any int; a value outside 0 to 3 makes isDownloading, isFinished and isAutoDown all
	 * return false.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
