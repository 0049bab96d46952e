/*
 * Opens the chosen camera, feeds its preview into CameraRenderer's SurfaceTexture and turns each
 * JPEG capture into the finished bitmap. The texture exists only once the GL surface is created,
 * so startPreview hands it over when it is present and the renderer's ready callback calls
 * startPreview again. drawPicture reads FilterSettings, RatioSettings and
 * CameraActivity.orientation at capture time, so the picture follows the current choices.
 */
package net.prisario.engine.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.data.filter.FilterResources;
import net.prisario.config.FilterSettings;
import net.prisario.config.RatioSettings;

/**
 * Runs the camera for the camera screen: the preview through CameraRenderer, zoom, the switch
 * between cameras and the picture, which it draws through the same effects as the preview.
 */
public class CameraEngine {

	public interface PictureCallback {
		void onPictureTaken(Bitmap bitmap);
	}

	private GLSurfaceView view;
	private CameraRenderer renderer;
	private int screenWidth, screenHeight, heightDiff, rectHeight;
	private Camera camera;
	private int cameraId;
	private int sensorOrientation;
	private boolean facingFront;
	/**
	 * True between startPreview and stopPreview; the renderer's ready callback restarts the
	 * preview only while it is set.
	 */
	private boolean previewing;
	/**
	 * Holds the texture the open camera was last given. It is null after opening, so the next
	 * startPreview hands the texture over.
	 */
	private SurfaceTexture previewTexture;
	private String outputPath;

	public CameraEngine(Activity activity, GLSurfaceView view, int screenWidth,
			int screenHeight, int heightDiff, int rectHeight, SharedPreferences prefs) {
		this.view = view;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.heightDiff = heightDiff;
		this.rectHeight = rectHeight;

		CameraInfo.backCameraId = -1;
		CameraInfo.frontCameraId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Counting down means the last assignment wins, so the lowest id of each facing is kept;
		// ids 0 back, 1 front and 2 back give back 0 and front 1.
		for (int i = getCameraCount() - 1; i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				CameraInfo.frontCameraId = i;
			} else {
				CameraInfo.backCameraId = i;
			}
		}
		boolean front = prefs.getBoolean("isFront", true);
		cameraId = front ? CameraInfo.frontCameraId : CameraInfo.backCameraId;
		// Falls back to the other facing. With no camera at all, cameraId stays -1 and openCamera
		// leaves camera null.
		if (!hasCamera(cameraId)) {
			cameraId = front ? CameraInfo.backCameraId : CameraInfo.frontCameraId;
		}

		renderer = new CameraRenderer(view, new Runnable() {
			public void run() {
				if (previewing) {
					startPreview();
				}
			}
		});
		// GLSurfaceView needs the GLES 2 version set before setRenderer and the render mode set
		// after it.
		view.setEGLContextClientVersion(2);
		view.setRenderer(renderer);
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		openCamera(cameraId);
	}

	private void openCamera(int id) {
		if (!hasCamera(id)) {
			return;
		}
		cameraId = id;
		camera = Camera.open(id);
		previewTexture = null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		sensorOrientation = info.orientation;
		facingFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		renderer.setCamera(sensorOrientation, facingFront);
	}

	public void updateFilter() {
		view.requestRender();
	}

	/**
	 * Opens the camera if it is closed and starts its preview. The renderer's texture is handed to
	 * the camera once it exists; a texture made anew after that is handed on again.
	 */
	public void startPreview() {
		if (camera == null) {
			openCamera(cameraId);
		}
		if (camera == null) {
			return;
		}
		SurfaceTexture texture = renderer.getSurfaceTexture();
		// The texture is set only when it differs from the camera's current one, with the preview
		// stopped around the change. Before the GL surface exists the texture is null, and the
		// preview starts without it.
		if (texture != null && texture != previewTexture) {
			try {
				camera.stopPreview();
				camera.setPreviewTexture(texture);
				previewTexture = texture;
			} catch (IOException e) {
				Log.e("CameraEngine", "preview texture", e);
			}
		}
		camera.startPreview();
		previewing = true;
	}

	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
		// Cleared even without a camera, so a later texture-ready callback does not start the
		// preview.
		previewing = false;
	}

	public void releaseCamera() {
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void releaseRenderer() {
		renderer.release();
	}

	/**
	 * The camera's maximum zoom, 0 where it has no zoom or there is no camera.
	 */
	public int getMaxZoom() {
		if (camera == null || !camera.getParameters().isZoomSupported()) {
			return 0;
		}
		return camera.getParameters().getMaxZoom();
	}

	/**
	 * The old camera API's zoom starts at 0.
	 */
	public int getMinZoom() {
		return 0;
	}

	public void setZoom(int zoom) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// The zoom is clamped to 0..max: with max 30, a value of 40 sets 30 and -5 sets 0.
		parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
		camera.setParameters(parameters);
	}

	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	public boolean hasCamera(int id) {
		return id >= 0 && id < getCameraCount();
	}

	public void switchCamera(int id) {
		// The old camera is released before the new one opens. With an invalid id, openCamera
		// returns early and startPreview reopens the previous cameraId.
		releaseCamera();
		openCamera(id);
		startPreview();
	}

	public void setOutputPath(String path) {
		outputPath = path;
	}

	/**
	 * The camera takes a JPEG, which is turned upright, mirrored when front is true, cut to the
	 * frame the ratio covers leave open and drawn through the effects. It is saved where an output
	 * path is set, the preview starts again and the callback gets the picture.
	 */
	public void takePicture(final PictureCallback callback, final boolean front) {
		if (camera == null) {
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera taken) {
				Bitmap picture = drawPicture(BitmapFactory.decodeByteArray(data, 0, data.length), front);
				if (outputPath != null) {
					// Saved as a quality 95 JPEG; a write failure is only logged, and the callback
					// still gets the picture.
					try (FileOutputStream out = new FileOutputStream(outputPath)) {
						picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
					} catch (IOException e) {
						Log.e("CameraEngine", "save " + outputPath, e);
					}
				}
				// The camera's preview stops after a capture, so it is started again on the camera
				// that took the picture.
				taken.startPreview();
				callback.onPictureTaken(picture);
			}
		});
	}

	private Bitmap drawPicture(Bitmap jpeg, boolean front) {
		// The sensor's turn and the device's, as the camera API counts them for each facing.
		int turn = facingFront ? sensorOrientation - CameraActivity.orientation + 360
				: sensorOrientation + CameraActivity.orientation;
		Matrix matrix = new Matrix();
		// A back camera with sensor 90 and the device at 90 gives 180; a front camera with sensor
		// 270 held upright gives 630 % 360 = 270.
		matrix.postRotate(turn % 360);
		if (front) {
			matrix.postScale(-1, 1);
		}
		Bitmap upright = Bitmap.createBitmap(jpeg, 0, 0, jpeg.getWidth(), jpeg.getHeight(), matrix, true);

		// The covers leave the screen's width by its height less rectHeight (3:4) or heightDiff
		// (square) open; the picture is cut to that shape at its centre.
		int width = upright.getWidth(), height = upright.getHeight();
		if (RatioSettings.ratio != 0) {
			// shape is the open width over the open height. A 1080 x 1920 screen with rectHeight
			// 480 gives 0.75, and a 1200 x 2000 picture is cut to a height of round(1200 / 0.75) =
			// 1600.
			float shape = screenWidth / (float) (screenHeight
					- (RatioSettings.ratio == 1 ? rectHeight : heightDiff));
			if (width > height * shape) {
				width = Math.round(height * shape);
			} else {
				height = Math.round(width / shape);
			}
		}
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(
				FilterResources.getColorMatrix(FilterSettings.getFilter())));
		// Negative offsets centre the crop: a 200-high picture drawn into 160 starts at y = -20,
		// dropping 20 rows at the top and 20 at the bottom. The filter's colour matrix is applied
		// in this same draw.
		new Canvas(picture).drawBitmap(upright, (width - upright.getWidth()) / 2,
				(height - upright.getHeight()) / 2, paint);

		float radius = (float) Math.hypot(width, height) / 2;
		if (FilterSettings.isLensBlurEnabled()) {
			// Halving 3 times (low) or 5 times (high) and drawing it back at full size is the blur;
			// the sharp picture is drawn over it through a mask that fades out from 0.4 of the way
			// to the corners.
			Bitmap small = picture;
			// A 120 x 160 picture becomes 15 x 20 after 3 halvings or 3 x 5 after 5; the max keeps
			// at least one pixel.
			for (int i = FilterSettings.getLensBlurLevel() == 1 ? 5 : 3; i > 0; i--) {
				small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2),
						Math.max(1, small.getHeight() / 2), true);
			}
			Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(blurred);
			canvas.drawBitmap(small, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
			Paint sharp = new Paint();
			// DST_IN keeps the sharp picture only where the gradient is opaque, so the centre
			// stays sharp and the corners show the stretched blur underneath.
			sharp.setShader(new ComposeShader(
					new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
					new RadialGradient(width / 2f, height / 2f, radius,
							new int[] { Color.BLACK, Color.BLACK, Color.TRANSPARENT },
							new float[] { 0, 0.4f, 1 }, Shader.TileMode.CLAMP),
					PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, 0, width, height, sharp);
			picture = blurred;
		}
		if (FilterSettings.isVignetteEnabled()) {
			Paint shade = new Paint();
			// Alpha 191 of 255 darkens the corners by about three quarters and leaves everything
			// inside half the radius clear, matching the preview shader's 0.75.
			shade.setShader(new RadialGradient(width / 2f, height / 2f, radius,
					new int[] { Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(191, 0, 0, 0) },
					new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP));
			new Canvas(picture).drawRect(0, 0, width, height, shade);
		}
		return picture;
	}
}
