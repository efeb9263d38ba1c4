/*
 * Supplies the view to capture for a share, and a capture delay that is used only when it is
 * positive.
 */
package cn.briletia.violation.activity.vio;

import android.view.View;

public interface ScreenshotSource {

	View getShareView();

	int getDelay();
}
