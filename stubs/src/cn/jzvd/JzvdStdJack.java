// Stand-in for JiaoZiVideoPlayer's customised JzvdStdJack (not served): JzvdStd with a share button, a buy overlay that ends a free preview, and a duration label.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JzvdStdJack extends JzvdStd {
    /** Share button in the top bar; hidden unless a screen shows it. */
    public ImageView share;
    /** Overlay shown when a preview reaches its free time; it covers the player controls. */
    public FrameLayout gotobuy_frame;
    /** Buttons on the overlay: f1 shares, e1 buys. */
    public TextView f1, e1;
    private boolean preview;
    private int freeTime;

    public JzvdStdJack(Context context) {
        super(context);
    }

    public JzvdStdJack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        share = new ImageView(context);
        share.setImageResource(android.R.drawable.ic_menu_share);
        share.setVisibility(View.GONE);
        topContainer.addView(share);
        gotobuy_frame = new FrameLayout(context);
        gotobuy_frame.setBackgroundColor(0xCC000000);
        gotobuy_frame.setClickable(true);
        gotobuy_frame.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        f1 = button(context, "分享");
        e1 = button(context, "购买");
        buttons.addView(f1);
        buttons.addView(e1);
        gotobuy_frame.addView(buttons, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        addView(gotobuy_frame, new FrameLayout.LayoutParams(-1, -1));
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(40, 20, 40, 20);
        return button;
    }

    /** mode 1 plays a preview of freeTime seconds, then pauses and shows the buy overlay; mode 0 plays in full. */
    public void setUp(String url, String title, int freeTime, int mode) {
        setUp(url, title, freeTime, mode, JZMediaSystem.class);
    }

    public void setUp(String url, String title, int freeTime, int mode, Class mediaInterfaceClass) {
        this.preview = mode == 1;
        this.freeTime = freeTime;
        gotobuy_frame.setVisibility(View.GONE);
        setUp(new JZDataSource(url, title), SCREEN_NORMAL, mediaInterfaceClass);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (preview && state == STATE_PLAYING && position >= freeTime * 1000L) {
            mediaInterface.pause();
            onStatePause();
            gotobuy_frame.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the video's length before it plays: seconds ("95") as "01:35", other text as it is. */
    public void setDuration(String duration) {
        try {
            totalTimeTextView.setText(JZUtils.stringForTime((long) (Double.parseDouble(duration) * 1000)));
        } catch (RuntimeException e) {
            totalTimeTextView.setText(duration);
        }
    }
}
