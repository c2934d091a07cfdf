/*
 * Keeps the typed text as plain characters while showing course icons over recognised keys. After
 * an insertion or deletion, the watcher rescans the whole text for keys from the AppConfig id maps
 * that begin at '/' or '['. It covers them with ImageSpans and stores the result for getSpanned.
 * getMsg rescans the raw text on its own and swaps '/'-prefixed keys for "[Emote:{id}]" markers.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.bean.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ChatEditText extends EditText {

    class SplitKeyPos {
        int startPos = -1;
        int endPos = -1;
        String key = "";
    }

    private TextChangedListener textChangedListener;
    /**
     * Result of the last scan; null when that scan found no key.
     */
    private SpannableString spanned;

    public ChatEditText(Context context) {
        super(context);
        init();
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(textwatch);
    }

    /**
     * 在指定位置插入表情文本
     * 
     * @param index
     *            插入位置
     * @param sequence
     *            表情文本
     */
    public void insertFace(int index, CharSequence sequence) {
        // Inserting fires onTextChanged with before 0, so an inserted key gets its icon at once.
        getText().insert(index, sequence);
    }

    public String getMsg() {

        // Only keys that start at '/' and come from courseTypeIds or subjectIds are converted
        // here; gradeIds and '[' keys are not.
        String sourceMsg = getText().toString();

        char[] chs = sourceMsg.toCharArray();
        HashSet<String> keyValuesHashSet = new HashSet<String>();
        for (int j = 0; j < chs.length; j++) {
            char temp = chs[j];
            if (temp == '/') {
                // Candidates run from 12 characters down to 2, so a longer key wins over a shorter
                // one with the same start.
                for (int i = 11; i > 0; i--) {// 从最长的候选键开始匹配
                    // Keeps the end index j + i + 1 inside the string; near the end only shorter
                    // candidates fit.
                    if (j + i <= chs.length - 1) {
                        String muti = sourceMsg.substring(j, j + i + 1);
                        if (AppConfig.courseTypeIds.containsKey(muti)
                                || AppConfig.subjectIds.containsKey(muti)) {
                            keyValuesHashSet.add(muti);
                            // With the loop's j++, scanning resumes at j + i. For example, a
                            // 4-character key at index 0 (i = 3) moves j to 3.
                            j = j + (i - 1);
                            break;
                        }
                    }
                }
            }
        }
        
        // Longer keys are replaced first so a shorter key never cuts into a longer one.
        List<String> sortedKeys = new ArrayList<String>(keyValuesHashSet);
        Collections.sort(sortedKeys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Descending length order.
                return b.length() - a.length();
            }
        });
        for(String key: sortedKeys){
            Integer subjectId = AppConfig.courseTypeIds.get(key);
            if(subjectId == null){
                subjectId = AppConfig.subjectIds.get(key);
            }
            // A key with no id, or an id of 0 or below, is left as typed.
            if(subjectId != null && subjectId > 0){
                // String.replace changes every occurrence of the key in the message.
                sourceMsg = sourceMsg.replace(key, "[Emote:{"+subjectId+"}]");
            }
        }
        
        return sourceMsg;
    }

    /**
     * 获取编辑框展示内容;
     * 
     * @return
     */
    public SpannableString getSpanned() {
        return spanned;
    }

    TextWatcher textwatch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            // Handles a deletion that leaves text, or a pure insertion. The setText below reports
            // before as the old length and count as the new length, which fits neither case, so
            // the rewrite does not fire again.
            if ((count == 0 && s.length() > 0) || (count > 0 && before == 0)) {
                String content = getText().toString();

                spanned = processFacetxt(content);

                // setText moves the cursor, so its position is saved here and restored afterwards.
                int beginSelection = getSelectionEnd();
                if (spanned != null) {

                    setText(spanned);

                    setSelection(beginSelection);
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (textChangedListener != null) {
                textChangedListener.afterTextChanged(s);
            }
        }

        // The SpannableString is created on the first match only, so null means no key was found.
        public SpannableString processFacetxt(String snsContent) {

            char[] chs = snsContent.toCharArray();
            SpannableString spanned = null;

            for (int j = 0; j < chs.length; j++) {
                char temp = chs[j];
                if (temp == '/' || temp == '[') {
                    for (int i = 11; i > 0; i--) {// 从最长的候选键开始匹配
                        if (j + i <= chs.length - 1) {

                            String muti = snsContent.substring(j, j + i + 1);

                            if (AppConfig.gradeIds.containsKey(muti)
                                    || AppConfig.courseTypeIds
                                            .containsKey(muti)
                                    || AppConfig.subjectIds
                                            .containsKey(muti)) {
                                
                                // Lookup order is gradeIds, then courseTypeIds, then subjectIds; a
                                // null or negative id falls through to the next map.
                                Integer subjectId =  AppConfig.gradeIds.get(muti);
                                if(subjectId == null || subjectId < 0){
                                    subjectId = AppConfig.courseTypeIds
                                             .get(muti);
                                }
                                if(subjectId == null || subjectId < 0){
                                    subjectId = AppConfig.subjectIds
                                             .get(muti);
                                }
                                 
                                if(subjectId == null || subjectId < 0){
                                    // With no usable id, the next shorter candidate at the same
                                    // position is tried.
                                    continue;
                                }

                                AppEntry courseIcon = AppConfig.courseIcons
                                        .get(subjectId);

                                ImageSpan imageSpan = new ImageSpan(
                                        courseIcon.getIcon(),
                                        ImageSpan.ALIGN_BOTTOM);
                                if (spanned == null) {
                                    spanned = new SpannableString(snsContent);
                                }
                                // The span covers the key's characters, so the icon hides them on
                                // screen while they stay in the text.
                                spanned.setSpan(imageSpan, j, j + i + 1,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                j = j + (i - 1);
                                break;
                            }
                        }
                    }
                }
            }

            return spanned;

        }
    };

    public void setTextChangedListener(TextChangedListener listener) {
        this.textChangedListener = listener;
    }

    public interface TextChangedListener {
        public abstract void afterTextChanged(Editable s);
    }
}
