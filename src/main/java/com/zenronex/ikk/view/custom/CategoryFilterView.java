/*
 * A filter bar with three radio groups: categories built at run time from a StringTable, and sort
 * and charge options taken from the layout. Each group's listener turns the checked button into a
 * query code and a display name, stores both in fields that the getters read, and then tells the
 * OnRulesChangeListener which group changed and which button is now checked. Categories stay empty
 * and getCateMode returns null until setClassifyMode is called with at least one key.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.StringTable;
import com.zenronex.ikk.utils.DimensionUtil;

/**
 * 分类筛选，筛选包含：分类，排序，收费
 */
public class CategoryFilterView extends LinearLayout {

    public static final int TYPE_CATE = 0;
    public static final int TYPE_SORT = 1;
    public static final int TYPE_CHARGE = 2;

    private CategoryRadioGroup mCateGroup;
    private RadioGroup mSortGroup;
    private RadioGroup mChargeGroup;

    /**
     * 分类项目改变
     */
    private int changedType = 0;

    private Context mContext;
    /**
     * An empty sort code stands for the default order. The charge code for "all" is the
     * four-letter text "null", not a null reference.
     */
    private String mSort = "";
    private String mCharge = "null";
    /**
     * Stays null until setClassifyMode runs with a non-empty table.
     */
    private String mCateId;
    /**
     * Display names start out matching the default buttons and change through the listeners and
     * setClassifyMode.
     */
    private String mSortName ="最热";
    private String mCateName = "全部";
    private String mChargeName = "全部";

    public CategoryFilterView(Context context) {
        super(context);
        setupView(context);
    }

    public CategoryFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }


    private void setupView(Context context) {
        mContext = context;
        inflate(mContext, R.layout.sub_category_filter, this);
        mCateGroup = (CategoryRadioGroup) findViewById(R.id.rg_cate_group);
        mChargeGroup = (RadioGroup) findViewById(R.id.rg_charge_filter);
        mSortGroup = (RadioGroup) findViewById(R.id.rg_sort_filter);
        setGroupCheckedListener();
    }

    /**
     * 筛选变化监听
     */
    public static interface OnRulesChangeListener {

        /**
         * 筛选规则改变
         */
        public void onRulesChanged(CategoryFilterView view, int type,
                                   int checkedId);

    }

    private OnRulesChangeListener mRulesListener;

    private void setGroupCheckedListener() {
        mChargeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches none of the cases leaves the code and name unchanged, but the
                // listener is still notified.
                switch (checkedId) {
                    case R.id.rb_cost_default:
                        mCharge = "null";
                        mChargeName = "全部";
                        break;
                    case R.id.rb_cost_free:
                        mCharge = "1";
                        mChargeName = "免费";
                        break;
                    case R.id.rb_cost_charge:
                        mCharge = "2";
                        mChargeName = "收费";
                        break;
                }

                if (mRulesListener != null) {
                    mRulesListener.onRulesChanged(CategoryFilterView.this,
                            TYPE_CHARGE, checkedId);
                }

            }
        });

        mSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_sort_default:
                        mSort = "";
                        mSortName = "最热";
                        break;
                    case R.id.rb_sort_num:
                        mSort = "student";
                        mSortName = "报名数";
                        break;
                    case R.id.rb_sort_new:
                        mSort = "time";
                        mSortName = "最新";
                        break;

                }

                if (mRulesListener != null) {
                    mRulesListener.onRulesChanged(CategoryFilterView.this,
                            TYPE_SORT, checkedId);
                }

            }
        });

	}

    /**
     * 设置分类
     * 
     * @param classifyMode
     */
    public void setClassifyMode(final StringTable classifyMode) {

        // The listener is detached before the buttons are removed and the first one is checked, so
        // the old listener, which holds the previous table, does not fire during the rebuild.
        mCateGroup.setOnCheckedChangeListener(null);
        mCateGroup.removeAllViews();

        String[] strArray = classifyMode.getKeys();

        for (int i = 0; i < strArray.length; i++) {
            RadioButton btn = new RadioButton(mContext);
            // Each button's id is its index in the table, which lets the listener below use
            // checkedId directly as an index into the StringTable.
            btn.setId(i);
            // An empty drawable removes the radio circle, leaving only the text on the selector
            // background.
            btn.setButtonDrawable(new BitmapDrawable());
            int padding = DimensionUtil.dpToPx(19);
            int padding2 = DimensionUtil.dpToPx(8);
            btn.setPadding(padding, padding2, padding, padding2);
            btn.setBackgroundResource(R.drawable.category_btn_selector);
            btn.setTextColor(mContext.getResources().getColorStateList(
                    R.color.category_text_color_selector2));
            btn.setText(strArray[i]);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            mCateGroup.addView(btn);
        }

        // The first button is checked before the listener is attached, so this initial choice
        // notifies nobody. mCateId and mCateName are set by hand.
        if (mCateGroup.getChildCount() > 0) {
            ((RadioButton) mCateGroup.getChildAt(0)).setChecked(true);
            mCateId = classifyMode.getValueAt(0);
            mCateName = classifyMode.getKeyAt(0);
        }

        mCateGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // The key is the shown name and the value is the code returned by
                        // getCateMode.
                        mCateId = classifyMode.getValueAt(checkedId);
                        mCateName = classifyMode.getKeyAt(checkedId);
                        if (mRulesListener != null) {
                            mRulesListener.onRulesChanged(
                                    CategoryFilterView.this, TYPE_CATE,
                                    checkedId);
                        }

                    }
                });
    }

    public String getCateName(){
        return mCateName;
    }
    public String getSortName(){
        return mSortName;
    }

    public String getChargeName(){
        return mChargeName;
    }

    /**
     * Returns the table value of the checked category, not its display name.
     */
    public String getCateMode() {
        return mCateId;
    }

    /**
     * 获取排序方式
     * 
     * @return
     */
    public String getSortMode() {
        return mSort;
    }

    /**
     * 获取收费方式
     * 
     * @return
     */
    public String getChargeMode() {
        return mCharge;
    }

    /**
     * 设置分类哪一个选中
     * 
     * @param index
     */
    public void setCheckCateGroup(int index) {
        // Takes a position, because category button ids equal their positions. check fires the
        // category listener unless that button is already checked.
        if (mCateGroup != null) {
            mCateGroup.check(index);
        }

    }

    /**
     * 设置排序哪个被选中
     * 
     * @param checkedId
     */
    public void setCheckSortGroup(int checkedId) {
        // For sort and charge the argument is a button's resource id, such as R.id.rb_sort_new.
        if (mSortGroup != null) {
            mSortGroup.check(checkedId);
        }

    }

    /**
     * 设置收费选中哪个被选中
     * 
     * @param checkedId
     */
    public void setCheckChargeGroup(int checkedId) {
        if (mChargeGroup != null) {
            // check fires the charge listener, so callers also receive onRulesChanged for this
            // programmatic change.
            mChargeGroup.check(checkedId);
        }

    }

    /**
     * 设置分类规则更新监听
     * 
     * @param listener
     */
    public void setOnRulesChangeListener(OnRulesChangeListener listener) {
        // Only one listener is held; setting another replaces it, and null stops notifications.
        this.mRulesListener = listener;
    }

}
