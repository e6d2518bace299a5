/* Stand-in for React Native (the host runtime needs a device): only the members this project calls. */
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
