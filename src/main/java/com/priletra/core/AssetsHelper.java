/*
 * Copies or reads files packaged in the app's assets through the Context's AssetManager.
 * CopyAssets streams one asset to a file path in 1 KB chunks and reports success as a boolean.
 * LoadAssets returns the asset's bytes in one buffer. On any exception, both log the message under
 * the package name and return false or null.
 */
package com.priletra.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetsHelper {

	public static boolean CopyAssets(Context context, String soSource, String soDest) {
		try (InputStream input = context.getAssets().open(soSource)) {
			File file = new File(soDest);
			if (!file.exists()) {
				Log.d(context.getPackageName(), "Create the file:" + soDest);
				// The parent directories and an empty file are created only when the target is
				// missing; an existing file is truncated by the FileOutputStream below.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] b = new byte[1024];
				int length;

				while ( (length = input.read(b)) != -1) {
					fos.write(b, 0, length);
				}
				fos.flush();
			}
			return true;
		} catch (Exception e) {
			Log.e(context.getPackageName(), e.getMessage());
			return false;
		}
	}

	public static byte[] LoadAssets(Context context, String fileName) {
		try (InputStream is = context.getAssets().open(fileName)) {
			// The buffer is sized by available(). A size of 0 falls through to null, which is the
			// same result as an exception, so callers cannot tell an empty asset from a failed
			// one.
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			if (size > 0) {
				byte[] buffer = new byte[size];
				is.read(buffer);
				return buffer;
			}
		} catch (Exception e) {
			Log.e(context.getPackageName(), e.getMessage());
		}

		return null;
	}
}
