/*
 * Lets the user pick an image, runs ML Kit text recognition on it with the recognizer shared from
 * ImageTextAnalyzer, and shows the recognized text, which can then be copied. The picker launcher
 * is a field, so it is registered before the activity starts. Its callback does the decoding and
 * the recognition.
 */
package com.zenrarel.spelling.application;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;

public class ImageRecognitionActivity extends AppCompatActivity {

    private TextView mTextMain;

    private final ActivityResultLauncher<String> mImagePicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), imageUri -> {
                // A null URI means the picker was closed without a choice.
                if (imageUri == null) {
                    return;
                }
                Log.d("MYTAG", "Image: " + imageUri);

                try {
                    // Decoding the picked URI can throw IOException. In that case the stack trace
                    // is printed and the shown text stays as it was.
                    InputImage inputImage = InputImage.fromFilePath(this, imageUri);
                    ImageTextAnalyzer.getRecognizer()
                            .process(inputImage)
                            .addOnSuccessListener(
                                    visionText -> {
                                        Log.d("MYTAG", "Result text: " + visionText.getText());
                                        // Runs on success only; a failed recognition leaves the
                                        // previous text in place.
                                        mTextMain.setText(visionText.getText());
                                    })
                            .addOnFailureListener(
                                    e -> {
                                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_recognition);

        mTextMain = findViewById(R.id.text_main);

        findViewById(R.id.btn_top_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_top_settings).setOnClickListener(v -> startActivity(new Intent(this, ActivitySettings.class)));

        findViewById(R.id.btn_result_copy).setOnClickListener(v -> {
            MainActivity.setClipboard(mTextMain.getText().toString());
            Toast.makeText(this, "Copied to clipboard!", Toast.LENGTH_LONG).show();
        });

        findViewById(R.id.btn_camera_image).setOnClickListener(v -> {
            // The MIME filter limits the picker to images of any format.
            mImagePicker.launch("image/*");
        });
    }
}
