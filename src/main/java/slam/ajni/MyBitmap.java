/*
 * Builds an Android Bitmap from packed RGB bytes. convertByteToColor turns every 3 bytes into an
 * opaque ARGB pixel, mirrors each 102-pixel row, and lays the result into a fixed 102×126 grid.
 * createMyBitmap wraps that array and rotates it 180 degrees, so with a width of 102 the net image
 * is flipped top to bottom.
 */
package slam.ajni;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MyBitmap {
    public static final int EITGHS = 126;
    public static final int TIMES = 1;
    public static final int WIDTHS = 102;

    /**
     * 作用：根据byte数据作成Bitmap
     * 参数：picArray       byte数据
     *      souWidth       宽度
     *      souHeight      长度
     * 返回：bitmap         生成的位图
     */
    public static Bitmap createMyBitmap(byte[] picArray,int souWidth,int souHeight){
        // The array always has 102*126 = 12852 entries, so souWidth*souHeight must not exceed
        // that, for example 102 by 126.
        int [] colors = convertByteToColor(picArray);
        if(colors==null)
            return null;
        //生成Bitmap位图
        Bitmap bitmap = Bitmap.createBitmap(colors, 0,
                souWidth*TIMES, souWidth*TIMES,
                souHeight*TIMES, Bitmap.Config.ARGB_8888);
        Matrix matrix=new Matrix();
        //先初始化矩阵
        matrix.reset();
        //旋转图片
        matrix.setRotate(180);
        //设置放大因子
        matrix.postScale(1, 1);
        //创建按比例放大或缩小后的新位图
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    public static int[] convertByteToColor(byte[] data){
        // Trailing bytes that do not form a whole pixel are ignored.
        int size = data.length;
        if (size == 0) {
            return null;
        }

        // 每个像素占3个字节，依次为R、G、B
        int pixels = size / 3;
        int colors[] = new int[pixels];

        // 按行转换像素数据，每行左右翻转；不足一整行的剩余像素保持为0
        for (int row = 0; row < pixels / WIDTHS; row++) {
            int rowStart = row * WIDTHS;
            int rowEnd = (row + 1) * WIDTHS;
            int dest = rowStart;
            for (int src = rowEnd - 1; src >= rowStart; src--) {
                int red = convertByteToInt(data[src * 3]);
                int green = convertByteToInt(data[src * 3 + 1]);
                int blue = convertByteToInt(data[src * 3 + 2]);
                // Packs as ARGB with full alpha, so red 200, green 100 and blue 50 give
                // 0xFFC86432.
                colors[dest++] = blue | (red << 16 | green << 8) | 0xff000000;
            }
        }

        // More than 12852 pixels, that is over 38556 bytes, overflow this grid and throw. With
        // TIMES at 1 each pixel is copied once; a larger TIMES would fill a TIMES×TIMES block for
        // each pixel.
        int[][] r = new int[EITGHS*TIMES][WIDTHS*TIMES];
        for(int i=0; i<pixels; i++) {
            int beginr = i/WIDTHS;
            int beginc = i%WIDTHS;
            for(int j=0; j<TIMES; j++) {
                for(int l=0; l<TIMES; ++l) {
                    r[beginr*TIMES+j][beginc*TIMES+l] = colors[i];
                }
            }
        }

        // Cells that are never filled stay 0, a transparent black pixel.
        int[] b = new int[EITGHS*WIDTHS*TIMES*TIMES ];
        for(int j = 0; j < EITGHS*TIMES; ++j) {
            for(int i = 0; i < WIDTHS*TIMES; ++i) {
                b[i+j*WIDTHS*TIMES] = r[j][i];
            }
        }

        return b;
    }

    /**
     * Returns the unsigned value 0–255, the same as data & 0xFF; for example (byte)0xC8 gives
     * 12*16+8 = 200.
     */
    public static int convertByteToInt(byte data) {
        int heightBit = (data>>4) & 0x0F;
        int lowBit = 0x0F & data;

        return heightBit*16 + lowBit;
    }
}
