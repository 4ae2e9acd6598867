/*
 * Static helpers that prepare app files on external storage under Android/data/<package>/:
 * building data, cache and obb paths, creating directories, and copying asset or filesystem files
 * there. Each successful copy records the app's versionCode in SharedPreferences under "deploy_"
 * plus the file name. checkDeployedFile compares that record with the current versionCode, so
 * deployIfNewer copies again after an app update or when the file is missing. It also reads text
 * assets, empties directories and tests whether an asset exists.
 */
package it.drabevan.libs.midahelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class InitHelpers {

	@SuppressWarnings("deprecation")
	public static int getCurrentVersionCode(Context c) {
		// Stays 0 when the package lookup fails, so callers see 0 as the version.
		int i = 0;
		try {
			i = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return i;
	}



	/**
	 * Crea la directory di external storage utilizzata per l'app (EXTDATAPATH)
	 * 
	 * @param ctx
	 */

	public static void initEXTDATAPATH(Context ctx) {
		// mkdirs also creates missing parents, and its result is ignored, so an existing directory
		// is not treated as an error.
		File datapath = new File(getEXTDATAPATH(ctx));
		datapath.mkdirs();
	}

	public static String getEXTDATAPATH(Context ctx) {
		// The path ends with a slash so callers append relative names directly.
		return Environment.getExternalStorageDirectory() + "/Android/data/"
				+ ctx.getPackageName() + "/";
	}

	public static String getEXTOBBPATH(Context ctx, int vc, String type) {
		// Builds type.versionCode.package.obb inside Android/obb/<package>/, e.g. type main and vc
		// 3 give main.3.<package>.obb.
		return Environment.getExternalStorageDirectory() + "/Android/obb/"
				+ ctx.getPackageName() + "/" + type + "." + vc + "."
				+ ctx.getPackageName() + ".obb";
	}

	/**
	 * Crea la sottodirectory "cache" della directory di external storage di
	 * default
	 * 
	 * @param ctx
	 */
	public static void initCACHEDATAPATH(Context ctx) {
		File cachepath = new File(getCACHEDATAPATH(ctx));
		cachepath.mkdirs();
	}

	public static String getCACHEDATAPATH(Context ctx) {
		// The cache lives inside the data directory, and mkdirs in initCACHEDATAPATH creates both
		// levels.
		return getEXTDATAPATH(ctx) + "cache/";
	}

	public static boolean checkDeployedFile(Context ctx,
			SharedPreferences shPrefs, String relativePath) {
		File deployed = new File(getEXTDATAPATH(ctx) + relativePath);
		// Both must hold: the file exists and its recorded version equals the current one; the -1
		// default stands for no recorded deployment.
		return deployed.exists()
				&& shPrefs.getInt("deploy_" + relativePath, -1) == InitHelpers
						.getCurrentVersionCode(ctx);
	}

	public static void cleanDirectory(String path) {
		File cacheDir = new File(path);
		if (cacheDir.isDirectory()) {
			// Deletes direct children only; subdirectories that are not empty stay, and the
			// directory itself is kept.
			for (File f : cacheDir.listFiles()) {
				f.delete();
			}
		}
	}

	public static String readFilefromAsset(AssetManager assetsMgr, String path) {
		BufferedReader reader = null;
		StringBuilder strRes = new StringBuilder();
		try {
			reader = new BufferedReader(
					new InputStreamReader(assetsMgr.open(path)));
			// Lines are appended without separators, so the returned text has its line breaks
			// removed.
			for (String mLine = reader.readLine(); mLine != null; mLine = reader.readLine()) {
				strRes.append(mLine);
			}
		} catch (IOException e) {
			// log the exception
			e.printStackTrace();
			// On a read error any partial text is dropped and an empty string is returned.
			strRes = new StringBuilder();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// log the exception
					e.printStackTrace();
				}
			}
		}
		return strRes.toString();
	}

	public static boolean deployIfNewer(Context ctx, SharedPreferences shPrefs,
			String file) {
		// A missing file or a version mismatch triggers a copy; otherwise it returns true without
		// touching storage.
		if (!checkDeployedFile(ctx, shPrefs, file)) {
			return deployFilefromAsset(ctx, shPrefs, file);
		}
		return true;
	}

	public static boolean deployFilefromAsset(Context ctx,
			SharedPreferences shPrefs, String file) {
		// Empty folder strings mean the asset root and the data directory root.
		return deployFilefromAsset(ctx, shPrefs, "", "", file);
	}

	public static boolean deployFilefromAsset(Context ctx,
			SharedPreferences shPrefs, String assetsFolder, String extFolder,
			String file) {
		boolean success = false;
		try {
			InputStream assetsDB = ctx.getAssets().open(
					assetsFolder + file);
			File fileFile = new File(getEXTDATAPATH(ctx) + file);
			if (fileFile.exists()) {
				fileFile.delete();
			}
			fileFile.createNewFile();
			new File(getEXTDATAPATH(ctx) + extFolder).mkdirs();
			OutputStream dbOut = new FileOutputStream(getEXTDATAPATH(ctx)
					+ extFolder + file);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns no more bytes.
			while ((length = assetsDB.read(buffer)) > 0) {
				dbOut.write(buffer, 0, length);
			}
			dbOut.flush();
			dbOut.close();
			assetsDB.close();
			// The version record is written only after the copy completes; commit writes it
			// synchronously.
			shPrefs.edit()
					.putInt("deploy_" + file, getCurrentVersionCode(ctx))
					.commit();
			// Any IOException from opening to writing leaves success false and no new version
			// record.
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	public static boolean deployFileFromPath(Context ctx,
			SharedPreferences shPrefs, String inFolder, String extFolder,
			String file) {
		boolean success = false;
		try {
			// Same flow as deployFilefromAsset, but the source is a filesystem path built by plain
			// concatenation, so inFolder needs its trailing separator.
			InputStream inputDB = new FileInputStream(
					inFolder + file);
			File fileFile = new File(getEXTDATAPATH(ctx) + file);
			if (fileFile.exists()) {
				fileFile.delete();
			}
			fileFile.createNewFile();
			new File(getEXTDATAPATH(ctx) + extFolder).mkdirs();
			OutputStream dbOut = new FileOutputStream(getEXTDATAPATH(ctx)
					+ extFolder + file);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputDB.read(buffer)) > 0) {
				dbOut.write(buffer, 0, length);
			}
			dbOut.flush();
			dbOut.close();
			inputDB.close();
			shPrefs.edit()
					.putInt("deploy_" + file, getCurrentVersionCode(ctx))
					.commit();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	public static void copy(File src, File dst) throws IOException {
		// try-with-resources closes both streams even when copying fails, and the IOException
		// reaches the caller; an existing dst is overwritten.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	public static boolean checkAssets(Context ctx, String relativePath) {
		boolean exists = false;
		try {
			// Only checks that the asset can be opened; the stream is closed at once.
			ctx.getAssets().open(relativePath).close();
			exists = true;
		} catch (IOException e) {
		}
		// False for any open failure, such as a missing asset.
		return exists;
	}

}
