/*
 * Measures children so each fills a box shaped by the host GameScreen's two aspect values and
 * centred inside this layout with a top or left margin. The parent size comes from the incoming
 * measure specs, and the new layout params are set before the normal RelativeLayout measure pass.
 */
package app.consent;

import android.view.View;
import android.widget.RelativeLayout;

public class AspectRatioLayout extends RelativeLayout {
    public GameScreen host;

    public AspectRatioLayout(GameScreen host) {
        super(host.getContext());
        this.host = host;
    }

    // Sizes every child to the host's aspect ratio, centred by margins
    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int i = 0;
        while (i < childCount) {
            View child = getChildAt(i);
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Height that keeps the ratio at full width; e.g. aspect values 3 and 4 with a 400x600
            // spec give 3*400/4 = 300, so margTop becomes (600-300)/2 = 150.
            int fitHeight = this.host.getAspectWidth() * width / this.host.getAspectHeight();
            int margLeft;
            int margTop;
            if (fitHeight < height) {
                margTop = (height - fitHeight) / 2;
                margLeft = 0;
            } else if (fitHeight > height) {
                // Too tall: keep the full height and shrink the width instead, splitting the
                // leftover width into a left margin.
                int fitWidth = this.host.getAspectHeight() * height / this.host.getAspectWidth();
                margLeft = (width - fitWidth) / 2;
                margTop = 0;
                width = fitWidth;
                fitHeight = height;
            } else {
                fitHeight = height;
                margLeft = 0;
                margTop = 0;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, fitHeight);
            lp.leftMargin = margLeft;
            lp.topMargin = margTop;
            child.setLayoutParams(lp);
            i++;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
