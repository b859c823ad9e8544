/*
 * Reuses the MySuggestActivity form and submission, changing only the screen title and the state
 * code sent with each submission.
 */
package com.bribemex.qzfederation.ui;

import com.bribemex.qzfederation.util.net.NetRequestClient;

/**
 * @Description: 妇女论坛, 与我的提议相同的表单
 */
public class WomanBBSActivity extends MySuggestActivity {

    @Override
    protected String getTitleText() {
        return "妇女论坛";
    }

    @Override
    protected String getState() {
        return NetRequestClient.STATE_BBS;
    }
}
