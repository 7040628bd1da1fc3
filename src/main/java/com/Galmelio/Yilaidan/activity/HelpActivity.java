/*
 * Shows a swipeable help guide: five help images plus a blank sixth page in a ViewPager, with one
 * indicator dot per image. Reaching the blank page hides the dots and shows the bottom bar and OK
 * button. OK closes the screen and, unless the screen was launched with key look, stores
 * firstEnter false in UserConfig. Every key press is consumed, so OK is the only way out.
 */
package com.Galmelio.Yilaidan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import adapter.ViewPagerAdapter;

public class HelpActivity extends BaseActivity {
    /**
     * Its length sets the number of image pages and dots; the blank page comes after them.
     */
    private int[] helpImages = {R.drawable.help_bg1, R.drawable.help_bg2, R.drawable.help_bg3, R.drawable.help_bg4, R.drawable.help_bg5};
    private ImageView[] indicators;
    private int currentPage;
    private LinearLayout indicatorLayout;
    private Button okButton;
    private ViewPager pager;
    private RelativeLayout bottomLayout;
    private List<View> pageViews = new ArrayList<>();
    String mode;
    /**
     * Needs bindViews to have run, since it uses okButton, pager and indicatorLayout.
     */
    private void setupPager() {
        mode = getIntent().getStringExtra("key");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != null && mode.equals("look")) {
                    finish();
                } else {
                    getSharedPreferences("UserConfig", Context.MODE_PRIVATE).edit().putBoolean("firstEnter", false).commit();
                    finish();
                }
            }
        });
        for (int i = 0; i < helpImages.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            Glide.with(this).load(helpImages[i]).into(iv);
            pageViews.add(iv);
        }
        // The extra blank page at index 5 is where onPageSelected reveals the OK button.
        pageViews.add(new View(this));
        pager.setAdapter(new ViewPagerAdapter(pageViews));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // Index 5 is the blank page. updateIndicator ignores it as out of range, so the
                // last image's dot stays on while the dots are hidden.
                if (position == 5) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    indicatorLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    okButton.setVisibility(View.GONE);
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void setupIndicators() {
        // The ll layout must hold at least five ImageView children, one per image; all start off
        // except dot 0.
        indicatorLayout = findViewById(R.id.ll);
        indicators = new ImageView[helpImages.length];
        for (int i = 0; i < helpImages.length; i++) {
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicators[i].setImageResource(R.drawable.off);
            indicators[i].setTag(i);  // 存储顺序
        }
        currentPage = 0;
        indicators[currentPage].setImageResource(R.drawable.on);
    }

    private void bindViews() {
        pager = findViewById(R.id.pager);
        okButton = findViewById(R.id.hp_bt_ok);
        bottomLayout = findViewById(R.id.hp_rl);
        setupIndicators();
    }

    private void updateIndicator(int nextPage) {
        // Moves the on state from currentPage to nextPage and ignores out-of-range or unchanged
        // pages. Example: going from page 2 to 3 turns dot 3 on and dot 2 off.
        if (nextPage < 0 || nextPage > (helpImages.length - 1) || currentPage == nextPage) {
            return;
        } else {
            indicators[nextPage].setImageResource(R.drawable.on);
            indicators[currentPage].setImageResource(R.drawable.off);
            currentPage = nextPage;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initWindow();
        bindViews();
        setupPager();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key marks it handled, so the back key cannot close the guide.
        return true;
    }

}
