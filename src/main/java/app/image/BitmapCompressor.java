/*
 * Encodes a bitmap to bytes, lowering JPEG quality step by step until the data fits a size limit.
 */
package app.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

    /**
     * 压缩Bitmap到一定的大小
     *
     * @param bitmap  位图
     * @param maxSize 期望目标大小
     * @return 压缩后的数据
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxSize) {
        //首先进行一次大范围的压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless; if this first encoding already fits, it is returned as PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int quality = 100;
        // Tries JPEG qualities 100, 90, down to 20; quality then becomes 10 and the loop stops, so
        // the result can still exceed maxSize.
        while (baos.toByteArray().length > maxSize && quality != 10) {  //循环判断如果压缩后大小是否大于指定大小,如果大于则清空重置baos再进行压缩
            baos.reset(); //清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;
        }
        return baos.toByteArray();
    }
}
