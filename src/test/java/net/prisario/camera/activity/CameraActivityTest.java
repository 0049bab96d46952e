/*
 * Drives CameraActivity under Robolectric with native graphics and faked cameras and sensors. It
 * checks what a user sees: filter tabs, the strip, camera choice and lifecycle, drag zoom, capture
 * and saving, the timer, ratios, swipes and effects. Cameras are added per test through addCamera,
 * and launch builds and resumes a fresh activity. shoot waits past the shutter's 2-second lockout,
 * presses it and reads the result from BitmapCache. Pictures are checked by size, shape and pixel
 * colours worked out from JpegCamera's known pattern.
 */
package net.prisario.camera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Android.HDcamera.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.config.FilterSettings;
import net.prisario.engine.camera.BitmapCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen's jobs, as a user runs them. The device's camera is JpegCamera: it hands the
 * shutter a real 200x120 JPEG whose top left quarter is red and the rest blue, both in 20 px checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class, instrumentedPackages = "net.prisario")
public class CameraActivityTest {

	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Holds the camera whose preview started last, so a test can read its state after a launch
		 * or a switch.
		 */
		static JpegCamera current;
		@RealObject Camera real;

		@Implementation
		protected void startPreview() {
			super.startPreview();
			current = this;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < 200; x++) {
				for (int y = 0; y < 120; y++) {
					// A 20 px checkerboard of levels 255 and 128: 255 at (0, 0) and 128 at (20,
					// 0).
					int level = (x / 20 + y / 20) % 2 == 0 ? 255 : 128;
					bitmap.setPixel(x, y, x < 100 && y < 60 ? Color.rgb(level, 0, 0) : Color.rgb(0, 0, level));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// Calls the JPEG callback at once, on the caller's thread, with the real Camera.
			jpeg.onPictureTaken(out.toByteArray(), real);
		}
	}

	private ActivityController<CameraActivity> controller;
	private CameraActivity activity;

	private static void addCamera(int id, int facing, String zoom) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// Front sensors are at 270 and back ones at 90, which decide the picture's turn.
		info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
		ShadowCamera.addCameraInfo(id, info);
		if (zoom != null) {
			Camera camera = Camera.open(id);
			// The zoom string is loaded into that camera's parameters before the activity opens
			// it.
			camera.getParameters().unflatten(zoom);
			camera.release();
		}
	}

	@Before
	public void holdUpright() {
		// orientation is static, so a turn sent in one test would otherwise rotate later pictures.
		CameraActivity.orientation = 0;
	}

	private void launch() {
		controller = Robolectric.buildActivity(CameraActivity.class).setup();
		activity = controller.get();
		// Runs the tasks that setup posted to the main looper.
		idle(0);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle(0);
	}

	private Bitmap shoot() {
		// Waits past 2 seconds so the shutter accepts the press.
		idle(2100);
		click(R.id.ivShutter);
		return BitmapCache.get("bitmap");
	}

	private TabLayout tabs() {
		return (TabLayout) view(R.id.tab_filter_list);
	}

	private void touch(int action, float x, float y) {
		view(R.id.glsurfaceview_camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void opensCompactAndLargeScreensWithTheFilterTabs() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, null);
		launch();
		assertEquals(25, tabs().getTabCount());
		// With one camera the switch button stays hidden; the second launch checks the tabs again
		// on an 800 by 1280 dp screen.
		assertEquals(View.GONE, view(R.id.switch_camera).getVisibility());
		controller.destroy();
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
		launch();
		assertEquals(25, tabs().getTabCount());
	}

	@Test
	public void filterButtonAndBackRaiseAndLowerTheStrip() {
		launch();
		// Raised means moved up by more than the strip's own height. The third press raises it
		// again so that Back can lower it without closing the screen.
		click(R.id.btn_camera_filter);
		idle(200);
		assertTrue(tabs().getTranslationY() < -tabs().getHeight());
		click(R.id.btn_camera_filter);
		idle(200);
		assertEquals(0, tabs().getTranslationY(), 0);
		click(R.id.btn_camera_filter);
		idle(200);
		activity.onBackPressed();
		idle(200);
		assertEquals(0, tabs().getTranslationY(), 0);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void albumOpensTheGalleryAndTheAppWallShowsItsCount() {
		launch();
		// The album button opens the gallery app's main entry, and the app wall count shows 0.
		click(R.id.btn_camera_album);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_APP_GALLERY));
		click(R.id.btn_appwall);
		assertEquals("0", ((TextView) view(R.id.adv_num)).getText().toString());
	}

	@Test
	public void opensTheSavedCameraAndFollowsTheScreensLife() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, null);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, null);
		launch();
		// With no saved choice the front camera, id 1, opens; pause stops its preview, resume
		// restarts it and destroy releases it.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		controller.pause();
		assertFalse(JpegCamera.current.isPreviewing());
		controller.resume();
		assertTrue(JpegCamera.current.isPreviewing());
		controller.pause().stop().destroy();
		assertTrue(JpegCamera.current.isReleased());

		activity.getSharedPreferences("front_rear", Context.MODE_PRIVATE).edit().putBoolean("isFront", false).commit();
		launch();
		// Saving isFront as false makes the next launch open the back camera, id 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void dragZoomsAndACameraWithoutZoomHidesTheBar() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "zoom-supported=true;max-zoom=30;zoom=0");
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, null);
		launch();
		VerticalSeekBar bar = (VerticalSeekBar) view(R.id.vsb);
		// The front camera opens first and has no zoom, so the bar is hidden.
		assertEquals(View.GONE, bar.getVisibility());

		click(R.id.switch_camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(activity.getSharedPreferences("front_rear", Context.MODE_PRIVATE).getBoolean("isFront", true));
		assertEquals(30, bar.getMax());
		controller.pause().resume();
		Camera.Parameters parameters = JpegCamera.current.real.getParameters();
		// After pause and resume the zoom sits at 15, half of max 30. Dragging up 70 px raises it
		// by one, dragging back lowers it again, and the bar follows.
		assertEquals(15, parameters.getZoom());
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 100, 230);
		assertEquals(16, parameters.getZoom());
		assertEquals(16, bar.getProgress());
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		assertEquals(15, parameters.getZoom());

		click(R.id.switch_camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void shutterSavesAndShowsThePictureOnceIn2Seconds() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		Bitmap picture = shoot();
		// A back sensor of 90 with the device upright turns the 200 x 120 JPEG to 120 x 200,
		// uncropped at full screen.
		assertEquals(120, picture.getWidth());
		assertEquals(200, picture.getHeight());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		File file = new File(intent.getStringExtra("filePath"));
		assertTrue(file.length() > 0);
		// The file's grandparent folder is the Pictures directory.
		assertEquals(Environment.DIRECTORY_PICTURES, file.getParentFile().getParentFile().getName());
		ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
		assertEquals(file.getPath(), ((TextView) shown.findViewById(R.id.tv_file_path)).getText().toString());

		click(R.id.ivShutter);
		// A second press straight after starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unmountedStorageShowsThePictureUnsaved() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		launch();
		assertNotNull(shoot());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Unmounted storage still gives a picture but no filePath, and the picture screen shows
		// Not saved.
		assertNull(intent.getStringExtra("filePath"));
		ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
		assertEquals("Not saved", ((TextView) shown.findViewById(R.id.tv_file_path)).getText().toString());
	}

	@Test
	public void deviceTurnTurnsThePictureAndTheFrontCameraMirrorsIt() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, null);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		launch();
		// Turned 270 and mirrored, the red quarter lies bottom right.
		Bitmap picture = shoot();
		// Front sensor 270 held upright gives 270 - 0 + 360 = 630, a turn of 270, and then a
		// mirror.
		assertEquals(200, picture.getHeight());
		assertTrue(Color.red(picture.getPixel(115, 185)) > 100);
		assertTrue(Color.blue(picture.getPixel(5, 185)) > 100);

		// The left side up is a turn of 90 degrees.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { -9.8f, 0, 0 }).build());
		idle(0);
		assertEquals(90, CameraActivity.orientation);
		// Now the turn is 270 - 90 + 360 = 540, which is 180 after % 360, so the picture keeps its
		// height of 120.
		assertEquals(120, shoot().getHeight());

		// A closed screen no longer listens to the device's turns.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void selfTimerCountsDownThenShoots() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, null);
		launch();
		int[] icons = { R.drawable.icon_timer2, R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer, R.drawable.icon_timer2 };
		for (int icon : icons) {
			// The timer button cycles through 2, 5 and 10 seconds, off, and back to 2.
			click(R.id.iv_delay);
			assertEquals(icon, shadowOf(((ImageButton) view(R.id.iv_delay)).getDrawable()).getCreatedFromResId());
		}
		click(R.id.ivShutter);
		TextView count = (TextView) view(R.id.tv_counting_down);
		assertEquals("2", count.getText().toString());
		click(R.id.ivShutter);
		// A press during the countdown only shows a toast.
		assertEquals("Counting down", ShadowToast.getTextOfLatestToast());
		idle(1000);
		assertEquals("1", count.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		idle(1000);
		assertEquals(View.GONE, count.getVisibility());
		// Exactly one picture screen starts when the count ends.
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void ratioButtonStepsTheCoversAndThePictureShape() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, null);
		launch();
		// Each press steps 3:4, square, then full: covers of 23, 75 and 0 px on each side, and
		// shapes 120/160, 120/120 and the uncropped 120/200.
		int[] covers = { 23, 75, 0 };
		float[] shapes = { 0.75f, 1f, 0.6f };
		for (int i = 0; i < 3; i++) {
			click(R.id.iv_show_rate);
			idle(400);
			assertEquals(covers[i], view(R.id.top_view_cover).getLayoutParams().height);
			assertEquals(covers[i], view(R.id.bottom_view_cover).getLayoutParams().height);
			Bitmap picture = shoot();
			assertEquals(shapes[i], picture.getWidth() / (float) picture.getHeight(), 0.01f);
		}
	}

	@Test
	public void tabsRandomAndSwipeChooseFilters() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, null);
		launch();
		tabs().getTabAt(2).select();
		assertEquals(2, FilterSettings.getFilter());
		int pixel = shoot().getPixel(60, 100);
		// Tab 2 is Mono, so the picture comes out grey, within 1 in each channel.
		assertEquals(Color.red(pixel), Color.green(pixel), 1);
		assertEquals(Color.green(pixel), Color.blue(pixel), 1);

		Set<Integer> round = new HashSet<>();
		TextView name = (TextView) view(R.id.filter_text);
		for (int i = 0; i < 25; i++) {
			click(R.id.iv_random_filter_btn);
			round.add(FilterSettings.getFilter());
		}
		// Twenty-five random presses give every filter once, so random works through a full round
		// without repeats.
		assertEquals(25, round.size());
		assertEquals(View.VISIBLE, name.getVisibility());
		idle(2000);
		// The filter name hides again after 2 seconds.
		assertEquals(View.GONE, name.getVisibility());

		click(R.id.btn_camera_filter);
		idle(200);
		FilterSettings.setFilter(24);
		touch(MotionEvent.ACTION_DOWN, 300, 200);
		touch(MotionEvent.ACTION_UP, 50, 210);
		// A 250 px leftward swipe from filter 24 wraps to 0 and also lowers the raised strip; the
		// rightward swipe from 0 wraps to 24.
		assertEquals(0, FilterSettings.getFilter());
		idle(200);
		assertEquals(0, tabs().getTranslationY(), 0);
		touch(MotionEvent.ACTION_DOWN, 50, 200);
		touch(MotionEvent.ACTION_UP, 300, 210);
		assertEquals(24, FilterSettings.getFilter());
	}

	@Test
	public void vignetteDarkensTheCornersAndLensBlurTheEdges() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, null);
		launch();
		Bitmap plain = shoot();
		click(R.id.iv_vignette);
		assertEquals("Vignette", ((TextView) view(R.id.filter_text)).getText().toString());
		Bitmap vig = shoot();
		// The corner (2, 2) loses more than 60 in summed brightness; with vignette off, the pixel
		// matches the plain picture exactly.
		assertTrue(brightness(vig.getPixel(2, 2)) < brightness(plain.getPixel(2, 2)) - 60);
		click(R.id.iv_vignette);
		assertEquals(plain.getPixel(2, 2), shoot().getPixel(2, 2));

		click(R.id.iv_lens_blur);
		click(R.id.high);
		long high = difference(plain, shoot(), 0);
		click(R.id.low);
		Bitmap low = shoot();
		assertTrue(difference(plain, low, 0) > 1000);
		// High blur changes the top rows over 1.5 times as much as low. Rows 90 to 99 lie within
		// 32 px of the centre (60, 100), inside 0.4 of the 117 px radius, so they stay sharp.
		assertTrue(high > difference(plain, low, 0) * 3 / 2);
		assertTrue(difference(plain, low, 90) < 50);
		click(R.id.iv_lens_blur);
		// Turning lens blur off gives back the plain picture exactly.
		assertEquals(0, difference(plain, shoot(), 0));
	}

	private static int brightness(int pixel) {
		// Sum of the three channels, from 0 to 765.
		return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
	}

	/** How much red and blue differ between a and b in ten rows from row top, away from the sides. */
	private static long difference(Bitmap a, Bitmap b, int top) {
		long sum = 0;
		for (int y = top; y < top + 10; y++) {
			for (int x = 30; x < 90; x++) {
				sum += Math.abs(Color.red(a.getPixel(x, y)) - Color.red(b.getPixel(x, y)))
						+ Math.abs(Color.blue(a.getPixel(x, y)) - Color.blue(b.getPixel(x, y)));
			}
		}
		return sum;
	}

	@Test
	public void beautyChosenAtCloseIsChosenAgainOnce() {
		launch();
		idle(2000);
		// Beauty is chosen after the first 2 seconds have passed.
		tabs().getTabAt(1).select();
		controller.pause().stop().destroy();
		// A screen closed within the 2 s leaves the choice saved for the next one.
		launch();
		controller.pause().stop().destroy();
		idle(2000);
		launch();
		// The next screen opens on the original filter, moves to beauty after 2 seconds with its
		// tab selected, and stores isBeauty as false.
		assertEquals(0, FilterSettings.getFilter());
		idle(2000);
		assertEquals(1, FilterSettings.getFilter());
		assertEquals(1, tabs().getSelectedTabPosition());
		assertFalse(activity.getSharedPreferences("front_rear", Context.MODE_PRIVATE).getBoolean("isBeauty", true));
	}
}
