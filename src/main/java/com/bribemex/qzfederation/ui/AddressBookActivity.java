/*
 * Fetches a contact tree from the server, flattens it into QNode lists, and shows it in a
 * RecyclerView through QTreeAdapter. sourceDatas receives every node at every depth. treeDatas
 * receives only the top-level nodes and is handed to the adapter. Both lists and the adapter are
 * passed to OnTreeItemClickListener, which reports a tapped number through
 * OnMakePhoneCallListener. That listener checks the CALL_PHONE permission before dialing, and
 * currentPhoneNumber carries the number across the permission request.
 */
package com.bribemex.qzfederation.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.ui.widgets.qtreeview.OnTreeItemClickListener;
import com.bribemex.qzfederation.ui.widgets.qtreeview.QNode;
import com.bribemex.qzfederation.ui.widgets.qtreeview.QTreeAdapter;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;
import com.werb.permissionschecker.PermissionChecker;
import com.zhy.autolayout.AutoRelativeLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookActivity extends BaseActivity {

    private AutoRelativeLayout rl_back;
    private RecyclerView treeRecyclerView;

    /**
     * In sourceDatas each parent precedes its descendants; in treeDatas only roots appear, in
     * server order.
     */
    private List<QNode> sourceDatas = new ArrayList<>();
    private List<QNode> treeDatas = new ArrayList<>();
    private QTreeAdapter mAdapter;
    private PermissionChecker permissionChecker;
    private OnMakePhoneCallListener onMakePhoneCallListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_address_book);
        rl_back = (AutoRelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        treeRecyclerView = (RecyclerView) findViewById(R.id.treeRecyclerView);
        treeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new QTreeAdapter(this);
        treeRecyclerView.setAdapter(mAdapter);
        // The request starts before onMakePhoneCallListener is assigned. The response handler
        // reads the field when it runs later, after onCreate has finished.
        requestInfo();

        permissionChecker = new PermissionChecker(this);
        onMakePhoneCallListener = new OnMakePhoneCallListener() {
            @Override
            public void onMakePhoneCall(String phoneNumber) {
                // The number is stored first so that onRequestPermissionsResult can dial it after
                // a grant.
                currentPhoneNumber = phoneNumber;
                if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                    permissionChecker.requestPermissions();
                } else {
                    makePhoneCall(phoneNumber);
                }
            }
        };
    }

    private String currentPhoneNumber;

    private void makePhoneCall(String phoneNumber) {
        Intent intent = new Intent();
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is checked first.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));//设置拨打号码
        startActivity(intent);//拨号
    }

    private void requestInfo() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // The progress dialog is dismissed on both success and failure. A non-200 success status
        // leaves the list empty with no message; a parse exception shows the parse-error toast.
        NetRequestClient.post(NetRequestClient.GET_ADDRESSBOOK_INFO, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                // A success callback with a status other than 200 leaves both lists empty and
                // shows no message.
                if (statusCode == 200) {
                    try {
                        String result = new String(responseBody, "UTF-8");
                        if (JsonParseUtil.isSuccessResponse(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("rstData");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject nodeObj = jsonArray.getJSONObject(k);
                                String id = nodeObj.getString("id");
                                // The pid, state and checked values are discarded. Reading them
                                // still throws JSONException when a key is missing, which ends
                                // parsing with the parse-error toast.
                                nodeObj.getString("pid");
                                String name = nodeObj.getString("text");
                                String mobile = nodeObj.getString("mobile");
                                nodeObj.getString("state");
                                nodeObj.getString("checked");
                                String postname = nodeObj.getString("postname");
                                JSONArray children = nodeObj.getJSONArray("children");
                                boolean isParent = false;
                                if (children.length() > 0) {
                                    isParent = true;
                                }
                                // Roots get parent id "-1" and level 0, whatever the JSON pid
                                // holds.
                                QNode node = new QNode(id, "-1", isParent, false, 0, name, mobile, postname);
                                sourceDatas.add(node);
                                if (isParent) {
                                    //递归加载子节点数据
                                    parseChildren(children, node.getNodeId(), node.getLevel());
                                }
                                treeDatas.add(node);
                                // The listener and data are set again on every pass, so after the
                                // loop the adapter holds all roots. An empty rstData calls
                                // neither.
                                mAdapter.setOnItemClickListener(new OnTreeItemClickListener(sourceDatas, treeDatas, mAdapter, onMakePhoneCallListener));
                                mAdapter.setDatas(treeDatas);
                            }
                        } else {
                            showToast(JsonParseUtil.parseServerMsg(result));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.json_parse_error));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                progressDialog.dismiss();
                showToast("链接失败,请稍后重试.");
            }
        });

    }

    /**
     * Each child's level is parentLevel + 1 and its parent id comes from the argument, not from
     * the JSON. Recursion depth equals tree depth, and a JSONException propagates up to
     * requestInfo's catch.
     */
    private void parseChildren(JSONArray childrenList, String parentId, int parentLevel) throws JSONException {
        for (int j = 0; j < childrenList.length(); j++) {
            JSONObject nodeObj = childrenList.getJSONObject(j);
            String id = nodeObj.getString("id");
            nodeObj.getString("pid");
            String name = nodeObj.getString("text");
            String mobile = nodeObj.getString("mobile");
            nodeObj.getString("state");
            nodeObj.getString("checked");
            String postname = nodeObj.getString("postname");
            JSONArray children = nodeObj.getJSONArray("children");
            boolean isParent = false;
            if (children.length() > 0) {
                isParent = true;
            }
            QNode child = new QNode(id, parentId, isParent, false, parentLevel + 1, name, mobile, postname);
            sourceDatas.add(child);
            if (isParent) {
                parseChildren(children, child.getNodeId(), child.getLevel());
            }
        }
    }

    static final String[] PERMISSIONS = new String[]{Manifest.permission.CALL_PHONE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked, so every permission result is treated as the CALL_PHONE
        // request, and on a grant the last stored number is dialed.
        if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
            makePhoneCall(currentPhoneNumber);
        } else {
            permissionChecker.showDialog();
        }
    }

    /**
     * An instance is handed to OnTreeItemClickListener so that a tapped contact's number reaches
     * this activity.
     */
    public interface OnMakePhoneCallListener {
        void onMakePhoneCall(String phoneNumber);
    }
}
