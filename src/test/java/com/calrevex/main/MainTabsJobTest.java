package com.calrevex.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.unicom.R;

import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {

    @Before
    public void savedCity() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", Context.MODE_PRIVATE).edit()
                .putString("city_code", "310000").putString("city_name", "上海").commit();
    }

    @Test
    public void dump() {
        org.robolectric.shadows.ShadowLog.stream = System.out;

        CalrevexMainActivity main = Screens.open(CalrevexMainActivity.class, new Intent());
        TabHost tabs = (TabHost) main.findViewById(R.id.main_tabhost);
        for (int i = 0; i < 5; i++) {
            tabs.setCurrentTab(i);

            Screens.settle(1500);
            Screens.startServices(main);
            Screens.elapse(2500);
            Screens.settle(500);
            System.out.println("TAB " + i + " " + tabs.getCurrentView().getContext());
            View root = main.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            dump(root, "");
        }
    }

    static void dump(View v, String ind) {
        String name = "";
        try { name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println(ind + v.getClass().getSimpleName() + " " + name + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount() && i < 12; i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
}
