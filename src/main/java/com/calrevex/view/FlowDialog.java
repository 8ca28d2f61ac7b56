/*
 * Shows a small "+1" bubble in a fixed 200 by 200 pixel window placed next to a given view. The
 * window and the bubble point down or up depending on whether the view sits in the top quarter of
 * the screen. When the dialog is shown, onShow starts the matching animation, and the dialog
 * cancels itself when that animation ends.
 */
package com.calrevex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.unicom.R;

public class FlowDialog extends Dialog implements DialogInterface.OnShowListener, Animation.AnimationListener {
    /**
     * Direction of the bubble's animation. The constructor sets it and onShow reads it.
     */
    enum Direction{
        UP,
        DOWN, 
    }
    private TextView animationView = null;
    private Activity context = null;
    /**
     * Window size in raw pixels, used both for placement and for the window layout params.
     */
    private final int dialogWidth = 200;
    private final int dialogHeight = 200;
    private Direction direction = Direction.UP;
    
    public FlowDialog(Activity context,View v){
        super(context, R.style.FlowDiaLog);
        LinearLayout layout = new LinearLayout(context);
        
        animationView = new TextView(context);
        animationView.setBackgroundResource(R.drawable.reply_down_dialog_bg);
        animationView.setTextColor(context.getResources().getColor(R.color.white));
        animationView.setGravity(Gravity.CENTER);
        animationView.setText("+1");
        animationView.setTextSize(12);
        animationView.setPadding(10, 5, 10, 10);

        this.setOnShowListener(this);
        this.context = context;
        
        int left[] = new int[2];
        // Screen coordinates of the anchor view; the window is placed relative to them.
        v.getLocationOnScreen(left);
        
        DisplayMetrics dm = new DisplayMetrics(); 
        context.getWindowManager().getDefaultDisplay().getMetrics(dm); 
        int width = dm.widthPixels; 
        int height = dm.heightPixels;
        
        int x = left[0];
        int y = left[1];
        
        // Anchors in the top quarter animate downward from the anchor. For example, on a 1920 px
        // tall screen the limit is 480, so an anchor at y 300 gives DOWN.
        if(y < height/4){
            direction = Direction.DOWN;
            layout.setGravity(Gravity.TOP);
            animationView.setBackgroundResource(R.drawable.reply_up_dialog_bg);
            animationView.setPadding(10, 10, 10, 5);
        }else{
            direction = Direction.UP;
            // The window is moved up by its own height so its bottom edge sits at the anchor. For
            // example, an anchor at y 1000 puts the window top at 800.
            y = y - dialogHeight;
            layout.setGravity(Gravity.BOTTOM);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(animationView,params);
        
        this.setContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        
        // With TOP | LEFT gravity, lp.x and lp.y are offsets from the screen's top-left corner,
        // which is why raw screen coordinates work here.
        w.setGravity(Gravity.TOP | Gravity.LEFT);
        lp.x=x+10;
        lp.y=y;
        lp.width=dialogWidth;
        lp.height=dialogHeight;
        
        lp.alpha=1.0f;
        w.setAttributes(lp);
    }
    
    @Override
    public void onShow(DialogInterface dialog) {
        Animation anim = null;
        // Picks the animation that matches the direction chosen in the constructor.
        if(Direction.UP.compareTo(this.direction) == 0){
            anim= AnimationUtils.loadAnimation(context, R.anim.flow_dialog_up);
        }else if(Direction.DOWN.compareTo(this.direction) == 0){
            anim= AnimationUtils.loadAnimation(context, R.anim.flow_dialog_down);
        }else {
            anim= AnimationUtils.loadAnimation(context, R.anim.flow_dialog_up);
        }
        anim.setAnimationListener(this);
        animationView.startAnimation(anim);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Closing here means the dialog stays open only as long as the animation runs.
        this.cancel();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
