/*
 * Holds two process-wide FIFO byte queues in static state, a 4096-byte word buffer and a
 * 12288-byte image buffer, each with its own write index, read index and count. Put methods reject
 * a byte when the queue is full, get methods return false when it is empty, and reset methods
 * discard all queued bytes. Nothing here locks, so concurrent callers must coordinate.
 */
package com.pelvobex.Protocol;

import android.util.Log;

public final class RingBuffer {
	private static final int CMD_WORDBUF_LENGTH = 4096;
	private static final int CMD_IMGBUF_LEN = 12288;

	private static byte wordbuf[] = new byte [CMD_WORDBUF_LENGTH];
	/**
	 * The count tells full from empty, since the two indexes are equal in both cases.
	 */
	private static int wordcount = 0;
	private static int word_write_pos = 0;
	private static int word_read_pos = 0;
	
	private static byte imagebuf[] = new byte[CMD_IMGBUF_LEN];
	private static int image_write_pos = 0;
	private static int image_read_pos = 0;
	private static int imagecount = 0;
	
	public static void resetWordBuffer()
	{
		wordcount = 0;
		word_write_pos = 0;
		word_read_pos = 0;
	}
	
	public static boolean putWordByte(byte rec_buf)
	{
		if (wordcount >= CMD_WORDBUF_LENGTH)
		{
			Log.e("", "wordbuf overflow...");
			return false;
		}
		
		wordbuf[word_write_pos ++] = rec_buf;
		word_write_pos %= CMD_WORDBUF_LENGTH;
		wordcount ++;
		
		return true;
	}
	
	public static boolean getWordByte(byte[] g_rec_buf)
	{
		if (wordcount == 0)
		{
			return false;
		}
		
		g_rec_buf[0] = wordbuf[word_read_pos ++];
		word_read_pos %= CMD_WORDBUF_LENGTH;
		wordcount --;
		
		return true;
	}
	
	public static int getImageFree()
	{
		// Free space in bytes, e.g. 12288 right after resetImageBuffer.
		return (CMD_IMGBUF_LEN - imagecount);
	}
	
	public static boolean putImageByte(byte img_rec)
	{
		if (imagecount >= CMD_IMGBUF_LEN)
		{
			Log.e("", "imagebuf overflow...");
			return false;
		}
		
		imagebuf[image_write_pos ++] = img_rec;
		image_write_pos %= CMD_IMGBUF_LEN;
		imagecount ++;
		
		return true;
	}
	
	public static boolean getImageByte(byte[] g_img_rec)
	{
		if (imagecount == 0)
		{
			return false;
		}
		
		g_img_rec[0] = imagebuf[image_read_pos ++];
		image_read_pos %= CMD_IMGBUF_LEN;
		imagecount --;
		
		return true;
	}
	
	public static void resetImageBuffer()
	{
		imagecount = 0;
		image_write_pos = 0;
		image_read_pos = 0;
	}
}
