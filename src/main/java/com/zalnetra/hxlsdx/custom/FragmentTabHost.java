/*
 * Keeps one TabInfo per added tab and swaps fragments inside the container whose id setup
 * receives. setup must run before addTab, because addTab builds each tab's empty content view with
 * the context setup stores, and setup also makes this class the TabHost's own change listener. On
 * a tab change it finds the chosen tab by tag, hides the fragment of lastTab, then either creates
 * and adds the new tab's fragment or shows the one made earlier, all in one transaction. An
 * outside listener given to setOnTabChangedListener is kept apart and told after that switch.
 */
package com.zalnetra.hxlsdx.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments in one container. A fragment is made the first time its tab
 * is chosen; switching tabs hides the old one and shows the new one, so each keeps its views and
 * state (and receives onHiddenChanged).
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * One record per tab: tag ties it to the TabHost's tab id, clss and args build the fragment,
     * and fragment stays null until the tab is first chosen.
     */
    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Gives every tab a blank view with no minimum size, since what the user sees is the fragment
     * in the container, not the TabHost's content area.
     */
    private static class DummyTabFactory implements TabContentFactory {
        private final Context context;

        DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    private final ArrayList<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * Tab whose fragment is showing; null before the first switch.
     */
    private TabInfo lastTab;
    private OnTabChangeListener onTabChangeListener;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // Registered on super because the override below only stores the caller's listener; the
        // TabHost itself reports to this class.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        onTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(context));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        tabs.add(info);
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // Choosing the tab already shown, or a tag added without a class, starts no transaction,
        // but the outside listener is still told below.
        if (newTab != null && newTab != lastTab) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (lastTab != null && lastTab.fragment != null) {
                ft.hide(lastTab.fragment);
            }
            if (newTab.fragment == null) {
                // The fragment is built from the class name with args, and the tab's tag becomes
                // its fragment tag.
                newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
                ft.add(containerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
            lastTab = newTab;
            ft.commit();
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }
}
