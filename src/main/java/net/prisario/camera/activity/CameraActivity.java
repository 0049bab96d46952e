/*
 * Runs the camera screen. It builds a CameraEngine on a GL surface, then sends taps on the
 * shutter, filter, ratio, timer, vignette, lens-blur and camera-switch controls through onClick
 * into the shared FilterSettings and RatioSettings state, calling cameraEngine.updateFilter()
 * after each change so the preview picks it up. Vertical drags on the preview step the zoom bar,
 * and an accelerometer listener feeds a handler that snaps the device angle into the static
 * orientation field. A shutter press either captures at once or runs a one-second-per-tick
 * countdown first, and the captured bitmap goes to BitmapCache and the image screen. The lifecycle
 * methods start and stop the preview and cancel pending countdowns, and onDestroy saves whether
 * filter 1 was active so that resetBeautyTask can reselect it two seconds after a later onResume.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Android.HDcamera.R;
import com.prisario.appwall.AppCountObserver;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.prisario.helper.ActivityHelper;
import com.stats.agent.StatsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.camera.App;
import net.prisario.camera.data.filter.FilterResources;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.config.FilterSettings;
import net.prisario.config.RatioCallback;
import net.prisario.config.RatioSettings;
import net.prisario.engine.camera.BitmapCache;
import net.prisario.engine.camera.CameraEngine;
import net.prisario.engine.camera.CameraInfo;
import net.prisario.engine.storage.FileHelper;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * The starting camera side is read from the "isFront" preference, which defaults to true, and
	 * is written back after each switch.
	 */
	private boolean frontCamera;

	/**
	 * Zoom limits come from the engine. The bar spans maxProgress - minProgress steps, and a bar
	 * position p maps to engine zoom p - |minProgress|, so with limits -10 and 10, position 15
	 * means zoom 5.
	 */
	private int maxProgress, minProgress, currentProgress;
	private VerticalSeekBar zoomBar;
	/**
	 * Time of the last accepted capture, used by isClickTooFast; it changes only when a capture
	 * goes through.
	 */
	private long lastClickTime;
	private ProgressBar captureProgress;
	private CameraEngine cameraEngine;
	private int screenWidth, screenHeight;
	/**
	 * heightDiff is the screen height outside a square frame and rectHeight the height outside a
	 * 4:3 frame; each is split evenly between the top and bottom covers.
	 */
	private int heightDiff, rectHeight;
	private TabLayout filterTabs;
	private TextView filterText;
	private boolean vignetteOn;
	private boolean lensBlurOn;
	private ImageButton delayButton, vignetteButton, lensBlurButton,
			ratioButton, appWallButton;
	private TextView countdownText;
	/**
	 * countingDown is true while countdownTask is ticking and blocks further shutter presses.
	 * countdownRemaining is the live tick count, and countdownSeconds is the chosen delay it is
	 * restored from.
	 */
	private boolean countingDown;
	private int countdownRemaining;
	private boolean timerEnabled;
	/**
	 * Incremented on each timer tap; its value modulo 4 picks off, 2, 5 or 10 seconds.
	 */
	private int timerIndex;
	private View topCover, bottomCover;
	/**
	 * Measured height of the bottom bar plus 10 px, used as the extra distance the filter tabs
	 * slide up so they clear the bar.
	 */
	private int bottomBarHeight;
	private SharedPreferences prefs;
	private TextView lowBlurText, highBlurText;
	private int countdownSeconds;
	private LinearLayout lensBlurLayout;
	private RelativeLayout bottomLayout;
	/**
	 * Shuffled indices 0 to 24, consumed from the front by the random filter button.
	 */
	private List<Integer> randomOrder;

	/**
	 * Written in onStop from currentProgress; it is public static, so it outlives this instance.
	 */
	public static int lastProgress;

	private int rearCameraId = -1, frontCameraId = -1;
	/**
	 * touchLastY is the raw Y where the last zoom step happened, not the previous event's Y, so
	 * each step needs a fresh 60 px of travel.
	 */
	float touchDownX = 0, touchLastY = 0;

	/**
	 * Changed only when a show or hide animation ends or is cancelled, so it still holds the old
	 * state during the 100 ms slide.
	 */
	private boolean filterTabsShown;
	private TabLayout.OnTabSelectedListener tabSelectListener = new TabLayout.OnTabSelectedListener() {

		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// Tab positions match FilterResources indices. Passing false keeps the name label
			// hidden for manual tab picks.
			selectFilter(tab.getPosition(), false);
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}

	};
	private Handler countdownHandler;
	/**
	 * Reposts itself every second. With a 5 second delay it shows 5 at once, then 4, 3, 2 and 1
	 * one second apart. On the sixth run, about five seconds in, it hides the label, restores the
	 * count for the next press and captures.
	 */
	private Runnable countdownTask = new Runnable() {
		public void run() {
			if (countdownRemaining > 0) {
				countingDown = true;
				countdownText.setText(String.valueOf(countdownRemaining));
				countdownRemaining--;
				countdownHandler.postDelayed(countdownTask, 1000);
			} else {
				countdownText.setVisibility(View.GONE);
				countdownRemaining = countdownSeconds;
				takePicture();
				// countingDown stays true until takePicture returns, so the shutter cannot start a
				// second countdown during that call.
				countingDown = false;
			}
		}
	};
	private TextView advText;
	private AppCountObserver appCountObserver;
	private SensorManager sensorManager;
	private Sensor orientationSensor;
	private OrientationListener orientationListener;

	public static int orientation = 0;

	/**
	 * Receives OrientationListener messages on the main thread; only messages with what 888 are
	 * handled.
	 */
	private Handler sensorHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// arg1 holds the reported angle; snap it to a quarter turn
			case 888:
				int angle = msg.arg1;
				// The exact boundary angles 0, 45, 135, 225, 315 and 360 fall in no branch and
				// leave orientation at its previous value.
				if (angle > 45 && angle < 135) {
					orientation = 90;

				} else if (angle > 135 && angle < 225) {
					orientation = 180;

				} else if (angle > 225 && angle < 315) {
					orientation = 270;
				} else if (angle > 315 && angle < 360 || angle > 0
						&& angle < 45) {
					orientation = 0;
				}
				break;
			}
		}
	};

	private boolean compactLayout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The physical diagonal in inches comes from pixels divided by dots per inch on each axis.
		// For example, 1080 x 1920 at 440 dpi gives about 2.45 by 4.36 inches, a diagonal near
		// 5.0, so the compact layout is used.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float widthInches = dm.widthPixels / dm.xdpi;
		float heightInches = dm.heightPixels / dm.ydpi;
		double diag = Math.sqrt(Math.pow(widthInches, 2)
				+ Math.pow(heightInches, 2));
		compactLayout = diag < 6.5f;

		if (compactLayout) {
			setContentView(R.layout.activity_camera);
		} else {
			setContentView(R.layout.activity_camera_xl);
		}
		// The app wall is initialised before its new-app count is read into advText. The observer
		// then keeps that label current until onDestroy unregisters it.
		AppWall.init(
				getApplicationContext(),
				new AppWallConfig().setAutoShow(false).setStyle(0).setDebug(false));
		advText = (TextView) findViewById(R.id.adv_num);
		advText.setText(AppWall.getNewAppCount(this));
		appCountObserver = new AppCountObserver(new AppCountObserver.OnCountChangedListener() {
			@Override
			public void onCountChanged(String str) {
				advText.setText("" + str);
			}
		});
		appCountObserver.register(this);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		// The same preferences file holds both "isFront" and "isBeauty".
		prefs = getSharedPreferences("front_rear", Context.MODE_PRIVATE);
		frontCamera = prefs.getBoolean("isFront", true);
		// FilterSettings is initialised before initViews, because the engine built there calls
		// updateFilter at once.
		FilterSettings.init(this);

		initViews();

		// Accelerometer readings go to OrientationListener at UI rate and reach sensorHandler as
		// messages; onDestroy removes the listener.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		orientationSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		orientationListener = new OrientationListener(sensorHandler);
		sensorManager.registerListener(orientationListener, orientationSensor,
				SensorManager.SENSOR_DELAY_UI);

		randomOrder = createRandomOrder();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Observers, listeners and the pending beauty reset are dropped before the engine releases
		// its renderer and camera.
		appCountObserver.unregister(this);
		sensorManager.unregisterListener(orientationListener);
		resetHandler.removeCallbacks(resetBeautyTask);
		if (cameraEngine != null) {
			cameraEngine.releaseRenderer();
			cameraEngine.releaseCamera();
		}

		if (filterTabs != null) {
			filterTabs.removeOnTabSelectedListener(tabSelectListener);
		}

		// Index 1 is the filter resetBeautyTask reselects; saving the flag here lets the next
		// onResume restore it.
		if (FilterSettings.getFilter() == 1) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isBeauty", true);
			editor.apply();
		}

		// FilterSettings and RatioSettings are static, so they are reset to defaults here or a new
		// instance would inherit them.
		FilterSettings.setLensBlurEnabled(false);
		FilterSettings.setVignetteEnabled(false);
		FilterSettings.setFilter(0);
		RatioSettings.ratio = 0;
		delayButton.setImageResource(R.drawable.icon_timer);
		countdownRemaining = 0;
		timerEnabled = false;

	}

	private void initViews() {
		SwitchGLSurfaceView cameraView = (SwitchGLSurfaceView) findViewById(R.id.glsurfaceview_camera);
		screenWidth = App.getScreenWidth();
		screenHeight = App.getScreenHeight();
		// For a 1080 x 1920 screen, heightDiff is 840 and rectHeight is 1920 - 360 * 4 = 480. The
		// width is divided by 3 before multiplying, so widths not divisible by 3 round down first.
		heightDiff = screenHeight - screenWidth;
		rectHeight = screenHeight - (screenWidth / 3) * 4;
		cameraEngine = new CameraEngine(this, cameraView, screenWidth,
				screenHeight, heightDiff, rectHeight, prefs);

		// Applies the current FilterSettings before the first preview frame.
		cameraEngine.updateFilter();
		cameraEngine.startPreview();

		maxProgress = cameraEngine.getMaxZoom();
		minProgress = cameraEngine.getMinZoom();
		// Starts the bar at |minProgress|, the position that means zoom 0.
		currentProgress = Math.abs(minProgress);

		// Called by the surface view's filter-switch listener. It closes the tab strip and the
		// zoom bar, and brings back the blur controls if blur is on.
		cameraView.setSwitchFilter(new SwitchGLSurfaceView.OnSwitchFilterListener() {
			@Override
			public void onSwitchFilter() {
				hideFilterTabs();
				hideZoomBar();
				if (FilterSettings.isLensBlurEnabled()) {
					showLensBlurControls();
				}
			}
		});
		// The listener always returns true, so it consumes every event on the preview; only
		// ACTION_DOWN and ACTION_MOVE are acted on.
		cameraView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int cur;
				float y;
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					hideZoomBar();
					if (FilterSettings.isLensBlurEnabled()) {
						showLensBlurControls();
					}
					cur = zoomBar.getProgress();

					y = event.getRawY();
					// Moving the finger more than 60 px down lowers the bar one step, clamped at
					// 0; moving more than 60 px up raises it one step, clamped at the bar maximum.
					// With minProgress -10 and the bar at 12, a 70 px downward move sets the bar
					// to 11 and the engine zoom to 1.
					if (y > touchLastY + 60) {
						Log.i("changle-actionMove", "----");
						if (--cur < 0) {
							cur = 0;
						}
						zoomBar.setProgress(cur);
						cameraEngine.setZoom(cur
								- Math.abs(minProgress));
						// Here currentProgress holds the engine zoom value rather than the bar
						// position.
						currentProgress = cur
								- Math.abs(minProgress);
						touchLastY = y;
					}
					if (y + 60 < touchLastY) {
						Log.i("changle-actionMove", "++++");
						if (++cur > zoomBar.getMax()) {
							cur = zoomBar.getMax();
						}
						zoomBar.setProgress(cur);
						cameraEngine.setZoom(cur
								- Math.abs(minProgress));
						currentProgress = cur
								- Math.abs(minProgress);
						touchLastY = y;
					}
					break;
				case MotionEvent.ACTION_DOWN:
					hideFilterTabs();
					hideZoomBar();
					if (FilterSettings.isLensBlurEnabled()) {
						showLensBlurControls();
					}
					// Resets the reference point so the first move is measured from where the
					// finger landed.
					touchDownX = event.getRawX();
					touchLastY = event.getRawY();
					break;
				}
				return true;
			}
		});

		ImageButton cameraSwitch = (ImageButton) findViewById(R.id.switch_camera);
		// The switch button is removed on single-camera devices, so the switch_camera branch of
		// onClick runs only when at least two cameras exist.
		if (cameraEngine.getCameraCount() > 1) {
			cameraSwitch.setOnClickListener(this);
		} else {
			cameraSwitch.setVisibility(View.GONE);
		}

		ImageButton filterButton = (ImageButton) findViewById(R.id.btn_camera_filter);
		filterButton.setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_camera_album))
				.setOnClickListener(this);
		appWallButton = (ImageButton) findViewById(R.id.btn_appwall);
		appWallButton.setOnClickListener(this);
		((ImageButton) findViewById(R.id.ivShutter)).setOnClickListener(this);
		captureProgress = (ProgressBar) findViewById(R.id.pb_taking_pic);

		zoomBar = (VerticalSeekBar) findViewById(R.id.vsb);
		zoomBar.setClickable(false);
		zoomBar.setFocusable(false);

		delayButton = (ImageButton) findViewById(R.id.iv_delay);
		delayButton.setOnClickListener(this);

		vignetteButton = (ImageButton) findViewById(R.id.iv_vignette);
		vignetteButton.setOnClickListener(this);

		lensBlurButton = (ImageButton) findViewById(R.id.iv_lens_blur);
		lensBlurButton.setOnClickListener(this);

		filterText = (TextView) findViewById(R.id.filter_text);
		filterText.setVisibility(View.GONE);

		filterTabs = (TabLayout) findViewById(R.id.tab_filter_list);
		// One tab per filter, 25 in all, matching the 25 entries createRandomOrder shuffles; tab
		// index equals filter index.
		for (int i = 0; i < 25; i++) {
			TabLayout.Tab tab = filterTabs.newTab();
			if (compactLayout) {
				tab.setCustomView(R.layout.item_tab);
			} else {
				tab.setCustomView(R.layout.item_tab_xl);
			}
			tab.setText(FilterResources.getNameRes(i));
			tab.setIcon(FilterResources.getImageRes(i));
			filterTabs.addTab(tab);
		}
		filterTabs.addOnTabSelectedListener(tabSelectListener);

		((ImageButton) findViewById(R.id.iv_random_filter_btn))
				.setOnClickListener(this);

		countdownText = (TextView) findViewById(R.id.tv_counting_down);

		ratioButton = (ImageButton) findViewById(R.id.iv_show_rate);
		ratioButton.setOnClickListener(this);

		bottomCover = findViewById(R.id.bottom_view_cover);
		topCover = findViewById(R.id.top_view_cover);

		final RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);

		// The height is read in a posted runnable because the bar has no measured size until after
		// layout; until then bottomBarHeight is 0.
		rlBottom.post(new Runnable() {
			@Override
			public void run() {
				bottomBarHeight = rlBottom.getHeight() + 10;
			}
		});

		lensBlurLayout = (LinearLayout) findViewById(R.id.lens_blur_layout);
		// The blur controls start transparent and appear only through showLensBlurLayout or
		// fadeOutLensBlur.
		lensBlurLayout.setAlpha(0f);
		highBlurText = (TextView) findViewById(R.id.high);
		lowBlurText = (TextView) findViewById(R.id.low);
		highBlurText.setOnClickListener(this);
		lowBlurText.setOnClickListener(this);

		bottomLayout = (RelativeLayout) findViewById(R.id.appwall_layout);

		ActivityHelper.getInstance().init(this, 0, 3000);
	}

	/**
	 * Accepts a call only if at least 2000 ms have passed since the last accepted one. A rejected
	 * call does not move the window, so repeated taps cannot extend the lockout. For example,
	 * after a call accepted at 10000, a call at 11500 is rejected and one at 12000 is accepted.
	 */
	private synchronized boolean isClickTooFast() {
		boolean tooFast = false;
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 2000) {
			tooFast = true;
		} else {
			lastClickTime = now;
		}
		return tooFast;
	}

	private void hideFilterTabs() {
		// Slides from the raised offset back to 0. It does nothing unless the last show has
		// finished, so a hide requested mid-show is dropped.
		if (filterTabsShown) {
			ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(filterTabs,
					"translationY", -filterTabs.getHeight() - bottomBarHeight, 0);
			hideAnimator.setDuration(100);
			hideAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					filterTabsShown = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					filterTabsShown = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			hideAnimator.start();
		}
	}

	private void showFilterTabs() {
		// The tab strip moves up by its own height plus bottomBarHeight so it sits just above the
		// bottom bar.
		Log.i("changle", "" + (-filterTabs.getHeight() - bottomBarHeight));
		ObjectAnimator showAnimator = ObjectAnimator.ofFloat(filterTabs,
				"translationY", 0, -filterTabs.getHeight() - bottomBarHeight);
		showAnimator.setDuration(100);
		showAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				filterTabsShown = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				filterTabsShown = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		showAnimator.start();
	}

	/**
	 * Grows the top and bottom covers from 0 to rectHeight / 2 each, masking the preview to 4:3;
	 * with rectHeight 480, each cover ends 240 px tall.
	 */
	private void animateToRectRatio() {
		ValueAnimator animator = ValueAnimator.ofInt(0, rectHeight / 2);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = Integer.parseInt(valueAnimator
						.getAnimatedValue().toString());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, value);
				// The bottom cover's top margin of screenHeight - value pins its lower edge to the
				// screen bottom as it grows.
				lp.setMargins(0, screenHeight - value, 0, 0);
				bottomCover.setLayoutParams(lp);
			}
		});
		ValueAnimator animator2 = ValueAnimator.ofInt(0, rectHeight / 2);
		animator2.setDuration(300);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = Integer.parseInt(valueAnimator
						.getAnimatedValue().toString());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, value);
				topCover.setLayoutParams(lp);
			}
		});
		animator.start();
		animator2.start();
	}

	/**
	 * Grows both covers from the 4:3 size, rectHeight / 2, to heightDiff / 2, leaving a square; in
	 * the 1080 x 1920 example each goes from 240 to 420 px.
	 */
	private void animateToSquareRatio() {
		ValueAnimator animator = ValueAnimator
				.ofInt(rectHeight / 2, heightDiff / 2);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = Integer.parseInt(valueAnimator
						.getAnimatedValue().toString());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, value);
				lp.setMargins(0, screenHeight - value, 0, 0);
				bottomCover.setLayoutParams(lp);
			}
		});
		ValueAnimator animator2 = ValueAnimator
				.ofInt(rectHeight / 2, heightDiff / 2);
		animator2.setDuration(300);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = Integer.parseInt(valueAnimator
						.getAnimatedValue().toString());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, value);
				topCover.setLayoutParams(lp);
			}
		});
		animator.start();
		animator2.start();
	}

	/**
	 * Shrinks both covers from the 4:3 size, rectHeight / 2, to 0, uncovering the full preview.
	 */
	private void animateToFullRatio() {
		ValueAnimator animator = ValueAnimator.ofInt(rectHeight / 2, 0);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = Integer.parseInt(valueAnimator
						.getAnimatedValue().toString());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, value);
				lp.setMargins(0, screenHeight - value, 0, 0);
				bottomCover.setLayoutParams(lp);
			}
		});
		ValueAnimator animator2 = ValueAnimator.ofInt(rectHeight / 2, 0);
		animator2.setDuration(300);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = Integer.parseInt(valueAnimator
						.getAnimatedValue().toString());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, value);
				lp.setMargins(0, 0, 0, 0);
				topCover.setLayoutParams(lp);
			}
		});
		animator.start();
		animator2.start();
	}

	/**
	 * Calls the seek bar's show(true) unless the bar is GONE, which setupZoomBar sets when the
	 * camera reports no zoom.
	 */
	private void hideZoomBar() {
		if (zoomBar.getVisibility() != View.GONE) {
			zoomBar.show(true);
		}
	}

	/**
	 * A maxProgress of 0 is taken to mean no zoom, and the bar is hidden. Otherwise the bar max
	 * becomes maxProgress - minProgress, and currentProgress is applied as the bar position and,
	 * when it differs from |minProgress|, also as the engine zoom.
	 */
	private void setupZoomBar() {
		if (maxProgress != 0) {
			zoomBar.setMax(maxProgress - minProgress);
			if (currentProgress != Math.abs(minProgress)) {
				cameraEngine.setZoom(currentProgress);
			}
			zoomBar.setProgress(currentProgress);
			zoomBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}
					});
		} else {
			zoomBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//底部商店app提示动画
		Animation bottomViewAnimation = AnimationUtils.loadAnimation(this,
				R.anim.cl);
		bottomLayout.setAnimation(bottomViewAnimation);
		bottomViewAnimation.start();


		StatsAgent.onResume(this);
		if (cameraEngine != null) {
			//获取最大和最小变焦进度的中间值
			currentProgress = (maxProgress - minProgress) / 2;
			// Restarts the preview that onPause stopped.
			cameraEngine.startPreview();
			setupZoomBar();
		}
		captureProgress.setVisibility(View.GONE);

		// After 2 s, resetBeautyTask reapplies filter 1 if the previous session ended with it;
		// onDestroy cancels the task if it is still pending.
		resetHandler.postDelayed(resetBeautyTask, 2000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any running countdown is cancelled and reset to the chosen delay, so returning does not
		// fire a capture queued before leaving.
		countdownText.setVisibility(View.GONE);
		countingDown = false;
		countdownRemaining = countdownSeconds;
		if (countdownHandler != null && countdownTask != null) {
			countdownHandler.removeCallbacks(countdownTask);
		}
		lastProgress = currentProgress;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsAgent.onPause(this);
		if (cameraEngine != null) {
			cameraEngine.stopPreview();
		}
	}

	Handler resetHandler = new Handler();
	/**
	 * Consumes the "isBeauty" flag. It selects tab 1, which also runs selectFilter through the tab
	 * listener, applies filter 1 through FilterSettings.applyFilter, refreshes the engine and
	 * clears the flag so the restore happens once per saved session.
	 */
	Runnable resetBeautyTask = new Runnable() {
		public void run() {
			if (prefs.getBoolean("isBeauty", false)) {
				filterTabs.getTabAt(1).select();
				FilterSettings.applyFilter(CameraActivity.this, 1, false, false);
				cameraEngine.updateFilter();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isBeauty", false);
				editor.apply();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The first back press only closes an open filter strip. Otherwise exiting goes through
		// ActivityHelper, which is handed a runnable that finishes this activity.
		if (filterTabsShown) {
			hideFilterTabs();
		} else {
			ActivityHelper.getInstance().exit(this, new Runnable() {
				public void run() {
					CameraActivity.this.finish();
				}
			});
		}
	}

	private Handler hideHandler = new Handler();
	/**
	 * Shared by every path that shows filterText; it checks for null because it runs after a
	 * delay.
	 */
	private Runnable hideFilterTextTask = new Runnable() {
		public void run() {
			if (filterText != null) {
				filterText.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.iv_show_rate:
			// RatioSettings picks the next ratio and calls back the matching method, which updates
			// the icon and animates the covers.
			RatioSettings.nextRatio(new RatioCallback() {
				@Override
				public void onSquare() {
					ratioButton.setImageResource(R.drawable.icon_rate_squre);
					animateToSquareRatio();
				}

				@Override
				public void onRect() {
					ratioButton.setImageResource(R.drawable.icon_rate_rect);
					animateToRectRatio();
				}

				@Override
				public void onFull() {
					ratioButton.setImageResource(R.drawable.icon_rate_full);
					animateToFullRatio();
				}

			});
			break;
		case R.id.switch_camera:
			if (cameraEngine != null) {
				if (frontCamera) {
					// Camera ids are copied from CameraInfo on first use and cached. If the engine
					// reports the id missing, 0 is used for rear and 1 for front.
					if (rearCameraId == -1) {
						rearCameraId = CameraInfo.backCameraId;
					}
					cameraEngine.switchCamera(cameraEngine
							.hasCamera(rearCameraId) ? rearCameraId : 0);
					frontCamera = false;
				} else {
					if (frontCameraId == -1) {
						frontCameraId = CameraInfo.frontCameraId;
					}
					cameraEngine.switchCamera(cameraEngine
							.hasCamera(frontCameraId) ? frontCameraId : 1);
					frontCamera = true;
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isFront", frontCamera);
				editor.apply();
			}
			// Zoom limits are reread from the engine after the switch, the bar is reset to zoom 0,
			// and the filter is reapplied to the new camera.
			maxProgress = cameraEngine.getMaxZoom();
			minProgress = cameraEngine.getMinZoom();
			currentProgress = Math.abs(minProgress);

			setupZoomBar();
			cameraEngine.updateFilter();
			break;

		case R.id.iv_vignette:
			// The toggle state is read from FilterSettings, and vignetteOn only mirrors it.
			// Turning the vignette on also shows its name for 2 s.
			if (FilterSettings.isVignetteEnabled()) {
				vignetteButton.setImageResource(R.drawable.icon_vignette);
				vignetteOn = false;
				if (cameraEngine != null) {
					FilterSettings.setVignetteEnabled(false);
					cameraEngine.updateFilter();
				}
			} else {
				vignetteButton.setImageResource(R.drawable.icon_vignette_on);
				vignetteOn = true;
				if (cameraEngine != null) {
					filterText.setVisibility(View.VISIBLE);
					filterText.setText(getResources().getText(R.string.filter_vignette));
					hideHandler.postDelayed(hideFilterTextTask, 2000);
					FilterSettings.setVignetteEnabled(true);
					cameraEngine.updateFilter();
				}
			}
			break;

		case R.id.iv_lens_blur:
			// When blur is on, one tap turns it off and resets both level labels to white. When it
			// is off, the tap only shows the level controls, and blur starts when High or Low is
			// picked.
			if (FilterSettings.isLensBlurEnabled()) {
				lensBlurButton.setImageResource(R.drawable.icon_lensblur);
				lensBlurOn = false;
				if (cameraEngine != null) {
					FilterSettings.setLensBlurEnabled(false);
					cameraEngine.updateFilter();
				}
				highBlurText.setTextColor(Color.parseColor("#ffffff"));
				lowBlurText.setTextColor(Color.parseColor("#ffffff"));
			} else {
				showLensBlurControls();
			}
			break;

		case R.id.iv_delay:
			// The handler is created lazily here. timerEnabled can only become true in this
			// branch, so the shutter never posts to a null handler.
			if (countdownHandler == null) {
				countdownHandler = new Handler();
			}
			timerIndex++;
			// Taps cycle through 0, 2, 5 and 10 seconds: timerIndex 1 gives 2, and 4 wraps back to
			// off.
			switch (timerIndex % 4) {
			case 0:
				delayButton.setImageResource(R.drawable.icon_timer);
				countdownRemaining = 0;
				break;
			case 1:
				delayButton.setImageResource(R.drawable.icon_timer2);
				countdownRemaining = 2;
				break;
			case 2:
				delayButton.setImageResource(R.drawable.icon_timer5);
				countdownRemaining = 5;
				break;
			case 3:
				delayButton.setImageResource(R.drawable.icon_timer10);
				countdownRemaining = 10;
				break;
			default:
				countdownRemaining = 0;
				break;
			}
			// countdownSeconds keeps the chosen delay so countdownTask and onStop can restore
			// countdownRemaining after a countdown.
			countdownSeconds = countdownRemaining;
			timerEnabled = countdownRemaining > 0;
			break;

		// High and Low differ only in which label is highlighted and the blur level passed to
		// FilterSettings, 1 for high and 0 for low. Both start fading the controls at once.
		case R.id.high:
			filterText.setVisibility(View.VISIBLE);
			filterText.setText(getResources().getText(R.string.filter_lens));
			hideHandler.postDelayed(hideFilterTextTask, 2000);
			highBlurText.setTextColor(Color.parseColor("#fa9c14"));
			lowBlurText.setTextColor(Color.parseColor("#ffffff"));
			fadeOutLensBlur();
			lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
			lensBlurOn = true;
			if (cameraEngine != null) {
				FilterSettings.setLensBlurEnabled(true);
				FilterSettings.setLensBlurLevel(1);
				cameraEngine.updateFilter();
			}
			break;

		case R.id.low:
			filterText.setVisibility(View.VISIBLE);
			filterText.setText(getResources().getText(R.string.filter_lens));
			hideHandler.postDelayed(hideFilterTextTask, 2000);
			highBlurText.setTextColor(Color.parseColor("#ffffff"));
			lowBlurText.setTextColor(Color.parseColor("#fa9c14"));
			fadeOutLensBlur();
			lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
			lensBlurOn = true;
			if (cameraEngine != null) {
				FilterSettings.setLensBlurEnabled(true);
				FilterSettings.setLensBlurLevel(0);
				cameraEngine.updateFilter();
			}
			break;

		case R.id.btn_camera_album:
			hideFilterTabs();
			// Opens the device's gallery app through a launcher intent with CATEGORY_APP_GALLERY.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_APP_GALLERY);
			startActivity(intent);
			break;
		case R.id.btn_appwall:
			AppWall.show(this);
			break;

		case R.id.ivShutter:
			hideFilterTabs();
			// While a countdown runs, further presses only show a toast. With a timer set, the
			// countdown starts; otherwise the spinner shows and the capture runs at once.
			if (countingDown) {
				Toast.makeText(this,
						getResources().getText(R.string.count_down),
						Toast.LENGTH_SHORT).show();
			} else {
				if (timerEnabled) {
					countdownText.setVisibility(View.VISIBLE);
					countdownHandler.post(countdownTask);
				} else {
					captureProgress.setVisibility(View.VISIBLE);
					takePicture();
				}
			}
			break;
		case R.id.btn_camera_filter:
			if (!filterTabsShown) {
				showFilterTabs();
			} else {
				hideFilterTabs();
			}
			break;

		case R.id.iv_random_filter_btn:
			hideFilterTabs();
			// Refills with a fresh shuffle when the list is used up, so all 25 filters appear once
			// per round; a new round may begin with the filter that ended the last one.
			if (randomOrder == null || randomOrder.size() <= 0) {
				randomOrder = createRandomOrder();
			}
			int filterIndex = randomOrder.get(0);
			Log.i("changle-random", filterIndex + "");
			selectFilter(filterIndex, true);
			randomOrder.remove(0);
			break;
		}
	}

	/**
	 * Optionally shows the filter's name for 2 s, first cancelling a pending hide so the new label
	 * gets the full time, then selects the tab and stores and applies the filter. When the tab was
	 * not already selected, select() fires tabSelectListener, which re-enters with false. The
	 * inner select() then hits onTabReselected, which does nothing, so nesting stops at one level.
	 */
	private void selectFilter(int filterIndex, boolean showFilterName) {
		if (showFilterName) {
			hideHandler.removeCallbacks(hideFilterTextTask);
			String filterName = getString(FilterResources.getNameRes(filterIndex));
			filterText.setVisibility(View.VISIBLE);
			filterText.setText(filterName);
			hideHandler.postDelayed(hideFilterTextTask, 2000);
		}
		if (filterTabs.getTabAt(filterIndex) != null) {
			filterTabs.getTabAt(filterIndex).select();
		}
		if (cameraEngine != null) {
			FilterSettings.setFilter(filterIndex);
			cameraEngine.updateFilter();
		}
	}

	/**
	 * Re-enables the level labels that hideLensBlurTask disables and, unless the layout is GONE,
	 * shows it and schedules a fade after 2 s.
	 */
	private void showLensBlurControls() {
		highBlurText.setEnabled(true);
		lowBlurText.setEnabled(true);
		if (lensBlurLayout.getVisibility() != View.GONE) {
			showLensBlurLayout(true);
		}
	}

	/**
	 * Cancels a pending fade and any running alpha animation before forcing full opacity; with
	 * fadeOut false, the controls stay visible.
	 */
	public void showLensBlurLayout(boolean fadeOut) {
		lensBlurLayout.removeCallbacks(hideLensBlurTask);
		lensBlurLayout.clearAnimation();
		lensBlurLayout.setAlpha(1f);
		if (fadeOut)
			lensBlurLayout.postDelayed(hideLensBlurTask, 2000);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Works like showLensBlurLayout(true) but posts the fade with no delay, so the controls start
	 * fading right after a level is picked.
	 */
	public void fadeOutLensBlur() {
		lensBlurLayout.removeCallbacks(hideLensBlurTask);
		lensBlurLayout.clearAnimation();
		lensBlurLayout.setAlpha(1f);
		lensBlurLayout.postDelayed(hideLensBlurTask, 0);
	}

	/**
	 * Fades the controls out over 1 s and keeps them transparent through fillAfter. Disabling the
	 * labels stops taps on the invisible controls from changing the blur.
	 */
	private Runnable hideLensBlurTask = new Runnable() {
		public void run() {
			lensBlurLayout.clearAnimation();
			AlphaAnimation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(1000);
			anim.setFillAfter(true);
			lensBlurLayout.setAnimation(anim);
			anim.start();

			highBlurText.setEnabled(false);
			lowBlurText.setEnabled(false);
		}
	};

	/**
	 * Does nothing without an engine or within 2 s of the last accepted capture. The output file
	 * may be null, in which case a null path goes to the engine and to the image screen.
	 */
	private void takePicture() {
		if (cameraEngine != null) {

			// android ImageView快速双击异常
			if (isClickTooFast()) {
				return;
			}
			Log.e("!", "点击 开始计时:" + lastClickTime);

			File file = FileHelper.newPictureFile();
			String filePath = null;
			if (file != null) {
				filePath = file.getAbsolutePath();
			}
			cameraEngine.setOutputPath(filePath);

			final String finalFilePath = filePath;

			cameraEngine
					.takePicture(new CameraEngine.PictureCallback() {
						@Override
						public void onPictureTaken(Bitmap bitmap) {
							// The bitmap is handed over through BitmapCache under "bitmap" and the
							// file path as an intent extra; the spinner is hidden after the next
							// screen is launched.
							BitmapCache.put("bitmap", bitmap);
							Intent intent = new Intent(CameraActivity.this,
									ShowImgActivity.class);
							intent.putExtra("filePath", finalFilePath);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
							captureProgress.setVisibility(View.GONE);
						}
					}, frontCamera);
		}
	}

	/**
	 * Returns a new shuffled permutation of 0 to 24, one entry per filter tab.
	 */
	public List<Integer> createRandomOrder() {
		List<Integer> random = new ArrayList<>();
		for (int i = 0; i < 25; i++) {
			random.add(i);
		}
		Collections.shuffle(random);
		return random;
	}
}
