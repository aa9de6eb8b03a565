package ro.zenvetia.android.ui;

import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import ro.zenvetia.utils.IOUtils;

/**
 * <p>Main purpose of this class is to provide caching mechanism for the images loaded from the 
 * web.</p>
 * 
 * <p>There are 2 types of image caches:
 * <ul>
 * <li>A soft-cache: <b>LruCache</b> - images in this cache can be killed at any time.</li>
 * <li>An optional hard-cache: in case the applications request it. This cache is only supported in
 * conjunction with a <b>cache folder</b> for storing files on the device.</li>
 * </ul>
 */
public class ImagesCache implements Runnable{
	
	/** Time in milliseconds the disk access thread waits for new tasks before finishing */
	private static final int DISK_ACCESS_THREAD_TIMEOUT = 120000;
	
	/** File name for persisting the cache map with the hard disk storage */
	private static final String HARD_CACHE_MAP_FILE_NAME = "cacheData";
	
	/** The hard disk cache folder, disabled by default */
	private File imagesCacheDir;

	/** Max size of a byte array for an item to be saved into cache */
	private int maxCacheableItemSize;

	/** 
	 * @see CacheEntry 
	 *
	 * Memory cache of the image data. Evicted entries have their data released.
	 */
	private LruCache<String,CacheEntry> softLruCache;
	
	/** @see CacheEntry */
	private LruCache<String, CacheEntry> hardLruCache;
	
	/**
	 * A collection of tasks for the disk access thread (hard cache):
	 * serial operations - save/delete image files.
	 */
	private ArrayList<Runnable> diskTasksQueue; 
	
	/** 
	 * The background thread responsible for all the disk (IO) operations.
	 */
	private Thread diskAccesThread;
	
	/** 
	 * Flag signaling the cache map that a persist operation should take place
	 * after the queued disk tasks finish 
	 */
	private volatile boolean hardCacheModified;
	
	/** 
	 * Flag signaling the need for a clean-up for items no longer part
	 * of the cache map 
	 */
	private boolean checkGarbageFiles;

	/** 
	 * An Image cache internal class that acts as the one storing the 
	 * necessary details associated with an image cached into memory
	 * (soft-cache or hard-cache).
	 */
	private static class CacheEntry {
		private byte[] data;
		private String key;
		private int dataSize;

		public CacheEntry(String key) {
			this.key = key;
			dataSize = 0;
		}

		public void setData(byte[] data) {
			this.data = data;
			this.dataSize = data.length;
		}

		public void clearData() {
			this.data = null;
		}
	}

	// It should be a singleton because the cache handles a folder on 
	// the disk, so there is no need to be more than one even if 
	// multiple components use it.
	private static ImagesCache instance;
	
	/**
	 * Initialize the singleton instance.
	 * 
	 * @param imagesCacheDir {@link File} to the folder used for hard disk storage.
	 * @param maxSoftCacheMemorySize The maximum amount of memory the soft cache should use.
	 * @param maxHardCacheMemorySize The maximum amount of memory the hard cache should use.
	 * @param maxCacheableItemSize Max size of a byte array for an item to be saved into cache
	 */
	public static void initialize(File imagesCacheDir, int maxSoftCacheMemorySize, int maxHardCacheMemorySize,
			int maxCacheableItemSize) {
		// Each call replaces the instance. getInstance returns null until the first call.
		instance = new ImagesCache(imagesCacheDir, maxSoftCacheMemorySize, maxHardCacheMemorySize, maxCacheableItemSize);
	}

	/**
	 * Returns the singleton instance. 
	 */
	public static ImagesCache getInstance() {
		return instance;
	}
	
	/**
	 * Creates the cache.
	 * 
	 * @param imagesCacheDir {@link File} to the folder used for hard disk storage.
	 * @param maxSoftCacheMemorySize The maximum amount of memory the soft cache should use.
	 * @param maxHardCacheMemorySize The maximum amount of memory the hard cache should use.
	 * @param maxCacheableItemSize Max size of a byte array for an item to be saved into cache
	 */
	private ImagesCache(File imagesCacheDir, int maxSoftCacheMemorySize, int maxHardCacheMemorySize, int maxCacheableItemSize) {
		this.imagesCacheDir = imagesCacheDir;
		this.maxCacheableItemSize = maxCacheableItemSize;
	
		diskTasksQueue = new ArrayList<Runnable>();
		
		softLruCache = new LruCache<String, ImagesCache.CacheEntry>(maxSoftCacheMemorySize) {
			@Override
			protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
				// Eviction from the soft cache nulls the data of a CacheEntry that may also sit in
				// hardLruCache. The hard cache then holds only key and size, and getCachedImage
				// reloads the bytes from disk.
				oldValue.clearData();
			}

			@Override
			protected int sizeOf(String key, CacheEntry value) {
				// Size is counted in bytes, so the constructor limits are byte budgets. dataSize
				// survives clearData, so hard cache accounting stays valid after soft eviction.
				return value.dataSize;
			}
		};
		
		if (imagesCacheDir != null && maxHardCacheMemorySize > 0) {
			hardCacheModified = false;
			// Set on start so that, once pending tasks and map saves are done, the worker deletes
			// files not in the restored map, once.
			checkGarbageFiles = true;
			
			hardLruCache = new LruCache<String, ImagesCache.CacheEntry>(maxHardCacheMemorySize) {
				@Override
				protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
					// Any removal, by eviction or by a put with the same key, queues a file delete
					// and marks the map for saving.
					hardCacheModified = true;
					deleteFromDisk(oldValue);
				}

				@Override
				protected int sizeOf(String key, CacheEntry value) {
					return value.dataSize;
				}
			};
			
			// Restore cache map from disk 
			restoreHardCacheMap();
		}
	}

	public void cacheImage(String url, byte[] image) {
		if (image.length <= maxCacheableItemSize) {
			// The key is the decimal string of url.hashCode(), used as both map key and file name.
			// Images longer than maxCacheableItemSize are neither kept in memory nor written.
			addCacheImage(String.valueOf(url.hashCode()), image);
		}
	}
	
	private void addCacheImage(String key,byte[] data) {
		CacheEntry cacheEntry = new CacheEntry(key);
		cacheEntry.setData(data);
		softLruCache.put(key, cacheEntry);
		if (hardLruCache != null) {
			// The put comes before saveImageToDisk. Replacing an existing key runs entryRemoved,
			// which queues the delete of the old file first, so the save for the same file name
			// runs after it on the serial queue.
			hardLruCache.put(key, cacheEntry);
			hardCacheModified = true;
			saveImageToDisk(cacheEntry);
		}
	}
	
	public byte[] getCachedImage(String url) {
		CacheEntry cacheEntry;
		byte[] bytes = null;
		final String key = String.valueOf(url.hashCode());
		cacheEntry = softLruCache.get(key);
		if (cacheEntry != null) {
			bytes = cacheEntry.data;
		} else if (hardLruCache != null) {
			cacheEntry = hardLruCache.get(key);
			if (cacheEntry != null) {
				// Entries restored from the map file have no data, so the bytes come from the
				// file. If the read fails, data stays null, the entry is not promoted to the soft
				// cache and null is returned.
				loadDataFromDisk(cacheEntry);
				if (cacheEntry.data != null) {
					softLruCache.put(key, cacheEntry);
				}
				bytes = cacheEntry.data;
			}
		}
		return bytes;
	}
	
	public void clearSoftCache() {
		softLruCache.evictAll();
	}
	
	/**
	 * Saves the byte array representing an image to the disk.
	 * 
	 * @param cacheEntry The entry holding the image data.
	 */
	private void saveImageToDisk(final CacheEntry cacheEntry) {
		// Data is taken when the task is queued, so a soft cache eviction before it runs does not
		// leave the entry without a file.
		final byte[] data = cacheEntry.data;
		Runnable saveToDisk = new Runnable() {
			@Override
			public void run() {
				if (!imagesCacheDir.exists()) {
					boolean imagesCacheDirCreateSuccess = imagesCacheDir.mkdirs();
					if (!imagesCacheDirCreateSuccess) {
						Log.w(getClass().getSimpleName(), "saveImageToDisk: cache folder not available.");
						return;
					}
				}
				if (data != null) {
					File diskCacheFile = new File(imagesCacheDir, cacheEntry.key);
					FileOutputStream fop = null;
					try {
						fop = new FileOutputStream(diskCacheFile);
						fop.write(data);
					} catch (FileNotFoundException e) {
						Log.w(getClass().getSimpleName(), "saveImageToDisk failed: " + e.getMessage(), e);
					} catch (IOException e) {
						Log.w(getClass().getSimpleName(), "saveImageToDisk failed: " + e.getMessage(), e);
					} finally {
						IOUtils.closeQuietly(fop);
					}
				}
			}
		};
		addDiskTask(saveToDisk);
	}
	
	/**
	 * Deletes the image file of the given entry from the disk.
	 */
	private void deleteFromDisk(final CacheEntry cacheEntry) {
		Runnable deleteFileTask = new Runnable() {
			@Override
			public void run() {
				File diskCacheFile = new File(imagesCacheDir, cacheEntry.key);
				if (diskCacheFile.exists()) {
					diskCacheFile.delete();
				}
			}
		};
		addDiskTask(deleteFileTask);
	}
	
	/**
	 * Loads the image data of the given entry from the disk.
	 */
	private void loadDataFromDisk(CacheEntry cacheEntry) {
		File diskCacheFile = new File(imagesCacheDir, cacheEntry.key);
		FileInputStream fip = null;
		try {
			fip = new FileInputStream(diskCacheFile);
			byte[] data = IOUtils.readFromStream(fip);
			cacheEntry.setData(data);
		} catch (FileNotFoundException e) {
			Log.w(getClass().getSimpleName(), "loadDataFromDisk failed: " + e.getMessage(), e);
		} catch (IOException e) {
			Log.w(getClass().getSimpleName(), "loadDataFromDisk failed: " + e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(fip);
		}
	}

	/**
	 * Saves the cache mapping to the disk. 
	 */
	private void saveHardCacheMap() {
		File diskCacheFile = new File(imagesCacheDir, HARD_CACHE_MAP_FILE_NAME);
		DataOutputStream dos = null;
		// This method is called from the background thread anytime the flag is set. Resetting it
		// before the snapshot, on every path, ensures that the method is called once, and again
		// for a change made meanwhile.
		hardCacheModified = false;
		try {
			FileOutputStream fos = new FileOutputStream(diskCacheFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);
			dos = new DataOutputStream(bos);
			
			// The file format is an int count, then for each entry a UTF key and an int dataSize.
			// restoreHardCacheMap reads them in this order. Snapshot order runs from least to most
			// recently used, so restoring with put rebuilds recency.
			Map<String, CacheEntry> currMap = hardLruCache.snapshot();
			dos.writeInt(currMap.size());
			
			Collection<CacheEntry> mapValues = currMap.values();
			Iterator<CacheEntry> it = mapValues.iterator();
			while (it.hasNext()) {
				CacheEntry cacheEntry = it.next();
				dos.writeUTF(cacheEntry.key);
				dos.writeInt(cacheEntry.dataSize);
			}
			dos.flush();
		} catch (FileNotFoundException e) {
			Log.w(getClass().getSimpleName(), "saveHardCacheMap failed: " + e.getMessage(), e);
		} catch (IOException e) {
			Log.w(getClass().getSimpleName(), "saveHardCacheMap failed: " + e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(dos);
		}
	}
	
	private void restoreHardCacheMap() {
		File diskCacheFile = new File(imagesCacheDir, HARD_CACHE_MAP_FILE_NAME);
		DataInputStream dis = null;
		try {
			FileInputStream fis = new FileInputStream(diskCacheFile);
			BufferedInputStream bis = new BufferedInputStream(fis, 8192);
			dis = new DataInputStream(bis);
			// A missing or truncated file keeps whatever entries were read so far. Puts beyond
			// maxHardCacheMemorySize evict and queue file deletes.
			int mapSize = dis.readInt();
			for (int i = 0; i < mapSize; i++) {
				String key = dis.readUTF();
				CacheEntry cacheEntry = new CacheEntry(key);
				cacheEntry.dataSize = dis.readInt();
				hardLruCache.put(key, cacheEntry);
			}
		} catch (FileNotFoundException e) {
			// Consider the map to be empty
		} catch (IOException e) {
			// Consider the map to be empty
		} finally  {
			IOUtils.closeQuietly(dis);
		}
	}
	
	/**
	 * Removes the whole hard disk cache. 
	 */
	public void deleteHardCache() {
		// Holding the lock stops the worker from starting another task while pending saves and
		// deletes are dropped. The folder is removed by a separate process that is not waited for,
		// and the in-memory maps keep their entries.
		synchronized (diskTasksQueue) {
			// Drop any pending disk tasks
			diskTasksQueue.clear();	
			// Start clean up 
			if (imagesCacheDir != null && imagesCacheDir.exists()) {
				String[] deleteCmd = {"rm", "-r", imagesCacheDir.getAbsolutePath()};
				Runtime runtime = Runtime.getRuntime();
				try {
					runtime.exec(deleteCmd);
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Queues a task for the disk access thread, starting the thread if needed.
	 */
	private void addDiskTask(Runnable serialOperation) {
		synchronized (diskTasksQueue) {
			// Create the thread on an "On demand" basis
			if (diskAccesThread == null || !diskAccesThread.isAlive()) {
				diskAccesThread = new Thread(this);
				diskAccesThread.start();
			}
			diskTasksQueue.add(serialOperation);
			// Wakes the worker if it is waiting.
			diskTasksQueue.notify();
		}
	}
	
	/**
	 * The image cache thread runs while there are disk serial operations to be executed.
	 * Life cycle is controlled by the disk tasks queue. 
	 */
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			synchronized (diskTasksQueue) {
				if (diskTasksQueue.size() > 0) {
					// Remove enables us to obtain the runnable object 
					// and delete it reference from the list all in one.
					diskTasksQueue.remove(0).run();
				} else {
					// The map is saved only when the queue is empty, so it describes files that
					// are already written.
					if (hardCacheModified) {
						// Ensure persistence of the cache map after the image files 
						// are saved on the hard disk.
						saveHardCacheMap();
					} else {
						if (checkGarbageFiles) {
							// Deletes image files that are no longer part of the map.
							String[] filesNames = imagesCacheDir.list();
							// A folder that is missing lists as null: it holds no files.
							if (filesNames == null) {
								filesNames = new String[0];
							}
							Map<String, CacheEntry> currMap = hardLruCache.snapshot();
							for (String fileName : filesNames) {
								if (!HARD_CACHE_MAP_FILE_NAME.equals(fileName)) {
									if (!currMap.containsKey(fileName)) {
										File file = new File(imagesCacheDir, fileName);
										file.delete();
									}
								}
							}
							checkGarbageFiles = false;
						} else {
							// No more tasks in the other work-queue, lets wait 
							// for a while before finish the background thread
							try {
								// wait releases the lock. After DISK_ACCESS_THREAD_TIMEOUT with no
								// new task and no pending map save, the thread ends.
								diskTasksQueue.wait(DISK_ACCESS_THREAD_TIMEOUT);
							} catch (InterruptedException e) {
								Log.w(getClass().getSimpleName(), e);
							}
							if (diskTasksQueue.size() == 0 && !hardCacheModified) {
								break;
							}
						}
					}
				}
			}
		}
	}
}
