/*
 * Stores, loads, measures and deletes media files held in a "media" folder inside the app's
 * private files directory, each addressed by a name relative to that folder. Every per-file helper
 * resolves the name through getMediaFile, which creates the folder on first use. Bitmaps are
 * written as JPEG at quality 60.
 */
package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

public final class LocalMediaFileUtil {

	private LocalMediaFileUtil() {
	}

	/**
	 * A null name gives null rather than a file; isMediaFileExists and deleteMediaFile test for
	 * that.
	 */
	private static File getMediaFile(Context context, String imageUrl) {
		if(imageUrl==null) {
			return null;
		}
		return new File(getMediaFolder(context), imageUrl);
	}

	private static final File getMediaFolder(Context context) {
		File mediaFolder = new File(context.getFilesDir(), "media");
		
		if (!mediaFolder.exists()) {
			mediaFolder.mkdirs();
		}
		
		return mediaFolder;
	}
	
	public static String getMediaDirPath(Context context) {
		return getMediaFolder(context).getAbsolutePath();
	}

	public static String getMediaFilePath(Context context, String fileName) {
		return getMediaDirPath(context) + File.separator + fileName;
	}
	
	public static void store(Context context, String imageUrl, byte[] data) {
		File file = getMediaFile(context, imageUrl);
		
		FileUtil.save(file, data);
	}
	
	public static void store(Context context, String imageUrl, Bitmap bitmap) {
		File file = getMediaFile(context, imageUrl);
		
		BitmapUtils.storeBitmapToFile(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 60);
		
	}

	public static byte[] loadBytes(Context context, String imageUrl) {
		File file = getMediaFile(context, imageUrl);
		
		return FileUtil.load(file);
	}

	public static boolean isMediaFileExists(Context context, String imageUrl) {
		File file = getMediaFile(context, imageUrl);
		return file!=null?file.exists():false;
	}
	
	/**
	 * Any Throwable from loading or decoding, out-of-memory errors included, is printed and yields
	 * null, as does data that decodeByteArray cannot decode.
	 */
	public static Bitmap loadBitmap(Context context, String imageUrl) {
		Bitmap bitmap = null;
		try {
			byte[] data = loadBytes(context, imageUrl);

			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return bitmap;
	}

	public static int[] loadBitmapSize(Context context, String imageUrl) {
		int[] result = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Only the image header is read, so no pixel memory is allocated; a file that fails to
			// decode leaves the out values at -1 rather than reaching the catch.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(LocalMediaFileUtil.getMediaFilePath(context, imageUrl), option);
			result = new int[] {
				option.outWidth, option.outHeight
			};
		} catch (Exception e) {
			result = new int[] {0, 0};
		}
		return result;

	}

	/**
	 * Deletes every file in the media folder whose name is not in keepList; a null keepList
	 * deletes nothing, and a null listing, as for a missing folder, is skipped.
	 */
	public static void deleteMediaFiles(Context context, List<String> keepList) {
		File cacheFolder = new File(context.getFilesDir(), "media");

		if (cacheFolder != null) {
			File[] files = cacheFolder.listFiles();
			
			if(files!=null) {
				for(int i=files.length-1; i >= 0; i--) {
					boolean shouldKeep = false;
					String fileName;
					if(keepList!=null) {
						fileName = files[i].getName();
						for(String keepName : keepList) {
							if(fileName.equals(keepName)) {
								shouldKeep = true;
							}
						}
						if(!shouldKeep) {
							files[i].delete();
						}
					}
				}
			}
		}
        
	}

	public static void deleteMediaFile(Context context, String imageUrl) {
		try {
			File file = getMediaFile(context, imageUrl);
			if(file!=null && file.exists()) file.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * Copies a source image into the media folder under imageUrl, turned upright by its EXIF
	 * orientation and scaled to a screen-based bound; exceptions are printed and swallowed.
	 */
	public static void storeBitmapFileToLocalMediaCache(Context context,
			String sourceFilePath, String imageUrl) {
		try {
			// first, get "Orientation"
			ExifInterface exif = new ExifInterface(sourceFilePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			float rotateDegree = 0;
			// Only the three plain rotations map to a degree; mirrored or unknown orientations
			// keep 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: rotateDegree = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_270: rotateDegree = 270; break;
				case ExifInterface.ORIENTATION_ROTATE_180: rotateDegree = 180; break;
			}

			// second, calculate the size
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Example: a 1080x1920 screen gives 1920 * 1.5 = 2880, then capped below to 1024; a
			// 480x640 screen gives 960 and stays.
			int cacheSize = (int) ((Math.max(metrics.widthPixels, metrics.heightPixels)) * 1.5);
			// 缓存图像最大为1024
			if(cacheSize > 1024) {
				cacheSize = 1024;
			}

			// last, scale the picture
			int[] widthAndHeight = new int[2];
			String filePath = getMediaFilePath(context, imageUrl);
			BitmapUtils.scaleBitmapFile(sourceFilePath, filePath, cacheSize, rotateDegree, widthAndHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
