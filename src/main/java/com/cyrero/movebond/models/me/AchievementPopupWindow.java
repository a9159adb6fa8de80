/*
 * Builds a popup window whose content is a three-column grid of named icons. The grid is pinned to
 * the bottom of a full-width layout over a translucent dark background. The constructor creates
 * the adapter, grid and layout in one pass and wires item clicks to the listener it receives.
 * PopupWindow_Rearrange later swaps a new adapter, built from fresh lists, into the same grid.
 * Grid padding depends on the device model read in the static block, and focusability on the
 * Android release checked in the constructor.
 */
package com.cyrero.movebond.models.me;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyrero.movebond.util.ItemClickEventForPopup;

import java.util.List;

public class AchievementPopupWindow extends PopupWindow
{

    public static final String JRD_POPUP_POPUP_WINDOW_BEHAVIOR_BASE_VERSION = "4.4.2";

    private static final String  TAG = "AchievementPopupWindow";

    private GridView gv_body;
    private Context context ;
    private BodyAdatper bodyAdapter;
    private List<String> g_item_names;
    private List<Drawable> g_item_images;
    private boolean v_arrange = false;

    /**
     * Set once by the static block to 0 for one device model and 40 for all others. It is passed
     * to setPadding as raw pixels, with no density scaling.
     */
    private static int  JRD_POPUP_GRID_VIEW_MADDING_TOP_BOTTOM;

    /**
     * Used as raw pixels, unlike the vertical spacing, which is scaled by screen density.
     */
    private static final int JRD_POPUP_HOR_SPACE = 10;

    private static final int JRD_POPUP_VER_SPACE = 26;

    private static final int JRD_POPUP_GRID_VIEW_MADDING = 8;

    static {
        if(Build.MODEL.equals("VTR-AL00")) {
            JRD_POPUP_GRID_VIEW_MADDING_TOP_BOTTOM = 0;
        }else {
            JRD_POPUP_GRID_VIEW_MADDING_TOP_BOTTOM = 40;
        }
    }


    public AchievementPopupWindow(Context context , List<String> arr_regular_names , List<Drawable> arr_regular_images ,
                                  ItemClickEventForPopup popupItemListener  ,  int height  , DisplayMetrics metric  )
    {
        super(context);
        this.context = context;
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        g_item_names = arr_regular_names;
        g_item_images = arr_regular_images;
        bodyAdapter = new BodyAdatper(context , arr_regular_names , arr_regular_images);
        gv_body = new GridView(context);
        gv_body.setNumColumns(3);
        gv_body.setPadding(JRD_POPUP_GRID_VIEW_MADDING ,
                JRD_POPUP_GRID_VIEW_MADDING_TOP_BOTTOM,
                JRD_POPUP_GRID_VIEW_MADDING,
                JRD_POPUP_GRID_VIEW_MADDING_TOP_BOTTOM);
        gv_body.setHorizontalSpacing(JRD_POPUP_HOR_SPACE);


        // Converts 26 dp to pixels, rounding to the nearest whole pixel: density 2.0 gives 52.5,
        // which truncates to 52, and density 1.5 gives 39.5, which becomes 39.
        gv_body.setVerticalSpacing((int)(metric.density * JRD_POPUP_VER_SPACE + 0.5f));

        // Opaque white, so the grid stands out against the translucent popup background.
        gv_body.setBackgroundColor(0XFFFFFFFF);
        gv_body.setAdapter(bodyAdapter);
        gv_body.setOnItemClickListener(popupItemListener);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the grid at the bottom of the MATCH_PARENT layout, leaving the area above it
        // showing only the popup background.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gv_body.setLayoutParams(layoutParams);
        layout.addView(gv_body);
        setContentView(layout);


        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Release strings are compared as text, character by character. "4.4" and "4.4.2" count as
        // at or below the base and make the window focusable; "5.0" counts as above and leaves it
        // unfocusable, as does every later release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.RELEASE.compareTo(JRD_POPUP_POPUP_WINDOW_BEHAVIOR_BASE_VERSION) <= 0) {
            this.setFocusable(true);
        }
        // ARGB colour: black with alpha 0x60, about 38% opacity.
        ColorDrawable dw = new ColorDrawable(0x60000000);
        this.setBackgroundDrawable(dw);
    }

    public void PopupWindow_Set_Arrange(boolean need_arrange)
    {
         v_arrange = need_arrange;
    }

    /**
     * Replaces the adapter built in the constructor; g_item_names and g_item_images still hold the
     * constructor's lists. The new MATCH_PARENT params carry no ALIGN_PARENT_BOTTOM rule, so after
     * this call the grid fills the whole layout instead of sitting at its bottom.
     */
    public void PopupWindow_Rearrange(List<String> re_arrange_names , List<Drawable> re_arrange_icons) {
        bodyAdapter = new BodyAdatper(context , re_arrange_names , re_arrange_icons);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gv_body.setLayoutParams(layoutParams);
        gv_body.setAdapter(bodyAdapter);
    }

}
