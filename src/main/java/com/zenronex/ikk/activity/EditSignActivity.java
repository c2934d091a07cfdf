package com.zenronex.ikk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarActivity;

/**
 * 修改个性签名：保存时把签名以"sign"返回给个人资料页，可以为空
 */
public class EditSignActivity extends ToolBarActivity {

    private EditText signEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftTitle(R.string.my_sign);
        setContentView(R.layout.activity_edit_info);
        signEdit = (EditText) findViewById(R.id.edit_info_text);
        signEdit.setHint(R.string.sign_hint);
    }

    @Override
    protected int getRightButtonTextRes() {
        return R.string.title_save;
    }

    @Override
    protected void onRightButtonClick() {
        setResult(RESULT_OK, new Intent().putExtra("sign", signEdit.getText().toString().trim()));
        finish();
    }
}
