/*
 * Shows one toast-style overlay window at the top of the current React activity and styles it from
 * a SelreRoToastBean. init must run first to store the context; the first showFloatView inflates
 * float_layout, caches its child views in static fields and adds it to the window manager, while
 * later calls restyle the same views. setViewParams sets texts, colours, margins, the icon and the
 * progress bar, then setViewLayout arranges icon, progress bar and description from their three
 * alignment values. All state is static and shared, so cancelFloatView removes the window and
 * clears mFloatLayout, which makes the next show inflate and add it again.
 */
package com.selrero.yuanxinkit.utils;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.OrientedDrawable;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.selrero.yuanxinkit.R;
import com.selrero.yuanxinkit.bean.SelreRoToastBean;

public class FloatViewUtil {

    /**
     * Taken from the current activity on the first show and kept, because cancelFloatView needs
     * the same manager to remove the view.
     */
    static WindowManager mWindowManager;
    static LinearLayout mFloatLayout;   //the view of float window
    static LinearLayout message_layout;  //the view of float window
    static TextView txt_title;
    static TextView textView;
    static ImageView imageView;
    static RelativeLayout context_relative;
    static RelativeLayout title_relative;
    static ProgressBar progressBar;
    /**
     * Held so the next show can cancel a timer that is still running.
     */
    static FloatCancelTask floatCancelTask;   //close the float window
    static ReactApplicationContext mContext;
    /**
     * Created with no Looper, so it binds to the looper of the thread that builds it in
     * setViewParams; a null drawable in the message leaves the current image as it is.
     */
    static class ImageCallBackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Drawable drawable = (Drawable) msg.obj;
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }
    /**
     * Replaced on every showFloatView; the click listeners read it at tap time, so a tap resolves
     * the promise of the latest show.
     */
    static Promise userPromise;

    /**
     * Must run before showFloatView and getDrawable, which both read the current activity through
     * this context.
     */
    public static void init(ReactApplicationContext context){
        mContext=context;
    }

    /**
     * Maps 0 to left, 1 to horizontal centre and 2 to right of the parent; any other value adds no
     * rule. For example, alignment 2 adds ALIGN_PARENT_RIGHT.
     */
    static void setViewAlignment(RelativeLayout.LayoutParams imageViewLayoutParams,int alignment){
        switch (alignment){
            case 0:
                imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,1);
                break;
            case 1:
                imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
                break;
            case 2:
                imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
                break;
        }
    }

    /**
     * Needs the views cached by showFloatView. Color.parseColor throws IllegalArgumentException on
     * a colour string it can't parse, so each of the three colour fields must hold a valid colour.
     */
    static void setViewParams(SelreRoToastBean selreRoToastBean){
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) txt_title
                .getLayoutParams();
        setViewAlignment(relativeLayoutParams,selreRoToastBean.getTextAlignment());
        txt_title.setLayoutParams(relativeLayoutParams);
        txt_title.setTextSize(selreRoToastBean.getTitleFontSize());
        txt_title.setTextColor(Color.parseColor(selreRoToastBean.getTextColor()));
        txt_title.setText(selreRoToastBean.getTitle());
        textView.setText(selreRoToastBean.getDescription());
        textView.setTextColor(Color.parseColor(selreRoToastBean.getDesTextColor()));
        textView.setTextSize(selreRoToastBean.getDesFontSize());
        // Set again on every call, so the children fade and slide in each time the layout
        // animates.
        mFloatLayout.setLayoutAnimation(getAnimationController());
        message_layout.setBackgroundColor(Color.parseColor(selreRoToastBean.getBackgroundColor()));
        LinearLayout.LayoutParams linearLayout=(LinearLayout.LayoutParams)context_relative.getLayoutParams();
        LinearLayout.LayoutParams title_layout=(LinearLayout.LayoutParams)title_relative.getLayoutParams();
        // The single padding value becomes an equal margin on all four sides of both the title row
        // and the content row, for example padding 8 gives margins of 8, 8, 8, 8.
        linearLayout.setMargins(selreRoToastBean.getPadding(),selreRoToastBean.getPadding(),selreRoToastBean.getPadding(),selreRoToastBean.getPadding());
        title_layout.setMargins(selreRoToastBean.getPadding(),selreRoToastBean.getPadding(),selreRoToastBean.getPadding(),selreRoToastBean.getPadding());
        title_relative.setLayoutParams(title_layout);
        context_relative.setLayoutParams(linearLayout);

        // A style takes precedence over an image URL; a style other than the four names keeps
        // whatever image the view already held, and the view is still shown.
        if (selreRoToastBean.getStyle()!=null&&!selreRoToastBean.getStyle().isEmpty()){
            switch (selreRoToastBean.getStyle()){
                case "Success":
                    imageView.setImageResource(R.drawable.success);
                    break;
                case "Info":
                    imageView.setImageResource(R.drawable.info);
                    break;
                case "Error":
                    imageView.setImageResource(R.drawable.close);
                    break;
                case "Warning":
                    imageView.setImageResource(R.drawable.error);
                    break;
            }
            imageView.setVisibility(View.VISIBLE);
        }
        else if (selreRoToastBean.getImageUrl()!=null){
            Uri uri=Uri.parse(selreRoToastBean.getImageUrl());
            // Local content and file URIs are set on the view at once; all other URIs go through
            // the asynchronous Fresco pipeline.
            if(shouldResize(uri)){
                imageView.setImageURI(uri);

            }
            else {
                // Built here, on the thread that runs setViewParams, so the decoded drawable is
                // delivered to that thread's looper.
                final ImageCallBackHandler imageCallBackHandler=new ImageCallBackHandler();
                ImageRequest imageRequest=ImageRequestBuilder.newBuilderWithSource(uri).build();
                DataSource<CloseableReference<CloseableImage>> dataSource= Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
                // Callbacks run on the UI thread through UiThreadImmediateExecutorService, and the
                // drawable still passes through the handler before it reaches imageView.
                dataSource.subscribe(
                        new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                            @Override
                            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                CloseableReference<CloseableImage> ref = dataSource.getResult();
                                if (ref != null) {
                                    Drawable drawable=getDrawable(ref);
                                    Message message=new Message();
                                    message.obj=drawable;
                                    imageCallBackHandler.sendMessage(message);
                                }
                                dataSource.close();
                            }

                            @Override
                            public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                dataSource.close();
                            }

                            @Override
                            public void onProgressUpdate(
                                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                            }
                        },
                        UiThreadImmediateExecutorService.getInstance());
            }

            // Made visible before a remote image arrives, so the view keeps its earlier drawable
            // until the handler sets the new one.
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setVisibility(View.GONE);
        }

        if (selreRoToastBean.getShowActivityIndicator()){
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
        // Runs after visibility is set, so the alignment rules apply to the views in their final
        // state.
        setViewLayout(selreRoToastBean);
    }
    /**
     * Turns a decoded Fresco reference into a drawable with the current activity's resources.
     * checkState throws IllegalStateException on an invalid reference, and any image other than a
     * static bitmap throws UnsupportedOperationException. For example, a rotation angle of 90
     * wraps the bitmap in an OrientedDrawable, while 0 or -1 returns the plain BitmapDrawable.
     */
    static Drawable getDrawable(CloseableReference<CloseableImage> imageReference){
        Drawable result = null;
        Preconditions.checkState(CloseableReference.isValid(imageReference));
        CloseableImage closeableImage = imageReference.get();
        if (closeableImage instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImage;
            BitmapDrawable bitmapDrawable = new BitmapDrawable(
                    mContext.getCurrentActivity().getResources(), closeableStaticBitmap.getUnderlyingBitmap());
            // -1 means the rotation angle is unknown
            if (closeableStaticBitmap.getRotationAngle() == 0 ||
                    closeableStaticBitmap.getRotationAngle() == -1) {
                result = bitmapDrawable;
            } else {
                result = new OrientedDrawable(bitmapDrawable, closeableStaticBitmap.getRotationAngle());
            }
        } else {
            throw new UnsupportedOperationException("Unrecognized image class: " + closeableImage);
        }
        return result;
    }

    /**
     * True for content and file scheme URIs, which Fresco's UriUtil recognises by scheme.
     */
    private static boolean shouldResize(Uri uri) {
        return UriUtil.isLocalContentUri(uri) || UriUtil.isLocalFileUri(uri);
    }

    /**
     * Places description, icon and progress bar inside context_relative by comparing their three
     * alignment values: all equal chains them side by side, all different aligns each on its own,
     * and exactly two equal goes through setGravityView for that pair.
     */
    private static void setViewLayout(SelreRoToastBean selreRoToastBean){
        RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) textView
                .getLayoutParams();
        RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        RelativeLayout.LayoutParams progressBarLayoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // A reused layout still holds the previous toast's rules, which go first.
        for (int verb = 0; verb < textViewLayoutParams.getRules().length; verb++) {
            // The loop bound comes from the description's rule array; all three params are
            // RelativeLayout params and so have the same number of rule slots.
            textViewLayoutParams.removeRule(verb);
            imageViewLayoutParams.removeRule(verb);
            progressBarLayoutParams.removeRule(verb);
        }
        // Reset to FILL on each call so the gravity of an earlier toast doesn't carry over.
        context_relative.setGravity(Gravity.FILL);
        if (selreRoToastBean.getActivityIndicatorAlignment()==selreRoToastBean.getDesTextAlignment()
                &&selreRoToastBean.getDesTextAlignment()==selreRoToastBean.getImageAlignment()){
            if (selreRoToastBean.getDesTextAlignment()==0){
                // All left: the progress bar sits at the left edge, then the icon to its right,
                // then the text to the icon's right.
                context_relative.setGravity(Gravity.LEFT);
                setViewAlignment(progressBarLayoutParams,selreRoToastBean.getDesTextAlignment());
                imageViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,progressBar.getId());
                textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,imageView.getId());
            }
            else if (selreRoToastBean.getDesTextAlignment()==1){
                // All centred: the text is anchored in the centre, with the icon to its left and
                // the progress bar left of the icon.
                context_relative.setGravity(Gravity.CENTER);
                setViewAlignment(textViewLayoutParams,selreRoToastBean.getDesTextAlignment());
                imageViewLayoutParams.addRule(RelativeLayout.LEFT_OF,textView.getId());
                progressBarLayoutParams.addRule(RelativeLayout.LEFT_OF,imageView.getId());
            }
            else {
                context_relative.setGravity(Gravity.RIGHT);
                setViewAlignment(textViewLayoutParams,selreRoToastBean.getDesTextAlignment());
                imageViewLayoutParams.addRule(RelativeLayout.LEFT_OF,textView.getId());
                progressBarLayoutParams.addRule(RelativeLayout.LEFT_OF,imageView.getId());
            }
        }
        else if (selreRoToastBean.getActivityIndicatorAlignment()!=selreRoToastBean.getDesTextAlignment()&&
                selreRoToastBean.getActivityIndicatorAlignment()!=selreRoToastBean.getImageAlignment()&&
                selreRoToastBean.getDesTextAlignment()!=selreRoToastBean.getImageAlignment()){
            setViewAlignment(textViewLayoutParams,selreRoToastBean.getDesTextAlignment());
            setViewAlignment(imageViewLayoutParams,selreRoToastBean.getImageAlignment());
            setViewAlignment(progressBarLayoutParams,selreRoToastBean.getActivityIndicatorAlignment());
        }
        else if (selreRoToastBean.getActivityIndicatorAlignment()==selreRoToastBean.getDesTextAlignment()){
            setGravityView(progressBarLayoutParams,
                    textViewLayoutParams,
                    selreRoToastBean.getActivityIndicatorAlignment(),
                    selreRoToastBean.getDesTextAlignment(),
                    progressBar.getId(),
                    textView.getId());
        }
        else if (selreRoToastBean.getActivityIndicatorAlignment()==selreRoToastBean.getImageAlignment()){
            setGravityView(progressBarLayoutParams,
                    imageViewLayoutParams,
                    selreRoToastBean.getActivityIndicatorAlignment(),
                    selreRoToastBean.getImageAlignment(),
                    progressBar.getId(),
                    imageView.getId());
        }
        else{
            setGravityView(imageViewLayoutParams,
                    textViewLayoutParams,
                    selreRoToastBean.getImageAlignment(),
                    selreRoToastBean.getDesTextAlignment(),
                    imageView.getId(),
                    textView.getId());
        }
        // Writing the params back makes each view lay out with its new rules.
        textView.setLayoutParams(textViewLayoutParams);
        imageView.setLayoutParams(imageViewLayoutParams);
        progressBar.setLayoutParams(progressBarLayoutParams);
    }

    /**
     * Places two views that share an alignment. Despite their names, progressBarId is the id of
     * the first params' view and imageViewId the id of the second's, as every caller passes them.
     * For 0 the first view goes to the left edge and the second to its right; for 1 or 2 the
     * second view is aligned and the first sits to its left; other values add no rule.
     */
    private static void setGravityView(RelativeLayout.LayoutParams gravityViewLayoutParams,
                                       RelativeLayout.LayoutParams otherViewLayoutParams,
                                       int gravityValue,
                                       int valueToCompare,
                                       int progressBarId,
                                       int imageViewId){
        switch (gravityValue){
            case 0:
                setViewAlignment(gravityViewLayoutParams,gravityValue);
                otherViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,progressBarId);
                break;
            case 1:
            case 2:
                setViewAlignment(otherViewLayoutParams,valueToCompare);
                gravityViewLayoutParams.addRule(RelativeLayout.LEFT_OF,imageViewId);
                break;
        }
    }

    /**
     * The first call, or the first after cancelFloatView, builds and attaches the window; later
     * calls only restyle the attached views and then rewire the tap behaviour and timer.
     */
    public static void showFloatView(SelreRoToastBean selreRoToastBean, Promise promise) {
        userPromise=promise;
        if (mFloatLayout == null) {
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            // Needs a current activity; without one this and the inflater below can't be reached.
            mWindowManager = mContext.getCurrentActivity().getWindowManager();
            //设置 LayoutParams(全局变量）相关参数
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;   // 悬浮窗口类型
            wmParams.format = PixelFormat.RGBA_8888;   //图片格式，背景透明
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;   //不获取焦点
            wmParams.gravity = Gravity.TOP;   // 调整悬浮窗口至顶部
            //设置悬浮窗口长宽数据
            wmParams.x = 0;
            wmParams.y = 0;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            LayoutInflater inflater = mContext.getCurrentActivity().getLayoutInflater();

            //获取浮动窗口视图所在布局
            mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
            message_layout=(LinearLayout)mFloatLayout.findViewById(R.id.message_layout);
            txt_title = (TextView) mFloatLayout.findViewById(R.id.txt_title);
            textView = (TextView) mFloatLayout.findViewById(R.id.win_text);
            imageView=(ImageView)mFloatLayout.findViewById(R.id.imageView);
            context_relative=(RelativeLayout)mFloatLayout.findViewById(R.id.context_relative);
            title_relative=(RelativeLayout)mFloatLayout.findViewById(R.id.title_relative);
            progressBar=(ProgressBar)mFloatLayout.findViewById(R.id.progressBar3);

            //Replace Text
            setViewParams(selreRoToastBean);

            mWindowManager.addView(mFloatLayout, wmParams);  //创建浮动窗口

        }
        else {
            setViewParams(selreRoToastBean);
        }

        // When interaction is forced, tapping dismisses the overlay and resolves, and no timer is
        // started; otherwise tapping resolves the promise and a timed cancel task closes it. The
        // timer of an earlier toast stops, so it can't close this one.
        if (floatCancelTask != null) {
            floatCancelTask.cancel(true);
        }
        if (selreRoToastBean.getForceUserInteraction()) {
            message_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The overlay is removed before the promise resolves, so a second tap can't
                    // reach the detached view.
                    FloatViewUtil.cancelFloatView();
                    userPromise.resolve("success");
                }
            });
        } else {
            message_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    userPromise.resolve("success");
                }
            });

            // A new timer with the toast's interval starts for each non-forced show.
            floatCancelTask = new FloatCancelTask(selreRoToastBean.getTimeInterval());
            floatCancelTask.execute();
        }
    }

    /**
     * The view is removed only when both the manager and the layout exist. mFloatLayout is cleared
     * in every case, so the next show inflates and adds a fresh window. The other cached view
     * fields keep pointing at the old views until then.
     */
    public static void cancelFloatView(){

        if (mWindowManager != null && mFloatLayout!=null) {
            mWindowManager.removeView(mFloatLayout);
        }
        mFloatLayout = null;
    }

    /**
     * Builds the entry animation for the layout's children. The fade from 0 to 1 alpha takes 50 ms
     * and the slide from one own height above down into place takes 100 ms. With delay 0.5 each
     * child starts half the set's duration after the previous one, that is 50 ms apart.
     */
    static LayoutAnimationController getAnimationController() {

        int duration = 100;

        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration / 2);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        return new LayoutAnimationController(set, 0.5f);
    }
}
