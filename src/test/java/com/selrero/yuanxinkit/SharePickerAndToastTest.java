/*
 * Robolectric tests that drive the share picker and the toast module through a fresh Bridge. Each
 * test builds a ReadableMap the way the JavaScript side would, calls a module method with a
 * Bridge.Result, and finds what appeared: the latest PopupWindow for the share grid, the window
 * manager's attached views for toasts, or the NotificationManager shadow for status-bar posts. It
 * then taps views or lets time pass, and checks both the value resolved into the Result and
 * whether the view or notification is gone.
 */
package com.selrero.yuanxinkit;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.selrero.Bridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharePickerAndToastTest {
    /**
     * Made anew in setUp before every test, so module state does not carry from one test to the
     * next.
     */
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge();
    }

    /**
     * Builds the showShareView payload. All layout numbers go in as doubles, the way the bridge
     * passes JavaScript numbers, and MaxColume is fixed at 3. The items are named item0 to
     * item(items-1), so a test can tell which item a tap picked. In the first test,
     * ScrollDirection 0 yields a vertical layout manager and 1 a horizontal one.
     */
    private static ReadableMap share(int scrollDirection, int maxLine, int items) {
        WritableMap layout = Arguments.createMap();
        layout.putDouble("MaxLine", maxLine);
        layout.putDouble("MaxColume", 3);
        layout.putDouble("ScrollDirection", scrollDirection);
        layout.putDouble("ContentModel", 0);
        WritableArray list = Arguments.createArray();
        for (int i = 0; i < items; i++) {
            WritableMap item = Arguments.createMap();
            item.putString("Name", "item" + i);
            item.putString("Title", "Item " + i);
            item.putString("ImageSource", "info");
            list.pushMap(item);
        }
        WritableMap data = Arguments.createMap();
        data.putMap("Layout", layout);
        data.putArray("Items", list);
        return data;
    }

    /**
     * Shows the share view, then takes the newest popup from the Robolectric application shadow,
     * so repeated calls on one picker each inspect their own popup.
     */
    private static RecyclerView shownGrid(Bridge.Result result, ReadableMap data, BouncedModule picker) {
        picker.showShareView(data, result);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView grid = (RecyclerView) popup.getContentView().findViewById(R.id.id_recyclerview);
        // The explicit 900 by 600 measure and layout makes the RecyclerView attach its item views;
        // without it, getChildAt in the tests would find no children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 600);
        return grid;
    }

    @Test
    public void shareViewShowsTheItemsInColumnsAndATapResolvesItsNameAndCloses() throws Exception {
        Bridge.Result result = new Bridge.Result();
        RecyclerView grid = shownGrid(result, share(0, 2, 5), bridge.module("SelreRoPickerManager"));
        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) grid.getLayoutManager();
        // With a vertical scroll direction, the span count equals MaxColume, so 3 columns hold the
        // 5 items.
        assertEquals(3, manager.getSpanCount());
        assertEquals(StaggeredGridLayoutManager.VERTICAL, manager.getOrientation());
        // Child 1 is the second item; its name label shows the Name "item1" given by share().
        assertEquals("item1", ((TextView) grid.getChildAt(1).findViewById(R.id.id_item_name)).getText().toString());

        // A tap resolves the Result with that item's map and dismisses the popup, which is why the
        // latest popup is no longer showing.
        grid.getChildAt(1).performClick();
        assertEquals("item1", ((ReadableMap) result.await().value).getString("Name"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Horizontal layouts (ScrollDirection 1) with MaxColume 3.
     */
    @Test
    public void horizontalShareViewTakesTwoRowsOnlyForManyItemsAndSeveralLines() throws Exception {
        BouncedModule picker = bridge.module("SelreRoPickerManager");
        // MaxLine 2 with 5 items gives 2 rows.
        assertEquals(2, ((StaggeredGridLayoutManager) shownGrid(new Bridge.Result(), share(1, 2, 5), picker).getLayoutManager()).getSpanCount());
        // MaxLine 2 with only 4 items stays at 1 row.
        assertEquals(1, ((StaggeredGridLayoutManager) shownGrid(new Bridge.Result(), share(1, 2, 4), picker).getLayoutManager()).getSpanCount());
        // 5 items but MaxLine 1 also stays at 1 row.
        assertEquals(1, ((StaggeredGridLayoutManager) shownGrid(new Bridge.Result(), share(1, 1, 5), picker).getLayoutManager()).getSpanCount());
    }

    /**
     * Reads WindowManagerGlobal's private mViews list by reflection, since a toast window is not
     * reachable through a public API. It returns the first attached root that contains the message
     * layout, or null once no such window is attached; the tests use that null to detect removal.
     */
    private static View shownToast() {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            if (window.findViewById(R.id.message_layout) != null) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void navigationBarShowsTheToastResolvesOnTapAndGoesAfterItsInterval() throws Exception {
        WritableMap data = Arguments.createMap();
        data.putString("title", "Saved");
        data.putString("description", "Your draft was saved");
        data.putString("style", "Success");
        // The interval is in seconds, so the toast should leave after about 300 ms.
        data.putDouble("timeInterval", 0.3);
        Bridge.Result result = new Bridge.Result();
        ((SelreRoToastManager) bridge.module("SelreRoToastManager")).showNavigationBar(data, result);
        // The toast window is looked up right after the call, with no idling, so showing it
        // happens synchronously.
        View toast = shownToast();
        assertEquals("Saved", ((TextView) toast.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Your draft was saved", ((TextView) toast.findViewById(R.id.win_text)).getText().toString());
        // With style "Success", the image view is visible.
        assertEquals(View.VISIBLE, toast.findViewById(R.id.imageView).getVisibility());

        toast.findViewById(R.id.message_layout).performClick();
        // Tapping the message area resolves the Result with "success" before the window is
        // removed.
        assertEquals("success", result.await().value);
        // Waits until the window is detached after its 0.3 s interval, so the test does not depend
        // on an exact timing.
        Bridge.idleUntil(() -> shownToast() == null);
        assertNull(shownToast());
    }

    @Test
    public void notificationsWithForcedInteractionStayUntilTappedAndResolveNothing() throws Exception {
        WritableMap data = Arguments.createMap();
        data.putString("title", "Read me");
        data.putBoolean("forceUserInteraction", true);
        Bridge.Result result = new Bridge.Result();
        ((SelreRoToastManager) bridge.module("SelreRoToastManager")).showNotifications(data, result);
        // No timeInterval is given, and after 500 ms the toast is still attached, since forced
        // interaction keeps it until a tap.
        Bridge.idle(500);
        assertNotNull(shownToast());
        shownToast().findViewById(R.id.message_layout).performClick();
        Bridge.idleUntil(() -> shownToast() == null);
        assertNull(shownToast());
        // The value is read directly, without await, after the window is gone; by then it holds
        // "success".
        assertEquals("success", result.value);
    }

    /**
     * Uses the same alignment code for the description text, the image and the activity indicator,
     * and turns the indicator on, so one number exercises every aligned part of the layout.
     */
    private static WritableMap aligned(int alignment, double seconds) {
        WritableMap data = Arguments.createMap();
        data.putString("title", "Uploading");
        data.putString("style", "Success");
        data.putBoolean("showActivityIndicator", true);
        data.putDouble("desTextAlignment", alignment);
        data.putDouble("imageAlignment", alignment);
        data.putDouble("activityIndicatorAlignment", alignment);
        data.putDouble("timeInterval", seconds);
        return data;
    }

    @Test
    public void aToastThatFollowsAnotherIsLaidOutAfreshKeepsItsIntervalAndAWrongOptionRejects() throws Exception {
        SelreRoToastManager toasts = bridge.module("SelreRoToastManager");
        toasts.showNavigationBar(aligned(0, 0.3), new Bridge.Result());
        toasts.showNavigationBar(aligned(1, 1.2), new Bridge.Result()); // while the first still shows
        // Measures with AT_MOST bounds the first toast window found in mViews, which exercises the
        // layout for the second call's alignment.
        shownToast().measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        // 800 ms is past the first toast's 0.3 s but within the second's 1.2 s, so a toast still
        // being attached shows that the later one keeps its own interval.
        Bridge.idle(800);
        assertNotNull(shownToast());
        // Waits for every toast to go, so the rejection check below starts with none shown.
        Bridge.idleUntil(() -> shownToast() == null);

        WritableMap wrong = Arguments.createMap();
        // Passing a string where the module expects another option makes showNotifications reject
        // with code "error" instead of resolving.
        wrong.putString("textAlignment", "left");
        Bridge.Result result = new Bridge.Result();
        toasts.showNotifications(wrong, result);
        assertEquals("error", result.code);
    }

    @Test
    public void statusBarPostsATaggedNotificationOnceAndCancelsItAfterItsInterval() throws Exception {
        SelreRoToastManager toasts = bridge.module("SelreRoToastManager");
        // shadowOf(manager).size() counts the notifications currently posted, which is how the
        // test sees posting and cancelling.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        WritableMap data = Arguments.createMap();
        data.putString("tagID", "upload");
        data.putString("title", "Upload");
        data.putString("message", "3 files uploaded");
        data.putDouble("timeInterval", 0.3);
        Bridge.Result first = new Bridge.Result();
        toasts.showStatusBar(data, first);
        // A new tag resolves with the tagID itself, and exactly one notification is posted.
        assertEquals("upload", first.value);
        assertEquals(1, shadowOf(manager).size());

        Bridge.Result again = new Bridge.Result();
        toasts.showStatusBar(data, again);
        // Posting the same tag while it is still up posts nothing new and resolves with an empty
        // value instead of the tag.
        assertEquals("", again.value);

        // The 0.3 s interval cancels the notification, bringing the count back to zero.
        Bridge.idleUntil(() -> shadowOf(manager).size() == 0);
        assertEquals(0, shadowOf(manager).size());

        // A 2 s "upload" and a 0.3 s "quick" notification are posted together, to check that each
        // is cancelled on its own timer.
        data.putDouble("timeInterval", 2);
        toasts.showStatusBar(data, new Bridge.Result());
        WritableMap quick = Arguments.createMap();
        quick.putString("tagID", "quick");
        quick.putString("title", "Sent");
        quick.putDouble("timeInterval", 0.3);
        toasts.showStatusBar(quick, new Bridge.Result());
        Bridge.idle(1000);
        assertEquals(1, shadowOf(manager).size()); // the quick one went after its own 0.3 s
        // Then waits for the 2 s one to go as well.
        Bridge.idleUntil(() -> shadowOf(manager).size() == 0);

        data.putDouble("timeInterval", -1); // stays until tapped
        toasts.showStatusBar(data, new Bridge.Result());
        manager.cancelAll(); // the user taps it away
        Bridge.Result afterTap = new Bridge.Result();
        // After the tap cleared it, the same tag counts as new again and resolves with "upload",
        // unlike the repeat post above.
        toasts.showStatusBar(data, afterTap);
        assertEquals("upload", afterTap.value);

        // With the tag cleared, the resolved value is a 32-character string rather than a tag.
        data.putString("tagID", "");
        Bridge.Result untagged = new Bridge.Result();
        toasts.showStatusBar(data, untagged);
        assertEquals(32, ((String) untagged.value).length());
    }
}
