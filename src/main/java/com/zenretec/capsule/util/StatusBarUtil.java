package com.zenretec.capsule.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏相关操作
 * */
public class StatusBarUtil {

    /**
     * Attempts to make the status bar completely transparent.
     *
     * @param window the window
     * @return true if successful
     */
    public static boolean makeStatusBarTransparent(Window window) {
        // Defaults to dark icons.
        return makeStatusBarTransparentWithIcons( window, true );
    }

    /**
     * Attempts to make the status bar completely transparent and adjust the status bar icons.
     *
     * @param window the window
     * @param darkStatusBar true for dark icons, false for light icons
     * @return true if successful
     */
    public static boolean makeStatusBarTransparentWithIcons( Window window, boolean darkStatusBar ) {
        // Acts only on API 23 and above. Below that it returns false and changes nothing.
        if(supportsDarkStatusBar()) {
            // "#00000000" is ARGB with zero alpha, so the bar is fully transparent.
            setStatusBarColorHex( window, "#00000000", darkStatusBar );
            View decorView = window.getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            int addOptions = 0;
            // setDarkStatusBarIcons, called just above, clears LAYOUT_FULLSCREEN. These flags must
            // be added after it, or content would no longer draw under the status bar.
            addOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            addOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= addOptions;
            decorView.setSystemUiVisibility(uiOptions);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Attempts to set the status bar to a particular color.  You can use any valid color-parsable
     * string.  This method attempts to adjust the status bar icons to the color.
     *
     * @param window the window
     * @param color the particular color to set the status bar
     * @return true if successful
     */
    public static boolean setStatusBarColorHex(Window window, String color, boolean darkStatusBar){
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return setStatusBarColorWithIcons( window, Color.parseColor( color ), darkStatusBar );
    }

    /**
     * Attempts to set the status bar to a color, adjusting the status bar icons with respect to the
     * color to be visible.
     *
     * @param window the window
     * @param color the particular color to set the status bar
     * @param darkStatusBar true for dark icons, false for light icons
     * @return true if successful
     */
    public static boolean setStatusBarColorWithIcons(Window window, int color, boolean darkStatusBar) {
        if(supportsDarkStatusBar()) {
            setStatusBarColor( window, color );
            setDarkStatusBarIcons(window, darkStatusBar);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Attempts to set the status bar to a color.  No attempt is made to adjust the icons to the color.
     *
     * @param window the window
     * @param color the particular color to set the status bar
     * @return true if successful
     */
    public static boolean setStatusBarColor(Window window, int color) {
        if(supportsDarkStatusBar()) {
            // setStatusBarColor only takes effect with the translucent flag cleared and
            // DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Attempts to adjust the status bar color with respect to dark or light status bar icons.
     *
     * @param window the window
     * @param darkStatusBar true for dark icons, false for light icons
     * @return true if successful
     */
    @TargetApi(23)
    public static boolean setDarkStatusBarIcons(Window window,boolean darkStatusBar) {
        if(supportsDarkStatusBar()) {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Clears LAYOUT_FULLSCREEN, so content sits below the bar unless a caller adds it back
            // afterwards.
            systemUiVisibility = (systemUiVisibility & ~ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN )
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR makes the icons dark. Clearing it makes them
                // light.
                if( darkStatusBar )
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                else
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
            return true;
        }else {
            return false;
        }
    }

    /**
     * This API 23 check gates every method in this class.
     */
    public static boolean supportsDarkStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns the height in pixels, or -1 when the platform has no status_bar_height resource.
     */
    public static int getStatusBarHeight( Resources resources ) {
        int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            result = -1;
        }
        return result;
    }

    public static void applyStatusBarPadding( Resources res , View view ) {
        int height = getStatusBarHeight( res );
        // The height is added to the existing top padding, so each call adds it again. A -1 result
        // leaves padding unchanged.
        if( height > 0 )
            view.setPadding( view.getPaddingLeft(), view.getPaddingTop() + height,view.getPaddingRight(),view.getPaddingBottom() );
    }
}
