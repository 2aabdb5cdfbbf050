/*
 * Callback interface that receives a list position and its ProgressBar.
 */
package com.teltezo.gytv.down;

import android.widget.ProgressBar;

public interface ExDownOnclikListener {
	public void downOnclikLstener(int position, ProgressBar progressBar);
}
