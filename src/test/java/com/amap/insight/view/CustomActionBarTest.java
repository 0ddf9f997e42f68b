/*
 * Robolectric tests of CustomActionBar. Each test builds the bar from an attribute set inside a
 * started Activity, then checks the text, colors, background and visibility of its child views.
 * The first test also checks that clicks on each child reach the matching listener callback. The
 * build helper puts the bar in a window before any click, and click idles the main looper after
 * each click. The clicks list records callback names in order, so the whole sequence is compared
 * as one string.
 */
package com.amap.insight.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.insight.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomActionBarTest {

    /**
     * Records listener calls in the order they happen. JUnit makes a new test instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> clicks = new ArrayList<>();

    /** A bar in a window, so that the click debouncing resets. */
    private static CustomActionBar build(Robolectric.AttributeSetBuilder attrs) {
        // setup() drives the activity through create, start and resume, so the bar becomes part of
        // a live window once it is set as the content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomActionBar bar = new CustomActionBar(activity, attrs.build());
        activity.setContentView(bar);
        return bar;
    }

    private void click(CustomActionBar bar, int id) {
        bar.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the next click. Without it,
        // back-to-back clicks in one test could be held back by the debouncing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textMenuBarFromAttributesRoutesClicksToListeners() {
        CustomActionBar bar = build(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barBackgroundColor, "#FF00FF00")
                .addAttribute(R.attr.barTitle, "Title")
                .addAttribute(R.attr.barTitleColor, "#FF0000FF")
                .addAttribute(R.attr.menuText, "More")
                .addAttribute(R.attr.menuTextColor, "#FFFF0000")
                .addAttribute(R.attr.menuTextMode, "true")
                .addAttribute(R.attr.closeVisible, "false"));
        TextView title = bar.findViewById(R.id.tv_title);
        TextView menu = bar.findViewById(R.id.tv_menu);
        assertEquals("Title", title.getText().toString());
        assertEquals(0xFF0000FF, title.getCurrentTextColor());
        // The back text takes the title color too, so barTitleColor recolors tv_menu_back as well
        // as tv_title.
        assertEquals(0xFF0000FF, ((TextView) bar.findViewById(R.id.tv_menu_back)).getCurrentTextColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) bar.findViewById(R.id.rootView).getBackground()).getColor());
        assertEquals("More", menu.getText().toString());
        assertEquals(0xFFFF0000, menu.getCurrentTextColor());
        assertEquals(View.VISIBLE, menu.getVisibility());
        // With menuTextMode true, the text menu shows and icon menu one is hidden.
        assertEquals(View.GONE, bar.findViewById(R.id.icon_menu_one).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_menu_back).getVisibility());
        // closeVisible="false" hides the close text, while the back text stays visible by default.
        assertEquals(View.GONE, bar.findViewById(R.id.tv_menu_close).getVisibility());

        bar.setBackListener(new CustomActionBar.BackListener() {
            @Override
            public void onBackClick() {
                clicks.add("back");
            }

            @Override
            public void onCloseClick() {
                clicks.add("close");
            }
        });
        bar.setMenuListener(new CustomActionBar.MenuListener() {
            @Override
            public void onMenuOneClick() {
                clicks.add("one");
            }

            @Override
            public void onMenuTwoClick() {
                clicks.add("two");
            }
        });
        bar.setMenuTitleListener(() -> clicks.add("title"));
        // The expected order holds two "back" entries because tv_menu_back and icon_back both lead
        // to onBackClick. Clicking tv_menu calls the title listener, not onMenuOneClick.
        click(bar, R.id.tv_menu_back);
        click(bar, R.id.icon_back);
        click(bar, R.id.tv_menu_close);
        click(bar, R.id.tv_menu);
        click(bar, R.id.icon_menu_one);
        click(bar, R.id.icon_menu_two);
        assertEquals("[back, back, close, title, one, two]", clicks.toString());
    }

    @Test
    public void iconMenuDefaultsAndSetters() {
        CustomActionBar bar = build(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.menuIconOne, "@drawable/viewfinder_frame")
                .addAttribute(R.attr.backVisible, "false"));
        TextView title = bar.findViewById(R.id.tv_title);
        ImageView one = bar.findViewById(R.id.icon_menu_one);
        // With no color attributes, the background defaults to opaque black and the title text to
        // opaque white.
        assertEquals(0xFF000000, ((ColorDrawable) bar.findViewById(R.id.rootView).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertNotNull(one.getDrawable());
        // Only menuIconOne was given, so icon two has no drawable.
        assertNull(((ImageView) bar.findViewById(R.id.icon_menu_two)).getDrawable());
        assertEquals(View.GONE, bar.findViewById(R.id.tv_menu).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.tv_menu_back).getVisibility());
        // backVisible="false" hides both the text and the icon back controls.
        assertEquals(View.GONE, bar.findViewById(R.id.icon_back).getVisibility());

        bar.setTitle("New");
        // A null title and a zero color are ignored. The assertions below still see "New" and
        // 0xFF123456 from the calls before them.
        bar.setTitle((String) null);
        bar.setTitleColor(0xFF123456);
        bar.setTitleColor(0);
        assertEquals("New", title.getText().toString());
        assertEquals(0xFF123456, title.getCurrentTextColor());
        // setTitleColor also recolors the close text.
        assertEquals(0xFF123456, ((TextView) bar.findViewById(R.id.tv_menu_close)).getCurrentTextColor());
        // Drawable id 0 hides menu icon one, and passing a real drawable id shows it again.
        bar.setMenuDrawable(0);
        assertEquals(View.GONE, one.getVisibility());
        bar.setMenuDrawable(R.drawable.viewfinder_frame);
        assertEquals(View.VISIBLE, one.getVisibility());
        bar.setActionBarShowBack(true);
        bar.setActionBarShowClose(false);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_menu_back).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.tv_menu_close).getVisibility());
        bar.setTitleDrawableLeft(R.drawable.viewfinder_frame);
        assertNotNull(title.getCompoundDrawables()[0]);
        // -1 clears the title's left compound drawable.
        bar.setTitleDrawableLeft(-1);
        assertNull(title.getCompoundDrawables()[0]);
    }
}
