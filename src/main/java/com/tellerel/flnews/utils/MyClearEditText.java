/*
 * EditText with a search icon on the left and a clear icon on the right that empties the field
 * when tapped. The clear icon shows only while the field has focus and text. A text watcher and
 * the focus handler both call updateClearIcon to keep it in step. Taps on the icon are detected by
 * touch position in onTouchEvent, and setCompoundDrawables is overridden to remember the icons
 * whenever they are set.
 */
package com.tellerel.flnews.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.tellerel.flnews.R;

/**
 * 用于自定义的输入框
 */

public class MyClearEditText extends AppCompatEditText {

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;
    /**
     * The remembered left icon, replaced whenever a non-null left drawable is set.
     */
    private Drawable searchIcon;
    /**
     * Bounds of the clear icon, refreshed on each touch.
     */
    private Rect clearBounds;
    public MyClearEditText(Context context) {
        super(context);
        initView();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.clearIcon = null;
        this.clearBounds = null;
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losing focus removes all compound drawables, the left search icon included.
        if (hasFocus()) {
            updateClearIcon();
        } else {
            this.setCompoundDrawables(null,null,null,null);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
    private void updateClearIcon() {
        // Empty text also clears the left icon. With text and focus, only the clear icon is shown,
        // so the search icon is not restored here.
        if (this.getText().toString().length()==0){
            setCompoundDrawables(null,null,null,null);
        }else{
            if (hasFocus()){
                setCompoundDrawables(null,null,clearIcon,null);
            }
        }
    }
    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
     * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 判断触摸点是否在水平范围内
        if (clearIcon != null) {
            clearBounds = clearIcon.getBounds();
            // Distance from the right edge. For example, width 600 and x 560 give 40. With a 48 px
            // icon, drawable padding 16 halved to 8 and right padding 20, the limit is 76, so the
            // touch counts.
            int clearX = getWidth() - (int) event.getX();
            // Uses the non-short-circuit &, so both sides are always evaluated.
            boolean isInnerWidth = clearX > 0 & clearX < clearBounds.width() + getCompoundDrawablePadding()/2 + getPaddingRight();
            //获取删除图标的边界，返回一个Rect对象，然后获取Drawable的宽和高
            if ((event.getY() < getHeight()) & (event.getY() > 0) & isInnerWidth) {
                // 获取EditText的右面CompoundDrawable资源数组，左上右下各有一个
                if (getCompoundDrawables()[2] != null) {
                    // 开始处理点击事件
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // This runs only while a right drawable is showing. Pressing sets the icon
                        // level to 1; releasing clears the text and sets the level back to 0.
                        clearIcon.setLevel(1);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.setText("");
                        clearIcon.setLevel(0);
                    }
                }
            } else {
                // Moving outside the icon resets a pressed level, so the icon does not stay in its
                // pressed level.
                if (clearIcon.getLevel() != 0) {
                    clearIcon.setLevel(0);
                }
            }
        }
        // The event still reaches the EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Any non-null right drawable becomes the clear icon, and a null one keeps the last. This
        // is how initView's call records the close icon.
        if (right!=null) {
            clearIcon = right;
        }
        if (left!=null) {
            searchIcon = left;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
    /**
     * 初始化
     */

    private void initView() {
        searchIcon = getResources().getDrawable(R.mipmap.nav_search);
        this.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_medium));
        // setCompoundDrawablesWithIntrinsicBounds sizes the drawables and then calls
        // setCompoundDrawables, so the override above records both icons.
        this.setCompoundDrawablesWithIntrinsicBounds(searchIcon,null, getResources().getDrawable(R.mipmap.close_edit),null);
        // Hides both icons at once when the field starts empty.
        updateClearIcon();

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so the clear icon appears with the first character
                // and disappears when the text is emptied.
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    public MyClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initView();
    }


}
