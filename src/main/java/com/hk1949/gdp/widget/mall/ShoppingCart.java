/*
 * Inflates the cart-button layout into this FrameLayout and keeps a count badge on top of it.
 * Every constructor calls init, which builds the views and starts at zero so the badge is hidden.
 * After that, setCartCount changes only the badge's text and visibility.
 */
package com.hk1949.gdp.widget.mall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.factory.DrawableFactory;

/**
 * 购物车按钮
 */
public class ShoppingCart extends FrameLayout {

    public ShoppingCart(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ShoppingCart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShoppingCart(Context context) {
        super(context);
        init();
    }

    // 数字圆点
    TextView tvCount;

    private void init() {
        addViews();
        setCartCount(0);
    }

    private void addViews() {
        // With a null parent, the layout root's own layout_* attributes are not applied, so
        // addView gives it this FrameLayout's default params.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.shoppingcart_button, null);
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        GradientDrawable gd = DrawableFactory.makeStrokeGradientDrawable(
                Color.WHITE, Color.parseColor("#E0E0E0"));
        // The badge gets a white fill with a light grey stroke and is drawn at 70% opacity.
        tvCount.setBackgroundDrawable(gd);
        tvCount.setAlpha(0.7f);
        addView(view);
    }

    /**
     * 设置购物车中商品的数量
     *
     * @param count
     */
    public void setCartCount(int count) {
        // Counts of zero or less still set the text but hide the badge; INVISIBLE keeps its space
        // in the layout. For example, 0 hides the badge and 3 shows "3".
        if (count <= 0) {
            tvCount.setText(count + "");
            tvCount.setVisibility(View.INVISIBLE);
        } else {
            tvCount.setText(count + "");
            tvCount.setVisibility(View.VISIBLE);
        }
    }
}
