/*
 * Describes one download split into byte ranges, each Segment tracking its range and write
 * position, and is serialized to save and restore progress. The caller sets the segment offsets
 * after construction. preallocateFile sizes the temp file before workers write at their offsets,
 * and renameToFinal removes the ".tmp" suffix once all ranges are done.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public final class DownloadInfo implements Serializable {
	public	String	url;
	public	long	totalSize;
	public	long	downloaded;
	public	String	tempPath;
	public	Segment[]	segments;

	/**
	 * Non-static inner class, so each Segment holds a reference to its DownloadInfo and is
	 * serialized along with it.
	 */
	public final class Segment implements Serializable {
		public int index;
		public long startOffset;
		public long endOffset;
		/**
		 * Next byte to fetch and write; it starts at startOffset and passes endOffset once the
		 * range is done.
		 */
		public long position;

		public Segment(int index) {
			this.index = index;
		}
	}

	/**
	 * The first argument becomes the ".tmp" base and the second becomes the request url;
	 * TaskDownloader passes savePath then url.
	 */
	public DownloadInfo(String path, String url, long totalSize, int threadCount) {
		super();
		this.tempPath = path + ".tmp";
		this.url = url;
		this.totalSize = totalSize;
		this.segments = new Segment[threadCount];
		for (int i = 0; i < threadCount; i++) {
			this.segments[i] = new Segment(i);
		}
	}

	/**
	 * Returns true without touching an existing temp file, so a resumed download keeps its bytes;
	 * returns false only when creating or sizing a new file throws.
	 */
	public final boolean preallocateFile() {
		File targetFile = new File(this.tempPath);
		if (!targetFile.exists()) {
			RandomAccessFile raf = null;
			try {

				raf = new RandomAccessFile(this.tempPath, "rwd");
				raf.setLength(totalSize);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return true;
	}

	public final void renameToFinal() {
		File oldfile = new File(tempPath);
		// Drops the four-character ".tmp" suffix, e.g. "a/b.zip.tmp" becomes "a/b.zip".
		String finalName = tempPath.substring(0, tempPath.length() - 4);
		File newfile = new File(finalName);
		if (oldfile.exists()) {
			if (newfile.exists()) {
				// If the final name is already taken, a timestamp goes before the extension, or
				// at the end of a name without one.
				int dot = finalName.lastIndexOf(".");
				String suffix = dot < 0 ? "" : finalName.substring(dot);
				String prefix = dot < 0 ? finalName + "." : finalName.substring(0, dot + 1);
				// E.g. "b.zip" becomes "b.<millis>.zip" and "b" becomes "b.<millis>".
				finalName = prefix + System.currentTimeMillis() + suffix;
				System.out.println("over newname=" + finalName);
				File finalfile = new File(finalName);
				try {
					oldfile.renameTo(finalfile);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				try {
					oldfile.renameTo(newfile);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}
}
