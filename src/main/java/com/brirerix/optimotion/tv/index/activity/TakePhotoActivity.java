/*
 * Runs the photo screen for a USB (UVC) camera: it shows the live preview in a rounded clip, takes
 * a still on the first shutter press, shows it and re-saves it as a PNG, and uploads that PNG on
 * the next press. initView initializes UVCCameraHelper and asks for runtime permissions.
 * onRequestPermissionsResult then calls requestCamera, which registers the auth and connect
 * listeners that toggle the ready/error views and start the preview. The preview surface is
 * attached when the TextureView's texture becomes available. onStop destroys the helper, and
 * onRestart re-initializes it, re-attaches the surface and requests the camera again. photoFile
 * and the visibility of avatorImage carry state between capture, retake and upload.
 */
package com.brirerix.optimotion.tv.index.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.listener.ICaptureListener;
import com.talveno.aifitness.R;
import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
import com.brirerix.opticatch.usbcamera.listener.IUVCCameraAuthListener;
import com.brirerix.opticatch.usbcamera.listener.IUsbDeviceConnectListener;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.base.view.RCImageView;
import com.brirerix.optimotion.tv.global.util.DataPathManager;
import com.brirerix.optimotion.tv.index.bean.AvatorImageBean;
import com.brirerix.optimotion.tv.index.bean.UploadCameraAvatorBean;
import com.brirerix.optimotion.tv.index.broadcast.UsbBroadcastReceiver;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 拍照界面
 */
public class TakePhotoActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {

  /**
   * Holds the activity itself, so anonymous callbacks (Glide, toast) can reach it where `this` is
   * the inner object.
   */
  private Context context;
  private ImageView rightIcon;
  private ImageView wrongIcon;
  private View errorView;
  private TextView errorText;
  private TextureView surfaceView;

  private ImageView saveButton;
  private ImageView reshotButton;
  /**
   * Its visibility doubles as the screen state: VISIBLE means a captured photo is shown and the
   * shutter button uploads instead of capturing.
   */
  private RCImageView avatorImage;

  private TextView saveShotText;

  private SoundPoolUtil soundPool;

  @Override
  public void initView() {
    context = this;

    rightIcon = findViewById(R.id.iv_right_icon);
    wrongIcon = findViewById(R.id.iv_wrong_icon);

    errorView = findViewById(R.id.view_error_to_gone);
    errorText = findViewById(R.id.text_error_to_gone);
    saveShotText = findViewById(R.id.tv_save_shot);
    saveButton = findViewById(R.id.iv_save);
    reshotButton = findViewById(R.id.iv_reshot);
    // The screen says "press OK to take the photo": focus starts on the shutter, asked for once the
    // button is in the window (outside one, a view may count as in touch mode and take no focus).
    saveButton.post(saveButton::requestFocus);
    avatorImage = findViewById(R.id.ffl_avator);

    soundPool = new SoundPoolUtil(context);

    surfaceView = findViewById(R.id.surfaceview);

    Drawable coachHeadDrawable = getResources().getDrawable(R.drawable.arrowicon);
    // 20 mm converted to pixels through AutoSize, so the icon follows the screen scale; setBounds
    // is required because setCompoundDrawables draws with the drawable's current bounds, not its
    // intrinsic size.
    int imageWidth = AutoSizeUtils.mm2px(this, 20);

    coachHeadDrawable.setBounds(0, 0, imageWidth, imageWidth);

    TextView t1 = findViewById(R.id.tv1);
    // One drawable instance with one set of bounds is shared by both TextViews.
    t1.setCompoundDrawables(coachHeadDrawable, null, null, null);
    TextView t2 = findViewById(R.id.tv2);
    t2.setCompoundDrawables(coachHeadDrawable, null, null, null);

    // Request code 1 is the value onRequestPermissionsResult checks before requesting the camera.
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

    // 设置裁剪形状
    if (Build.VERSION.SDK_INT >= 21) {
      surfaceView.setOutlineProvider(new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
          // Left edge is shifted by half the width/height difference, e.g. 800x600 gives moveX 100
          // and a clip of x 100..800 with 30 px corners; if height exceeds width, moveX is
          // negative and nothing is cut on the left.
          int moveX = (view.getMeasuredWidth() - view.getMeasuredHeight()) / 2;
          outline.setRoundRect(new Rect(moveX, 0, view.getMeasuredWidth(), view.getMeasuredHeight()), 30f);
        }
      });
      // Without this call the outline would only shape shadows and would not clip the preview.
      surfaceView.setClipToOutline(true);

      avatorImage.setOutlineProvider(new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
          int moveX = (view.getMeasuredWidth() - view.getMeasuredHeight()) / 2;
          outline.setRoundRect(new Rect(moveX, 0, view.getMeasuredWidth(), view.getMeasuredHeight()), 30f);
        }
      });
    }

    try {
      // Must run before the texture listener is set, because onSurfaceTextureAvailable hands the
      // surface to this helper.
      UVCCameraHelper.getInstance().initialize();
    } catch (NotInvokeException e) {
      e.printStackTrace();
    }
    surfaceView.setSurfaceTextureListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaching the listener keeps late texture callbacks from reaching a destroyed activity; the
    // null check in onRestart covers the nulled field.
    if (surfaceView != null) {
      surfaceView.setSurfaceTextureListener(null);
      surfaceView = null;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The camera is requested whatever the user granted, since grantResults is not inspected.
    if (requestCode == 1) {
      requestCamera();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // onStop destroyed the helper, so it is initialized again; the TextureView normally keeps its
    // texture across stop and restart, so the available callback is replayed by hand to
    // re-register the surface.
    try {
      UVCCameraHelper.getInstance().initialize();
    } catch (NotInvokeException e) {
      e.printStackTrace();
    }
    if (surfaceView != null && surfaceView.isAvailable()) {
      onSurfaceTextureAvailable(surfaceView.getSurfaceTexture(), surfaceView.getWidth(), surfaceView.getHeight());
    }
    // Needed again because releaseCamera cleared the connect listener.
    requestCamera();
  }

  @Override
  public void initListener() {
    saveButton.setOnClickListener(this);
    reshotButton.setOnClickListener(this);
  }

  @Override
  public boolean isTitleBarVisible() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_take_photo1;
  }

  @Override
  public void initData() {

  }

  @Override
  protected void onStop() {
    super.onStop();
    // Pairs with onRestart, which rebuilds everything released here.
    releaseCamera();
  }

  /**
   * The file uploadPhoto sends; saveBitmap assigns it before opening the stream, so it is non-null
   * after any saveBitmap call, whether or not the write succeeded.
   */
  private File photoFile;

  /**
   * Returns true when opening, compressing and closing raise no IOException; on an IOException it
   * logs, closes the stream if it was opened, and returns false.
   */
  boolean saveBitmap(File dir, String fileName, Bitmap bm, Bitmap.CompressFormat format, int quality) {
    photoFile = new File(dir, fileName);

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(photoFile);
      bm.compress(format, quality, fos);

      fos.close();
      return true;
    } catch (IOException e) {
      Log.e("app", e.getMessage());
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }

    return false;
  }

  private void capturePhoto() {
    // The button switches to its save look before the capture result arrives.
    showSaveState();

    // Each press writes a new JPEG named by the current millisecond time under the app data dir's
    // "avators" folder.
    File root = new File(DataPathManager.getDataDir(this), "avators");
    if (!root.exists()) {
      root.mkdirs();
    }
    final String capturePath = new File(root, System.currentTimeMillis() + ".jpg").toString();
    try {
      UVCCameraHelper.getInstance().captureStill(capturePath, new ICaptureListener() {
        @Override
        public void onCaptureResult(String path) {
          Log.d("qqq", path);
          // 显示照出来的图片
          Glide.with(context)
            .load(path)
            .into(new SimpleTarget<Drawable>() {
              @Override
              public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
               showCapturedImage(resource, transition);
              }
              public void showCapturedImage(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition){
                avatorImage.setImageDrawable(resource);
                // Making the preview image visible is what turns the next shutter press into an
                // upload.
                avatorImage.setVisibility(View.VISIBLE);
                // 保存起来
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "drawable");

                boolean createRet = true;
                if (!file.exists()) {
                  // If the folder cannot be created, no PNG is written and photoFile keeps its
                  // previous value.
                  createRet = file.mkdirs();
                }

                if (createRet) {
                  // A fixed name, so each capture overwrites the last PNG; PNG is lossless, so the
                  // quality argument of 100 has no effect.
                  saveBitmap(file, "avator.png", bitmap, Bitmap.CompressFormat.PNG, 100);
                }
              }
            });

        }
      });
    } catch (NotInvokeException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // The helper keeps preview surfaces by integer id; the Surface's hash code serves as that id
    // and is reused for the scale call.
    Surface surfaceTexture = new Surface(surface);
    int id = surfaceTexture.hashCode();
    int dr = surfaceView.getMeasuredWidth();
    int dl = surfaceView.getMeasuredHeight();
    try {

      UVCCameraHelper.getInstance().addPreviewSurface(id, surfaceTexture, false);
      // The view's measured size is passed so the helper can fit the preview to the TextureView.
      UVCCameraHelper.getInstance().setPreviewSurfaceScaleType(id, 8, dr, dl);

    } catch (NotInvokeException e) {
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Returning false tells TextureView not to release the SurfaceTexture itself.
    return false;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }

  private UsbBroadcastReceiver usbReceiver;

  @Override
  public void onClick(View v) {
    // Both buttons are routed here by initListener.
    switch (v.getId()) {
      case R.id.iv_reshot:
        /**
         * 重新拍摄
         */
        showTakeState();
        // Hiding the image returns the screen to capture mode; photoFile is kept until the next
        // capture replaces it.
        avatorImage.setVisibility(View.INVISIBLE);
        break;
      case R.id.iv_save:
        /**
         * 保存
         */
        if (avatorImage.getVisibility() != View.VISIBLE) {
          // 还要拍照哦
          capturePhoto();
        } else {
          uploadPhoto();
        }
        break;
    }
  }

  /**
   * 向服务器上传图片
   */
  private void uploadPhoto() {
    // Does nothing until a PNG has been saved at least once.
    if (photoFile != null) {
      RequestManager.getInstance().uploadFile(photoFile, new BaseObserver<UploadCameraAvatorBean>() {
        @Override
        protected void onSuccess(BaseEntity<UploadCameraAvatorBean> result) throws Exception {
          final UploadCameraAvatorBean uploadCameraAvatorBean = result.getData();
          if (uploadCameraAvatorBean != null) {
            int picId = uploadCameraAvatorBean.getPicId();
            String url = uploadCameraAvatorBean.getPicUrl();
            // Bundles the server's picture id and URL with the local path; subscribers on the
            // default EventBus receive it, then the screen closes. If the response has no data,
            // the screen stays open without a message.
            AvatorImageBean avatorImageBean = new AvatorImageBean(picId, url, photoFile.getPath());

            EventBus.getDefault().post(avatorImageBean);
            finish();
          }
        }

        @Override
        protected void onFailure(ApiException e) throws Exception {
          ToastUtil.showToast(context, e.toString(), 3000);
        }
      });
    }
  }

  private void requestCamera() {
    try {
      // Showing the device picker is delegated to CameraDialog; on grant the UI shows ready, the
      // mirror is set, then the preview starts.
      UVCCameraHelper.getInstance().requestPermission(new IUVCCameraAuthListener() {
        @Override
        public void onCameraDialogNeedShow(CameraDialog.CameraDialogParent parent) {
          CameraDialog.showDialog(TakePhotoActivity.this, parent, R.style.DialogCameraStyle);
        }

        @Override
        public void onCameraAuthGranted(Object usbDevice) {
          showCameraReady();
          try {
            // 按摄像头类型设置镜像
            switch (UVCCameraHelper.getCameraType()) {
              case 1:
                UVCCameraHelper.getInstance().setCameraMirror(1);
                break;
              case 2:
                if (!UVCCameraHelper.getInstance().getCameraHandler().isFacingFront()) {
                  UVCCameraHelper.getInstance().setCameraMirror(1);
                }
                break;
              default:
                break;
            }
            UVCCameraHelper.getInstance().startPreview();
          } catch (NotInvokeException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onCameraSelected(Object usbDevice) {

        }

        @Override
        public void onCameraNotFound() {
          showCameraError();
        }
      });
    } catch (NotInvokeException e) {
      e.printStackTrace();
    }
    // Registered outside the try, so it is set even if requestPermission threw; only connect and
    // disconnect change the UI.
    UVCCameraHelper.getInstance().setUsbDeviceConnectListener(new IUsbDeviceConnectListener() {
      @Override
      public void onAttach(Object usbDevice) {

      }

      @Override
      public void onDettach(Object usbDevice) {
        // 摄像头被拔了
      }

      @Override
      public void onConnect(Object usbDevice, Object ctrlBlock, boolean createNew, boolean isCamera) {
        showCameraReady();
      }

      @Override
      public void onDisconnect(Object usbDevice, Object ctrlBlock, boolean isCamera) {
        // 和摄像头断开了
        showCameraError();
      }

      @Override
      public void onCancel(Object usbDevice) {

      }
    });
  }

  private void releaseCamera() {
    try {
      // The listener is cleared before destroy, so helper callbacks no longer reach this
      // activity's views.
      UVCCameraHelper.getInstance().setUsbDeviceConnectListener(null);
      UVCCameraHelper.getInstance().destroy();
    } catch (NotInvokeException e) {
      e.printStackTrace();
    }
  }

  /**
   * 展示连接到摄像头的错误消息
   */
  private void showCameraError() {
    // Ready and error set the same four views to opposite states; INVISIBLE keeps their layout
    // space.
    rightIcon.setVisibility(View.INVISIBLE);
    wrongIcon.setVisibility(View.VISIBLE);

    errorView.setVisibility(View.VISIBLE);
    errorText.setVisibility(View.VISIBLE);
  }

  /**
   * 摄像头已经连接好
   */
  private void showCameraReady() {
    rightIcon.setVisibility(View.VISIBLE);
    wrongIcon.setVisibility(View.INVISIBLE);
    errorView.setVisibility(View.INVISIBLE);
    errorText.setVisibility(View.INVISIBLE);
  }

  /**
   * Swaps the shutter icon and caption to the save look; showTakeState swaps them back.
   */
  private void showSaveState() {
    saveButton.setImageResource(R.drawable.selector_save_button);
    saveShotText.setText(R.string.takephoto_save);
  }

  private void showTakeState() {
    saveButton.setImageResource(R.drawable.selector_take_button);
    saveShotText.setText(R.string.takephoto_photograph);
  }
}
