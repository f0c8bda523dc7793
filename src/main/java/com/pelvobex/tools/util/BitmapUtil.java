package com.pelvobex.tools.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.FileOutputStream;

public class BitmapUtil {
	/**
	 * 获取返回图片长款的方法
	 * 
	 * @param path
	 *            路径
	 * @return 返回一个包还长度和款度的数组<br>
	 *         如果没获取到图片的信息返回为空
	 */
	public int[] getImageFileParams(String path) {
		// 定义保存长款的数组
		int[] params = null;
		// 定义对图片相关参数的设定的设定
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight. A missing file leaves both at 0 and an undecodable one sets them to -1, so
		// null is returned.
		options.inJustDecodeBounds = true;
		// 经图片生成bitmap
		BitmapFactory.decodeFile(path, options);
		// 判断获取的图片款高是否合法
		if (options.outWidth > 0 && options.outHeight > 0) {
			// 定义存储长款的数组
			params = new int[2];
			params[0] = options.outWidth;
			params[1] = options.outHeight;
		}
		return params;
	}

	/**
	 * 或者图片的长款<br>
	 * 从Resources文件夹中获取
	 * 
	 * @param res
	 *            资源对象
	 * @param resInt
	 *            资源id
	 * @return 返回一个包还长度和款度的数组<br>
	 *         如果没获取到图片的信息返回为空
	 */
	public int[] getImageFileParams(Resources res, int resInt) {
		// 定义保存长款的数组
		int[] params = null;
		// 定义对图片相关参数的设定的设定
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 经图片生成bitmap
		BitmapFactory.decodeResource(res, resInt, options);
		// 判断获取的图片款高是否合法
		if (options.outWidth > 0 && options.outHeight > 0) {
			// 定义存储长款的数组
			params = new int[2];
			params[0] = options.outWidth;
			params[1] = options.outHeight;
		}
		return params;
	}

	/**
	 * 压缩图片到合适的大小
	 * 
	 * @param path
	 *            图片的绝对路径
	 * @param maxWidth
	 *            文件要压缩到的宽度
	 * @param maxHeight
	 *            文件要压缩到的高度
	 * @return 返回压缩后的图片
	 */
	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		// 保存图片的相关参数
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap returnBitmap = null;

		// 获取只包含图片参数的对象
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// 判断图片的合法性
		if (options.outWidth > 0 && options.outHeight > 0) {
			// 用于存储最终缩略图的长和宽
			int resultWidth = 0;
			int resultHeight = 0;
			// 用于计算图片初始值长宽与最终缩略长宽的比例
			float temp = 0.0f;

			/*
			 * 判断获取的图像是横屏还是竖屏 竖屏（设备横屏）：以高度为基准进行等比例缩放 横屏（设备竖屏）：以宽度为基准进行等比例缩放
			 */
			if (((float) options.outHeight / options.outWidth) >= ((float) maxHeight / maxWidth)) {
				// temp is the downscale factor for the chosen side. For example, a height of 1600
				// against 600 gives about 2.67.
				temp = (float) options.outHeight / (float) maxHeight;
				resultWidth = (int) (options.outWidth * ((float) maxHeight / options.outHeight));
				resultHeight = maxHeight;
			} else {
				temp = (float) options.outWidth / (float) maxWidth;
				resultHeight = (int) (options.outHeight * ((float) maxWidth / options.outWidth));
				resultWidth = maxWidth;
			}

			/* 设置图片的采样率 */
			if (temp <= 1) {
				// 如果原始图片与合适图片的长宽,设定采样率为1
				options.inSampleSize = 1;
			} else {
				// A fractional factor is rounded up: 2.67 becomes a sample size of 3. A whole
				// factor such as 2.0 is used as is.
				if (temp % 1 == 0) {
					// 如果取到除数刚好为整型,设置采样率为该值
					options.inSampleSize = (int) temp;
				} else {
					// 如果不是整型,取到最小的一个大于它的整型,作为采样率
					options.inSampleSize = (int) (temp + 1);
				}
			}

			/* 设置计算完每次需要的采样率之后获取bitmap对象 */
			// 首先复位参数对象
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			/* 再对图片进行合适的压缩 */
			// The decoder may round the sample size down to a power of two, so the decoded size
			// is checked rather than the factor.
			if (bitmap.getWidth() != resultWidth || bitmap.getHeight() != resultHeight) {
				/* 对图片进行压缩 */
				// 获取缩放比例
				float widthScale = (float) resultWidth / (float) bitmap.getWidth();
				float heightScale = (float) resultHeight / (float) bitmap.getHeight();
				// 获取一个矩阵对象
				Matrix matrix = new Matrix();
				// 设置缩放比例到矩阵对象中
				matrix.postScale(widthScale, heightScale);
				// 获取压缩后的图片
				returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				/* 对已经压缩完的图片进行回收 */
				if(bitmap != returnBitmap){
					bitmap.recycle();
				}
			} else {
				returnBitmap = bitmap;
			}
		}

		return returnBitmap;
	}

	/**
	 * 压缩图片到合适的大小<br>
	 * 从Resource中获取
	 * 
	 * @param res
	 *            资源对象
	 * @param resInt
	 *            资源id
	 * @param maxWidth
	 *            文件要压缩到的宽度
	 * @param maxHeight
	 *            文件要压缩到的高度
	 * @return 返回压缩后的图片
	 */
	public static Bitmap decodeResource(Resources res, int resInt, int maxWidth, int maxHeight) {
		// 保存图片的相关参数
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap returnBitmap = null;

		// 获取只包含图片参数的对象
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resInt, options);
		// 判断图片的合法性
		if (options.outWidth > 0 && options.outHeight > 0) {
			// 用于计算图片初始值长宽与最终缩略长宽的比例
			float temp = 0.0f;

			/*
			 * 判断获取的图像是横屏还是竖屏 竖屏（设备横屏）：以高度为基准进行等比例缩放 横屏（设备竖屏）：以宽度为基准进行等比例缩放
			 */
			if (((float) options.outHeight / options.outWidth) >= ((float) maxHeight / maxWidth)) {
				temp = (float) options.outHeight / (float) maxHeight;
			} else {
				temp = (float) options.outWidth / (float) maxWidth;
			}

			/* 设置图片的采样率 */
			if (temp <= 1) {
				// 如果原始图片与合适图片的长宽,设定采样率为1
				options.inSampleSize = 1;
			} else {
				if (temp % 1 == 0) {
					// 如果取到除数刚好为整型,设置采样率为该值
					options.inSampleSize = (int) temp;
				} else {
					// 如果不是整型,取到最小的一个大于它的整型,作为采样率
					options.inSampleSize = (int) (temp + 1);
				}
			}

			/* 设置计算完每次需要的采样率之后获取bitmap对象 */
			// 首先复位参数对象
			options.inJustDecodeBounds = false;
			returnBitmap = BitmapFactory.decodeResource(res, resInt, options);
		}

		return returnBitmap;
	}

	/**
	 * 回收Bitmap中所占的内存
	 * 
	 * @param bitmap
	 *            要回收的bitmap对象
	 */
	public static void recycleBitmap(Bitmap bitmap){
		if(bitmap != null && !bitmap.isRecycled()){
			// 回收图片资源
			bitmap.recycle();
		}
	}

	/**
	 * 给图片添加水印
	 * 
	 * @param photoPath
	 *            原始图片路径
	 * @param mark
	 *            水印图片
	 */
	public static void addWaterMark(String photoPath, Bitmap mark) {
		// 获取原始图片
		Bitmap bitmap = BitmapUtil.decodeFile(photoPath, 800, 600);
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();

		// 创建一个bitmap
		Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
		// 将该图片作为画布
		Canvas canvas = new Canvas(bmp);
		// 在画布 0，0坐标上开始绘制原始图片
		canvas.drawBitmap(bitmap, 0, 0, null);
		bitmap.recycle();
		// 在画布上绘制水印图片
		if (mark != null) {
			// Places the mark 20 px in from the bottom-right corner. A mark larger than the photo
			// ends up at negative coordinates.
			canvas.drawBitmap(mark, bmpWidth - mark.getWidth() - 20, bmpHeight - mark.getHeight() - 20, null);
		}
		// 保存画
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 存储新合成的图片
		canvas.restore();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(photoPath);
			// Overwrites photoPath in place as a JPEG at quality 100.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 给图片添加文字水印
	 * 
	 * @param photoPath
	 *            原始图片路径
	 * @param text
	 *            文字
	 */
	public static void addTextMark(String photoPath, String text) {
		// 获取原始图片
		Bitmap bitmap = BitmapUtil.decodeFile(photoPath, 800, 600);
		// 创建一个bitmap
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
		// 将该图片作为画布
		Canvas canvas = new Canvas(bmp);
		// 在画布 0，0坐标上开始绘制原始图片
		canvas.drawBitmap(bitmap, 0, 0, null);
		// 回收从文件中得到的bitmap
		bitmap.recycle();
		// 在画布上绘制文字水印
		if (!StringUtil.isEmptyOrNull(text)) {
			// 获取画笔对象
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
			paint.setTextSize(25);
			// 将水印绘制到图片中
			canvas.drawText(text, 350, 550, paint);
		}
		// 保存画布图片
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 存储新合成的图片
		canvas.restore();
		// 开启输出流
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(photoPath, false);
			// 实现压缩
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
			// 回收绘制用的资源
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
