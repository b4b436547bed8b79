/*
 * Offers two ways into text recognition, from a picked image or from the live camera, and gates
 * both on premium status from Billing. Non-premium users get the paywall. Premium users go
 * straight to the chosen activity, except that the camera path first asks for the camera
 * permission when it is not yet granted and opens the camera activity only after a grant.
 */
package com.zenrarel.spelling.application;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sdk.billinglibrary.Billing;

public class FragmentRecognizer extends Fragment {
    /**
     * Registered as a field initializer so it exists before the fragment is started, which
     * registerForActivityResult requires. A denial does nothing, and the grant callback opens the
     * camera without checking premium again.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    startActivity(new Intent(getContext(), CameraRecognitionActivity.class));
                }
            });

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_recognizer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_recognizer_from_image)
                .setOnClickListener(v -> {
                    if (Billing.isPremium()) {
                        startActivity(new Intent(getContext(), ImageRecognitionActivity.class));
                    } else {
                        Billing.showPaywall(getActivity());
                    }
                });

        view.findViewById(R.id.btn_recognizer_from_camera)
                .setOnClickListener(v -> {
                    // Premium is checked in both permission branches, so a non-premium user sees
                    // the paywall before any permission prompt appears.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (Billing.isPremium()) {
                            startActivity(new Intent(getContext(), CameraRecognitionActivity.class));
                        } else {
                            Billing.showPaywall(getActivity());
                        }
                    } else {
                        if (Billing.isPremium()) {
                            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                        } else {
                            Billing.showPaywall(getActivity());
                        }
                    }
                });
    }
}
