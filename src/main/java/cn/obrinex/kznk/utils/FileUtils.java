/*
 * Reads, rewrites and scrambles the files of a downloaded m3u8 playlist and its segments, and
 * deletes files or directory trees. readUrls collects the remote segment URLs, and
 * buildLocalPlaylist rewrites the same lines so that each URL, in the same order, points to a
 * numbered local segment served from 127.0.0.1. encryptFile shifts every byte up by one and
 * appends a short tail. The two decrypt methods reverse the shift into one shared temporary file
 * and skip that tail.
 */
package cn.obrinex.kznk.utils;

import cn.obrinex.kznk.base.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * 加载m3u8文件
	 * 
	 * @param m3u8File
	 * @return
	 */
	public static List<String> readUrls(File m3u8File) {
		List<String> urlList = null;

		try {
			urlList = new ArrayList<String>();
			InputStreamReader inputStreamReader = new InputStreamReader(
					new FileInputStream(m3u8File));
			BufferedReader in = new BufferedReader(inputStreamReader);
			String tempString = null;
			while ((tempString = in.readLine()) != null) {
				if (tempString.startsWith("#")
						|| !(tempString.length() > 0)
						|| !tempString.startsWith("http://"))
					continue;
				urlList.add(tempString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlList;
	}

	public static String buildLocalPlaylist(File m3u8File, String name) {
		int count = 0;
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					new FileInputStream(m3u8File));
			BufferedReader in = new BufferedReader(inputStreamReader);
			String tempString = null;
			while ((tempString = in.readLine()) != null) {

				if (tempString.length() > 0 && tempString.startsWith("http://")) {
					sb.append("http://127.0.0.1:" + LocalPlayServer.port + MyApplication.downloadPathBae + "/ts/" + name + "/ts" + (count++) + ".ts\r\n");
				} else {
					sb.append(tempString + "\r\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String string = sb.toString();

		return string;
	}
	
	/**
	 * 加密方式修改，对每一个字节进行+1操作
	 * 
	 * @param filePath
	 * @param tsUrl
	 * @throws Exception
	 */
	public static void encryptFile(String filePath,String tsUrl)
			throws Exception {

		File rf = new File(filePath);
		String path = rf.getPath();
		if (!rf.exists())
			return;
		// The shifted bytes go to a fixed temporary file under downloadPathBae, which then
		// replaces the source by delete and rename.
		String tmpFilePath = MyApplication.downloadPathBae + "/fileSequence0.m3u8";
		File tmpF = new File(tmpFilePath);

		InputStream is = new FileInputStream(filePath);
		OutputStream os = new FileOutputStream(tmpFilePath);

		byte[] buffer = new byte[1024];

		byte[] newByte = new byte[1024];

		int len = -1;
		while ((len = is.read(buffer)) > 0) {
			for (int i = 0; i < len; i++) {
				// Each byte b becomes (b+1) mod 256: 0x41 becomes 0x42 and 0xFF wraps to 0x00.
				if((buffer[i]&(byte)0xFF) == 0xFF ){
					newByte[i] = (byte)0x00;
				}else{
					newByte[i] = (byte)((buffer[i]&(byte)0xFF)+1);
				}
			}
			os.write(newByte, 0, len);
			os.flush();
		}
		is.close();
		os.close();

		rf.delete();
		tmpF.renameTo(new File(filePath));
		// The file grows by the first five characters of tsUrl. A tsUrl shorter than five
		// characters throws after the source has already been replaced.
		String substring = tsUrl.substring(0, 5);
		appendText(filePath, substring);

		System.out.println("加密成功");
	}

	/**
	 * Each character is written as its low eight bits. I/O errors are printed and swallowed, so
	 * the caller cannot tell whether the tail was written.
	 */
	private static void appendText(String file, String log) {
		try {
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			// 文件长度，字节数
			long fileLength = randomFile.length();
			// 将写文件指针移到文件尾。
			randomFile.seek(fileLength);
			randomFile.writeBytes(log);
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解密文件，忽略文件末尾长度为tsUrl长度的附加内容
	 * 
	 * @param filePath
	 * @param tsUrl
	 * @throws Exception
	 */
	public static FileInputStream decryptFile(String filePath, String tsUrl)
			throws Exception {

		// Only the first length minus tsUrl.length() bytes are decoded; the rest are treated as
		// the appended tail.
		int num = tsUrl.length();

		File rf = new File(filePath);
		if (!rf.exists())
			return null;
		// Every call rewrites the same random.ts, and the returned stream reads it; the caller
		// must close that stream.
		String tmpFilePath = MyApplication.downloadPathBae + "/random.ts";
		File tmpF = new File(tmpFilePath);
		if (!tmpF.getParentFile().exists()) {
			tmpF.getParentFile().mkdirs();
		}

		InputStream is = new FileInputStream(filePath);
		OutputStream os = new FileOutputStream(tmpFilePath);

		byte[] buffer = new byte[1024];
		byte[] newByte = new byte[1024];

		int len = -1;

		// Example: a 2505-byte file with a 5-character tsUrl gives tsLength 2500, yu 452 and time
		// 2+1 = 3, so the third block is cut to 452 bytes. A 2053-byte file gives 2048, yu 0 and
		// time 2, so both blocks are written whole.
		long tsLength = rf.length() - num;
		int yu = (int) (tsLength % 1024);
		int time = (int) (tsLength >> 10);

		if (yu != 0) {
			time++;
		}
		int tmpint = yu;
		int j = 1;
		while (j <= time && (len = is.read(buffer)) > 0) {

			// Only the last block is shortened to the remainder; earlier blocks keep whatever read
			// returned.
			len = tmpint != 0 && j == time ? tmpint : len;

			for (int i = 0; i < len; i++) {
				// 0x00 wraps back to 0xFF and any other byte drops by one, undoing the shift in
				// encryptFile.
				if((buffer[i]&(byte)0xFF) == 0x00 ){
					newByte[i] = (byte)0xFF;
				}else{
					newByte[i] = (byte)((buffer[i]&(byte)0xFF)-1);
				}
			}
			os.write(newByte, 0, len);
			j++;
		}
		os.close();
		is.close();
		return new FileInputStream(tmpFilePath);
	}
	
	/**
	 * 解密文件，忽略文件末尾cutNumber个字节
	 * 
	 * @param filePath
	 * @param cutNumber
	 * @throws Exception
	 */
	public static FileInputStream decryptFileTruncated(String filePath, int cutNumber)
			throws Exception {

		File rf = new File(filePath);
		if (!rf.exists())
			return null;
		String tmpFilePath = MyApplication.downloadPathBae + "/random.ts";
		File tmpF = new File(tmpFilePath);
		if (!tmpF.getParentFile().exists()) {
			tmpF.getParentFile().mkdirs();
		}

		InputStream is = new FileInputStream(filePath);
		OutputStream os = new FileOutputStream(tmpFilePath);

		byte[] buffer = new byte[1024];
		byte[] newByte = new byte[1024];

		int len = -1;

		// The block arithmetic and byte mapping are the same as in decryptFile, but cutNumber
		// gives the tail length directly. The output also goes to random.ts, overwriting that
		// method's result.
		long tsLength = rf.length() - cutNumber;
		int yu = (int) (tsLength % 1024);
		int time = (int) (tsLength >> 10);

		if (yu != 0) {
			time++;
		}
		int tmpint = yu;
		int j = 1;
		while (j <= time && (len = is.read(buffer)) > 0) {

			len = tmpint != 0 && j == time ? tmpint : len;

			for (int i = 0; i < len; i++) {
				if((buffer[i]&(byte)0xFF) == 0x00 ){
					newByte[i] = (byte)0xFF;
				}else{
					newByte[i] = (byte)((buffer[i]&(byte)0xFF)-1);
				}
			}
			os.write(newByte, 0, len);
			j++;
		}
		os.close();
		is.close();
		return new FileInputStream(tmpFilePath);
	}

	/**
	 * 写入文本内容到指定文件
	 * 
	 * @param filePath
	 * @param content
	 */
	public static void writeFile(String filePath, String content) {
		// FileWriter replaces existing content. Write errors are printed and swallowed, and a
		// failure on close is ignored.
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(filePath));
			out.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            被删除文件的文件名
	 * @return 文件删除成功返回true,否则返回false
	 */
	public static boolean deleteFile(String filePath) {
		// Returns false for a directory or a missing path.
		boolean isDeleted = false;
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			isDeleted = file.delete();
		}
		return isDeleted;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param dirFullPath
	 *            目录的完整路径
	 * @return 删除成功返回true,否则返回false
	 */
	public static boolean deleteDirectory(String dirFullPath) {
		boolean isDeleted = false;

		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dirFullPath.endsWith(File.separator)) {
			dirFullPath = dirFullPath + File.separator;
		}

		File dirFile = new File(dirFullPath);

		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}

		// Starts true so that an empty directory goes straight to deleting itself.
		isDeleted = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// The first failed child stops the loop. Later entries and this directory are left in
		// place, and the method returns false.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				isDeleted = deleteFile(files[i].getAbsolutePath());
				if (!isDeleted) {
					break;
				}
			}
			// 删除子目录
			else {
				isDeleted = deleteDirectory(files[i].getAbsolutePath());
				if (!isDeleted) {
					break;
				}
			}
		}

		if (!isDeleted) {
			return false;
		}

		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 根据文件路径删除文件或目录
	 * 
	 * @param filePath
	 *            可以是文件完整路径，也可以是目录完整路径
	 * @return 删除成功返回true,否则返回false
	 */
	public static boolean deleteFileOrDirectory(String filePath) {
		File file = new File(filePath);
		// 判断文件是否存在
		if (!file.exists()) {
			return false;
		} else {
			if (file.isFile()) {
				// 为文件时调用删除文件方法
				return deleteFile(filePath);
			} else {
				// 为目录时调用删除目录方法
				return deleteDirectory(filePath);
			}
		}
	}
}
