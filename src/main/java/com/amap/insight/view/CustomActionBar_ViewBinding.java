/*
 * Binds CustomActionBar's fields to views in its inflated layout and wires their clicks, using
 * ButterKnife. The constructor finds each id under source and casts it to the field's type. For
 * each clickable view it keeps the view in a private field and sets a debouncing listener that
 * calls the matching click method on the target. unbind reverses all of this, clearing every bound
 * field and every listener it set, and it may run only once.
 */
package com.amap.insight.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.insight.R;

public class CustomActionBar_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind sees null and throws.
   */
  private CustomActionBar target;

  /**
   * Kept so unbind can remove the listeners after the target's fields are nulled.
   */
  private View iconBackView;
  private View iconCloseView;
  private View tvMenuBackView;
  private View tvMenuCloseView;
  private View tvMenuView;
  private View iconMenuOneView;
  private View iconMenuTwoView;

  @UiThread
  public CustomActionBar_ViewBinding(CustomActionBar target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the layout lacks the id; the quoted text
    // names the field and method in that message.
    target.viewRoot = Utils.findRequiredView(source, R.id.rootView, "field 'viewRoot'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.icon_back, "field 'iconBack' and method 'clickBack'");
    // castView throws if the view is not an ImageView; the uncast view is the one that gets the
    // listener.
    target.iconBack = Utils.castView(view, R.id.icon_back, "field 'iconBack'", ImageView.class);
    iconBackView = view;
    // DebouncingOnClickListener drops further clicks until its reset has run on the main thread,
    // so rapid taps reach clickBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_close, "field 'iconClose' and method 'clickClose'");
    target.iconClose = Utils.castView(view, R.id.icon_close, "field 'iconClose'", ImageView.class);
    iconCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose();
      }
    });
    target.viewMenuBack = Utils.findRequiredView(source, R.id.view_menu_back, "field 'viewMenuBack'");
    // tv_menu_back also calls clickBack, so the text and icon back controls behave the same.
    view = Utils.findRequiredView(source, R.id.tv_menu_back, "field 'tvMenuBack' and method 'clickBack'");
    target.tvMenuBack = Utils.castView(view, R.id.tv_menu_back, "field 'tvMenuBack'", TextView.class);
    tvMenuBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_close, "field 'tvMenuClose' and method 'clickClose'");
    target.tvMenuClose = Utils.castView(view, R.id.tv_menu_close, "field 'tvMenuClose'", TextView.class);
    tvMenuCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose();
      }
    });
    target.viewMenu = Utils.findRequiredView(source, R.id.view_menu, "field 'viewMenu'");
    view = Utils.findRequiredView(source, R.id.tv_menu, "field 'tvMenu' and method 'clickMenuTitle'");
    target.tvMenu = Utils.castView(view, R.id.tv_menu, "field 'tvMenu'", TextView.class);
    tvMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMenuTitle();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_menu_one, "field 'iconMenuOne' and method 'clickMenuOne'");
    target.iconMenuOne = Utils.castView(view, R.id.icon_menu_one, "field 'iconMenuOne'", ImageView.class);
    iconMenuOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMenuOne();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_menu_two, "field 'iconMenuTwo' and method 'clickMenuTwo'");
    target.iconMenuTwo = Utils.castView(view, R.id.icon_menu_two, "field 'iconMenuTwo'", ImageView.class);
    iconMenuTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMenuTwo();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // Nulling this.target first marks the binding as cleared, so a repeated call throws instead of
    // touching fields that are already null.
    CustomActionBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewRoot = null;
    target.tvTitle = null;
    target.iconBack = null;
    target.iconClose = null;
    target.viewMenuBack = null;
    target.tvMenuBack = null;
    target.tvMenuClose = null;
    target.viewMenu = null;
    target.tvMenu = null;
    target.iconMenuOne = null;
    target.iconMenuTwo = null;

    // Each clickable view loses its listener before its reference is dropped, so this binding no
    // longer holds the views.
    iconBackView.setOnClickListener(null);
    iconBackView = null;
    iconCloseView.setOnClickListener(null);
    iconCloseView = null;
    tvMenuBackView.setOnClickListener(null);
    tvMenuBackView = null;
    tvMenuCloseView.setOnClickListener(null);
    tvMenuCloseView = null;
    tvMenuView.setOnClickListener(null);
    tvMenuView = null;
    iconMenuOneView.setOnClickListener(null);
    iconMenuOneView = null;
    iconMenuTwoView.setOnClickListener(null);
    iconMenuTwoView = null;
  }
}
