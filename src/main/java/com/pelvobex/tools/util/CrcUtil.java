/*
 * Computes a 16-bit CRC over files in 2048-byte blocks, checks it against an expected value, and
 * copies files block by block. The one-argument checkCrcFile treats the last four bytes as a
 * trailer whose first two bytes hold the CRC, low byte first. The overload with a hex string
 * checksums the whole file instead. copyCrcFile strips the same four-byte trailer that
 * checkCrcFile skips. All sizes come from available().
 */
package com.pelvobex.tools.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CrcUtil {
	private static String TAG = "CrcCheck";
	/** 块大小 **/
	private static final int BLOCK_SIZE = 2048;
	/** CRC码 **/
	private static char CrcTbl[] = { 0x0000, 0x1021, 0x2042, 0x3063, 0x4084,
			0x50a5, 0x60c6, 0x70e7, 0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c,
			0xd1ad, 0xe1ce, 0xf1ef, };

	/**
	 * 校验CRC码
	 * 
	 * @param srcFile
	 *            源文件
	 * @return true校验通过，false校验失败
	 */
	public static boolean checkCrcFile(String srcFile) {
		// 读取长度
		int srcLen;
		byte pSrc[];
		// 计算出的crc文件信息
		char checkCRC = 0;
		// 读取编码文件信息
		byte fileCRC[] = new byte[2];
		FileInputStream inFile = null;
		File f = new File(srcFile);
		if (!f.exists()) {
			LogUtil.e(TAG, srcFile + " no exist.");
			return false;
		}
		try {
			inFile = new FileInputStream(f);
			// 最后四个字节是存放CRC数据，不包括在crc计算中
			srcLen = inFile.available();
			LogUtil.v(TAG, "File Size: " + srcLen);
			// The four trailer bytes are left out of the sum, so a file of four bytes or fewer
			// fails at once.
			srcLen -= 4;
			if (srcLen <= 0) {
				inFile.close();
				return false;
			}
			int block;
			do {
				// Each pass reads at most 2048 bytes; 5000 data bytes are read as 2048, 2048 and
				// 904. A short read returns false without retrying.
				block = (srcLen > BLOCK_SIZE ? BLOCK_SIZE : srcLen);
				pSrc = new byte[block];
				block = inFile.read(pSrc, 0, block);
				if (block < pSrc.length) {
					inFile.close();
					return false;
				}
				// The running CRC is passed back in as the seed, so blocks chain into one value
				// over all data bytes.
				checkCRC = calcCrc16(pSrc, checkCRC, block);
				srcLen -= block;
			} while (srcLen > 0);
			// The two bytes right after the data are the stored CRC; bytes2int combines them with
			// the first byte as the low byte.
			inFile.read(fileCRC, 0, 2);
			inFile.close();
			inFile = null;
			LogUtil.v(TAG, " calc crc: " + (int) checkCRC);
			LogUtil.v(TAG,
					" file crc: " + CommenUtil.bytes2int(fileCRC));
			if (checkCRC == CommenUtil.bytes2int(fileCRC)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 校验CRC码
	 * 
	 * @param srcFile
	 *            源文件
	 * @param crcString
	 *            CRC码
	 * @return true校验通过，false校验失败
	 */
	public static boolean checkCrcFile(String srcFile, String crcString) {
		// 读取长度
		int srcLen;
		byte pSrc[];
		// 计算出的crc文件信息
		char checkCRC = 0;
		// 读取编码文件信息
		byte fileCRC[] = new byte[2];
		FileInputStream inFile = null;
		File f = new File(srcFile);
		if (!f.exists()) {
			LogUtil.e(TAG, srcFile + " no exist.");
			return false;
		}
		if (crcString == null || crcString.length() != 4) {
			LogUtil.e(TAG, " CRC was wrong!");
			return false;
		}
		// For "1A2B" this gives {0x1A, 0x2B}; the swap below stores {0x2B, 0x1A}, so bytes2int
		// yields 0x1A2B and the string reads as big-endian hex.
		byte temp[] = CommenUtil.hexstr2byte(crcString);
		fileCRC[1] = temp[0];
		fileCRC[0] = temp[1];
		try {
			inFile = new FileInputStream(f);
			// Unlike the one-argument form, nothing is subtracted here: every byte of the file is
			// checksummed.
			srcLen = inFile.available();
			LogUtil.v(TAG, "File Size: " + srcLen);
			if (srcLen <= 0) {
				inFile.close();
				return false;
			}
			int block;
			do {
				block = (srcLen > BLOCK_SIZE ? BLOCK_SIZE : srcLen);
				pSrc = new byte[block];
				block = inFile.read(pSrc, 0, block);
				if (block < pSrc.length) {
					inFile.close();
					return false;
				}
				checkCRC = calcCrc16(pSrc, checkCRC, block);
				srcLen -= block;
			} while (srcLen > 0);
			inFile.close();
			inFile = null;
			LogUtil.v(TAG, " calc crc: " + (int) checkCRC);
			LogUtil.v(TAG,
					" file crc: " + CommenUtil.bytes2int(fileCRC));
			if (checkCRC == CommenUtil.bytes2int(fileCRC)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * 16位常数 XMODEM 校验码算法（参数初始CRC=0，生成多项式=0x1021）
	 */
	private static char calcCrc16(byte pSrc[], int iCrc, int iLen) {
		int i;
		// Starting from iCrc lets callers feed a file in pieces; checkCrcFile starts at 0.
		char crc = (char) iCrc;
		for (i = 0; i < iLen; i++) {
			// 先处理高4位, 再处理低4位
			char high = (char) ((char) (crc << 4) ^ CrcTbl[((char) (crc >> 12) ^ pSrc[i] >> 4) & 0x0f]);
			crc = (char) ((char) (high << 4) ^ CrcTbl[((char) (high >> 12) ^ pSrc[i] & 0x0f) & 0x0f]);
		}
		return crc;
	}

	/**
	 * 复制fromFile到toFile
	 * 
	 * @param toFile
	 *            目标文件
	 * @param fromFile
	 *            源文件
	 * @return true成功，false失败
	 */
	public static boolean copyRealCrcFile(String toFile, String fromFile) {
		LogUtil.v(TAG, " srcCrcFile: " + fromFile);
		LogUtil.v(TAG, " destFile: " + toFile);
		if (!(new File(fromFile).exists())) {
			return false;
		}
		File outFile = new File(toFile);
		if (!outFile.getParentFile().exists()) {
			outFile.mkdirs();
		}
		// An existing target is deleted first; if the delete fails, nothing is copied and false is
		// returned.
		if (outFile.exists()) {
			LogUtil.v(TAG, toFile + " exists, delete!");
			boolean delete = outFile.delete();
			if (!delete) {
				LogUtil.e(TAG, " delete " + toFile + " fail!");
				return false;
			} else {
				LogUtil.i(TAG, " delete " + toFile + " ok!");
			}
		}

		// One buffer is reused for every block; only the bytes read in each pass are written.
		byte pSrc[] = new byte[BLOCK_SIZE]; // 分块 读取出来的文件信息
		FileInputStream in;
		FileOutputStream out;
		int srcSize; // 要处理的文件大小
		int blockSize; // 分块，每块大小
		int block; // 每块实际读取的大小
		try {
			in = new FileInputStream(fromFile);
			srcSize = in.available(); // 文件原始大小
			if (srcSize <= 0) {
				in.close();
				return false;
			}
			out = new FileOutputStream(toFile);
			// 处理文件内容
			do {
				blockSize = (srcSize > BLOCK_SIZE ? BLOCK_SIZE : srcSize);
				// 分块读取要处理的文件内容
				block = in.read(pSrc, 0, blockSize);
				// A short read aborts the copy and leaves the partly written target in place.
				if (block < blockSize) {
					in.close();
					out.close();
					return false;
				}

				out.write(pSrc, 0, block);
				out.flush();
				srcSize -= block; // 读取完成后，长度相应减小

			} while (srcSize > 0);

			in.close();
			out.close();
			LogUtil.i(TAG, " copy " + toFile + " ok!");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 复制fromFile除去最后四个字节到toFile
	 * 
	 * @param toFile
	 *            目标文件
	 * @param fromFile
	 *            源文件
	 * @return true成功，false失败
	 */
	public static boolean copyCrcFile(String toFile, String fromFile) {
		LogUtil.v(TAG, " srcCrcFile: " + fromFile);
		LogUtil.v(TAG, " destFile: " + toFile);
		if (!(new File(fromFile).exists())) {
			return false;
		}
		File outFile = new File(toFile);
		if (!outFile.getParentFile().exists()) {
			outFile.mkdirs();
		}
		if (outFile.exists()) {
			LogUtil.v(TAG, toFile + " exists, delete!");
			boolean delete = outFile.delete();
			if (!delete) {
				LogUtil.e(TAG, " delete " + toFile + " fail!");
				return false;
			} else {
				LogUtil.i(TAG, " delete " + toFile + " ok!");
			}
		}

		byte pSrc[] = new byte[BLOCK_SIZE]; // 分块 读取出来的文件信息
		FileInputStream in;
		FileOutputStream out;
		int srcSize; // 要处理的文件大小
		int blockSize; // 分块，每块大小
		int block; // 每块实际读取的大小
		try {
			in = new FileInputStream(fromFile);
			srcSize = in.available(); // 文件原始大小
			// Dropping the last four bytes leaves exactly the data that the one-argument
			// checkCrcFile sums.
			srcSize -= 4;
			if (srcSize <= 0) {
				in.close();
				return false;
			}
			out = new FileOutputStream(toFile);
			// 处理文件内容
			do {
				blockSize = (srcSize > BLOCK_SIZE ? BLOCK_SIZE : srcSize);
				// 分块读取要处理的文件内容
				block = in.read(pSrc, 0, blockSize);
				if (block < blockSize) {
					in.close();
					out.close();
					return false;
				}

				out.write(pSrc, 0, block);
				out.flush();
				srcSize -= block; // 读取完成后，长度相应减小

			} while (srcSize > 0);

			in.close();
			out.close();
			LogUtil.i(TAG, " copy " + toFile + " ok!");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
