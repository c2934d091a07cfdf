/*
 * Shows an answer card panel: when a card arrives it builds tappable options, lets the user pick
 * one or several, submits the picks, and later shows per-option tallies, the teacher's answer and
 * whether the user matched it. Callbacks from the CardForwarder passed to setCardImpl are posted
 * to the UI thread and routed to showCard, showResult or dismissCard. selectedIds and committed
 * are shared by these steps: showCard clears both, option taps fill selectedIds, submitVote sends
 * them and sets committed on success, and showResult keeps the picks only when committed is true.
 * An optional label given to setTvCardExpand lets the user fold the panel away and bring it back.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.RoomBaseLiveActivity;
import com.zenronex.ikk.classroom.widget.RoomVoteProgressBar;
import com.gensee.card.Card;
import com.gensee.taskret.OnTaskRet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 答题卡片的发布与结果展示
 */
public class RoomCardHolder extends LinearLayout implements View.OnClickListener,
        CardForwarder.CardCallback {

    private ImageView closeIcon, lockIcon;
    //未结束
    private LinearLayout publishLayout, optionLayout;
    private Button commitButton;
    //已结束
    private LinearLayout resultOptionsLayout, teachLayout, resultLayout, bottomTipLayout;
    private TextView totalText, myResultText, teachResultText, bottomText;
    private ImageView myResultIcon, teachResultIcon, resultBottomIcon;

    private TextView expandText;

    /**
     * Set to true only by a successful submit; showResult clears the picks while this is false, so
     * a selection that was never sent is not shown as the user's answer.
     */
    private boolean committed = false;
    /**
     * The card being answered; toggleOption ignores taps until showCard has stored one.
     */
    private Card card;
    /**
     * Item ids the user has picked, kept in tap order until showResult sorts them; while it is
     * empty the commit button stays disabled.
     */
    private List<Integer> selectedIds;

    /**
     * Source of card callbacks; it gets this holder as its listener in setCardImpl.
     */
    private CardForwarder presenter;

    public RoomCardHolder(Context context) {
        super(context);
        initViews();
    }

    public RoomCardHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout must be inflated into this view first, because every findViewById below looks
        // inside it.
        inflate(getContext(), R.layout.room_layout_card, this);
        selectedIds = new ArrayList<Integer>();
        closeIcon = (ImageView) findViewById(R.id.card_page_close_iv);
        closeIcon.setOnClickListener(this);
        lockIcon = (ImageView) findViewById(R.id.card_page_suojin_iv);
        lockIcon.setOnClickListener(this);

        // publish layout
        publishLayout = (LinearLayout) findViewById(R.id.card_publish_ly);
        optionLayout = (LinearLayout) findViewById(R.id.card_publish_option_ly);
        commitButton = (Button) findViewById(R.id.card_publish_commit_btn);
        commitButton.setOnClickListener(this);

        // result layout
        resultLayout = (LinearLayout) findViewById(R.id.card_result_publish_ly);
        resultOptionsLayout = (LinearLayout) findViewById(R.id.card_result_publish_options_ly);
        teachResultText = (TextView) findViewById(R.id.card_result_publish_teach_tv);
        teachResultIcon = (ImageView) findViewById(R.id.card_result_publish_teach_iv);
        teachLayout = (LinearLayout) findViewById(R.id.card_result_publish_teach_ly);
        myResultText = (TextView) findViewById(R.id.card_result_publish_my_tv);
        myResultIcon = (ImageView) findViewById(R.id.card_result_publish_my_iv);
        totalText = (TextView) findViewById(R.id.card_result_publish_total_tv);
        resultBottomIcon = (ImageView) findViewById(R.id.card_result_publish_bottom_iv);
        bottomText = (TextView) findViewById(R.id.card_result_publish_bottom_tv);
        bottomTipLayout = (LinearLayout) findViewById(R.id.card_result_publish_bottom_tip_ly);

        // Making the panel itself clickable makes it consume taps, so they do not pass through to
        // views beneath it.
        this.setOnClickListener(this);
    }

    /**
     * Must be called before cards can arrive, since it is what registers this holder to receive
     * onCardReceived, onCardResult and onCardHide.
     */
    public void setCardImpl(CardForwarder cardImpl) {
        presenter = cardImpl;
        presenter.setListener(this);
    }

    private void dismissCard() {
        hideView();
        if (expandText != null) {
            expandText.setVisibility(View.GONE);
        }
    }

    /**
     * Updates selectedIds for one tapped option, then syncs each option's selected state and the
     * commit button. A type 1 card keeps only the latest pick; other types toggle, so with [1, 3]
     * picked, tapping 3 leaves [1].
     */
    private void toggleOption(final int itemId) {
        if (card == null) {
            return;
        }
        int count = optionLayout.getChildCount();
        if (1 == card.getType()) {
            selectedIds.clear();
            selectedIds.add(itemId);
        } else {
            if (selectedIds.contains(itemId)) {
                // Integer.valueOf makes this remove(Object), which removes the id; a plain int
                // would be taken as a list index.
                selectedIds.remove(Integer.valueOf(itemId));
            } else {
                selectedIds.add(itemId);
            }
        }

        for (int i = 0; i < count; i++) {
            // Only reached from the lettered options, whose children are all TextViews tagged with
            // their item id by showCard.
            TextView optionTV = (TextView) optionLayout.getChildAt(i);
            // The tag was boxed from an int by setTag, so contains matches it by Integer equality.
            if (selectedIds.contains(optionTV.getTag())) {
                optionTV.setSelected(true);
            } else {
                optionTV.setSelected(false);
            }
        }
        updateCommitButton();
    }

    /**
     * Resets the selection and the submit flag, then rebuilds the options for the new card and
     * shows the answering part of the panel.
     */
    private void showCard(final Card card) {
        committed = false;
        selectedIds.clear();
        // The button is disabled here because selectedIds was just emptied.
        updateCommitButton();

        this.card = card;

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // The panel that came last lies over the vote and takes the taps.
        bringToFront();

        publishLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        // While answering, only the fold icon is offered; the close icon appears with the results.
        closeIcon.setVisibility(GONE);
        lockIcon.setVisibility(VISIBLE);

        // Options from an earlier card are removed before the new ones are added.
        optionLayout.removeAllViews();
        final int[] itemIds = card.getItemIds();
        int count = card.getItemIds().length;
        // A type 1 card with exactly two items is shown as a true/false pair: the first item id
        // goes to the true button and the second to the false one. Tapping either clears the
        // other, and tapping the selected one again leaves nothing picked.
        if (1 == card.getType() && count == 2) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.room_layout_card_single_judgment, null);
            final TextView sureTv = (TextView) view
                    .findViewById(R.id.card_judgment_sure_tv);
            final TextView errorTv = (TextView) view
                    .findViewById(R.id.card_judgment_error_tv);

            final int sureId = itemIds[0];
            final int errorId = itemIds[1];

            sureTv.setTag(sureId);
            errorTv.setTag(errorId);

            sureTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sureTv.setSelected(!sureTv.isSelected());
                    errorTv.setSelected(false);
                    selectedIds.clear();
                    if (sureTv.isSelected()) {
                        selectedIds.add(sureId);
                    }
                    updateCommitButton();
                }
            });
            errorTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIds.clear();
                    errorTv.setSelected(!errorTv.isSelected());
                    if (errorTv.isSelected()) {
                        selectedIds.add(errorId);
                    }
                    sureTv.setSelected(false);
                    updateCommitButton();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            optionLayout.addView(view, layoutParams);
        } else {
            // Options are lettered by position, not by id: the third option (i = 2) is shown as
            // 'C'. Every option after the first gets a left margin.
            for (int i = 0; i < count; i++) {
                final int itemId = itemIds[i];
                TextView optionTV = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.room_layout_card_publish_tv, null);
                if (1 == card.getType()) {
                    optionTV.setBackgroundResource(R.drawable.room_selector_card_single_iv);
                } else {
                    optionTV.setBackgroundResource(R.drawable.room_selector_card_multi_iv);
                }
                optionTV.setTag(itemId);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                char optionValue = (char) ('A' + i);
                optionTV.setText(optionValue + "");
                if (i > 0) {
                    layoutParams.leftMargin = getContext()
                            .getResources()
                            .getDimensionPixelSize(
                                    R.dimen.room_card_page_publish_option_item);
                }
                optionLayout.addView(optionTV, layoutParams);

                optionTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // itemId is captured per loop pass, so each button toggles its own item.
                        toggleOption(itemId);
                    }
                });
            }
        }
    }

    /**
     * Shows the outcome: count is the number of participants, result[i] the votes for option i,
     * and teachResult[i] > 0 marks option i as correct. The number of rows comes from
     * teachResult.length, so result needs at least that many entries.
     */
    private void showResult(int type, int count, int[] result, int[] teachResult) {

        // Picks that were never submitted are dropped, so the "my answer" row and the match tip
        // stay hidden.
        if (!committed) {
            selectedIds.clear();
        }

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        publishLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(VISIBLE);
        lockIcon.setVisibility(GONE);

        // The fold label is hidden so the results panel cannot be folded away.
        if (expandText != null) {
            expandText.setVisibility(View.GONE);
        }

        int optionSize = teachResult.length;

        totalText.setText(String.format(getString(R.string.room_card_attent_count), count));

        // The ids are sorted so the letters come out in order and are read as 1-based positions:
        // picks [3, 1] become "AC".
        if (selectedIds.size() > 0) {
            Collections.sort(selectedIds);
            myResultText.setVisibility(View.VISIBLE);
            // In the true/false form, the icon is selected when the first pick is id 1.
            if (type == 1 && optionSize <= 2) {
                myResultIcon.setVisibility(VISIBLE);
                myResultText.setText(getString(R.string.room_card_result_publish_my));
                if (selectedIds.get(0) == 1) {
                    myResultIcon.setSelected(true);
                } else {
                    myResultIcon.setSelected(false);
                }
            } else {
                myResultIcon.setVisibility(View.GONE);
                String myResult = "";
                for (int id : selectedIds) {
                    char c = (char) ('A' + id - 1);
                    myResult += c;
                }
                myResultText.setText(getString(R.string.room_card_result_publish_my) + " "
                        + myResult);
            }
        } else {
            myResultText.setVisibility(View.GONE);
            myResultIcon.setVisibility(View.GONE);
        }

        // allIsZero means no option is marked correct; then the teacher row, the match tip and the
        // check marks are all hidden.
        boolean allIsZero = true;
        for (int i = 0; i < optionSize; i++) {
            if (teachResult[i] > 0) {
                allIsZero = false;
                break;
            }
        }

        if (!allIsZero) {
            teachLayout.setVisibility(View.VISIBLE);
            teachResultText.setVisibility(View.VISIBLE);

            if (type == 1 && optionSize <= 2) {
                teachResultIcon.setVisibility(View.VISIBLE);
                teachResultText.setText(getString(R.string.room_card_result_publish_teach));

                if (teachResult[0] > 0) {
                    teachResultIcon.setSelected(true);
                }
                if (teachResult[1] > 0) {
                    teachResultIcon.setSelected(false);
                }
            } else {
                teachResultIcon.setVisibility(View.GONE);

                String teachRs = "";
                for (int i = 0; i < optionSize; i++) {
                    if (teachResult[i] > 0) {
                        char c = (char) ('A' + i);
                        teachRs += c;
                    }
                }
                teachResultText.setText(getString(R.string.room_card_result_publish_teach) + " "
                        + teachRs);
            }
        } else {
            teachLayout.setVisibility(View.GONE);
            teachResultText.setVisibility(View.GONE);
            teachResultIcon.setVisibility(View.GONE);
        }

        // 提示
        if (!allIsZero && selectedIds.size() > 0) {
            bottomTipLayout.setVisibility(View.VISIBLE);
        } else {
            bottomTipLayout.setVisibility(View.GONE);
        }
        // A match needs an exact set match: every pick must be correct, and every correct option
        // must be picked. With teachResult [1, 0, 1], picks [1, 3] succeed, while [1] fails the
        // second loop because option 3 is missing. Pick ids index teachResult as id - 1.
        if (!allIsZero && selectedIds.size() > 0) {
            boolean isSuccess = false;
            if (selectedIds.size() > 0) {
                isSuccess = true;
                for (int id : selectedIds) {
                    if (teachResult[id - 1] < 1) {
                        isSuccess = false;
                        break;
                    }
                }
                if (isSuccess) {
                    for (int k = 0; k < optionSize; k++) {
                        if (teachResult[k] > 0) {
                            if (!selectedIds.contains(k + 1)) {
                                isSuccess = false;
                                break;
                            }
                        }
                    }
                }
            }
            resultBottomIcon.setSelected(isSuccess);
            bottomText
                    .setText(isSuccess ? R.string.room_card_result_success
                            : R.string.room_vote_count_failure);
            int color = getContext()
                    .getResources()
                    .getColor(
                            isSuccess ? R.color.room_card_page_result_success
                                    : R.color.room_card_page_result_failure);
            bottomText.setTextColor(color);
        }

        // options result
        resultOptionsLayout.removeAllViews();

        // One row per option, each with a check mark, a label (a letter or a true/false icon), a
        // bar and a vote count.
        for (int i = 0; i < optionSize; i++) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.room_layout_card_result_publish, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (i > 0) {
                layoutParams.topMargin = getContext()
                        .getResources()
                        .getDimensionPixelSize(
                                R.dimen.room_card_page_result_publish_item_top);
            }

            resultOptionsLayout.addView(view, layoutParams);

            ImageView successIv = (ImageView) view
                    .findViewById(R.id.card_result_success_iv);
            // INVISIBLE still takes up space, so rows without a check stay aligned with rows that
            // have one; GONE is used only when there is no answer at all.
            if (!allIsZero) {
                if (teachResult[i] > 0) {
                    successIv.setVisibility(View.VISIBLE);
                } else {
                    successIv.setVisibility(View.INVISIBLE);
                }
            } else {
                successIv.setVisibility(View.GONE);
            }

            TextView optionTv = (TextView) view
                    .findViewById(R.id.card_result_options_tv);
            ImageView optionIv = (ImageView) view
                    .findViewById(R.id.card_result_options_iv);

            if (type == 1 && optionSize <= 2) {
                optionIv.setVisibility(View.VISIBLE);
                optionTv.setVisibility(View.GONE);

                // In the true/false form, the first row's icon is selected and the second row's is
                // not.
                if (i < 1) {
                    optionIv.setSelected(true);
                } else {
                    optionIv.setSelected(false);
                }
            } else {
                optionIv.setVisibility(View.GONE);
                optionTv.setVisibility(View.VISIBLE);
                char optionValue = (char) ('A' + i);
                optionTv.setText(optionValue + "");
            }

            RoomVoteProgressBar voteProgressBar = (RoomVoteProgressBar) view
                    .findViewById(R.id.card_result_pb);
            // A non-positive count falls back to 100, so the bar's maximum is never zero.
            voteProgressBar.setMax(count <= 0 ? 100 : count);
            voteProgressBar.setProgress(result[i]);

            TextView resultTV = (TextView) view
                    .findViewById(R.id.card_result_count_tv);

            // The percentage is computed in float and truncated, so 3 of 7 gives 42; a count of
            // zero or less gives 0 instead of dividing by zero.
            int progress = count <= 0 ? 0 : (int) (100.0f * result[i] / count);
            voteProgressBar.setProgress(progress);
            resultTV.setText(result[i] + " (" + progress + "%)");
        }
    }

    /**
     * Enables the commit button only when something is picked; an alpha of 100 out of 255 dims the
     * button's background while it is disabled.
     */
    private void updateCommitButton() {
        if (selectedIds.isEmpty()) {
            // 不可编辑状态
            commitButton.getBackground().setAlpha(100);
            commitButton.setEnabled(false);
        } else {
            commitButton.getBackground().setAlpha(255);
            commitButton.setEnabled(true);
        }
    }

    private void hideView() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Sends the picks in their current order. The result is posted back to the UI thread: a
     * failure shows a dialog through the host activity, which the cast requires the context to be.
     * A success sets committed before hiding the panel, so a later showResult still shows the
     * user's picks.
     */
    private void submitVote() {
        int[] vote = new int[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            vote[i] = selectedIds.get(i);
        }

        LiveRoomManager.getInstance().submitCard(vote, new OnTaskRet() {

            @Override
            public void onTaskRet(boolean success, int code, String message) {
                if (!success) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((RoomBaseLiveActivity) getContext()).showInfoDialog(
                                    getString(R.string.room_vote_comment_failure),
                                    getString(R.string.room_i_known));
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            committed = true;
                            hideView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Folds the panel away and leaves only the expand label; tapping that label restores the
     * panel, as set up in setTvCardExpand.
     */
    private void showExpandText() {
        if (expandText != null) {
            expandText.setVisibility(View.VISIBLE);
        }

        hideView();

    }

    /**
     * Each callback posts its work to this view's UI thread, so the views are only touched there.
     */
    @Override
    public void onCardHide() {
        post(new Runnable() {

            @Override
            public void run() {
                dismissCard();

            }
        });
    }

    @Override
    public void onCardReceived(final Card card) {
        post(new Runnable() {

            @Override
            public void run() {
                showCard(card);
            }
        });

    }

    @Override
    public void onCardResult(final int type, final int count, final int[] result,
                             final int[] teachResult) {
        post(new Runnable() {

            @Override
            public void run() {
                showResult(type, count, result, teachResult);
            }
        });

    }

    /**
     * Commit submits the vote, close hides the panel, and the fold icon swaps the panel for the
     * expand label; any other id, such as a tap on the panel itself, does nothing.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.card_publish_commit_btn) {
            submitVote();
        } else if (resId == R.id.card_page_close_iv) {
            hideView();
            return;
        }
        if (resId == R.id.card_page_suojin_iv) {
            showExpandText();
            return;
        }

    }

    /**
     * The label lives outside this view. Tapping it hides the label and shows the panel again with
     * its current contents; passing null leaves the fold feature without a label to restore from.
     */
    public void setTvCardExpand(TextView tvCardExpand) {
        this.expandText = tvCardExpand;
        if (this.expandText != null) {
            expandText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    expandText.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Resolves a string resource through this view's resources.
     */
    private String getString(int id) {
        return getResources().getString(id);
    }

}
