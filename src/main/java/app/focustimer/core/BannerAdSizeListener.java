/*
 * Sizes and loads a banner ad after the container's first layout pass. onGlobalLayout detaches
 * itself, then measures the screen width in dp from system display metrics. It picks a height from
 * width bands, clamped by the screen height read through the activity, and falls back to the
 * standard banner when that height is unavailable. It sets the ad unit id and size before loading
 * a request from the supplied builder.
 */
package app.focustimer.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Objects;

import net.garvotec.android.apps.focustimer.R;

public final class BannerAdSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FrameLayout layout;
    public final Activity activity;
    public final AdView adView;
    public final AdRequest.Builder adRequestBuilder;

    public BannerAdSizeListener(
            FrameLayout layout, Activity activity, AdView adView, AdRequest.Builder adRequestBuilder) {

        this.layout = layout;
        this.activity = activity;
        this.adView = adView;
        this.adRequestBuilder = adRequestBuilder;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first means sizing and loading happen once, even though global layout
        // fires again on later layout passes.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        final int densityWidthOfTheScreen = getDensityWidthOfTheScreen();
        final AdSize adSize = getAdSize(densityWidthOfTheScreen);

        final AdSize adSizeToUse = chooseAdSize(adSize);

        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        adView.setAdSize(adSizeToUse);
        adView.loadAd(adRequestBuilder.build());
    }

    private AdSize chooseAdSize(AdSize adSize) {
        AdSize adSizeToUse = adSize;
        // INVALID comes only from the -1 height path of getAdSize; any computed size passes
        // through unchanged.
        if (Objects.equals(adSize, AdSize.INVALID)) {
            adSizeToUse = AdSize.BANNER;
        }
        return adSizeToUse;
    }

    // Banner height scales with the screen width, capped at 15% of the screen height
    // (never more than 90) and never below 50.
    private AdSize getAdSize(final int densityWidthOfTheScreen) {

        final int densityHeightOfTheScreen = getDensityHeightOfTheScreen();

        AdSize adSize;

        // A height of -1 means it could not be read, and chooseAdSize then swaps INVALID for
        // BANNER.
        if (densityHeightOfTheScreen == -1) {
            adSize = AdSize.INVALID;

        } else {
            // Example: a 640dp tall screen gives round(96) = 96, which is then limited to 90.
            final int availableHeight = Math.min(90, Math.round(densityHeightOfTheScreen * 0.15f));
            final int height;

            if (densityWidthOfTheScreen > 655) {
                // Example: 700dp wide gives round(700 / 728 * 90) = round(86.5) = 87.
                height = Math.round(densityWidthOfTheScreen / 728f * 90f);

            } else if (densityWidthOfTheScreen > 632) {
                height = 81;

            } else if (densityWidthOfTheScreen > 526) {
                // Example: 600dp wide gives round(600 / 468 * 60) = round(76.9) = 77.
                height = Math.round(densityWidthOfTheScreen / 468f * 60f);

            } else if (densityWidthOfTheScreen > 432) {
                height = 68;

            } else {
                // Example: 360dp wide gives round(56.25) = 56, which is under the 90 cap and so
                // stays unchanged.
                height = Math.round(densityWidthOfTheScreen / 320f * 50f);
            }

            // The floor of 50 is applied last, so it wins over the cap: a 300dp tall screen gives
            // a cap of 45, yet the height still comes out as 50.
            adSize = new AdSize(
                    densityWidthOfTheScreen, Math.max(Math.min(height, availableHeight), 50));
        }
        return adSize;
    }

    private int getDensityWidthOfTheScreen() {
        final int widthPx = Resources.getSystem().getDisplayMetrics().widthPixels;
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // The cast truncates: 1080px at density 2.75 is 392.7, giving 392dp.
        return (int) (widthPx / density);
    }

    // Returns -1 when the screen height cannot be determined.
    private int getDensityHeightOfTheScreen() {
        final Context context = activity;
        if (context == null) {
            return -1;
        }
        final Context applicationContext = context.getApplicationContext();
        // Falls back to the activity's own resources if no application context is returned.
        final Resources resources = (applicationContext != null ? applicationContext : context).getResources();
        if (resources == null) {
            return -1;
        }
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null || resources.getConfiguration() == null) {
            return -1;
        }
        return Math.round(displayMetrics.heightPixels / displayMetrics.density);
    }

}
