/*
 * Takes the camera's place for TakePic. The test takes the capture intent the screen started,
 * answers it with a small bitmap or a cancellation, and checks what the screen did with it.
 */
package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;

public class SitePhotoTest extends AppTestBase {

    private TakePic cameraFor(int projectRow) {
        return fromProject(projectRow, "Photo", TakePic.class);
    }

    @Test
    public void pictureIsKeptForTheProjectAndShown() {
        TakePic pic = cameraFor(1);
        Intent camera = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // receiveResult delivers the intent to onActivityResult, which reads the thumbnail from
        // the "data" extra.
        shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        File[] kept = pic.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, kept.length);
        // Row 1 is project 102; the stamp is eight digits, an underscore and six more digits.
        assertTrue(kept[0].getName(), kept[0].getName().matches("project102_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(kept[0].length() > 0);
        assertNotNull(((ImageView) pic.findViewById(R.id.picture)).getDrawable());
    }

    @Test
    public void cancelledCameraGoesBack() {
        TakePic pic = cameraFor(0);
        Intent camera = shadowOf(pic).getNextStartedActivityForResult().intent;
        shadowOf(pic).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture closes the screen.
        assertTrue(pic.isFinishing());
    }
}
