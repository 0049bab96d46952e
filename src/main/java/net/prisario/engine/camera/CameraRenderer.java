/*
 * Runs on the GLSurfaceView's GL thread. onSurfaceCreated makes an external texture, wraps it in a
 * SurfaceTexture, builds the shader program and posts the ready callback to the main thread. Each
 * new camera frame requests a render, and onDrawFrame latches that frame and draws one full-view
 * quad. It reads FilterSettings afresh on every draw, so a change shows on the next frame.
 */
package net.prisario.engine.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.prisario.camera.data.filter.FilterResources;
import net.prisario.config.FilterSettings;

/**
 * Draws the camera's frames from a SurfaceTexture, upright in portrait, through the effects that
 * FilterSettings holds: the filter's colour matrix, lens blur and vignette, as CameraEngine draws
 * them on the picture.
 */
class CameraRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

	/**
	 * In the vertex shader, uTurn turns and mirrors the quad's positions, and uTexMatrix applies
	 * the SurfaceTexture's transform to the texture coordinates. In the fragment shader, d is 0 at
	 * the texture's centre and 1 at its corners, since 0.7071 is half the unit square's diagonal.
	 * uBlur is the step between the 25 samples, so 0.004 spans ±0.008 of the texture. The colour
	 * matrix runs after the blur, and alpha is forced to 1.
	 */
	private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
			+ "attribute vec4 aTexCoord;\n"
			+ "uniform mat4 uTurn;\n"
			+ "uniform mat4 uTexMatrix;\n"
			+ "varying vec2 vTex;\n"
			+ "void main() {\n"
			+ "	gl_Position = uTurn * aPosition;\n"
			+ "	vTex = (uTexMatrix * aTexCoord).xy;\n"
			+ "}\n";

	// Lens blur mixes in a 5x5 average from 0.4 of the way to the corners, vignette darkens from
	// half of it, as on the picture.
	private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "varying vec2 vTex;\n"
			+ "uniform samplerExternalOES uTexture;\n"
			+ "uniform mat4 uColor;\n"
			+ "uniform vec4 uOffset;\n"
			+ "uniform float uBlur;\n"
			+ "uniform float uVignette;\n"
			+ "void main() {\n"
			+ "	vec4 c = texture2D(uTexture, vTex);\n"
			+ "	float d = distance(vTex, vec2(0.5)) / 0.7071;\n"
			+ "	if (uBlur > 0.0) {\n"
			+ "		vec4 b = vec4(0.0);\n"
			+ "		for (int x = -2; x <= 2; x++)\n"
			+ "			for (int y = -2; y <= 2; y++)\n"
			+ "				b += texture2D(uTexture, vTex + vec2(float(x), float(y)) * uBlur);\n"
			+ "		c = mix(c, b / 25.0, smoothstep(0.4, 1.0, d));\n"
			+ "	}\n"
			+ "	c = uColor * c + uOffset;\n"
			+ "	c.rgb *= 1.0 - uVignette * 0.75 * smoothstep(0.5, 1.0, d);\n"
			+ "	gl_FragColor = vec4(c.rgb, 1.0);\n"
			+ "}\n";

	// x, y, s, t of a strip that fills the view
	private static final float[] QUAD = { -1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1 };

	private final GLSurfaceView view;
	private final Runnable onTextureReady;
	private final FloatBuffer quad;
	private final float[] texMatrix = new float[16];
	private final float[] color = new float[16];
	private final float[] offset = new float[4];
	/**
	 * volatile because setCamera runs on the main thread while onDrawFrame reads the field on the
	 * GL thread. A new array is assigned whole, so a draw never sees a half-written one.
	 */
	private volatile float[] turn = new float[16];
	private SurfaceTexture surfaceTexture;
	private int program;

	/**
	 * onTextureReady runs on the main thread once the SurfaceTexture is made.
	 */
	CameraRenderer(GLSurfaceView view, Runnable onTextureReady) {
		this.view = view;
		this.onTextureReady = onTextureReady;
		// GL reads vertex data from a direct buffer in native byte order. The 16 floats take 64
		// bytes, and the position is reset after the put.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		quad.put(QUAD).position(0);
		Matrix.setIdentityM(turn, 0);
	}

	/**
	 * Turns the frames clockwise by the sensor's orientation, then mirrors them for a front camera.
	 */
	void setCamera(int sensorOrientation, boolean mirror) {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		Matrix.scaleM(m, 0, mirror ? -1 : 1, 1, 1);
		// rotateM post-multiplies, so a vertex is turned before it is mirrored. For sensor 90, the
		// corner (1, 1) turns to (1, -1), and a front camera mirrors it to (-1, -1).
		Matrix.rotateM(m, 0, -sensorOrientation, 0, 0, 1);
		turn = m;
	}

	SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	void release() {
		// GL calls must run on the GL thread, so the program is deleted through queueEvent, while
		// the SurfaceTexture is released at once on the caller's thread. After that, onDrawFrame
		// returns early.
		view.queueEvent(new Runnable() {
			public void run() {
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		});
		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// A new SurfaceTexture is made each time the surface is created; CameraEngine.startPreview
		// hands it to the camera because it differs from the last one.
		surfaceTexture = new SurfaceTexture(texture[0]);
		surfaceTexture.setOnFrameAvailableListener(this);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		// Binding locations 0 and 1 before linking matches the indices used with
		// glVertexAttribPointer.
		GLES20.glBindAttribLocation(program, 0, "aPosition");
		GLES20.glBindAttribLocation(program, 1, "aTexCoord");
		GLES20.glLinkProgram(program);
		// Posted so that the ready callback, and the camera calls it makes, run on the main
		// thread.
		view.post(onTextureReady);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (surfaceTexture == null) {
			return;
		}
		surfaceTexture.updateTexImage();
		surfaceTexture.getTransformMatrix(texMatrix);
		// The 4x5 colour matrix is row by row with offsets in 0..255; GL takes columns and 0..1.
		float[] a = FilterResources.getColorMatrix(FilterSettings.getFilter()).getArray();
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				// color is column-major: row 0, column 1 of the ColorMatrix goes to color[4].
				// Sepia's offset of 10 becomes about 0.039.
				color[col * 4 + row] = a[row * 5 + col];
			}
			offset[row] = a[row * 5 + 4] / 255f;
		}
		// Sets the sample spacing in texture units: 0.01 for high, 0.004 for low, and 0 turns the
		// blur branch off.
		float blur = !FilterSettings.isLensBlurEnabled() ? 0
				: FilterSettings.getLensBlurLevel() == 1 ? 0.01f : 0.004f;

		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTurn"), 1, false, turn, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uColor"), 1, false, color, 0);
		GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uOffset"), 1, offset, 0);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBlur"), blur);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uVignette"),
				FilterSettings.isVignetteEnabled() ? 1 : 0);
		// Each vertex is 4 floats, a 16-byte stride; position 0 reads x and y, and position 2
		// reads s and t from the same buffer.
		quad.position(0);
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, quad);
		quad.position(2);
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(0);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		view.requestRender();
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
