/*
 * Exposes to React Native a method that turns a share-sheet description from the bridge map into a
 * RecyclerView of share items inside a PopupWindow, and resolves the caller's promise with the
 * name of the tapped item. showShareView reads the layout numbers and the item list with Gson. It
 * then picks a vertical or horizontal staggered grid and a popup height from the item count and
 * maxLine, and shows the popup at the bottom, center or top. The popup and adapter are kept in
 * fields, so each call replaces the ones from the previous call, and the click listener dismisses
 * whichever popup the field holds when it fires.
 */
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
    private int popHeight;
    private RecyclerView mRecyclerView;
    private List<String> mDatas;

    public BouncedModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void showShareView(final ReadableMap data, final Promise promise) {

        Gson gson = new Gson();
        // The same bridge map is parsed twice: once as ShareMap for the layout settings, and again
        // as ShareList for the items. Both read the top-level NativeMap key.
        ShareMap shareMap = gson.fromJson(String.valueOf(data), ShareMap.class);
        // Layout settings come from NativeMap.Layout; if the map lacks either key, Gson leaves
        // getNativeMap() or getLayout() null and this line throws before anything is shown.
        final int maxLine = shareMap.getNativeMap().getLayout().getMaxLine();
        int maxColumn = shareMap.getNativeMap().getLayout().getMaxColume();
        int scrollDirection = shareMap.getNativeMap().getLayout().getScrollDirection();
        int contentModel = shareMap.getNativeMap().getLayout().getContentModel();
        int cornerRadius = shareMap.getNativeMap().getLayout().getCornerRadius();
        int theLengthToSide = shareMap.getNativeMap().getLayout().getTheLengthToSide();

        ShareList shareList = gson.fromJson(String.valueOf(data), ShareList.class);
        // The same list object feeds the adapter and the click listener, so a click position
        // indexes it directly.
        final List<ShareMessage> listItems = shareList.getNativeMap().getItems();

        View popupWindowView = LayoutInflater.from(getCurrentActivity()).inflate(
                R.layout.share_recyclerview, null);
        mDatas = new ArrayList<String>();
        for (int i = 65; i < 122; i++) {
            mDatas.add("" + (char) i);
        }
        mRecyclerView = (RecyclerView) popupWindowView.findViewById(R.id.id_recyclerview);
        mAdapter = new BouncedAdapter(getCurrentActivity(), listItems);


//        判断scroll的方向
        if (scrollDirection == 0) {
            // Vertical: four or fewer items, or maxLine exactly 1, fit in 100 dp, otherwise 200
            // dp; for example 6 items with maxLine 2 give 200 dp, with maxColumn columns across.
            if (listItems.size() <= 4) {
                popHeight = 100;
            } else if (maxLine == 1) {
                popHeight = 100;
            } else {
                popHeight = 200;
            }
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(maxColumn,

                    StaggeredGridLayoutManager.VERTICAL));
        } else if (scrollDirection == 1) {
            popHeight = 100;
            // Horizontal: the span count is the number of rows, and it is 2, with 200 dp, only
            // when there are more than four items and maxLine is above 1; so 6 items with maxLine
            // 3 still get just 2 rows.
            int horizontalCol = 1;
            if (listItems.size() <= 4) {
                horizontalCol = 1;
            } else if (maxLine <= 1) {
                horizontalCol = 1;
            } else {
                popHeight = 200;
                horizontalCol = 2;
            }
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(horizontalCol,

                    StaggeredGridLayoutManager.HORIZONTAL));
        }

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BouncedAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Resolves with only the Name of the tapped item, then closes the popup;
                // popupWindow is assigned later in this call, before the popup can receive a tap.
                String shareName = listItems.get(position).getName();
                WritableMap event = Arguments.createMap();
                event.putString("Name", shareName);
                promise.resolve(event);
                popupWindow.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press only shows the position as a toast and leaves the promise pending.
                Toast.makeText(getCurrentActivity(), position + " long click", Toast.LENGTH_SHORT).show();
            }
        });

        popupWindow = new PopupWindow(getCurrentActivity());
        // Width wraps the grid; height is fixed to the dp value picked above.
        popupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // popHeight is in dp; dp2px turns it into pixels for the current screen density.
        popupWindow.setHeight(dp2px(getCurrentActivity(), popHeight));
        popupWindow.setContentView(popupWindowView);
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


                // Returning false lets every touch go on to the popup's normal handling, including
                // the outside-touch dismiss.
                return false;
            }
        });
        // contentModel 0, 1 and 2 anchor the popup at the bottom, center or top. Any other value
        // never shows the popup.
        if (contentModel == 0) {
            // 显示位置为底部居中
            popupWindow.showAtLocation(new View(getCurrentActivity()), Gravity.BOTTOM, 0, 0);
        } else if (contentModel == 1) {
            // 显示位置为中央
            popupWindow.showAtLocation(new View(getCurrentActivity()), Gravity.CENTER, 0, 0);
        } else if (contentModel == 2) {
            // 显示位置为顶部
            popupWindow.showAtLocation(new View(getCurrentActivity()), Gravity.TOP, 0, 0);
        }

    }

    /**
     * 关闭popupWindow时恢复背景透明度
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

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
        // Window alpha only changes once the modified attributes are passed back through
        // setAttributes; this needs a current activity.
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
    public int dp2px(Context context, float dp) {
        // Scales by screen density and adds 0.5 before truncating, which rounds: 100 dp at density
        // 2.625 gives 262.5 + 0.5 = 263 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public String getName() {
        // React Native code reaches this module under this name.
        return "SelreRoPickerManager";
    }


}
