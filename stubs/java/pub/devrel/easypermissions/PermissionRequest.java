/*
 * Holds the activity, request code, permissions and dialog texts for requestPermissions; unset
 * texts stay null here, whereas EasyPermissions' build() supplies a default rationale and OK and
 * Cancel labels.
 */
package pub.devrel.easypermissions;

import android.app.Activity;

/**
 * Stand-in for EasyPermissions (pub.devrel.easypermissions, support-library era): what to ask for,
 * and the texts of the rationale dialog.
 */
public class PermissionRequest {

    final Activity activity;
    final int requestCode;
    final String[] perms;
    final String rationale;
    final String positiveButtonText;
    final String negativeButtonText;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        perms = builder.perms;
        rationale = builder.rationale;
        positiveButtonText = builder.positiveButtonText;
        negativeButtonText = builder.negativeButtonText;
    }

    public static class Builder {

        private final Activity activity;
        private final int requestCode;
        private final String[] perms;
        private String rationale;
        private String positiveButtonText;
        private String negativeButtonText;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
