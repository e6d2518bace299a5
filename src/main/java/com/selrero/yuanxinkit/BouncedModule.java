package com.selrero.yuanxinkit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.selrero.yuanxinkit.adapter.BouncedAdapter;
import com.selrero.yuanxinkit.bean.ShareList;
import com.selrero.yuanxinkit.bean.ShareMap;
import com.selrero.yuanxinkit.bean.ShareMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Native module that shows a share popup; the promise resolves only when an item is tapped, with
 * the tapped item's name.
 */
public class BouncedModule extends ReactContextBaseJavaModule {

    private BouncedAdapter mAdapter;
    /**
     * PopupWindow对象
     */
    private PopupWindow popupWindow;
    private static String TAG = "BouncedModule";


    /**
     * 弹框高度（dp）
     */
    private int PoP_Height;
    private RecyclerView mRecyclerView;
    private List<String> mDatas;

    public BouncedModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void showShareView(final ReadableMap data, final Promise promise) {

        Gson gson = new Gson();
        // The same bridge map is parsed twice: once as ShareMap for the layout settings, and again
        // at 67 as ShareList for the items. Both read the top-level NativeMap key.
        ShareMap SharePattern = gson.fromJson(String.valueOf(data), ShareMap.class);
        final int maxLine = SharePattern.getNativeMap().getLayout().getMaxLine();
        int maxColume = SharePattern.getNativeMap().getLayout().getMaxColume();
        int ScrollDirection = SharePattern.getNativeMap().getLayout().getScrollDirection();
        int ContentModel = SharePattern.getNativeMap().getLayout().getContentModel();
        int CornerRadius = SharePattern.getNativeMap().getLayout().getCornerRadius();
        int TheLengthToSide = SharePattern.getNativeMap().getLayout().getTheLengthToSide();

        ShareList ShareList = gson.fromJson(String.valueOf(data), ShareList.class);
        final List<ShareMessage> listItems = ShareList.getNativeMap().getItems();

        for (int i = 0; i < listItems.size(); i++) {
            String ShareName = listItems.get(i).getName();
            String Title = listItems.get(i).getTitle();
            String ImageSource = listItems.get(i).getImageSource();
        }


        // Inflating with a null parent means the root layout params are ignored, so the popup's
        // width and height below decide its size.
        View popupWindow_view = LayoutInflater.from(getCurrentActivity()).inflate(
                R.layout.share_recyclerview, null);
        // mDatas holds characters 65 to 121, but nothing in this method reads it after the fill.
        mDatas = new ArrayList<String>();
        for (int i = 65; i < 122; i++) {
            mDatas.add("" + (char) i);
        }
        mRecyclerView = (RecyclerView) popupWindow_view.findViewById(R.id.id_recyclerview);
        mAdapter = new BouncedAdapter(getCurrentActivity(), listItems);


//        判断scroll的方向
        if (ScrollDirection == 0) {
            // Four or fewer items, or a maxLine of 1, fit in a 100dp popup; anything else gets
            // 200dp.
            if (listItems.size() <= 4) {
                PoP_Height = 100;
            } else if (maxLine == 1) {
                PoP_Height = 100;
            } else {
                PoP_Height = 200;
            }
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(maxColume,

                    StaggeredGridLayoutManager.VERTICAL));
        } else if (ScrollDirection == 1) {
            PoP_Height = 100;
            int HorizontalCol = 1;
            if (listItems.size() <= 4) {
                HorizontalCol = 1;
            } else if (maxLine <= 1) {
                HorizontalCol = 1;
            } else {
                PoP_Height = 200;
                HorizontalCol = 2;
            }
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(HorizontalCol,

                    StaggeredGridLayoutManager.HORIZONTAL));
        }

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickLitener(new BouncedAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {

                // position indexes the same listItems list that was given to the adapter, so the
                // two must stay the same list.
                String ShareName = listItems.get(position).getName();
                WritableMap event = Arguments.createMap();
                event.putString("Name", ShareName);
                // A promise settles only once, so a later tap cannot change the result. Dismissing
                // the popup without a tap leaves the promise unsettled.
                promise.resolve(event);
                popupWindow.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Toast.makeText(getCurrentActivity(), position + " long click", Toast.LENGTH_SHORT).show();
            }
        });

        popupWindow = new PopupWindow(getCurrentActivity());
        popupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // PoP_Height is in dp; Dp2Px turns it into pixels for the current screen density.
        popupWindow.setHeight(Dp2Px(getCurrentActivity(), PoP_Height));
        popupWindow.setContentView(popupWindow_view);
        // 可触摸
        popupWindow.setTouchable(true);
        // 设置背景，不然无法实现点击弹框外，弹框消失
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getCurrentActivity(), R.drawable.cornerradius));
        // 设置点击弹框外部，弹框消失
        popupWindow.setOutsideTouchable(true);
        //设置点击事件监听
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            //点击事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return false;
            }
        });
        // ContentModel 0, 1 and 2 anchor the popup at the bottom, center or top. Any other value
        // never shows the popup.
        if (ContentModel == 0) {
            // 显示位置为底部居中
            popupWindow.showAtLocation(new View(getCurrentActivity()), Gravity.BOTTOM, 0, 0);
        } else if (ContentModel == 1) {
            // 显示位置为中央
            popupWindow.showAtLocation(new View(getCurrentActivity()), Gravity.CENTER, 0, 0);
        } else if (ContentModel == 2) {
            // 显示位置为顶部
            popupWindow.showAtLocation(new View(getCurrentActivity()), Gravity.TOP, 0, 0);
        }

    }

    /**
     * 关闭popupWindow时恢复背景透明度
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }


    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getCurrentActivity().getWindow()
                .getAttributes();

        lp.alpha = bgAlpha;
        // 设置半透明效果
        getCurrentActivity().getWindow().setAttributes(lp);
    }


    /**
     * 把dp转化为px
     *
     * @param mcontext
     * @param dp
     * @return
     */
    public int Dp2Px(Context mcontext, float dp) {
        final float scale = mcontext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 100dp at
        // density 2.75 gives 275.5, which becomes 275.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, not under the class name.
        return "SelreRoPickerManager";
    }


}
