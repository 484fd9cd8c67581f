// Stand-in for the app maker's changed afinal library (not published): written from the app's calls.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters: strings, and files that make a POST go as multipart/form-data.
 */
public class AjaxParams {

	private final Map<String, String> mStrings = new LinkedHashMap<String, String>();
	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

	// A null key or value is left out
	public void put(String key, String value) {
		if (key != null && value != null) {
			mStrings.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		if (key != null) {
			mFiles.put(key, file);
		}
	}

	public Map<String, String> getStringParams() {
		return mStrings;
	}

	public Map<String, File> getFileParams() {
		return mFiles;
	}

	public boolean hasFiles() {
		return !mFiles.isEmpty();
	}
}
