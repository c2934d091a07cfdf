/*
 * Compound view that inflates a row holding an icon, an address text and a divider. Callers can
 * fill the two texts and toggle the icon and the divider. Every constructor inflates at once, so
 * the setters work as soon as the view exists.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class OfflineLocationContainer extends RelativeLayout
{

    // 图标
    private TextView tv_location_icon;

    // 归属地址
    private TextView tv_offline_location;
    //分割线
    private TextView tv_offline_devider;

    public OfflineLocationContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setpuView();

    }

    public OfflineLocationContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setpuView();
    }

    public OfflineLocationContainer(Context context)
    {
        super(context);
        setpuView();
    }

    /**
     * Inflates into this container, so the three lookups find its children; every setter relies on
     * the fields filled here.
     */
    private void setpuView()
    {
        View.inflate(getContext(), R.layout.offline_location, this);
        tv_location_icon = (TextView) findViewById(R.id.tv_location_icon);
        tv_offline_location = (TextView) findViewById(R.id.tv_offline_location);
        tv_offline_devider = (TextView)findViewById(R.id.tv_offline_devider);
    }

    /**
     * 是否显示地址左面图标
     */
    public void showIcon(boolean isShow)
    {
        if (isShow)
        {
            tv_location_icon.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the icon's space, so the address text does not shift when the icon
            // is hidden.
            tv_location_icon.setVisibility(View.INVISIBLE);

        }

    }
    /**
     * 是否显示分割线（有地址信息时显示分割线，没有时候不显示）
     */
    public void showDevider(boolean isShow)
    {
        if (isShow)
        {
            tv_offline_devider.setVisibility(View.VISIBLE);
        }
        else
        {
            // As with the icon, the divider is hidden but still laid out, so the row keeps its
            // width.
            tv_offline_devider.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * 设置定位图标
     * 
     * @param content
     */
    public void setIcon(String content)
    {
        // The icon is a TextView, so it is set from a string rather than a drawable.
        tv_location_icon.setText(content);
    }

    /**
     * 设置归属地址
     * 
     * @param content
     */
    public void setLocation(String content)
    {
        tv_offline_location.setText(content);
    }
}
