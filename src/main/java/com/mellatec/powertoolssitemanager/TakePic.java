package com.mellatec.powertoolssitemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks the camera for a site photo of the project passed as "holdpid", keeps it as a JPEG in the
 * app's pictures folder, named for the project and the time, and shows it.
 */
public class TakePic extends Activity {

	static final int REQUEST_IMAGE_CAPTURE = 1;
	private Integer holdpid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_pic);
		holdpid = getIntent().getIntExtra("holdpid", 0);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled, or no picture came back: go back to the project list
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		Bitmap picture = (Bitmap) data.getExtras().get("data");
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "project" + holdpid + "_" + stamp + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			((ImageView) findViewById(R.id.picture)).setImageBitmap(picture);
			Toast.makeText(TakePic.this, "Picture saved as " + file.getName(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(TakePic.this, "The picture could not be saved.", Toast.LENGTH_LONG).show();
		}
	}
}
