package com.serenegiant.utils;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

/**
 * Static helpers for pulling YUV bytes out of an android.media.Image; the private constructor
 * blocks instantiation.
 */
public class YuvUtil {
	private static final boolean DEBUG = false;
	private static final String TAG = YuvUtil.class.getSimpleName();

    static {
        // The native methods below depend on this library; if it cannot be loaded, class
        // initialisation fails with UnsatisfiedLinkError and nothing here is usable.
        System.loadLibrary("YuvUtil");
    }

    private YuvUtil() {
        // インスタンス化をエラーにするためコンストラクタは非公開
    }

    /**
     * True only for NV21, YUV_420_888 and YV12, and only on API 19 or later; every other case
     * returns false.
     */
    private static boolean isSupportedYuvFormat(final Image image) {
        if (Build.VERSION.SDK_INT >= 19) {

            switch (image.getFormat()) {
                case ImageFormat.NV21:                      // 17
                case ImageFormat.YUV_420_888:               // 35
                case ImageFormat.YV12:              // 842094169
                    return true;
            }
        }
        return false;
    }

    /**
     * ByteBufferへコピーせずにbyte配列を取得
     *
     * @param image
     * @param colorFormat ImageFormat.YUV_420_888 or ImageFormat.NV21
     * @return
     */
    public static byte[] getDataFromImage(final Image image, final int colorFormat) {
		// Returns null below API 21. Only the crop rectangle is copied. With YUV_420_888 the
		// result is planar (Y, then plane 1, then plane 2); with NV21 the chroma after Y is
		// interleaved V then U.
		if (Build.VERSION.SDK_INT >= 21) {
            if ((colorFormat != ImageFormat.YUV_420_888) && (colorFormat != ImageFormat.NV21)) {
                throw new IllegalArgumentException("only support ImageFormat.YUV_420_888 and ImageFormat.NV21");
            }
            if (!isSupportedYuvFormat(image)) {
                throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
            }

            final Rect crop = image.getCropRect();
            final int format = image.getFormat();
            final int width = crop.width();
            final int height = crop.height();
            final Image.Plane[] planes = image.getPlanes();
            // Size follows the image format's bits per pixel: a 640x480 YUV_420_888 crop gives
            // 640*480*12/8 = 460800 bytes.
            final byte[] data = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];
            // Scratch row reused for every strided row of every plane.
            final byte[] rowData = new byte[planes[0].getRowStride()];

            int channelOffset = 0; //プレーンの数だけ回す per plane offset of output buffer
			int outputStride = 1; //出力バッファーのピクセル毎のサイズ per pixel stride of output buffer
			for (int i = 0; i < planes.length; i++) {
                switch (i) {
                    case 0: //Y
                        channelOffset = 0;
                        outputStride = 1;
                        break;
                    case 1: //UV or U or V
                        if (colorFormat == ImageFormat.YUV_420_888) {
                            // For a 640x480 crop, plane 1 starts at 307200 and plane 2 at 384000.
                            channelOffset = width * height;
                            outputStride = 1;
                        } else if (colorFormat == ImageFormat.NV21) {
                            // NV21 keeps V at even and U at odd offsets after Y, so plane 1 starts
                            // one byte later and both planes advance by 2.
                            channelOffset = width * height + 1;
                            outputStride = 2;
                        }
                        break;
                    case 2: //U or V
                        if (colorFormat == ImageFormat.YUV_420_888) {
                            channelOffset = (int) (width * height * 1.25);
                            outputStride = 1;
                        } else if (colorFormat == ImageFormat.NV21) {
                            channelOffset = width * height;
                            outputStride = 2;
                        }
                        break;
                }
                final ByteBuffer buffer = planes[i].getBuffer();   // プレーンのバッファー
				final int rowStride = planes[i].getRowStride();    // プレーンの行毎のバイト数
				final int pixelStride = planes[i].getPixelStride(); // プレーンのピクセル毎のバイト数
                // Chroma planes have half the width and height, so sizes and crop offsets are
                // halved for planes 1 and 2.
                final int shift = (i == 0) ? 0 : 1; // プレーンの画素数のシフト値 0 or 1
                final int w = width >> shift;        // プレーンの画素数
				final int h = height >> shift;       // プレーンの縦画素数
				// ByteBufferの現在位置をセット
				buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
				for (int row = 0; row < h; row++) {
					int length;
					if ((pixelStride == 1) && (outputStride == 1)) {
						length = w;
						buffer.get(data, channelOffset, length);
						channelOffset += length;
					} else {
						// Read only up to the last sample used rather than a whole rowStride, so
						// the final row does not run past the buffer end; w=320 with pixelStride 2
						// reads 639 bytes.
						length = (w - 1) * pixelStride + 1;
						buffer.get(rowData, 0, length);
						for (int col = 0; col < w; col++) {
							data[channelOffset] = rowData[col * pixelStride];
							channelOffset += outputStride;
						}
					}
					// Skip row padding; not done after the last row, where the new position could
					// pass the buffer limit and make position() throw.
					if (row < h - 1) {
						buffer.position(buffer.position() + rowStride - length);
					}
				}
			}
			return data;
		}
		return null;
    }

    /**
     * Returns a byte[] containing the given image packed into a NV21 formatted
     * byte[].  This will always be a new byte[] instance.
     * <p>
     * Format specification:
     * <p>
     * YUV_420_888
     * Y: (Nx H   x W  ): Byte per pixel
     * U: (Nx H/2 x W/2): Byte per pixel
     * V: (Nx H/2 x W/2): Byte per pixel
     *
     * @param image The YUV_420_888 image.
     * @return The byte[] repacked in NV21.
     */
    @TargetApi(21)
    public static byte[] YUV_420_888toNV21(final Image image) {
        // Uses the full image size and ignores the crop rect; returns null below API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            final int width = image.getWidth();
            final int height = image.getHeight();
            final int ySize = width * height;
            // Each chroma plane is a quarter of Y: 640x480 gives ySize 307200, uvSize 76800,
            // 460800 bytes in total.
            final int uvSize = width * height / 4;

            final byte[] nv21 = new byte[ySize + uvSize * 2];

            final ByteBuffer yBuffer = image.getPlanes()[0].getBuffer(); // Y
            final ByteBuffer uBuffer = image.getPlanes()[1].getBuffer(); // U
            final ByteBuffer vBuffer = image.getPlanes()[2].getBuffer(); // V

            int rowStride = image.getPlanes()[0].getRowStride();
            assert (image.getPlanes()[0].getPixelStride() == 1);

            int pos = 0;

            // When rows carry no padding the whole Y plane is copied in one call.
            if (rowStride == width) { // likely
                yBuffer.get(nv21, 0, ySize);
                pos += ySize;
            } else {
                // Starts one row before 0 so the first increment lands on row 0; each pass copies
                // width bytes and skips the padding.
                int yBufferPos = -rowStride; // not an actual position
                for (; pos < ySize; pos += width) {
                    yBufferPos += rowStride;
                    yBuffer.position(yBufferPos);
                    yBuffer.get(nv21, pos, width);
                }
            }

            rowStride = image.getPlanes()[2].getRowStride();
            final int pixelStride = image.getPlanes()[2].getPixelStride();

            assert (rowStride == image.getPlanes()[1].getRowStride());
            assert (pixelStride == image.getPlanes()[1].getPixelStride());

            // With pixel stride 2 and no padding, U and V may be views of one interleaved VU
            // buffer. Writing the inverted byte through vBuffer and seeing it at uBuffer[0]
            // confirms they share memory.
            if (pixelStride == 2 && rowStride == width && uBuffer.get(0) == vBuffer.get(1)) {
                // maybe V an U planes overlap as per NV21, which means vBuffer[1] is alias of uBuffer[0]
                final byte savePixel = vBuffer.get(1);
                final byte changedPixel = (byte) ~savePixel;
                try {
                    vBuffer.put(1, changedPixel);

                    if (uBuffer.get(0) == changedPixel) {
                        // Restore the original byte before copying so the image data is left as it
                        // was.
                        vBuffer.put(1, savePixel);
                        vBuffer.get(nv21, ySize, 1);
                        uBuffer.get(nv21, ySize + 1, uvSize * 2 - 1);

                        return nv21; // shortcut
                    }
                    vBuffer.put(1, savePixel);
                } catch (final ReadOnlyBufferException ex) {
                    // unfortunately, we cannot check if vBuffer and uBuffer overlap
                }
                // unfortunately, the check failed. We must save U and V pixel by pixel
            }
            // other optimizations could check if (pixelStride == 1) or (pixelStride == 2),
            // but performance gain would be less significant

            for (int row = 0; row < height / 2; row++) {
                for (int col = 0; col < width / 2; col++) {
                    // Both planes are indexed with plane 2's strides, which the assertions expect
                    // to match plane 1's.
                    final int vuPos = col * pixelStride + row * rowStride;
                    // NV21 stores V before U for each chroma sample.
                    nv21[pos++] = vBuffer.get(vuPos);
                    nv21[pos++] = uBuffer.get(vuPos);
                }
            }
            return nv21;
        }
		return null;
    }

	public static native byte[] nv12ToNV21(final byte[] argb, int width, int height);

	public static native byte[] i420MirrorToNv21(final byte[] data, int width, int height, int stride);
	public static native byte[] nv21MirrorToNv21(final byte[] data, int width, int height, int stride);
}
