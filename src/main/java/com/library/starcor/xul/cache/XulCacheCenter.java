/*
 * Collects a domain id, flags and a size limit in a Builder and turns them into a XulCacheDomain.
 * Only persistent domains get a folder, and the stamp built from the static revision and version
 * decides whether that folder's old entries are kept. setRevision and setVersion must be called
 * before build for the stamp to include them.
 */
package com.library.starcor.xul.cache;

import android.content.Context;

import com.library.starcor.ad.utils.ContextUtil;

import java.io.File;

/**
 * Builds cache domains. A domain with CACHE_FLAG_PERSISTENT keeps its entries in files under the
 * app's private "xul_cache" folder, so they survive a restart; one with CACHE_FLAG_MEMORY keeps them
 * in memory. CACHE_FLAG_REVISION_LOCAL drops a persistent domain's entries when the app's revision
 * or version has changed since they were written.
 */
public class XulCacheCenter {
	public static final int CACHE_FLAG_REVISION_LOCAL = 0x10;
	public static final int CACHE_FLAG_PERSISTENT = 0x10000;
	public static final int CACHE_FLAG_MEMORY = 0x20000;

	private static String revision = "";
	private static int version;

	public static void setRevision(String appRevision) {
		revision = appRevision;
	}

	public static void setVersion(int appVersion) {
		version = appVersion;
	}

	public static Builder buildCacheDomain(int domainId) {
		return new Builder(domainId);
	}

	public static class Builder {
		private final int id;
		/**
		 * With no flags set, a domain keeps its entries in memory.
		 */
		private int flags = CACHE_FLAG_MEMORY;
		private long maxFileSize;

		Builder(int id) {
			this.id = id;
		}

		public Builder setDomainFlags(int flags) {
			this.flags = flags;
			return this;
		}

		public Builder setMaxFileSize(long maxFileSize) {
			this.maxFileSize = maxFileSize;
			return this;
		}

		public XulCacheDomain build() {
			File dir = null;
			if ((flags & CACHE_FLAG_PERSISTENT) != 0) {
				Context context = ContextUtil.getContext();
				// One folder per domain, named by the id in hex; for example, id 255 gives "ff".
				dir = new File(context.getDir("xul_cache", Context.MODE_PRIVATE), Integer.toHexString(id));
				// For example, revision "r5" and version 12 give the stamp "r5/12"; without the
				// flag the stamp is null and the folder is never emptied here.
				String stamp = (flags & CACHE_FLAG_REVISION_LOCAL) != 0 ? revision + "/" + version : null;
				// Created first so checkStamp can list the folder and write into it.
				dir.mkdirs();
				XulCacheDomain.checkStamp(dir, stamp);
			}
			return new XulCacheDomain(dir, maxFileSize);
		}
	}
}
