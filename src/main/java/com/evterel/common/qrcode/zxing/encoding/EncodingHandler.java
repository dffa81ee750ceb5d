/*
 * Encodes a string as a square QR code of the requested pixel size with ZXing, then copies the bit
 * matrix into an Android bitmap where set modules are opaque black and every other pixel stays
 * fully transparent.
 */
package com.evterel.common.qrcode.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {
    /**
     * Opaque black in ARGB; array cells that are never written stay zero, which is transparent.
     */
    private static final int BLACK = 0xff000000;

    public static Bitmap createQRCode(String str,int widthAndHeight) throws WriterException {
        //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        Hashtable<EncodeHintType, String> hints=new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置字符集编码类型

        BitMatrix matrix=new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE,widthAndHeight,widthAndHeight,hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // Row-major buffer with stride width, matching the setPixels call below.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if(matrix.get(x, y)){
                    pixels[y * width + x] = BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
