/*
 * Spinner shown while the captcha page loads. It inflates a layout looked up by resource name into
 * itself, gives it a white background with ConfigHolder's corner radius, and finds the image that
 * startSpin rotates. release stops the rotation and detaches the view from its parent;
 * CaptchaDialog calls it through cancelLoading.
 */
package cn.zenbedex.captchalib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenbedex.captchalib.config.ConfigHolder;

public class LoadingView extends LinearLayout {

    private ImageView image;
    private View root;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("");
        // With this as the parent, inflate attaches the layout and returns this view itself, so
        // root is the LoadingView and release removes the whole spinner.
        root = inflater.inflate(context.getResources().getIdentifier(decodeHex("", 78), decodeHex("", 107), context.getPackageName()), this);
        root.setBackground(createRoundedBackground(ConfigHolder.getCornerRadius()));
        // The image id is looked up by name; startSpin needs it to be found.
        this.image = root.findViewById(context.getResources().getIdentifier(decodeBase64(""), decodeBase64(""), context.getPackageName()));
    }

    public void startSpin() {
        // Turns 0 to 360 degrees around the image's centre every 1.6 s, repeating forever;
        // setAnimation starts it on the image's next draw.
        RotateAnimation animation = new RotateAnimation(0F, 360F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(1600);
        animation.setRepeatCount(Animation.INFINITE);
        image.setAnimation(animation);
    }

    /**
     * Same chained-XOR scheme as the other decodeHex helpers, with this class's own masks.
     */
    public static String decodeHex(String str, int key) {
        try {
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte arr[] = new byte[len];
            for (int i = 0; i < len; i++) {
                arr[i] = (byte) (("".indexOf(chars[i * 2]) << 4)
                        | "".indexOf(chars[i * 2 + 1]));
            }
            byte xorKey = (byte) ((byte) 0x41 ^ key);
            arr[0] ^= 0x52;
            byte prev = arr[0];
            for (int i = 1; i < len; i++) {
                byte curr = arr[i];
                arr[i] = (byte) (prev ^ arr[i] ^ xorKey);
                prev = curr;
            }
            return new String(arr, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decodeBase64(String encoded) {
        try {
            byte[] decoded = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
            byte[] keyBytes = "".getBytes();
            for (int i = 0, len = decoded.length, kl = keyBytes.length; i < len; i++) {
                decoded[i] ^= keyBytes[i % kl];
            }
            return new String(decoded, "");
        } catch (Exception e) {
            return null;
        }
    }

    public void release() {
        if (image != null) {
            image.clearAnimation();
            image = null;
        }
        if (root != null) {
            // root is cleared only when it had a parent, so a spinner never added anywhere keeps
            // its reference.
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
                root = null;
            }
        }
    }

    public static GradientDrawable createRoundedBackground(int r) {
        // Eight values, an x and y radius for each of the four corners, all set to r; the stroke
        // width of 0 draws no border.
        float[] radius = new float[]{r, r, r, r, r, r, r, r};
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadii(radius);
        normal.setColor(Color.WHITE);
        normal.setStroke(0, Color.TRANSPARENT);
        return normal;
    }
}
