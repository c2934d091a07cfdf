/*
 * Inflates the middle info strip of a room screen, holding a teacher avatar, a course name, member
 * counts and a collect button, and exposes setters that the owning screen calls to fill it. A tap
 * on the collect button is forwarded to a ControllerListener; until a listener is set, taps are
 * dropped. setCollected turns the button into a disabled, grey state with no icon, and no method
 * here reverses it.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.listener.ControllerListener;

public class RoomMiddleHolder extends FrameLayout implements View.OnClickListener {
    private ImageView avatarView;
    private TextView membersCountView;
    private TextView courseNameView;
    private TextView collectView;

    private ControllerListener controllerListener;

    public RoomMiddleHolder(Context context) {
        this(context, null);
    }

    public RoomMiddleHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout as children, so the findViewById
        // calls below search it and must come after this line.
        inflate(getContext(), R.layout.room_layout_info_middel, this);
        avatarView = (ImageView) findViewById(R.id.room_middle_teacher_avatar);
        courseNameView = (TextView) findViewById(R.id.room_middle_course_name);
        membersCountView = (TextView) findViewById(R.id.room_middle_mebers_count);
        collectView = (TextView) findViewById(R.id.room_middle_collect);
        collectView.setOnClickListener(this);
    }

    /**
     * Disabling the view makes later taps do nothing. The text is replaced, the parent container
     * is painted grey, and the compound drawables and their padding are cleared so the label shows
     * alone.
     */
    public void setCollected() {
        collectView.setEnabled(false);
        collectView.setText("已收藏该校");
        ((View) collectView.getParent()).setBackgroundColor(Color.rgb(153, 153, 153));
        collectView.setCompoundDrawablePadding(0);
        collectView.setCompoundDrawables(null, null, null, null);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.room_middle_collect && controllerListener != null) {
            controllerListener.onCollectClick();
        }
    }

    /**
     * Only the online count is shown when registed is null or empty. Otherwise the registration
     * count follows after four spaces, e.g. ("12", "30") gives "12人在线    30人报名".
     */
    public void updateMembersCount(String online, String registed) {
        if (TextUtils.isEmpty(registed)) {
            membersCountView.setText(online + "人在线");
        } else {
            membersCountView.setText(online + "人在线    " + registed + "人报名");
        }
    }

    public void setCourseName(String title) {
        courseNameView.setText(title);
    }

    /**
     * Hands out the avatar view so callers can load the image; this class never sets its content.
     */
    public ImageView getAvartView() {
        return avatarView;
    }

    public void setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
    }
}
