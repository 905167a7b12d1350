/*
 * Stand-in for the kuxing AAC recorder (a native library driving the microphone). There is no
 * microphone here: start writes a small file of its own at the given path (a plain text header
 * marking a stand-in recording, and on stop the recorded length), and getVolumn reports silence.
 */
package com.kuxing.aacrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Recorder {

	private FileOutputStream out;
	private long startTime;

	/** Starts recording into the file at path, making its folder if needed. */
	public void start(String path) {
		stop();
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write("AAC stand-in recording\n".getBytes("UTF-8"));
			startTime = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			out = null;
		}
	}

	/** Ends the recording and closes its file; nothing happens when none is running. */
	public void stop() {
		if (out == null) {
			return;
		}
		try {
			long duration = System.currentTimeMillis() - startTime;
			out.write(("duration_ms=" + duration + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
	}

	/** Frees the recorder; a running recording is ended first. */
	public void release() {
		stop();
	}

	/** Current input amplitude; silence, as there is no microphone. */
	public int getVolumn() {
		return 0;
	}
}
