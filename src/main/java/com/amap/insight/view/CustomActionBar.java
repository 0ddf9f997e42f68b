/*
 * A custom title bar view. The constructor reads its look from XML attributes into fields, then
 * inflates the custom_action_bar layout into itself, binds the child views and applies those
 * fields once. After that, the public setters change single children directly and do not update
 * the stored fields. Clicks on the back and close controls go to one BackListener, the two menu
 * icons to a MenuListener and the menu text to a MenuTitleListener; a click with no listener set
 * is ignored. The menu shows either text or two icons, depending on menuTextMode.
 */
package com.amap.insight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.insight.R;

public class CustomActionBar extends FrameLayout {

    /**
     * Defaults used when the XML leaves a color out: a black bar with white title and white menu
     * text.
     */
    protected static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#000000");
    protected static final int DEFAULT_TEXT_COLOR = Color.parseColor("#ffffff");
    protected static final int DEFAULT_MENU_TEXT_COLOR = Color.parseColor("#ffffff");

    @BindView(R.id.rootView)
    View viewRoot;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.icon_back)
    ImageView iconBack;
    @BindView(R.id.icon_close)
    ImageView iconClose;
    @BindView(R.id.view_menu_back)
    View viewMenuBack;
    @BindView(R.id.tv_menu_back)
    TextView tvMenuBack;
    @BindView(R.id.tv_menu_close)
    TextView tvMenuClose;
    @BindView(R.id.view_menu)
    View viewMenu;
    @BindView(R.id.tv_menu)
    TextView tvMenu;
    @BindView(R.id.icon_menu_one)
    ImageView iconMenuOne;
    @BindView(R.id.icon_menu_two)
    ImageView iconMenuTwo;


    /**
     * Chooses between the text menu (true) and the two-icon menu; it is read only during
     * construction.
     */
    private boolean menuTextMode = false;

    private boolean menuVisible = true;

    private boolean backVisible = true;
    private boolean closeVisible = true;
    private String menuText;
    private int menuTextColor;

    private int backgroundColor;
    private int titleColor;
    private String title;
    private Drawable backIcon;
    private Drawable backIconAlt;
    private Drawable menuIconOneDrawable;
    private Drawable menuIconTwoDrawable;
    private BackListener backListener;
    private MenuListener menuListener;
    private MenuTitleListener menuTitleListener;

    private Animation animation = null;

    /**
     * Every attribute is read before ta.recycle(), since the TypedArray must not be used after
     * that. initView then works only from the copied fields.
     */
    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomActionBar);

        title = ta.getString(R.styleable.CustomActionBar_barTitle);
        titleColor = ta.getColor(R.styleable.CustomActionBar_barTitleColor, DEFAULT_TEXT_COLOR);

        backgroundColor = ta.getColor(R.styleable.CustomActionBar_barBackgroundColor, DEFAULT_BACKGROUND_COLOR);

        backIcon = ta.getDrawable(R.styleable.CustomActionBar_backIcon);
        backIconAlt = ta.getDrawable(R.styleable.CustomActionBar_backIconAlt);

        menuText = ta.getString(R.styleable.CustomActionBar_menuText);
        menuTextColor = ta.getColor(R.styleable.CustomActionBar_menuTextColor, DEFAULT_MENU_TEXT_COLOR);

        menuIconOneDrawable = ta.getDrawable(R.styleable.CustomActionBar_menuIconOne);
        menuIconTwoDrawable = ta.getDrawable(R.styleable.CustomActionBar_menuIconTwo);

        menuTextMode = ta.getBoolean(R.styleable.CustomActionBar_menuTextMode, false);
        menuVisible = ta.getBoolean(R.styleable.CustomActionBar_menuVisible, true);

        backVisible = ta.getBoolean(R.styleable.CustomActionBar_backVisible, true);
        closeVisible = ta.getBoolean(R.styleable.CustomActionBar_closeVisible, true);

        ta.recycle();
        initView(context);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setMenuTitleListener(MenuTitleListener menuTitleListener) {
        this.menuTitleListener = menuTitleListener;
    }

    private void initView(Context context) {
        // Inflation must come before binding, because binding looks up the child ids inside this
        // view and throws if one is missing.
        inflate(context, R.layout.custom_action_bar, this);
        ButterKnife.bind(this);
        viewRoot.setBackgroundColor(backgroundColor);
        tvTitle.setTextColor(titleColor);
        tvMenuBack.setTextColor(titleColor);
        tvMenuClose.setTextColor(titleColor);
        tvMenu.setTextColor(menuTextColor);
        if (backIcon != null) {
            iconBack.setImageDrawable(backIcon);
        }
        // When both icons are set, backIconAlt wins because it is applied second. Either way
        // iconBack is hidden just below, so by default the text back and close views are the
        // visible ones.
        if (backIconAlt != null) {
            iconBack.setImageDrawable(backIconAlt);
        }
        tvTitle.setText(title);
        iconBack.setVisibility(View.GONE);
        iconClose.setVisibility(View.GONE);

        tvMenuBack.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        tvMenuClose.setVisibility(closeVisible ? View.VISIBLE : View.GONE);

        viewMenu.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        // When the menu is hidden, its children keep their layout-defined visibility; the parent's
        // GONE hides them all.
        if (menuVisible) {
            if (menuTextMode) {
                tvMenu.setText(menuText);
            } else {
                iconMenuOne.setImageDrawable(menuIconOneDrawable);
                iconMenuTwo.setImageDrawable(menuIconTwoDrawable);
            }
            // Only one mode shows: the icons with the text hidden, or the text with both icons
            // hidden.
            iconMenuOne.setVisibility(menuTextMode ? View.GONE : View.VISIBLE);
            iconMenuTwo.setVisibility(menuTextMode ? View.GONE : View.VISIBLE);
            tvMenu.setVisibility(menuTextMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置ActionBar背景色
     *
     * @param color
     */
    public void setActionBarBackGroundColor(int color) {
        viewRoot.setBackgroundColor(color);
    }

    public void setBackGroundResource(int resId) {
        viewRoot.setBackgroundResource(resId);
    }

    /**
     * Only the text back control is toggled; iconBack stays as initView left it.
     */
    public void setActionBarShowBack(boolean isShow) {
        tvMenuBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setActionBarShowClose(boolean isShow) {
        tvMenuClose.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The text and icon back controls share this handler, so both reach onBackClick; clickClose
     * likewise serves both close controls.
     */
    @OnClick({R.id.icon_back, R.id.tv_menu_back})
    void clickBack() {
        if (backListener != null) {
            backListener.onBackClick();
        }
    }

    @OnClick({R.id.icon_close, R.id.tv_menu_close})
    void clickClose() {
        if (backListener != null) {
            backListener.onCloseClick();
        }
    }

    @OnClick(R.id.icon_menu_one)
    void clickMenuOne() {
        if (menuListener != null) {
            menuListener.onMenuOneClick();
        }
    }

    @OnClick(R.id.icon_menu_two)
    void clickMenuTwo() {
        if (menuListener != null) {
            menuListener.onMenuTwoClick();
        }
    }

    @OnClick(R.id.tv_menu)
    void clickMenuTitle() {
        if (menuTitleListener != null) {
            menuTitleListener.onMenuTitleClick();
        }
    }

    /**
     * A resId above 0 shows the icon with that image, while 0 or a negative id hides it.
     * setMenuTwoDrawable only swaps the image and leaves visibility as it is.
     */
    public void setMenuDrawable(int resId) {
        if (resId > 0) {
            iconMenuOne.setVisibility(View.VISIBLE);
            iconMenuOne.setImageResource(resId);
        } else {
            iconMenuOne.setVisibility(View.GONE);
        }
    }

    public void setMenuTwoDrawable(int resId) {
        iconMenuTwo.setImageResource(resId);
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setTitle(String title) {
        if (title != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 0 is treated as no color and ignored, so fully transparent 0x00000000 cannot be set here.
     * The back and close texts follow the title color.
     */
    public void setTitleColor(int color) {
        if (color != 0) {
            tvTitle.setTextColor(color);
            tvMenuBack.setTextColor(color);
            tvMenuClose.setTextColor(color);
        }
    }


    /**
     * -1 removes any left drawable. setBounds is needed because setCompoundDrawables draws with
     * the drawable's own bounds, here its minimum size; padding_4 sets the gap to the text.
     */
    public void setTitleDrawableLeft(int resId) {
        if (resId != -1) {
            Drawable drawable = getContext().getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.padding_4));//设置图片和text之间的间距
            tvTitle.setCompoundDrawables(drawable, null, null, null);
        } else {
            tvTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setMenuTitle(String title) {
        tvMenu.setText(title);
    }

    public ImageView getIconMenuOne() {
        return iconMenuOne;
    }


    /**
     * One listener serves both back and close, so whoever sets it must handle both callbacks.
     */
    public interface BackListener {
        void onBackClick();

        void onCloseClick();
    }

    public interface MenuListener {
        void onMenuOneClick();

        void onMenuTwoClick();
    }

    public interface MenuTitleListener {
        void onMenuTitleClick();
    }
}
