/*
 * Chat-style screen: an ArrayAdapter over an in-memory list backs the ListView. The send button
 * appends the trimmed input as a row prefixed with 我：, and any other registered click, here the
 * back icon, closes the screen.
 */
package com.norterix.huanxin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.base.BaseUI;

import java.util.ArrayList;

/**
 * 在线客服：对话列表与输入框；发出的消息显示在列表中。
 */
public class CustomService extends BaseUI implements View.OnClickListener {

    private ArrayAdapter<String> adapter;
    private EditText inputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_titmain)).setText("在线客服");
        findViewById(R.id.imgview_set).setVisibility(View.GONE);
        findViewById(R.id.imgview_back).setOnClickListener(this);
        findViewById(R.id.custom_service_send).setOnClickListener(this);
        inputEdit = (EditText) findViewById(R.id.custom_service_input);
        // The list starts empty and is rebuilt on every onCreate, so rows last only as long as
        // this instance.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.custom_service_list)).setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only two views register this listener, so any id other than send means the back icon.
        if (v.getId() != R.id.custom_service_send) {
            finish();
            return;
        }
        String text = inputEdit.getText().toString().trim();
        // Whitespace-only input adds nothing and stays in the field; the field is cleared only
        // after a row is added.
        if (!TextUtils.isEmpty(text)) {
            adapter.add("我：" + text);
            inputEdit.setText("");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.custom_service;
    }
}
