/*
 * Robolectric tests of text recognition from a picked image and from the camera, both reached from
 * page 3 of MainActivity, and of the paywall that blocks unpaid users. The image test serves the
 * bundled words.png through a registered content URI; the camera test registers a fake back
 * camera, launches CameraRecognitionActivity, and feeds an ImageTextAnalyzer, built on the
 * activity's own result holder and capture flag, with frames made from the same picture. Both
 * expect the recognised text to equal WORDS. The After method clears the paid flag and shuts down
 * the camera provider, so no bound camera state carries into the next test.
 */
package com.zenrarel.spelling.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    /**
     * The text printed in words.png; every recognition path must produce exactly this string.
     */
    private static final String WORDS = "Hello printed words";

    @After
    public void unpaid() throws Exception {
        Screens.setPaid(false);
        // Shutting down ProcessCameraProvider drops the camera instance bound during the camera
        // test.
        ProcessCameraProvider.shutdown();
    }

    @Test
    public void unpaidUsersGetThePaywall() {
        MainActivity activity = Screens.launch();
        View page = Screens.openPage(activity, R.id.navigation_drawer_speech_recognizer, 3);
        // Permission is granted so that a missing permission cannot explain why nothing starts;
        // unpaid, both buttons must start no activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.findViewById(R.id.btn_recognizer_from_image).performClick();
        page.findViewById(R.id.btn_recognizer_from_camera).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickedImageTextIsRecognisedShownAndCopied() throws Exception {
        Screens.setPaid(true);
        MainActivity main = Screens.launch();
        Screens.openPage(main, R.id.navigation_drawer_speech_recognizer, 3).findViewById(R.id.btn_recognizer_from_image).performClick();
        // The recognition activity is built from the intent MainActivity recorded when the button
        // was clicked.
        ImageRecognitionActivity activity = Robolectric.buildActivity(ImageRecognitionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView text = activity.findViewById(R.id.text_main);

        Uri picked = Uri.parse("content://media/picked/words.png");
        // The content resolver answers the picked URI with the bundled image, so recognition reads
        // real pixels.
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                getClass().getResourceAsStream("/words.png"));
        activity.findViewById(R.id.btn_camera_image).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Returns the URI as the picker's data, as a finished pick would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        Screens.waitFor(() -> text.getText().toString().equals(WORDS));
        activity.findViewById(R.id.btn_result_copy).performClick();
        assertEquals(WORDS, Screens.clipboard(activity));

        activity.findViewById(R.id.btn_camera_image).performClick();
        // A cancelled pick with null data must leave the previous text in place.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(WORDS, text.getText().toString());

        // The settings control starts ActivitySettings, and back finishes this screen.
        activity.findViewById(R.id.btn_top_settings).performClick();
        assertEquals(ActivitySettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_top_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The device's part: a back camera, whose sizes fit the screen, for CameraX to bind. */
    private static void addBackCamera(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        // Three small sizes in each of three formats give CameraX output sizes to choose from for
        // its streams.
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[] {new Size(176, 144), new Size(320, 240), new Size(640, 480)}) {
            for (int format : new int[] {ImageFormat.PRIVATE, ImageFormat.YUV_420_888, 0x21}) {
                sizes.addOutputSize(format, size);
            }
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        // Registered under id 0 with the system CameraManager, so CameraX finds it when it
        // enumerates cameras.
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /**
     * A camera frame as CameraX hands it on: the words turned a quarter to the left, as a sensor
     * mounted at 90 degrees sees them, so that the analyzer has to turn them back.
     */
    private static ImageProxy frame(AtomicBoolean closed, boolean withImage) throws Exception {
        // Width and height are swapped because the frame holds the picture turned a quarter: frame
        // pixel (x, y) takes picture column height-1-y, row x. With a 100 by 40 picture, the frame
        // is 40 wide and 100 tall, and frame (0, 0) takes picture pixel (99, 0).
        BufferedImage words = ImageIO.read(RecognitionTest.class.getResourceAsStream("/words.png"));
        int width = words.getHeight();
        int height = words.getWidth();
        ByteBuffer luminance = ByteBuffer.allocate(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the low byte of the ARGB value, the blue channel, is kept; for grey pixels
                // it equals the grey level.
                luminance.put(y * width + x, (byte) (words.getRGB(height - 1 - y, x) & 0xFF));
            }
        }
        // One plane with pixel stride 1 and row stride equal to the width holds just the luminance
        // bytes, with no colour planes.
        Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return width; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return luminance; }
        };
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[] {plane}; }
            @Override public void close() { }
        };
        // A dynamic proxy answers only getImage, getImageInfo and close; any other call throws, so
        // an unexpected use by the analyzer fails the test.
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
                new Class<?>[] {ImageProxy.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getImage": return withImage ? image : null;
                        case "getImageInfo": return Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
                                new Class<?>[] {androidx.camera.core.ImageInfo.class}, (p, m, a) -> 90);
                        // Records the close so the test can check that each frame is released.
                        case "close": closed.set(true); return null;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void cameraFramesAreRecognisedWhileScanIsHeld() throws Exception {
        Screens.setPaid(true);
        MainActivity main = Screens.launch();
        Screens.openPage(main, R.id.navigation_drawer_speech_recognizer, 3).findViewById(R.id.btn_recognizer_from_camera).performClick();
        // The click first asks for camera permission; its request code is read back and replayed
        // as granted, after which the camera activity is started.
        int request = shadowOf(main).getLastRequestedPermission().requestCode;
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(request, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraRecognitionActivity.class.getName(), camera.getComponent().getClassName());

        // The fake camera is added before the camera activity is built, so it exists when the
        // activity sets up the camera.
        addBackCamera(main);
        ActivityController<CameraRecognitionActivity> controller =
                Robolectric.buildActivity(CameraRecognitionActivity.class, camera).setup();
        CameraRecognitionActivity activity = controller.get();
        // Two seconds of looper time let CameraX initialise and bind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView text = activity.findViewById(R.id.textView);
        TextView hint = activity.findViewById(R.id.tv_capture);
        // mIsCapturing is read by reflection so the test's analyzer holds the same AtomicBoolean
        // that the scan button toggles.
        Field capturing = CameraRecognitionActivity.class.getDeclaredField("mIsCapturing");
        capturing.setAccessible(true);
        ImageTextAnalyzer analyzer = new ImageTextAnalyzer(
                new ViewModelProvider(activity).get(CameraRecognitionActivity.ResultViewModel.class).getResult(),
                (AtomicBoolean) capturing.get(activity));

        AtomicBoolean closed = new AtomicBoolean();
        // A frame arriving while scan is not held must still be closed.
        analyzer.analyze(frame(closed, true));
        assertTrue(closed.get());
        View scan = activity.findViewById(R.id.scan);
        // Pressing scan changes the hint; a frame without an Image is then closed too.
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(activity.getString(R.string.release_the_button), hint.getText().toString());
        closed.set(false);
        analyzer.analyze(frame(closed, false));
        assertTrue(closed.get());
        closed.set(false);
        // A full frame while scan is held is recognised; the text and the close may arrive later,
        // hence waitFor for both.
        analyzer.analyze(frame(closed, true));
        Screens.waitFor(() -> text.getText().toString().equals(WORDS) && closed.get());
        // Releasing scan restores the hold hint.
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(activity.getString(R.string.hold_the_button), hint.getText().toString());

        activity.findViewById(R.id.btnCopy).performClick();
        assertEquals(WORDS, Screens.clipboard(activity));
        activity.findViewById(R.id.btnSettings).performClick();
        assertEquals(ActivitySettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the activity must shut down both executors, read from their fields by
        // reflection.
        controller.destroy();
        for (String executor : new String[] {"mPhotoExecutor", "mAnalysisExecutor"}) {
            Field field = CameraRecognitionActivity.class.getDeclaredField(executor);
            field.setAccessible(true);
            assertTrue(executor, ((ExecutorService) field.get(activity)).isShutdown());
        }
    }
}
