// Stand-in for Vitamio's MediaController: Vitamio is a native player that no registry serves. It
// shows no controls.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;

public class MediaController {
	public MediaController(Context context) {
	}

	public void setAnchorView(View view) {
	}
}
