/*
 * Holds one tab: titles given as string resource ids or as plain strings, inactive and active
 * icons, a layout, and a stack of content whose top is what the tab shows. The stack starts with
 * the root content, and pop never removes it. bindView fills a tab view's icon and title text
 * views. activate and deactivate then swap the icon on that same view.
 */
package com.torravio.f24.euro.TorravioLibs.ui.container;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class TabEntry implements Serializable {

     /**
      * The constructors set at most one of titleResIds and titles; setTitles can set plain titles
      * later.
      */
     public int[] titleResIds = null;
     public String[] titles = null;
     public ArrayList<TabContent> contentStack;
     public int activeIconRes;
     public int inactiveIconRes;
     public int layoutRes = 0;
     /**
      * Set by bindView or TabManager.setupTabViews; activate and deactivate read it, so one of
      * those must run first.
      */
     public View view;

     public TabEntry(TabContent fragment, int titleRes, int iconRes, int iconActiveRes, int layout) {

          // A non-positive id, such as the -1 passed by TabManager.addTab(fragment, layout),
          // leaves the tab without titles.
          if (titleRes > 0) {
               this.titleResIds =  new int[] { titleRes };
          }

          this.activeIconRes = iconActiveRes;
          this.inactiveIconRes = iconRes;
          this.layoutRes = layout;
          this.contentStack = new ArrayList();
          this.contentStack.add(fragment);
     }

     public TabEntry(TabContent fragment, String[] titles, int iconRes, int iconActiveRes, int layout) {

          this.titleResIds = null;
          this.titles = titles;
          this.activeIconRes = iconActiveRes;
          this.inactiveIconRes = iconRes;
          this.layoutRes = layout;
          this.contentStack = new ArrayList();
          this.contentStack.add(fragment);
     }


     public void push(TabContent fragment) {
          this.contentStack.add(fragment);
     }


     public void pop() {
          // The root entry is kept, so a pop at the root neither removes anything nor calls
          // onHide.
          if (this.contentStack.size() > 1) {
               // hide the top content and remove it
               ((TabContent) this.peek()).onHide();
               this.contentStack.remove(this.contentStack.size() - 1);
          }
     }


     public Object peek() {
          // Gives the last entry, the top of the stack.
          return (this.contentStack.size() == 0 ? this.contentStack.get(0) : this.contentStack.get(this.contentStack.size() - 1));
     }


     public boolean isRoot() {
          return (this.contentStack.size() == 1);
     }

     public void bindView(View view) {
          this.view = view;

          ImageView tabIconView = ((ImageView) view.findViewById(R.id.tabIcon));
          TextView tabTextView = ((TextView) view.findViewById(R.id.tabText));

          // A layout without a single tabText view takes several titles: views named tabText1 to
          // tabTextN get the N titles in order. For example, titles {"Home","Away"} fill tabText1
          // and tabText2. Resource ids set N when present; if both arrays are set, the plain
          // titles are written second and win.
          if (tabTextView == null) {
               int count = 0;

               if (this.titleResIds != null)
                    count = this.titleResIds.length;
               else
               if (this.titles != null)
                    count = this.titles.length;

               Integer i = 1;
               while (i < count + 1) {
                    tabTextView = ((TextView) view.findViewById(AppHelper.getResourceId("tabText" + i.toString(), "id")));

                    // A failure for one title, such as a missing view or an index past the array,
                    // is logged and the loop goes on.
                    try {
                         if (this.titleResIds != null)
                              tabTextView.setText(this.titleResIds[i-1]);
                         if (this.titles != null)
                              tabTextView.setText(this.titles[i-1]);
                    }
                    catch (Exception ex) {
                         // ignore, titles and views nulls
                         AppHelper.logDebug("error " + ex.getMessage());
                    }

                    i += 1;
               }

          }
          else {
               // With a single text view, only the first resource title is set; plain titles are
               // not used here.
               if (this.titleResIds != null)
                    tabTextView.setText(this.titleResIds[0]);
          }

          // Each bound tab starts with its inactive icon; activate switches it to the active one.
          if (this.inactiveIconRes != 0 && tabIconView != null) {
               tabIconView.setBackgroundResource(this.inactiveIconRes);
          }
     }


     public String getTitle() {
          return "";
     }

     public void activate() {
          if (this.activeIconRes > 0) {
               ((ImageView) this.view.findViewById(R.id.tabIcon)).setBackgroundResource(this.activeIconRes);
          }
     }

     public void deactivate() {
          if (this.inactiveIconRes > 0) {
               ((ImageView) this.view.findViewById(R.id.tabIcon)).setBackgroundResource(this.inactiveIconRes);
          }
     }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }
}
