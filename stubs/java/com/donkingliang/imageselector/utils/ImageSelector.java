// Stand-in for ImageSelector (com.donkingliang.imageselector)'s ImageSelector: a builder whose
// start() opens the stand-in ImageSelectorActivity, which lets the user pick images with the
// system picker and returns their paths (copies in the app's cache dir) under SELECT_RESULT.
// Camera, crop and preview options are recorded and passed on, but the system picker offers none
// of them. Only the members the app calls are here.
package com.donkingliang.imageselector.utils;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {

    /** Result extra: ArrayList<String> of the chosen images' file paths. */
    public static final String SELECT_RESULT = "select_result";

    /** Intent extras read by ImageSelectorActivity. */
    public static final String EXTRA_SINGLE = "single";
    public static final String EXTRA_USE_CAMERA = "use_camera";
    public static final String EXTRA_CROP = "crop";
    public static final String EXTRA_CROP_RATIO = "crop_ratio";
    public static final String EXTRA_CAN_PREVIEW = "can_preview";

    private ImageSelector() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean useCamera = true;
        private boolean crop;
        private float cropRatio = 1f;
        private boolean single;
        private boolean canPreview = true;

        private Builder() {
        }

        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public Builder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public Builder setCropRatio(float cropRatio) {
            this.cropRatio = cropRatio;
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder canPreview(boolean canPreview) {
            this.canPreview = canPreview;
            return this;
        }

        /** Opens the picker; the paths come back to fragment.onActivityResult(requestCode, ...). */
        public void start(Fragment fragment, int requestCode) {
            Intent intent = new Intent(fragment.requireContext(), ImageSelectorActivity.class)
                    .putExtra(EXTRA_SINGLE, single)
                    .putExtra(EXTRA_USE_CAMERA, useCamera)
                    .putExtra(EXTRA_CROP, crop)
                    .putExtra(EXTRA_CROP_RATIO, cropRatio)
                    .putExtra(EXTRA_CAN_PREVIEW, canPreview);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
