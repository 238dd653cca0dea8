package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Shared by the stand-ins for Umeng share, Tencent QQ and Weibo: hands a share payload to one app's
 * package with an ACTION_SEND intent.
 */
public class ShareIntents {

    /**
     * Sends the text and/or image to the app of that package; false when no activity there takes it
     * (the app is not installed). The image is published through the media store, which gives a
     * content URI the other app may read without a FileProvider; if that fails only the text goes.
     */
    public static boolean send(Activity activity, String packageName, String text, Bitmap image) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName);
        intent.setType(image != null ? "image/*" : "text/plain");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (image != null) {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, packageName, text);
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            } else {
                intent.setType("text/plain");
            }
        }
        activity.startActivity(intent);
        return true;
    }
}
