/*
 * Shows a back-camera preview and gets text from it in two ways. One is a live frame analyzer; the
 * other saves a JPEG to the shared Pictures collection and runs it through the text recognizer.
 * Both paths end in the LiveData held by ResultViewModel, and onCreate observes it to fill the
 * result TextView, which the copy button sends to the clipboard. Camera setup waits until the
 * provider future completes on the main thread. mIsCapturing is shared between the scan button's
 * touch listener on the UI thread and the analyzer on its own executor, which is why it is atomic.
 */
package com.zenrarel.spelling.application;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraRecognitionActivity extends AppCompatActivity {

    private TextView mTextView;
    private TextView mTextCapture;
    private PreviewView mPreviewView;
    /**
     * Separate single-thread executors, so saving a photo never waits behind frame analysis. Each
     * one runs its own tasks in order, and both are shut down with the activity.
     */
    private final ExecutorService mPhotoExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService mAnalysisExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stays null until prepareCamera has run, and captureImage returns early while it is null.
     */
    private ImageCapture mImageCapture;
    private ImageAnalysis mImageAnalysis;
    private ListenableFuture<ProcessCameraProvider> mCameraProviderFuture;
    /**
     * Obtained through ViewModelProvider, so the same instance and its LiveData survive activity
     * recreation.
     */
    private ResultViewModel mViewModel;
    /**
     * Written by the scan button's touch listener on the UI thread and handed to the analyzer,
     * which runs on mAnalysisExecutor.
     */
    private final AtomicBoolean mIsCapturing = new AtomicBoolean(false);
    private Preview mPreview;
    /**
     * Set in onCreate and read inside the capture callback, which runs on mPhotoExecutor.
     */
    private Context mContext;

    /**
     * Holds the recognized-text LiveData shared by the observer in onCreate, the analyzer and the
     * photo path.
     */
    public static class ResultViewModel extends ViewModel {
        private MutableLiveData<String> mResult;

        /**
         * Creates the LiveData lazily and without locking. The first call comes from onCreate on
         * the main thread, so later callers on other threads receive that existing instance.
         */
        MutableLiveData<String> getResult() {
            if (mResult == null) {
                mResult = new MutableLiveData<>();
            }
            return mResult;
        }
    }

    private void captureImage() {
        if (mImageCapture == null) {
            return;
        }
        // The display name is the current time in milliseconds as a decimal string with no
        // extension; the MIME type set below marks it as JPEG.
        String fileName = String.valueOf(System.currentTimeMillis());
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

        // From Android 10, RELATIVE_PATH places the image under Pictures/CorrectSpelling; older
        // releases need an absolute file path in the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/CorrectSpelling");
        } else {
            String directory =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                            "/CorrectSpelling/";
            String path = directory + fileName;
            contentValues.put(MediaStore.MediaColumns.DATA, path);
        }

        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(
                this.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
        ).build();

        // Save callbacks run on mPhotoExecutor, not on the main thread.
        mImageCapture.takePicture(outputFileOptions, mPhotoExecutor, new ImageCapture.OnImageSavedCallback() {

            // postValue is used because it may be called from any thread and hands the value to
            // observers on the main thread.
            private void postResult(Text result) {
                mViewModel.getResult().postValue(result.getText());
            }

            @Override
            public void onImageSaved(@androidx.annotation.NonNull ImageCapture.OutputFileResults outputFileResults) {
                // The shutter sound plays only after the file has been written, not at the moment
                // of capture.
                playCameraSound();

                Uri savedUri = outputFileResults.getSavedUri();
                // Without a saved Uri there is nothing to read back, so recognition is skipped.
                if (savedUri == null) {
                    return;
                }

                try {
                    // Reads the saved image back through the content resolver. If reading fails,
                    // the IOException is swallowed and the previous result stays on screen.
                    InputImage image =  InputImage.fromFilePath(mContext, savedUri);
                    // Only a success listener is attached, so a failed recognition changes
                    // nothing.
                    Task<Text> recognizedTask = ImageTextAnalyzer.getRecognizer().process(image);
                    recognizedTask.addOnSuccessListener(result -> {
                        postResult(result);
                    });
                } catch (IOException ignore) {}
            }
            @Override
            public void onError(@androidx.annotation.NonNull ImageCaptureException exception) { /* no_op */ }
        });
    }

    /**
     * Plays the shutter click only in normal ringer mode, so silent and vibrate modes stay quiet;
     * each shot creates a new MediaActionSound.
     */
    private void playCameraSound() {
        final AudioManager ringerManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        if (ringerManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            final MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    /**
     * Runs on the main executor after the provider future has completed, so get() returns without
     * blocking. If get() throws, nothing is bound and mImageCapture stays null.
     */
    private void prepareCamera() {
        try {
            ProcessCameraProvider processCameraProvider = mCameraProviderFuture.get();
            // Clears earlier bindings so that binding the three use cases again does not conflict
            // with ones left from a previous call.
            processCameraProvider.unbindAll();

            // All three use cases request a 480 by 640 target, a portrait-shaped size.
            mPreview = new Preview.Builder()
                    .setTargetResolution(new Size(480, 640))
                    .build();
            mPreview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy, so
            // analysis never falls behind the preview.
            mImageAnalysis = new ImageAnalysis.Builder()
                    .setTargetResolution(new Size(480, 640))
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();

            mImageCapture = new ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetResolution(new Size(480, 640))
                    .build();

            mImageAnalysis.setAnalyzer(mAnalysisExecutor, new ImageTextAnalyzer(mViewModel.getResult(), mIsCapturing));

            // The view port is null until the PreviewView has been laid out. In that case the
            // group binds without a shared crop, and captured or analysed frames may cover a
            // different area than the preview shows.
            ViewPort viewPort = mPreviewView.getViewPort();
            UseCaseGroup.Builder useCaseGroupBuilder = new UseCaseGroup.Builder()
                    .addUseCase(mPreview)
                    .addUseCase(mImageAnalysis)
                    .addUseCase(mImageCapture);

            if (viewPort != null) {
                useCaseGroupBuilder.setViewPort(viewPort);
            }
            // Binding to this activity's lifecycle opens and closes the camera along with it.
            processCameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA,
                    useCaseGroupBuilder.build());
        } catch (ExecutionException | InterruptedException ignore) {}
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mContext = this;

        mTextView = findViewById(R.id.textView);
        mPreviewView = findViewById(R.id.previewView);
        mTextCapture = findViewById(R.id.tv_capture);
        mViewModel = new ViewModelProvider(this).get(ResultViewModel.class);

        // The observer is tied to this activity's lifecycle, so it updates the text only while the
        // activity is started.
        mViewModel.getResult().observe(this, s -> {
            mTextView.setText(s);
        });

        findViewById(R.id.btnCopy).setOnClickListener(v -> {
            MainActivity.setClipboard(mTextView.getText().toString());
            Toast.makeText(this, "Copied to clipboard!", Toast.LENGTH_LONG).show();
        });

        findViewById(R.id.btnCapture).setOnClickListener(v -> captureImage());

        // Pressing sets the flag, and releasing or a cancelled touch clears it. Returning false
        // leaves the event for other handlers.
        findViewById(R.id.scan).setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mIsCapturing.set(true);
                mTextCapture.setText(R.string.release_the_button);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsCapturing.set(false);
                mTextCapture.setText(R.string.hold_the_button);
            }
            return false;
        });

        findViewById(R.id.btnBack).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.btnSettings).setOnClickListener(v -> {
            startActivity(new Intent(CameraRecognitionActivity.this, ActivitySettings.class));
        });

        // The provider is obtained asynchronously, and prepareCamera is queued on the main
        // executor for when it is ready.
        mCameraProviderFuture = ProcessCameraProvider.getInstance(this);
        mCameraProviderFuture.addListener(CameraRecognitionActivity.this::prepareCamera, ContextCompat.getMainExecutor(mContext));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks, but a save or analysis already queued still runs after the
        // activity is destroyed.
        mPhotoExecutor.shutdown();
        mAnalysisExecutor.shutdown();
    }
}
