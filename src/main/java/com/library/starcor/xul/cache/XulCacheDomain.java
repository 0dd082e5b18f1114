/*
 * Stores key/value entries either in a HashMap or, when given a folder, as one serialized file per
 * key, named by the URL-encoded key. All public methods are synchronized on the domain, so threads
 * can share one instance. checkStamp runs when XulCacheCenter builds the domain and empties the
 * folder if its ".stamp" file no longer matches.
 */
package com.library.starcor.xul.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * One cache domain. Persistent domains (a folder) store each entry serialized in its own file;
 * memory domains keep the objects. With a max file size, an entry whose serialized form is larger is
 * not stored.
 */
public class XulCacheDomain {
	/**
	 * Name of the stamp file kept in the folder; clear leaves it in place.
	 */
	private static final String STAMP = ".stamp";
	private final File dir;
	private final long maxFileSize;
	private final HashMap<String, Object> memory = new HashMap<>();

	XulCacheDomain(File dir, long maxFileSize) {
		this.dir = dir;
		this.maxFileSize = maxFileSize;
	}

	/**
	 * Empties the folder when its stamp differs from the given one (null: no stamp kept).
	 */
	static void checkStamp(File dir, String stamp) {
		if (stamp == null) {
			return;
		}
		File f = new File(dir, STAMP);
		String old = null;
		try (FileInputStream in = new FileInputStream(f)) {
			// A short read leaves old null, which counts as a changed stamp.
			byte[] b = new byte[(int) f.length()];
			old = in.read(b) == b.length ? new String(b, StandardCharsets.UTF_8) : null;
		} catch (IOException ignored) {
		}
		if (stamp.equals(old)) {
			return;
		}
		// Deletes every file, the old stamp included, then writes the new stamp.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(stamp.getBytes(StandardCharsets.UTF_8));
		} catch (IOException ignored) {
		}
	}

	/**
	 * In a folder, a file that fails to deserialize is deleted and reported as a miss.
	 */
	public synchronized Object getAsObject(String key) {
		if (dir == null) {
			return memory.get(key);
		}
		File f = file(key);
		if (!f.isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		} catch (Exception e) {
			f.delete();
			return null;
		}
	}

	public synchronized void put(String key, Object value) {
		// Serializes only when needed: to write a file, or to measure the value against the limit.
		// With a limit of 1024, a value that serializes to 2000 bytes is not stored. A memory
		// domain keeps a value that cannot be serialized even when a limit is set.
		byte[] data = dir != null || maxFileSize > 0 ? serialize(value) : null;
		boolean tooLarge = data != null && maxFileSize > 0 && data.length > maxFileSize;
		if (dir == null) {
			if (!tooLarge) {
				memory.put(key, value);
			}
		} else if (data != null && !tooLarge) {
			try (FileOutputStream out = new FileOutputStream(file(key))) {
				out.write(data);
			} catch (IOException e) {
				file(key).delete();
			}
		}
	}

	public synchronized void remove(String key) {
		if (dir == null) {
			memory.remove(key);
		} else {
			file(key).delete();
		}
	}

	public synchronized void clear() {
		memory.clear();
		File[] files = dir == null ? null : dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!STAMP.equals(files[i].getName())) {
				files[i].delete();
			}
		}
	}

	private File file(String key) {
		try {
			// Encoding keeps any key a single file name; for example, "a/b c" becomes "a%2Fb+c".
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] serialize(Object value) {
		// A value that is not Serializable gives null, which put treats as not storable in a
		// folder.
		if (!(value instanceof Serializable)) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(value);
		} catch (IOException e) {
			return null;
		}
		return bos.toByteArray();
	}
}
