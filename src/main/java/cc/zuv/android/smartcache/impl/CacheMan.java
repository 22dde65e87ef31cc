/*
 * Keeps cached data as one JSON file per key under a base folder that configureCache picks, with
 * the key used directly as the file name. The static write methods turn lists, maps or single
 * objects into JSON with Gson, and writeFile stores the text as UTF-8; the matching read methods
 * load the text back and parse it. A failed read is logged and gives null text, which the list and
 * map readers turn into an empty collection, while the object reader gives null. The instance
 * methods get, remove and contain build the same paths, so configureCache must run before any of
 * them.
 */
package cc.zuv.android.smartcache.impl;

import android.content.Context;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.smartcache.ICacheMan;
import cc.zuv.lang.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 迷你文件缓存操作管理类
 */
public class CacheMan implements ICacheMan<CacheEntity> {
	private static final Logger logger = LoggerFactory.getLogger(CacheMan.class);
	/**
	 * Public and mutable; every path here is built from it, so before configureCache runs, paths
	 * start with the text null.
	 */
	public static String BASE_CACHE_PATH;
	/**
	 * Charset name handed to FileIoUtil for both reads and writes.
	 */
	private static final String ENCODING = "utf8";
	/**
	 * One shared Gson instance serves every static reader and writer.
	 */
	private static Gson parser = new Gson();

	public static void configureCache(Context ctx, String cacheDir) {
		// mkdirs returns false when the directory already exists, so an existing cacheDir is
		// accepted as well; otherwise the app data "cache" folder is used.
		if (null == cacheDir || !((new File(cacheDir)).isDirectory() || (new File(cacheDir)).mkdirs())) {
			BASE_CACHE_PATH = ctx.getApplicationInfo().dataDir + File.separator + "cache";
		} else {
			BASE_CACHE_PATH = cacheDir;
		}
		File base = new File(BASE_CACHE_PATH);

		// mkdirs is true only when it creates the folder, so the trace appears only when this call
		// makes it.
		if (base.mkdirs())
			logger.trace(BASE_CACHE_PATH + " created.");
	}

	@Override
	public CacheEntity get(String key) {
		// Parses the file for key as a CacheEntity; a missing or unparsable file gives null.
		return readObjectFile(key, CacheEntity.class);
	}

	@Override
	public List<CacheEntity> getCatalog(String catalog) {
		return null;
	}

	@Override
	public List<CacheEntity> getCatalog(String catalog, int start, int limit) {
		return null;
	}

	@Override
	public void put(CacheEntity data) {

	}

	@Override
	public void remove(String key) {
		File file = new File(pathForCacheKey(key));
		// A folder with the key's name is left in place.
		if (file.exists() && file.isFile()) {
			file.delete();
		}

	}

	@Override
	public boolean contain(String key) {
		File f = new File(pathForCacheKey(key));

		// Also true for a folder of that name, which remove does not delete.
		return f.exists();
	}

	@Override
	public void clear() {

	}

	@Override
	public void clear(String catalog) {

	}

	private static String pathForCacheKey(String key) {
		// Separators inside the key reach into subfolders, so key a/b maps to the file b in folder
		// a under the base path.
		return BASE_CACHE_PATH + File.separator + key;
	}

	public static String readFile(String key) {
		String raw = null;
		try {
			FileInputStream is = new FileInputStream(pathForCacheKey(key));
			// A missing file throws FileNotFoundException, an IOException, so it is logged and raw
			// stays null.
			raw = FileIoUtil.read(is, ENCODING);
		} catch (IOException e) {
			logger.error("read cache file failure" + e.toString(), e);
		}
		return raw;
	}

	public static void writeFile(String key, String content) {
		try {
			// FileOutputStream replaces any earlier content; a failure is only logged, so callers
			// cannot tell it from success.
			FileOutputStream fos = new FileOutputStream(pathForCacheKey(key));
			FileIoUtil.write(content, fos, ENCODING);
		} catch (IOException e) {
			logger.error("write cache file failure" + e.toString(), e);
		}
	}

	public static <T> void writeDataListFile(String key, List<T> data) {
		// An empty list becomes [], which reads back as an empty list.
		String raw = parser.toJson(data);
		writeFile(key, raw);
	}

	public static <T> List<T> readDataListFile(String key, Class<T> clazz) {
		String raw = readFile(key);
		return dataListFromJson(raw, clazz);
	}

	public static <T> void writeDataMapFile(String key, Map<String, T> data) {
		String raw = parser.toJson(data);
		writeFile(key, raw);
	}

	public static <T> Map<String, T> readDataMapFile(String key, Class<T> clazz) {
		String raw = readFile(key);
		return dataMapFromJson(raw, clazz);
	}

	public static <T> void writeObjectFile(String key, T data) {
		String raw = parser.toJson(data);
		writeFile(key, raw);
	}

	public static <T> T readObjectFile(String key, Type typeofT) {
		String raw = readFile(key);
		return objectFromJson(raw, typeofT);
	}

	private static <T> List<T> dataListFromJson(String raw, Class<T> clazz) {
		List<T> result;
		// Empty text, as after a failed read, gives a new empty list rather than null, and a parse
		// error below does the same.
		if (StringUtils.IsEmpty(raw)) {
			result = new ArrayList<T>();
		} else {
			try {
				// The type variable is erased at run time, so the elements are built as clazz.
				Type type = TypeToken.getParameterized(List.class, clazz).getType();
				result = parser.fromJson(raw, type);
			} catch (Exception e) {
				logger.error("failed to read json" + e.toString(), e);
				result = new ArrayList<T>();
			}
		}
		return result;
	}

	private static <T> Map<String, T> dataMapFromJson(String raw, Class<T> clazz) {
		Map<String, T> result;
		if (StringUtils.IsEmpty(raw)) {
			result = new HashMap<String, T>();
		} else {
			try {
				// Keys are read as strings and values built as clazz, so {"a":1} with Integer
				// gives a map with a mapped to 1.
				Type type = TypeToken.getParameterized(Map.class, String.class, clazz).getType();
				result = parser.fromJson(raw, type);
			} catch (Exception e) {
				logger.error("failed to read json" + e.toString(), e);
				result = new HashMap<String, T>();
			}
		}
		return result;
	}

	private static <T> T objectFromJson(String raw, Type typeofT) {
		T result;
		try {
			// There is no empty check here, so null, empty or unparsable text gives null.
			result = parser.fromJson(raw, typeofT);
		} catch (Exception e) {
			logger.error("failed to read json" + e.toString(), e);
			result = null;
		}
		return result;
	}

}
