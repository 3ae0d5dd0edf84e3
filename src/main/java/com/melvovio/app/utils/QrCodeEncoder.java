/*
 * Turns a string into a barcode bitmap with ZXing's MultiFormatWriter, and pulls the leading text
 * field out of a decoded ZXing Result. encode asks needsUtf8 whether the text needs a UTF-8 hint,
 * renders the bit matrix into an ARGB pixel array and copies that into a new Bitmap.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeEncoder {


   public static Bitmap encode(String data, BarcodeFormat format, int width, int height) throws WriterException {
      if (data == null) {
         return null;
      }
      else {
         // needsUtf8 returns UTF-8 when any char is above 255, else null; with null no hints map
         // is passed and the writer keeps its default charset.
         String encoding = needsUtf8(data);
         Map hints = null;
         if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
         }

         MultiFormatWriter writer = new MultiFormatWriter();
         BitMatrix result;
         try {
            result = writer.encode(data, format, width, height, hints);
         } catch (IllegalArgumentException iae) {
            return null;
         }

         int tmpwidth = result.getWidth();
         int tmpheight = result.getHeight();
         int[] pixels = new int[tmpwidth * tmpheight];

         for(int y = 0; y < tmpheight; ++y) {
            int offset = y * tmpwidth;

            for(int x = 0; x < tmpwidth; ++x) {
               // Row-major fill sized by the matrix, not the requested size: set modules become
               // opaque black (-16777216), unset ones opaque white (-1).
               pixels[offset + x] = (result.get(x, y) ? -16777216 : -1);
            }
         }

         Bitmap bitmap = Bitmap.createBitmap(tmpwidth, tmpheight, Bitmap.Config.ARGB_8888);
         bitmap.setPixels(pixels, 0, tmpwidth, 0, 0, tmpwidth, tmpheight);
         return bitmap;
      }
   }

   private static String needsUtf8(CharSequence str) {

      for (int i = 0; i < str.length(); ++i) {
         if (str.charAt(i) > 255) {
            return "UTF-8";
         }
      }

      return null;
   }

   public static String extractResult(Result rawResult) {
      if (rawResult == null) {
         return "";
      }
      else {
         String text = rawResult.getText();
         if (text == null) {
            return "";
         }
         else {
            String[] parts = text.split("\u001e");
            return parts.length == 0 ? "" : parts[0];
         }
      }
   }
}
