// Stand-in for the image-crop library's entry point: starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_FIXED_ASPECT = "com.theartofdev.edmodo.cropper.FIXED_ASPECT";
    static final String EXTRA_RESULT = "com.theartofdev.edmodo.cropper.RESULT";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    /** Returns a builder for cropping the image at the given Uri. */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** Reads the crop screen's result, or null when there is no result Intent. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        private final Uri source;
        /**
         * Defaults to a square crop here, where the library's builder defaults to a free aspect
         * ratio.
         */
        private boolean fixedAspectRatio = true;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Sets whether the crop rectangle is kept square. */
        public ActivityBuilder setFixAspectRatio(boolean fixedAspectRatio) {
            this.fixedAspectRatio = fixedAspectRatio;
            return this;
        }

        /** Starts the crop screen; its result comes back with request code 203. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_FIXED_ASPECT, fixedAspectRatio);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image's Uri, or null on failure. */
        public Uri getUri() {
            return uri;
        }

        /** The error that stopped the crop, or null when there was none. */
        public Exception getError() {
            return error;
        }
    }
}
