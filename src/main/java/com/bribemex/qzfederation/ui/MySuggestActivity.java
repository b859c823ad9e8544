/*
 * Form screen that sends free text through submitApply together with the logged-in user id and a
 * state code. Subclasses change only the title and the state code by overriding getTitleText and
 * getState: onCreate calls the first, and the submit handler calls the second. This lets
 * WomanBBSActivity reuse the same layout and submission flow.
 */
package com.bribemex.qzfederation.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.NetRequestClient;

/**
 * @Description: 我的提议, 提交内容到申请接口
 */
public class MySuggestActivity extends BaseActivity {

    private EditText contentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_suggest);
        ((TextView) findViewById(R.id.title)).setText(getTitleText());
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEt = (EditText) findViewById(R.id.contentEt);
        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEt.getText().toString();
                // Empty input stops here with a toast and nothing is sent; what counts as empty is
                // whatever SysUtils.isEmpty decides.
                if (SysUtils.isEmpty(content)) {
                    showToast("内容不能为空.");
                    return;
                }
                RequestParams requestParams = new RequestParams();
                // The same logged-in id is sent as both userId and phone, since the login phone
                // number serves as the user id.
                requestParams.add("userId", SysUtils.getLoginedUserId());
                requestParams.add("phone", SysUtils.getLoginedUserId());
                requestParams.add("manifesto", content);
                // The state code comes from the overridable hook, so each subclass decides which
                // kind of submission is created.
                requestParams.add("state", getState());
                submitApply(requestParams);
            }
        });
    }

    protected String getTitleText() {
        return "我的提议";
    }

    protected String getState() {
        return NetRequestClient.STATE_MY_SUGGEST;
    }
}
