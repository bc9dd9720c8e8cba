/*
 * Plays a looping background video on a SurfaceView, from an asset named "background" plus the
 * video index plus ".mp4". When the surface is created, a player from BgVideoPlayerManager is set
 * up if none is held, given a data source, attached to the surface and prepared asynchronously.
 * The nested data source reads the whole asset into memory and serves reads from that array.
 * resetPlayer drops the player so the next surface creation builds it again.
 */
package com.brirerix.optimotion.tv.base.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brirerix.optimotion.tv.base.util.BgVideoPlayerManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class VideoBgViewIjk extends SurfaceView implements SurfaceHolder.Callback, IMediaPlayer.OnPreparedListener {

  private IMediaPlayer player;
  private int videoIndex;

  /**
   * Setting videoIndex after init is enough, because the asset is only opened once the surface is
   * created.
   */
  public VideoBgViewIjk(Context context, int videoIndex) {
    super(context);
    init(context);
    this.videoIndex = videoIndex;
  }




  /**
   * Views inflated from XML keep videoIndex at 0.
   */
  public VideoBgViewIjk(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public VideoBgViewIjk(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    getHolder().addCallback(this);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    logEvent("surfaceCreated");
    if (player == null) {
      preparePlayer();
    }
    player.setDisplay(holder);
    player.prepareAsync();
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    logEvent("surfaceChanged");
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    logEvent("surfaceDestroyed");
  }

  public void releasePlayer() {
    if (player != null) {
      player.release();
    }
  }

  /**
   * Swaps in the manager's player and a new data source, printing and swallowing any failure; it
   * neither attaches the surface nor prepares.
   */
  public void restartPlayer() {
    try {
      preparePlayer();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void preparePlayer() {
    player = BgVideoPlayerManager.getInstance().getIjkPlayer();
    try {
      // Any IOException here is printed, and looping and the listener are still set.
      AssetFileDescriptor afd = getContext().getAssets().openFd("background" + videoIndex + ".mp4");
      IMediaDataSource dataSource = new RawDataSourceProvider(afd);
      player.setDataSource(dataSource);
    } catch (IOException e) {
      e.printStackTrace();
    }
    player.setLooping(true);
    player.setOnPreparedListener(this);
  }

  @Override
  public void onPrepared(IMediaPlayer mp) {

  }

  private void logEvent(String info) {
    Log.d("VideoBgView", info);
  }

  /**
   * Clearing the player field makes the next surfaceCreated call preparePlayer again.
   */
  public void resetPlayer() {
    getHolder().getSurface().release();
    if (player != null) {
      player.setDisplay(null);
      player.reset();
      player=null;
    }
  }

  private static class RawDataSourceProvider implements IMediaDataSource {



    private AssetFileDescriptor descriptor;
    private byte[] data;

    /**
     * The descriptor is kept open until close; no bytes are read yet.
     */
    public RawDataSourceProvider(AssetFileDescriptor afd) {
      descriptor = afd;
    }

    /**
     * Depends on getSize having filled data first. Example with 100 bytes, position 90 and size
     * 32: size is cut to 10, bytes 90 to 99 are copied, and 10 is returned.
     */
    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
      if (position >= data.length) {
        return -1; // EOF
      }
      if (position + size >= data.length) {
        size = (int) (data.length - position); // Adjust the size to read to avoid reading past the end of the data
        if (size > buffer.length) {
          size = buffer.length; // Ensure we don't exceed the buffer size
        }
      }
      System.arraycopy(data, (int) position, buffer, offset, size);
      return size;
    }

    @Override
    public long getSize() throws IOException {
      long size = descriptor.getLength();
      if (data == null) {
        InputStream source = descriptor.createInputStream();
        byte[] bytes = readStream(source);
        data = bytes;
      }
      return size;
    }

    @Override
    public void close() throws IOException {
      // Closing drops the cached bytes as well.
      if (descriptor != null) {
        descriptor.close();
      }
      descriptor = null;
      data = null;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1.
     */
    private byte[] readStream(InputStream input) throws IOException {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] data = new byte[1024];
      for (int count; (count = input.read(data)) != -1; ) {
        buf.write(data, 0, count);
      }
      return buf.toByteArray();
    }

    public static RawDataSourceProvider fromUri(Context context, Uri uri) {
      AssetFileDescriptor afd = null;
      try {
        // Opens the URI read-only through the content resolver and returns null if it cannot be
        // found.
        afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        return new RawDataSourceProvider(afd);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return null;
      }
    }


  }


}
