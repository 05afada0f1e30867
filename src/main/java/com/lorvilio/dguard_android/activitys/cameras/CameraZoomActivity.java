/*
 * Shows a full-screen, swipeable pager of cameras, as still images or, when the launching intent
 * sets IS_RTSP, as RTSP video driven by one shared RtspPlayer. onResume builds the adapter from
 * the intent's camera list whenever there is no player or no adapter yet, and otherwise restarts
 * the stream on the current page. onPause and onStop stop the adapter, and onStop also stops the
 * player. The page-change listener stops playback during a swipe; once the pager settles it waits
 * one second, then selects the page or starts its stream, skipping starts less than a second
 * apart. The activity is also the player's listener for load progress, and offers dialogs to save
 * the shown frame, pick a resolution index and move a PTZ camera to a preset.
 */
package com.lorvilio.dguard_android.activitys.cameras;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.adapter.CameraZoomViewPagerAdapter;
import com.lorvilio.dguard_android.adapter.PresetListAdapter;
import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.RtspPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.api.BackgroundExecutor;

public class CameraZoomActivity extends Activity implements RtspPlayer.RtspListener {

  private static final String IS_LOCKED_ARG = "isLocked";

  public static final String IS_RTSP = "is_rtsp";

  public static final String CAMERA_RESOLUTION = "camera_resolution";

  public static final String LIST_CAMERA = "list_cameras";

  public static final String SELECTED_CAMERA = "selected_camera";

  private static final int REQUEST_EXTERNAL_STORAGE = 1;

  /**
   * Both permissions are requested together, but only a missing write permission triggers the
   * request.
   */
  private static String[] PERMISSIONS_STORAGE = {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  private ViewPager mViewPager;

  private RtspPlayer mRtsp = null;

  private TextView mTextRateLoading;

  private RelativeLayout mProgressLayout;

  /**
   * Index of the selected pager page, set in onPageSelected; it picks the surface and camera for
   * the stream and is returned to the caller on back.
   */
  private int currentPosition = 0;

  /**
   * Wall-clock milliseconds at which the pager last settled, recorded only in RTSP mode.
   */
  private long mLastMotion = 0L;

  /**
   * mLastMotion value of the last stream start; 0 means no stream has started yet, which lets the
   * first start through the one-second spacing check.
   */
  private long mLastStartInstance = 0L;

  CameraZoomViewPagerAdapter mAdapter;

  /**
   * Built at field initialisation; the listener reads mRtsp, mAdapter and the timestamps when it
   * is called, so it sees the values that onCreate and doRequest set later.
   */
  private ViewPager.OnPageChangeListener mPageChangeListener = listenerRtspChange();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_view_pager);
    //Reload settings for new instance
    ReloaderSettings.reload(this);
    // The layout's pager must be a HackyViewPager, because the cast here and the lock restore
    // below depend on it.
    mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
    mProgressLayout = (RelativeLayout) this.findViewById(R.id.progressLayout);
    mTextRateLoading = (TextView) this.findViewById(R.id.rateLoading);
    if(savedInstanceState != null) {
      // Restores the lock flag written in onSaveInstanceState.
      boolean isLocked = savedInstanceState.getBoolean(IS_LOCKED_ARG, false);
      ((HackyViewPager) mViewPager).setLocked(isLocked);
    }
    //Set listener change adapter
    mViewPager.addOnPageChangeListener(mPageChangeListener);
    //Set control if rtsp is utilized
    if(getIntent() != null && getIntent().getBooleanExtra(IS_RTSP, false)){
      // mRtsp stays null unless the intent asks for RTSP, and that null decides the still-image
      // branches in onResume and in the page listener.
      mRtsp = new RtspPlayer(this, this);
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  public void saveImageOnDisk(ImageView imageView, Camera camera) {
    verifyStoragePermissions(this);
    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_client_name));
    // The file name is the camera name, a dash and the current epoch milliseconds, e.g.
    // "Gate-1700000000000.jpg", so repeated saves of one camera do not overwrite each other.
    final File dest = new File(file, camera.getName() + "-" + System.currentTimeMillis() + ".jpg");
    try {
      file.mkdirs();
      InputStream in;
      OutputStream out;
      // The image view must hold a BitmapDrawable; any other drawable throws ClassCastException,
      // which the IOException handler below does not catch.
      Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
      ByteArrayOutputStream outstr = new ByteArrayOutputStream();
      Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
      // Quality 100 is the maximum JPEG quality; the frame is encoded fully in memory before the
      // file is opened.
      bitmap.compress(compressFormat, 100, outstr);
      in = new ByteArrayInputStream(outstr.toByteArray());
      out = new FileOutputStream(dest);
      try {
        // For a ByteArrayInputStream, available() returns every remaining byte, so this single
        // buffer and read copy the whole JPEG.
        byte[] buf = new byte[in.available()];
        in.read(buf);
        out.write(buf);
        in.close();
      } finally {
        out.close();
      }
      // Scanning registers the new file with the media store so it appears in the device gallery.
      MediaScannerConnection.scanFile(this, new String[]{dest.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
      });
      final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_tip_cams_download_success, Snackbar.LENGTH_LONG);
      snackbar.setAction(R.string.lbl_action_share, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("image/jpeg");
          // Shares the saved file itself through a file Uri.
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));
          startActivity(Intent.createChooser(shareIntent, getString(R.string.lbl_action_share)));
        }
      });
      snackbar.show();
    } catch (IOException e) {
      final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.error_cams_image_download, Snackbar.LENGTH_LONG);
      snackbar.setAction(R.string.lbl_action_close, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          snackbar.dismiss();
        }
      });
      snackbar.show();
    }
  }

  public void showPresets(View view, final Camera camera, List<Preset> mItems) {
    LayoutInflater li = LayoutInflater.from(this);
    View promptsView = li.inflate(R.layout.dialog_choice_resolution, null);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setView(promptsView);
    final ListView listView = (ListView) promptsView.findViewById(R.id.listView_choice_resolution);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    final PresetListAdapter presetListAdapter = new PresetListAdapter(mItems, this);
    listView.setAdapter(presetListAdapter);
    final Activity activity = this;
    alertDialogBuilder.setTitle(getString(R.string.title_dialog_cams_presets))
        .setCancelable(true)
        .setPositiveButton(R.string.lbl_action_goto,new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, int id) {
            // The PTZ move runs on the background executor, off the UI thread.
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
              @Override
              public void execute() {
                try {
                  ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(activity);
                  // Reads the checked row when Go is pressed; with single choice mode at most one
                  // row is checked.
                  Preset preset = (Preset) presetListAdapter.getItem(listView.getCheckedItemPosition());
                  PTZBusiness ptzBusiness = new PTZBusiness(servidorBusiness.getServidor(), activity);
                  ptzBusiness.move(preset, camera);
                } catch (Throwable t) {
                  // Passes any failure to the process-wide default handler so that it is not lost
                  // inside the executor thread.
                  Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
              }
            });
          }
        })
        .setNegativeButton(R.string.lbl_action_cancel,new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
            dialog.cancel();
          }
        });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  public void showFilterPopup(View view, final ImageView imageView) {
    LayoutInflater li = LayoutInflater.from(this);
    View promptsView = li.inflate(R.layout.dialog_choice_resolution, null);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setView(promptsView);
    final ListView listView = (ListView) promptsView.findViewById(R.id.listView_choice_resolution);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Replaces the last entry of the shared static array with a localized label, so every later
    // reader of RESOLUTIONS sees that label instead of "original".
    CameraViewHolder.RESOLUTIONS[3] = getString(R.string.lbl_cams_resolution_mode);
    listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, CameraViewHolder.RESOLUTIONS));
    // The preference holds a position in RESOLUTIONS, not the resolution text; with nothing saved
    // it defaults to 1, which pre-checks "320x240".
    Integer index = Prefs.with(this).getInt(CAMERA_RESOLUTION, 1);
    for(int i=0;i< CameraViewHolder.RESOLUTIONS.length;i++){
      // Checks only the row whose position equals the stored index; a stored -1 or out-of-range
      // value leaves every row unchecked.
      if(index.equals(i)){
        listView.setItemChecked(i, true);
      }
    }

    final Activity activity = this;
    alertDialogBuilder.setTitle(getString(R.string.lbl_cams_resolution))
        .setCancelable(true)
        .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // With no row checked this is ListView.INVALID_POSITION (-1), and that value is saved
            // as it is.
            int index = listView.getCheckedItemPosition();
            Context context = activity.getApplicationContext();
            Prefs.with(context).save(CAMERA_RESOLUTION, index);
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.lbl_action_cancel,new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
            dialog.cancel();
          }
        });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }


  public static void verifyStoragePermissions(Activity activity) {
    // Check if we have write permission
    int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // requestPermissions returns at once, and the user's answer arrives later under request code
    // 1; the caller carries on without waiting.
    if (permission != PackageManager.PERMISSION_GRANTED) {
      // We don't have permission so prompt the user
      ActivityCompat.requestPermissions(
          activity,
          PERMISSIONS_STORAGE,
          REQUEST_EXTERNAL_STORAGE
      );
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if(mAdapter != null) {
      // The adapter is stopped on both pause and stop, while the RTSP player is stopped only here.
      mAdapter.stop();
    }
    if(mRtsp!=null) {
      mRtsp.stopPlayer();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if(mAdapter != null) {
      mAdapter.stop();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // After the first resume both are set in RTSP mode, so the stream is restarted on the current
    // page; in still-image mode mRtsp is null and the adapter is rebuilt on every resume.
    if(mRtsp != null && mAdapter != null) {
      mRtsp.setupInstance(mAdapter.getSurfaceView(currentPosition), mAdapter.getCamera(currentPosition));
    } else {
      doRequest();
    }
  }

  private void doRequest() {
    // Passes the current server's headers to PabloPicasso before the adapter starts loading camera
    // images.
    PabloPicasso.with(this, ServidorBusiness.getCurrentInstance(this).getHeaders());
    // The intent must carry the camera list, or cameras.size() below throws NullPointerException.
    ArrayList<Camera> cameras = (ArrayList<Camera>) getIntent().getSerializableExtra(LIST_CAMERA);
    mAdapter = new CameraZoomViewPagerAdapter(this, cameras);
    mViewPager.setAdapter(mAdapter);
    String selectedCamera = getIntent().getStringExtra(SELECTED_CAMERA);
    // Moves the pager to the camera whose id matches the selected extra; with several matches the
    // last one wins, and with none the pager stays on page 0.
    for(int i=0;i<cameras.size();i++) {
      Camera camera = cameras.get(i);
      if(camera.getId().equals(selectedCamera)) {
        mViewPager.setCurrentItem(i);
      }
    }
    SessionTimeOutUtil.init(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  private boolean isHackyViewPager() {
    // Guards the cast in onSaveInstanceState.
    return (mViewPager != null && mViewPager instanceof HackyViewPager);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    if (isHackyViewPager()) {
      outState.putBoolean(IS_LOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStartLoading() {
    // Clears the previous percentage so a new load does not show a stale rate.
    mTextRateLoading.setText("");
    mProgressLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onFinishLoading() {
    if(mProgressLayout.getVisibility() == View.VISIBLE) {
      mProgressLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onLoadingRate(float rate) {
    // Formats one decimal place in the default locale, e.g. 42.37 becomes "42.4%".
    mTextRateLoading.setText(String.format("%.1f", rate).concat("%"));
  }

  @Override
  public void onErrorLoading(String error) {
    // The error arrives on the main thread; the UI updates are posted to run after it.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        CameraZoomActivity.this.onFinishLoading();
        // Hides the progress overlay and asks the adapter to change the RTSP mode of the page
        // being viewed.
        CameraZoomActivity.this.mAdapter.changeRtspMode(currentPosition, false, true);
      }
    });
  }

  @Override
  public void onPlaying() {
  }

  public void initializeVideo(SurfaceView surface, Camera camera) {
    // Valid only in RTSP mode, since mRtsp is null otherwise.
    mRtsp.setupInstance(surface, camera);
  }

  @Override
  public void onBackPressed() {
    Bundle bundleBack = new Bundle();
    // Reports the last viewed page index under the key "result".
    bundleBack.putInt("result", currentPosition);
    Intent intentBack = new Intent(this, CameraSectionFragment.class);
    intentBack.putExtras(bundleBack);
    this.setResult(RESULT_OK, intentBack);
    finish();
    super.onBackPressed();
  }

  public void releasePlayer() {
    // Like initializeVideo, this needs mRtsp to exist, which happens only in RTSP mode.
    mRtsp.releasePlayer();
  }

  private ViewPager.OnPageChangeListener listenerRtspChange() {
    return new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any movement of the pager stops a playing stream, so a swipe never keeps the old page's
        // video running.
        if(mRtsp != null && mRtsp.isPlaying()) {
          mRtsp.stopPlayer();
        }
      }

      @Override
      public void onPageSelected(int position) {
        currentPosition = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        if(state == ViewPager.SCROLL_STATE_IDLE) {
          mAdapter.closeSnackBar();
          if(mRtsp != null) {
            Calendar calendar = Calendar.getInstance();
            // Epoch milliseconds of the moment the pager settled, used by the spacing checks
            // below.
            mLastMotion = calendar.getTime().getTime();
          }

          // Captures the settled page so the delayed task can tell if the user has swiped again in
          // the meantime.
          final int position = currentPosition;
          // Still-image mode always schedules the task; RTSP mode schedules it only when no
          // recorded video is playing and either no stream has started yet or the last one started
          // over 1000 ms earlier, e.g. a start at 5000 then a settle at 5600 is skipped, but a
          // settle at 6200 gets through.
          if(mRtsp == null || (!mAdapter.isPlayingVideoRecorded() && (mLastStartInstance == 0L || mLastMotion - mLastStartInstance > 1000L))) {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if(mRtsp == null) {
                  mAdapter.setCameraSelected(currentPosition);
                } else {
                  // Rechecks after the one-second delay because the pager may have moved or
                  // recorded playback may have begun; position == currentPosition ensures the
                  // stream starts only on a page the user stayed on.
                  if(((mLastStartInstance == 0L || mLastMotion - mLastStartInstance > 1000L) && (position == currentPosition)) && !mAdapter.isPlayingVideoRecorded()) {
                    // Recorded before the stream starts, so the next settle is measured from this
                    // start.
                    mLastStartInstance = mLastMotion;
                    mRtsp.setupInstance(mAdapter.getSurfaceView(currentPosition), mAdapter.getCamera(currentPosition));
                  }
                }
              }
            }, 1000L);
          }
        }
      }
    };
  }

}
