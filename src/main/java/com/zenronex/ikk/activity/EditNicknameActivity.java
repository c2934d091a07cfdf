package com.zenronex.ikk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarActivity;

/**
 * 修改昵称：保存时把新昵称以"nickName"返回给个人资料页
 */
public class EditNicknameActivity extends ToolBarActivity {

    private EditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftTitle(R.string.edit_nickname);
        setContentView(R.layout.activity_edit_info);
        nicknameEdit = (EditText) findViewById(R.id.edit_info_text);
        nicknameEdit.setHint(R.string.no_name);
    }

    @Override
    protected int getRightButtonTextRes() {
        return R.string.title_save;
    }

    @Override
    protected void onRightButtonClick() {
        String nickName = nicknameEdit.getText().toString().trim();
        // 昵称不能为空
        if (TextUtils.isEmpty(nickName)) {
            showToast(R.string.no_name);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("nickName", nickName));
        finish();
    }
}
