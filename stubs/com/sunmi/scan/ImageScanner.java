/*
 * Stand-in for the terminal maker's scan SDK, which is not served: the scanner, decoding an Image
 * through ZXing (QR, Data Matrix, PDF417, Aztec and the common 1D codes).
 */
package com.sunmi.scan;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.Collections;

public class ImageScanner {

    private SymbolSet results = new SymbolSet();

    /** @return how many codes the image holds; getResults() lists them */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            for (Result result : found) {
                results.add(new Symbol(result.getBarcodeFormat().toString(), result.getText()));
            }
        } catch (NotFoundException e) {
            // no code in this image
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
