/*
 * Adapter that shows each expression image from the SDK's SpanResource map and reports a tap as
 * the expression key plus its drawable. The keys are copied into an array once in the constructor,
 * so positions index that array while the map supplies the image at bind time; keys added to the
 * map later do not change the count or order. Rows are reused through a holder stored as the
 * view's tag.
 */
package com.zenronex.ikk.classroom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenronex.ikk.classroom.R;
import com.gensee.chat.gif.SpanResource;

import java.util.Map;

/*
 * 介绍：表情适配器
 */
public class ExpressionAdapter extends BaseAdapter {

    private Map<String, Drawable> browMap;
    private Object[] expressionKeys;

    private OnExpressionClickListener listener;

    public interface OnExpressionClickListener {
        void onExpressionSelected(String expression, Drawable expressionDrawable);
    }

    public ExpressionAdapter(Context context, OnExpressionClickListener listener) {
        browMap = SpanResource.getBrowMap(context);

        // Position order follows the map's own key iteration order.
        expressionKeys = browMap.keySet().toArray();

        this.listener = listener;
    }

    @Override
    public int getCount() {
        return expressionKeys.length;
    }

    @Override
    public Object getItem(int position) {
        return expressionKeys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpressionHolder holder = null;
        if (convertView == null) {
            // The parent's context is used for inflation because this adapter keeps no context
            // field.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item_expression, null);
            holder = new ExpressionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExpressionHolder) convertView.getTag();
        }
        // Keys are read back as String and used again to fetch the matching drawable.
        holder.bind((String) getItem(position), browMap.get(getItem(position)), convertView);
        return convertView;
    }

    private class ExpressionHolder {

        private ImageView image;

        public ExpressionHolder(View root) {
            image = (ImageView) root.findViewById(R.id.image);
        }

        /**
         * The drawable is set as the view background, so it is stretched to the view's bounds.
         */
        public void bind(final String expression, final Drawable imageDrawable, View parent) {
            image.setBackgroundDrawable(imageDrawable);
            // The listener is set on the whole row and replaced on each bind, so a recycled row
            // reports its current expression.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener a tap does nothing.
                    if (listener != null)
                        listener.onExpressionSelected(expression, imageDrawable);
                }
            });
        }
    }
}
