/*
 * Resizes the activity's first content child when the soft keyboard covers the screen. When the
 * keyboard goes away it restores the full height and hides navigation through MF.hideNav. A global
 * layout listener compares the visible display frame with the root view's height on each layout
 * pass and acts only when the visible height has changed.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dorvafen.mfsdk.base.MF;

public class SoftKeyboardResizer 
{
	public Activity activity;
	public View contentView;
	public int lastVisibleHeight;
	public FrameLayout.LayoutParams layoutParams;

  public SoftKeyboardResizer(Activity activity)
	{
		this.lastVisibleHeight = 0;
		this.activity = activity;
		this.contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
		this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
			public void onGlobalLayout()
      {
			  Rect r = new Rect();
			  SoftKeyboardResizer.this.contentView.getWindowVisibleDisplayFrame(r);
			  int visibleHeight = r.bottom - r.top;
			  if (visibleHeight != SoftKeyboardResizer.this.lastVisibleHeight)
        {
				  int rootViewHeight = SoftKeyboardResizer.this.contentView.getRootView().getHeight();
				  // For example, with a root of 2000 and a visible height of 1200, the difference
				  // of 800 exceeds 500, so the height becomes 1200; a visible height of 1900 gives
				  // 100, so the height returns to 2000.
				  int heightDifference = rootViewHeight - visibleHeight;
				  // Keyboard is shown when it covers more than a quarter of the screen
				  if (heightDifference > rootViewHeight / 4)
          {
					  SoftKeyboardResizer.this.layoutParams.height = rootViewHeight - heightDifference;
				  }
          else
          {
					  SoftKeyboardResizer.this.layoutParams.height = rootViewHeight;
            MF.hideNav(SoftKeyboardResizer.this.activity);
				  }

          SoftKeyboardResizer.this.contentView.requestLayout();
					// Remembering the height stops the layout requested just above from triggering
					// the same resize again.
					SoftKeyboardResizer.this.lastVisibleHeight = visibleHeight;
				}
			}
		});

    // The listener writes its height into this same LayoutParams object, which belongs to the
    // content view.
    this.layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
	}
}
