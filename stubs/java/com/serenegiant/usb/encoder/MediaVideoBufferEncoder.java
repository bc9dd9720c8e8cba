// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb.encoder;

/**
 * Video encoder fed from frame buffers. The app only declares a field of this type
 * (AndroidCameraHandler) and never creates one; recording goes through
 * encoder.biz.H264EncodeConsumer.
 */
public class MediaVideoBufferEncoder {
}
