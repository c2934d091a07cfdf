package com.zenronex.ikk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.zenronex.ikk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy dialogs of the first start: after one refusal, refusing again reads "退出". */
@RunWith(RobolectricTestRunner.class)
public class TipContentDialogTest {

    @Test
    public void secondRefusalExits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TipContentDialog content = TipContentDialog.create(activity);
        final TipStartDialog start = TipStartDialog.create(activity);
        final StringBuilder events = new StringBuilder();
        content.setListener(new TipContentDialog.TipContentListener() {
            @Override
            public void onDisagree() {
                events.append("disagree:").append(content.getDisagreeText()).append(';');
                start.show();
            }

            @Override
            public void onAgree() {
                events.append("agree;");
            }
        });
        start.setListener(new TipStartDialog.TipStartListener() {
            @Override
            public void onGet() {
                content.setDisagreeText();
                content.show();
            }
        });

        content.show();
        content.findViewById(R.id.tv_tip_disagree).performClick();
        assertFalse(content.isShowing());
        start.findViewById(R.id.tv_tip_get).performClick();
        assertEquals("退出", ((TextView) content.findViewById(R.id.tv_tip_disagree)).getText().toString());
        content.findViewById(R.id.tv_tip_disagree).performClick();

        assertEquals("disagree:不同意;disagree:退出;", events.toString());
    }
}
