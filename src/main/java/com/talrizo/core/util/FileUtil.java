/*
 * Reads, writes, sizes and deletes files, mostly under the directory that getFileDir resolves,
 * which falls back to the AppManager context when none is passed. The save and load families form
 * a round trip: save stores a String as UTF-8 bytes or any other object as JSON through JsonUtil,
 * and loadString plus the loadObject, loadList, loadSet and loadMap helpers read those bytes back
 * and hand them to JsonUtil to rebuild the typed value. Failures are mostly swallowed, so callers
 * see null, false or 0; parseUriToPath instead throws for schemes other than content and file.
 * Content and file URIs are also mapped to paths and to FileProvider URIs for sharing.
 */
package com.talrizo.core.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.talrizo.core.app.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileUtil {

	/**
	 * Clears the files directory while sparing regular files whose bare name is listed; a null or
	 * empty keepNames becomes null, so nothing is spared.
	 */
	public static void deleteAllFilesExcept(Context context, String ...keepNames) {
		deleteAllFilesExcept(getFileDir(context), keepNames!=null&&keepNames.length>0?Arrays.asList(keepNames): null);
	}
	/**
	 * Names are resolved against getFileDir; a null context or an empty list does nothing, and a
	 * failed delete is ignored.
	 */
	public static void deleteFile(Context context, String ...fileNames) {
		if(context!=null && fileNames!=null&& fileNames.length!=0) {
			for(String name: fileNames) {
				try {
					File f = new File(getFileDir(context), name);
					f.delete();
				}catch(Exception e) {

				}
			}
		}
	}
	/**
	 * Paths are used exactly as given, not resolved against the files directory, and failed
	 * deletes are silent.
	 */
	public static void deleteFileByPath(String ...filePaths) {
		for(String name: filePaths) {
			try {
				File f = new File(name);
				f.delete();
			}catch(Exception e) {

			}
		}
	}

	/**
	 * Copies each named asset into dstFolder under the same relative path, skipping any
	 * destination that already exists so earlier copies are never overwritten.
	 */
	public static final void copyAssetFilesTo(Context context, File dstFolder, String ...values) {
		for(String v : values){
			File dst = new File(dstFolder, v);
			// Set only once dst was created in this run, so a failure removes a partial copy but
			// not a file that existed before.
			boolean copying = false;
			try {
				if(!dst.exists()){
					copying = true;
					// Needed for nested asset names such as "fonts/a.ttf", whose folder may not
					// exist yet.
					dst.getParentFile().mkdirs();
					dst.createNewFile();
					InputStream is = context.getAssets().open(v);
					FileOutputStream fos = new FileOutputStream(dst);
					byte[] buf = new byte[4096];
					// Streams in 4 KB chunks until read returns -1 at end of asset.
					while (true){
						int i = is.read(buf, 0, buf.length);
						if(i!=-1){
							fos.write(buf, 0, i);
						}else{
							break;
						}
					}
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(copying)
					dst.delete();
			}
		}
	}
	/**
	 * Depth-first: children go before their folder, so the folder delete succeeds once it is
	 * empty; a kept file leaves its folder in place because File.delete fails on a non-empty
	 * directory. keepNames is matched on bare names, so a kept name spares that file in every
	 * subfolder.
	 */
	public static void deleteAllFilesExcept(File folder, List<String> keepNames) {
		if(folder==null || !folder.exists())
			return;
		if(folder.isDirectory()) {
			File fs[] = folder.listFiles();
			if(fs!=null) {
				for(File f : fs)
					deleteAllFilesExcept(f, keepNames);
			}
			try{folder.delete();}catch(Exception e){}
		}else {
			if(keepNames!=null&& keepNames.contains(folder.getName()))
				return;

			try{folder.delete();}catch(Throwable e){}
		}
	}


	/**
	 * Sums the sizes of the listed names, each resolved under the app files directory; with no
	 * names the result is 0. For example names "a" (100 bytes) and "b" (20 bytes) give 120.
	 */
	public static final int getFileSize(String ... excludeNames) {
		Context context =  AppManager.getInstance().getAppContext();
		if(excludeNames!=null && excludeNames.length>0) {
			int s = 0;
			for(String i : excludeNames) {
				s+=getFileSize(getFileByName(context, i));
			}
			return s;
		}
		return 0;
	}
	/**
	 * Recursive size in bytes: an entry whose absolute path equals one of excludePath, ignoring
	 * case, counts 0 together with everything under it. A file's size comes from
	 * FileInputStream.available, and a file that cannot be opened counts 0.
	 */
	public static final int getFileSize(File file, String ...excludePath)
	{
		if(excludePath!=null && excludePath.length>0) {
			for(String i : excludePath) {
				if(i!=null && i.equalsIgnoreCase(file.getAbsolutePath()))
					return 0;
			}
		}
		if(file.isDirectory())
		{
			// listFiles gives null for an unreadable directory, which falls through to the final
			// 0.
			File fs[] = file.listFiles();
			if(fs!=null) {
				int s = 0;
				for(File f : fs)
					s+=getFileSize(f, excludePath);
				return s;
			}
		}
		else
		{
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(file);
                int available = fis.available(); //看看可以读取的字节数目
                try {fis.close();}catch(Throwable e){};
                return available;
            }
            catch (Throwable e)
            {
            }finally{
                try {fis.close();}catch(Throwable e){};
            }
		}
		return 0;
	}

	/**
	 * Only src itself is compared by name with fileNames; its children are summed by getFileSize
	 * without exclusions, so a matching name deeper in the tree is still counted.
	 */
	public static final int getFileSizeExcludeNames(File src, String ...fileNames) {
		if(fileNames!=null && fileNames.length>0) {
			for(String n : fileNames) {
				if(n!=null&& n.equalsIgnoreCase(src.getName()))
					return 0;
			}
		}
		if(src.isDirectory()){
			File fs[] = src.listFiles();
			if(fs!=null) {
				int s = 0;
				for(File f : fs)
					s+=getFileSize(f);
				return s;
			}
		}else{
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(src);
                int available = fis.available(); //看看可以读取的字节数目
                try {fis.close();}catch(Throwable e){};
                return available;
            }
            catch (Throwable e)
            {
            }finally{
                try {fis.close();}catch(Throwable e){};
            }
		}
		return 0;
	}

	/**
	 * Adds File.length over the whole tree and returns a long, unlike the int-based getFileSize
	 * methods.
	 */
	public static long getFolderSize(File file) {
        File[] files = file.listFiles();
        long size = 0;
        for (int i = 0; i < files.length; i++) {
            size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
        }
        return size;
    }

	public static File getFileByName(Context context, String name) {
		return new File(getFileDir(context), name);
	}

	/**
	 * Chooses the given context, else the AppManager application context, else a TalriZo/error
	 * folder on external storage.
	 */
	public static File getFileDir(Context context) {
		if(context == null)
			context = AppManager.getInstance().getAppContext();
		if(context==null)
			return new File(Environment.getExternalStorageDirectory(), "TalriZo/error");

		return context.getFilesDir();
	}

    /**
     * Uses the authority declared in the manifest for the FileProvider component, and the fixed
     * authority string when that component is not registered.
     */
    public static Uri getFileUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageManager().getProviderInfo(new ComponentName(context, FileProvider.class), 0).authority,
                    file);
        } catch (PackageManager.NameNotFoundException e) {
            return FileProvider.getUriForFile(context, "com.talrizo.file.provider", file);
        }
    }
    /**
     * Like getFileUri, but first turns a content or file URI into a filesystem path through
     * parseUriToPath.
     */
    public static Uri getFileUriFixed(Context context, Uri origin) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageManager().getProviderInfo(new ComponentName(context, FileProvider.class), 0).authority
                    , new File(parseUriToPath(context,origin)));
        } catch (PackageManager.NameNotFoundException e) {
            return FileProvider.getUriForFile(context, "com.talrizo.file.provider", new File(parseUriToPath(context,origin)));
        }
    }
    /**
     * Null or empty paths give false without touching the filesystem; other failures are logged
     * through ViewUtil and give false.
     */
    public static final boolean isFileExist(String path) {
    	if(path!=null && path.length()>0){
    		try{
    			return new File(path).exists();
    		}catch(Exception e){
    			ViewUtil.printError("file", e);
    		}
    	}
    	return false;
    }
	/**
	 * Reads from the files directory; null when the file is missing or reading fails.
	 */
	public static byte[] load(Context context, String fileName) {
		File f = new File(getFileDir(context), fileName);
		return load(f);
	}

	public static byte[] load(String fileName) {
		return load(new File(fileName));
	}

	/**
	 * A missing file returns null before any stream opens; this method closes the stream,
	 * load(InputStream) does not.
	 */
	public static byte[] load(File f) {
		if(!f.exists())
			return null;
		InputStream fileInput = null;
		try {
			fileInput = new FileInputStream(f);
			return load(fileInput);
		} catch (IOException e) {
			;
		} catch (OutOfMemoryError e) {
			;
		} catch (Exception e) {
			;
		} finally {
			try {
				if (fileInput != null)
					fileInput.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Buffers the whole stream in memory in 4 KB reads, stopping when read returns a non-positive
	 * count; the caller owns and closes the stream. Out-of-memory or read errors give null.
	 */
	public static byte[] load(InputStream input) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 4];

			int n;
			while ((n = input.read(buffer)) > 0) {
				bos.write(buffer, 0, n);
			}

			return bos.toByteArray();
		} catch (OutOfMemoryError e) {
			;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads the file as UTF-8 text and leaves parsing to JsonUtil; a missing file passes null
	 * content on to it.
	 */
	public static <T> T loadObject(Context context, String fileName, Class<T> clazz) {
		String content = FileUtil.loadString(context, fileName);
		return JsonUtil.fromJsonString(content, clazz);
	}

	/**
	 * parameterClasses are the generic type arguments of clazz and are passed straight to
	 * JsonUtil.
	 */
	public static final <T> T loadObject(Context context, String fileName, Class<T> clazz, Class<?>... parameterClasses) {
		String content = FileUtil.loadString(context, fileName);
		return JsonUtil.fromJsonString(content, clazz, parameterClasses);
	}

	public static <T> List<T> loadList(Context context, String fileName, Class<T> clazz) {
		String content = FileUtil.loadString(context, fileName);
		return JsonUtil.fromJsonStringToList(content, clazz);
	}

	public static <T> Set<T> loadSet(Context context, String fileName, Class<T> clazz) {
		String content = FileUtil.loadString(context, fileName);
		return JsonUtil.fromJsonStringToSet(content, clazz);
	}
	public static <T> LinkedHashSet<T> loadLinkedSet(Context context, String fileName, Class<T> clazz) {
		String content = FileUtil.loadString(context, fileName);
		return JsonUtil.fromJsonStringToLinkedSet(content, clazz);
	}

	public static <A, B> Map<A, B> loadMap(Context context, String fileName, Class<A> keyClazz, Class<B> valueClazz) {
		String content = FileUtil.loadString(context, fileName);
		return JsonUtil.fromJsonStringToMap(content, keyClazz, valueClazz);
	}

	/**
	 * Decodes in two passes: values are first read as raw Lists, then each is turned back into
	 * JSON and parsed as a list of valueClazz so the elements get the right type. A missing file
	 * gives an empty HashMap, and an error stops the loop, returning the entries converted so far.
	 */
	public static <A, B> Map<A, List<B>> loadMapWithListValue(Context context, String fileName, Class<A> keyClazz, Class<B> valueClazz) {

		Map<A, List> subjectChannelRank = loadMap(context, fileName, keyClazz, List.class);
		Map<A, List<B>> map = new HashMap<A, List<B>>();
		if(subjectChannelRank!=null) {
			try{
				for(Map.Entry<A, List> pair: subjectChannelRank.entrySet()) {
					map.put(pair.getKey(), JsonUtil.fromJsonStringToList(JsonUtil.toJsonString(pair.getValue()), valueClazz));
				}
			}catch(Exception e) {

			}
		}
		return map;
	}

	public static <A, B> LinkedHashMap<A, B> loadLinkedMap(Context context, String fileName, Class<A> keyClazz, Class<B> valueClazz) {
		String content = FileUtil.loadString(context, fileName);
		return JsonUtil.fromJsonStringToLinkedHashMap(content, keyClazz, valueClazz);
	}

	/**
	 * A missing or unreadable file leaves json null, so the String constructor throws and the
	 * method returns null.
	 */
	public static String loadString(Context context, String fileName) {
		byte[] json = FileUtil.load(new File(getFileDir(context), fileName));
		try {
			return new String(json, "UTF-8");
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * content URIs from other providers are looked up by their MediaStore DATA column; content
	 * URIs whose host contains this package and whose path holds /external_files are mapped by
	 * text substitution; file URIs return their path directly.
	 */
	public static final String parseUriToPath(Context context, Uri uri) {
		String path = null;
		String  scheme = uri.getScheme();

		if(ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)){
			Cursor cursor = null;
			try
			{
				// For example a path of /external_files/Pictures/x.jpg becomes the external
				// storage root followed by /Pictures/x.jpg.
				if(!uri.getHost().contains(context.getPackageName()) || !uri.getPath().contains("/external_files")) {
					String[] projection =
							{ MediaStore.Images.Media.DATA };  cursor = context.getContentResolver()
									.query(uri, projection, null, null, null);
					int column_index =cursor  .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path= cursor.getString(column_index);
				}else{
					// URI of this app's own provider: map it back onto external storage
					return uri.getPath().replaceFirst("/external_files", Environment.getExternalStorageDirectory().getAbsolutePath());
				}
			}catch (Throwable e){
				// Any query failure, such as a null cursor or a missing DATA column, returns null.
				return null;
			}finally
			{
				if(cursor != null)
					cursor.close();
			}
		}else if(ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)){
			path = uri.getPath();
		}else{
			throw new InvalidParameterException("unsupport scheme:"+scheme);
		}
		return path;
	}
	/**
	 * Writes into the files directory, replacing any existing file of that name.
	 */
	public static boolean save(Context context, String fileName, byte[] contentInBytes) {
		File f = new File(getFileDir(context), fileName);
		return save(f, contentInBytes);
	}
	/**
	 * Creates missing parent folders first; returns true once the whole array is written and false
	 * on an IO error.
	 */
	public static boolean save(File f, byte[] contentInBytes) {
        try {
            File parent = f.getParentFile();
            if(!parent.exists()) {
                parent.mkdirs();
            }
        }catch(Exception e) {

        }
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(contentInBytes);
			return true;
		} catch (IOException e) {
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * Strings are stored as UTF-8 text and other objects as JSON. A null value, an empty
	 * Collection or an empty Map deletes the file instead, and the result is whether that delete
	 * succeeded, so saving an empty list when no file exists returns false.
	 */
	public static boolean save(Context context, String fileName, Object content) {
		if (content instanceof String) {
			try {
				return save(context, fileName, ((String) content).getBytes("UTF-8"));
			} catch (Exception e) {
				;
			}
			return false;
		} else {
            File file = new File(getFileDir(context), fileName);
            try {
                if (content == null || (content instanceof Collection && ((Collection) content).size() == 0) || (content instanceof Map && ((Map) content).size() == 0)) {
                    return file.delete();
                }
                return save(file, (JsonUtil.toJsonString(content)).getBytes("UTF-8"));
            }catch (Throwable e){

            }
            return false;
		}
	}
}
