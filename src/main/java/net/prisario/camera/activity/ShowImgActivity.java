/*
 * Displays the bitmap left in BitmapCache under "bitmap" and the save path passed in the intent.
 */
package net.prisario.camera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.Android.HDcamera.R;

import net.prisario.engine.camera.BitmapCache;

/**
 * The picture screen: the picture just taken and where it was saved. Back returns to the camera.
 */
public class ShowImgActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		((ImageView) findViewById(R.id.iv_picture)).setImageBitmap(BitmapCache.get("bitmap"));
		// A missing filePath extra, as when storage was unmounted at capture, shows the not_saved
		// string instead.
		String filePath = getIntent().getStringExtra("filePath");
		TextView pathText = (TextView) findViewById(R.id.tv_file_path);
		if (filePath != null) {
			pathText.setText(filePath);
		} else {
			pathText.setText(R.string.not_saved);
		}
	}
}
