/*
 * Finds and prepares the app's own file locations and moves data between them. These locations are
 * the picture folder, session and hidden-type files, alarm files, temporary photo and report
 * files, and folders staged in the cache. On the backup path, createDBZipFile and createSnapshot
 * empty the "datacloneprepare" cache folder and copy the database into it as EasyLog.db;
 * createSnapshot also copies the pictures, and createDBZipFile zips the database copy into
 * seed.zip. On the restore path, unzipFile extracts an archive into a folder, checking each entry
 * with entryFile, and copySnapshot copies the extracted files back over the database and the
 * picture folder. copyFile is the copy step these paths share, and failures are generally reported
 * by returning null or false rather than by throwing.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class URLUtility {
	
	/**
	 * Name given to the database copy inside snapshots and seed archives. copySnapshot matches it
	 * exactly to tell the database apart from pictures; createDBZipFile and createSnapshot write
	 * the same name as a literal.
	 */
	public static final String iOSDatabaseName = "EasyLog.db";

	static final XLogger log = XLoggerFactory.getXLogger(URLUtility.class);

	/**
	 * Uses the app-specific external Pictures directory and creates it if it is absent. Returns
	 * null when external storage gives no directory or mkdirs fails, so every caller must check
	 * for null.
	 */
	public static File getAppPictureDirectory(Context context) {
		File pictureDirectory = context
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (pictureDirectory != null && !pictureDirectory.exists()) {
			if (!pictureDirectory.mkdirs()) {
				log.error("can not create picture folder");
				pictureDirectory = null;
			}
		}
		return pictureDirectory;
	}

	/**
	 * Gives an empty array instead of null when the folder is unavailable. File.listFiles itself
	 * can still return null on an I/O error.
	 */
	public static File[] getAppAllPictures(Context context) {
		File folder = getAppPictureDirectory(context);
		if (folder != null) {
			return folder.listFiles();
		}
		return new File[0];
	}

	/**
	 * The result of mkdirs is not checked, so the returned folder may not exist.
	 */
	public static File getAppBackupFolder(Context context) {
		File fileDir = context.getFilesDir();
		File folder = new File(fileDir, "backup");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Each id gets its own file in the private "sessions" directory; for example, id 3 maps to
	 * "NursingSession3". Only the path is returned and no file is created.
	 */
	public static File getAppNursingSessionFile(Context context, int id) {
		File sessionDir = context.getDir("sessions", Context.MODE_PRIVATE);
		return new File(sessionDir, "NursingSession" + id);
	}

	/**
	 * All hidden-type getters share the "hidden_type" directory and differ only by a fixed file
	 * name.
	 */
	public static File getHiddenSupplementTypeFile(Context context) {
		File sessionDir = context.getDir("hidden_type", Context.MODE_PRIVATE);
		return new File(sessionDir, "HiddenSupplementType");
	}

	public static File getHiddenVaccineTypeFile(Context context) {
		File sessionDir = context.getDir("hidden_type", Context.MODE_PRIVATE);
		return new File(sessionDir, "HiddenVaccineType");
	}

	public static File getHiddenMedicineTypeFile(Context context) {
		File sessionDir = context.getDir("hidden_type", Context.MODE_PRIVATE);
		return new File(sessionDir, "HiddenMedicineType");
	}

	public static File getHiddenMilestoneTypeFile(Context context) {
		File sessionDir = context.getDir("hidden_type", Context.MODE_PRIVATE);
		return new File(sessionDir, "HiddenMilestoneType");
	}

	public static File getHiddenOtherActivityTypeFile(Context context) {
		File sessionDir = context.getDir("hidden_type", Context.MODE_PRIVATE);
		return new File(sessionDir, "HiddenOtherActivityType");
	}

	public static File getHiddenBabyFile(Context context) {
		File sessionDir = context.getDir("hidden_type", Context.MODE_PRIVATE);
		return new File(sessionDir, "HiddenBaby");
	}

	/**
	 * Shares the "sessions" directory with the nursing files, under a fixed name that cannot clash
	 * with "NursingSession<id>".
	 */
	public static File getAppPumpSessionFile(Context context) {
		File pumpDir = context.getDir("sessions", Context.MODE_PRIVATE);
		return new File(pumpDir, "PumpSession");
	}

	public static File getAppOtherActivitySessionFile(Context context) {
		File otherDir = context.getDir("sessions", Context.MODE_PRIVATE);
		return new File(otherDir, "OtherActivitySession");
	}

	/**
	 * The alarm file lives in ordinary credential-protected app storage.
	 */
	public static File getAppAlarmFile(Context context) {
		File pumpDir = context.getDir("alarm", Context.MODE_PRIVATE);
		return new File(pumpDir, "alarm");
	}

	/**
	 * Uses device-protected storage, which Android makes readable before the user unlocks the
	 * device. createDeviceProtectedStorageContext requires API 24, and the name "alarm4" keeps
	 * this file apart from the one returned by getAppAlarmFile.
	 */
	public static File getAppAlarmFile4(Context context) {
		Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
		File pumpDir = deviceProtectedContext.getDir("alarm", Context.MODE_PRIVATE);
		return new File(pumpDir, "alarm4");
	}

	public static File createCameraFile(Context context) {
		// Locale.ENGLISH keeps the timestamp digits ASCII whatever the device locale is. The
		// prefix takes the form "JPEG_yyyyMMdd_HHmmss_", and createTempFile appends unique
		// characters and then ".jpg".
		String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
				.format(new Date());
		String imageFileName = "JPEG_" + ts + "_";
		File storageDir = context
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (storageDir == null) {
			// external storage is unavailable
			log.error(
					"createCameraFile: getExternalFilesDir returned null (external storage unavailable)");
			return null;
		}
		if (!storageDir.exists()) {
			if (!storageDir.mkdirs()) {
				log.error("Can't create tmp camera folder");
				return null;
			}
		}
		try {
			File image = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
			);
			return image;
		} catch (Exception e) {
			log.error("Create tmp file exception: {}", e.getMessage());
			return null;
		}
	}

	/**
	 * Returns false if either argument is null or any exception occurs. FileOutputStream creates
	 * the target or truncates an existing one before copying.
	 */
	public static boolean copyFile(File oldLocation, File newLocation) {
		boolean result = false;
		if (oldLocation != null && newLocation != null) {
			FileChannel inChannel = null;
			FileChannel out = null;
			try {
				inChannel = new FileInputStream(oldLocation).getChannel();
				out = new FileOutputStream(newLocation).getChannel();
				// Writes inChannel.size() bytes into the target starting at offset 0.
				out.transferFrom(inChannel, 0, inChannel.size());
				result = true;
			} catch (Exception e) {
			} finally {
				// Errors while closing are swallowed, so the result reflects only the transfer.
				try {
					if (inChannel != null) {
						inChannel.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

	/**
	 * Fixed path "babytracker/phototmp.jpg" under the external files directory. An old copy is
	 * deleted so the caller starts from a missing file, and the method returns null if the folder
	 * can't be made or the old file can't be removed.
	 */
	public static File getPhotoTmp1(Context context) {
		// get output dir from context
		File tmpDir = new File(context.getExternalFilesDir(null), "babytracker");
		if (!tmpDir.exists()) {
			if (!tmpDir.mkdirs()) {
				log.error("Can't create tmp folder");
				return null;
			}
		}
		// delete old tmp file
		File tmpPhotoFile = new File(tmpDir, "phototmp.jpg");
		if (tmpPhotoFile.exists()) {
			if (!tmpPhotoFile.delete()) {
				log.error("can't delete old tmp file");
				return null;
			}
		}
		return tmpPhotoFile;
	}

	/**
	 * Same as getPhotoTmp1 but named "photo.jpg", so both temporary photos can exist at once.
	 */
	public static File getPhotoTmp2(Context context) {
		// get output dir from context
		File tmpDir = new File(context.getExternalFilesDir(null), "babytracker");
		if (!tmpDir.exists()) {
			if (!tmpDir.mkdirs()) {
				log.error("Can't create tmp folder");
				return null;
			}
		}
		// delete old tmp file
		File tmpPhotoFile = new File(tmpDir, "photo.jpg");
		if (tmpPhotoFile.exists()) {
			if (!tmpPhotoFile.delete()) {
				log.error("can't delete old tmp file");
				return null;
			}
		}
		return tmpPhotoFile;
	}

	/**
	 * Returns the folder, not the file; it only clears a stale "report.html" so that whatever is
	 * written there next starts fresh.
	 */
	public static File getReportFolder(Context context) {
		// get output dir from context
		File tmpDir = new File(context.getExternalFilesDir(null), "babytracker");
		if (!tmpDir.exists()) {
			if (!tmpDir.mkdirs()) {
				log.error("Can't create tmp folder");
				return null;
			}
		}
		// delete old tmp file
		File tmpPhotoFile = new File(tmpDir, "report.html");
		if (tmpPhotoFile.exists()) {
			if (!tmpPhotoFile.delete()) {
				log.error("can't delete old tmp file");
				return null;
			}
		}
		return tmpDir;
	}

	/**
	 * Same as getReportFolder, but clears "dailyreport.html".
	 */
	public static File getDailyReportFolder(Context context) {
		// get output dir from context
		File tmpDir = new File(context.getExternalFilesDir(null), "babytracker");
		if (!tmpDir.exists()) {
			if (!tmpDir.mkdirs()) {
				log.error("Can't create tmp folder");
				return null;
			}
		}
		// delete old tmp file
		File tmpPhotoFile = new File(tmpDir, "dailyreport.html");
		if (tmpPhotoFile.exists()) {
			if (!tmpPhotoFile.delete()) {
				log.error("can't delete old tmp file");
				return null;
			}
		}
		return tmpDir;
	}

    /**
     * Same pattern again, clearing "report.pdf".
     */
    public static File getDailyReportFolder4(Context context) {
        // get output dir from context
        File tmpDir = new File(context.getExternalFilesDir(null), "babytracker");
        if (!tmpDir.exists()) {
            if (!tmpDir.mkdirs()) {
                log.error("Can't create tmp folder");
                return null;
            }
        }
        // delete old tmp file
        File tmpPhotoFile = new File(tmpDir, "report.pdf");
        if (tmpPhotoFile.exists()) {
            if (!tmpPhotoFile.delete()) {
                log.error("can't delete old tmp file");
                return null;
            }
        }
        return tmpDir;
    }

	/**
	 * Copies the picture into the "babytracker" folder under its own name, replacing any file
	 * already there. Returns null if the folder, the delete or the copy fails.
	 */
	public static File copyToPublicFolder(Context context, File picture) {
		// get output dir from context
		File tmpDir = new File(context.getExternalFilesDir(null), "babytracker");
		if (!tmpDir.exists()) {
			if (!tmpDir.mkdirs()) {
				log.error("Can't create tmp folder");
				return null;
			}
		}
		// delete old tmp file
		File tmpPhotoFile = new File(tmpDir, picture.getName());
		if (tmpPhotoFile.exists()) {
			if (!tmpPhotoFile.delete()) {
				log.error("can't delete old tmp file");
				return null;
			}
		}
		if (copyFile(picture, tmpPhotoFile)) {
			return tmpPhotoFile;
		}
		return null;
	}

	/**
	 * Each file becomes one entry named only by its base name, with no directories, and is copied
	 * in 2048-byte chunks. ZipOutputStream rejects two files with the same name as a duplicate
	 * entry, and that exception makes the method return false.
	 */
	public static boolean zipFiles(ArrayList<File> files, File output) {
		FileOutputStream fileOutputStream = null;
		ZipOutputStream zipOutputStream = null;
		FileInputStream fileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			fileOutputStream = new FileOutputStream(output);
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
					fileOutputStream));
			zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
			byte[] readBuffer = new byte[2048];
			for (File file : files) {
				fileInputStream = new FileInputStream(file);
				bufferedInputStream = new BufferedInputStream(fileInputStream,
						2048);
				zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
				int count = bufferedInputStream.read(readBuffer, 0, 2048);
				while (count != -1) {
					zipOutputStream.write(readBuffer, 0, count);
					count = bufferedInputStream.read(readBuffer, 0, 2048);
				}
				bufferedInputStream.close();
			}
			// Closing writes the archive's central directory; without it the zip cannot be read.
			zipOutputStream.close();
		} catch (Exception e) {
			// Closes the outermost wrapper when it exists, because closing it also closes the
			// stream it wraps. Otherwise the raw stream is closed.
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				} else if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (zipOutputStream != null) {
					zipOutputStream.close();
				} else if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (Exception ex) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns only the path; nothing is created.
	 */
	public static File getDateCloneFolder(Context context) {
		log.entry("getDateCloneFolder");
		File cacheFolder = context.getCacheDir();
		return new File(cacheFolder, "dataclone");
	}

	/**
	 * Makes the folder exist and be empty. If absent it is created; if it is a directory it is
	 * wiped recursively and recreated; if a plain file holds the name, that file is deleted and
	 * the folder made. Returns null if any step fails.
	 */
	public static File getEmptyDateCloneFolder(Context context) {
		log.entry("getEmptyDateCloneFolder");
		File cacheFolder = context.getCacheDir();
		File folder = new File(cacheFolder, "dataclone");
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				return null;
			}
		} else if (folder.isDirectory()) {
			deleteRecursive(folder);
			if (!folder.mkdirs()) {
				return null;
			}
		} else {
			if (!folder.delete()) {
				return null;
			}
			if (!folder.mkdirs()) {
				return null;
			}
		}
		return folder;
	}

	/**
	 * Returns a cache path with the given name after removing any existing file there, or null if
	 * that delete fails.
	 */
	public static File getNewDownloadFile(Context context, String fileName) {
		log.entry("getNewDownloadFile");
		File cacheFolder = context.getCacheDir();
		File file = new File(cacheFolder, fileName);
		if (file.exists()) {
			if (!file.delete()) {
				return null;
			}
		}
		return file;
	}

	public static File getDateClonePrepareFolder(Context context) {
		log.entry("getDateClonePrepareFolder");
		File cacheFolder = context.getCacheDir();
		return new File(cacheFolder, "datacloneprepare");
	}

	/**
	 * Applies the same emptying logic to "datacloneprepare", the staging folder for
	 * createDBZipFile and createSnapshot. Starting from an empty folder means no leftovers from an
	 * earlier run end up in a new snapshot.
	 */
	public static File getEmptyDateClonePrepareFolder(Context context) {
		log.entry("getEmptyDateCloneFolder");
		File cacheFolder = context.getCacheDir();
		File folder = new File(cacheFolder, "datacloneprepare");
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				return null;
			}
		} else if (folder.isDirectory()) {
			deleteRecursive(folder);
			if (!folder.mkdirs()) {
				return null;
			}
		} else {
			if (!folder.delete()) {
				return null;
			}
			if (!folder.mkdirs()) {
				return null;
			}
		}
		return folder;
	}

	/**
	 * This "log" folder is in the cache and is separate from the one getLogFolder returns under
	 * the files directory.
	 */
	public static File getEmptyLogPrepareFolder(Context context) {
		log.entry("getEmptyDateCloneFolder");
		File cacheFolder = context.getCacheDir();
		File folder = new File(cacheFolder, "log");
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				return null;
			}
		} else if (folder.isDirectory()) {
			deleteRecursive(folder);
			if (!folder.mkdirs()) {
				return null;
			}
		} else {
			if (!folder.delete()) {
				return null;
			}
			if (!folder.mkdirs()) {
				return null;
			}
		}
		return folder;
	}

	public static File getLogFolder(Context context) {
		File fileFolder = context.getFilesDir();
		if (fileFolder != null) {
			return new File(fileFolder, "log");
		}
		return null;
	}

	/**
	 * Produces "datacloneprepare/seed.zip" holding one entry, EasyLog.db, copied from
	 * babytracker.db. The uncompressed copy stays next to the archive, and the method returns null
	 * at the first failed step.
	 */
	public static File createDBZipFile(Context context) {
		log.entry("createDBZipFile");
		File prepareFolder = getEmptyDateClonePrepareFolder(context);
		if (prepareFolder == null) {
			return null;
		}
		// backup db
		File currentDBFile = context.getDatabasePath("babytracker.db");
		File tempDBFile = new File(prepareFolder, "EasyLog.db");
		boolean result = copyFile(currentDBFile, tempDBFile);
		if (!result) {
			return null;
		}
		ArrayList<File> dbFileList = new ArrayList<File>(1);
		dbFileList.add(tempDBFile);
		// create seed file
		File seedFile = new File(prepareFolder, "seed.zip");
		result = zipFiles(dbFileList, seedFile);
		if (result) {
			return seedFile;
		} else {
			return null;
		}
	}

	/**
	 * Leaves EasyLog.db and every picture side by side, unzipped, in the prepare folder. Stops at
	 * the first failed copy, which can leave the folder partly filled.
	 */
	public static boolean createSnapshot(Context context) {
		log.entry("createSnapshot");
		boolean result;
		File prepareFolder = getEmptyDateClonePrepareFolder(context);
		if (prepareFolder == null) {
			return false;
		}
		// backup db
		File tempDBFile = new File(prepareFolder, "EasyLog.db");
		result = copyFile(context.getDatabasePath("babytracker.db"), tempDBFile);
		if (!result) {
			return false;
		}
		// backup pictures
		File folder = getAppPictureDirectory(context);
		if (folder != null) {
			File[] pictures = folder.listFiles();
			if (pictures != null) {
				for (File picture : pictures) {
					result = copyFile(picture,
							new File(prepareFolder, picture.getName()));
					if (!result) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Pictures are deleted first, and a failure there returns false before the database is
	 * touched. The result otherwise reflects only the deletion of the main database file; how the
	 * sidecar deletions go does not affect it.
	 */
	public static boolean deleteAllData(Context context) {
		log.entry("deleteAllData");
		boolean result;
		// delete pictures
		File folder = URLUtility.getAppPictureDirectory(context);
		if (folder != null) {
			File[] pictures = folder.listFiles();
			for (File picture : pictures) {
				result = picture.delete();
				if (!result) {
					return false;
				}
			}
		}
		// delete database
		boolean dbResult = context.getDatabasePath("babytracker.db").delete();
		// delete WAL/journal sidecars
		deleteDatabaseSidecars(context);
		return dbResult;
	}

	/**
	 * Deletes {@code babytracker.db-journal}, {@code babytracker.db-wal},
	 * and {@code babytracker.db-shm} if any exist. All three are
	 * best-effort cleanup — a missing file is not an error.
	 */
	public static void deleteDatabaseSidecars(Context context) {
		File mainDb = context.getDatabasePath("babytracker.db");
		String[] suffixes = new String[] {"-journal", "-wal", "-shm"};
		for (String suffix : suffixes) {
			// The sidecar path is the main path with the suffix appended, for example
			// ".../babytracker.db-wal". A failed delete is silent.
			File sidecar = new File(mainDb.getPath() + suffix);
			if (sidecar.exists()) {
				boolean removed = sidecar.delete();
				if (removed) {
					log.info("deleted stale db sidecar: " + sidecar.getName());
				}
			}
		}
	}

	/**
	 * Every file in the folder is copied: EasyLog.db goes over babytracker.db and anything else
	 * goes into the picture folder under its own name. Returns true only if the database was among
	 * them, so a folder of pictures alone returns false even when every copy succeeded. The first
	 * failed copy stops the restore, which may already be partly applied.
	 */
	public static boolean copySnapshot(Context context, File zipFolder) {
		log.entry("copySnapshot");
		boolean result;
		boolean replaceDB = false;
		for (File zfile : zipFolder.listFiles()) {
			if (zfile.getName().equals(iOSDatabaseName)) {
				// replace database
				result = copyFile(zfile, context.getDatabasePath("babytracker.db"));
				if (!result) {
					return false;
				} else {
					replaceDB = true;
				}
			} else {
				// replace pictures
				result = copyFile(zfile, new File(URLUtility.getAppPictureDirectory(context), zfile.getName()));
				if (!result) {
					return false;
				}
			}
		}
		return replaceDB;
	}

	/**
	 * Rejects any entry whose canonical path falls outside the base folder. For example, base
	 * "/c/dataclone" and entry "../x" resolve to "/c/x" and throw. The trailing separator in the
	 * prefix stops a sibling such as "/c/dataclone2/x" from matching. An entry that resolves to
	 * the base itself, such as "." or "", also throws, because its path lacks that separator.
	 */
	private static File entryFile(File baseFolder, String entryName)
			throws IOException {
		String basePath = baseFolder.getCanonicalPath();
		File file = new File(baseFolder, entryName);
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!filePath.startsWith(prefix)) {
			throw new IOException("zip entry outside target folder: "
					+ entryName);
		}
		return file;
	}

	/**
	 * Goes depth-first, deleting children before their parent, because a non-empty directory can't
	 * be deleted. Results of the deletes are ignored.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Opens the file and hands it to the stream overload, which catches its own errors; exceptions
	 * logged here come from opening the file. The message is logged together with the full stack
	 * trace.
	 */
	public static boolean unzipFile(File zipFile, File unzipFolder) {
		log.entry("unzipFile");
		boolean result = false;
		try {
			result = unzipFile(new FileInputStream(zipFile), unzipFolder);
		} catch (Exception e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String errorMsg = errors.toString();
			errorMsg = e.getMessage() + "\r\n" + errorMsg;
			log.error(errorMsg);
			result = false;
		}
		return result;
	}

	/**
	 * Extracts each entry to a file directly under unzipFolder, which must already exist. No
	 * parent directories are created, so an entry inside a subfolder fails unless that folder is
	 * already there, and any failure returns false. Entries written before a failure remain on
	 * disk.
	 */
	public static boolean unzipFile(InputStream target, File unzipFolder) {
		log.entry("unzipFile");
		boolean result = true;
		ZipArchiveInputStream zipInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		FileOutputStream outputStream = null;
		try {
			zipInputStream = new ZipArchiveInputStream(new BufferedInputStream(
					target));
			ArchiveEntry entry = zipInputStream.getNextEntry();
			while (entry != null) {
				String entryName = entry.getName();
				outputStream = new FileOutputStream(entryFile(unzipFolder,
						entryName));
				byte[] byteBuffer = new byte[2048];
				bufferedOutputStream = new BufferedOutputStream(outputStream,
						2048);
				// write file content
				int count = zipInputStream.read(byteBuffer, 0, 2048);
				while (count != -1) {
					bufferedOutputStream.write(byteBuffer, 0, count);
					count = zipInputStream.read(byteBuffer, 0, 2048);
				}
				// Each entry's file is flushed and closed before moving on, so it is complete
				// before the next entry is read.
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
				entry = zipInputStream.getNextEntry();
			}
			zipInputStream.close();
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				if (bufferedOutputStream != null) {
					bufferedOutputStream.close();
				} else if (outputStream != null) {
					outputStream.close();
				}
				// Closing the archive stream also closes target; target is closed directly only if
				// the wrapper was never created.
				if (zipInputStream != null) {
					zipInputStream.close();
				} else if (target != null) {
					target.close();
				}
			} catch (Exception ex) {
			}
		}
		return result;
	}
}
