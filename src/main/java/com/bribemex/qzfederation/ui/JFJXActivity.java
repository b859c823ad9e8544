/*
 * Form for submitting a family-tradition entry: name, phone, company or address, the family motto
 * and a story. The submit button runs submitInfo, which stops at the first empty field with a
 * toast naming it. Otherwise it packs the fields, the logged-in user id and a fixed state of "2"
 * into request parameters and passes them to submitApply.
 */
package com.bribemex.qzfederation.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.SysUtils;
import com.zhy.autolayout.AutoRelativeLayout;

public class JFJXActivity extends BaseActivity{

	private EditText nameEt;
	private EditText phoneEt;
	private EditText companyEt;
	private EditText jfjxContentEt;
	
	private Button submitBtn;
	private EditText contentEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jfjx);
		
		AutoRelativeLayout rl_back = (AutoRelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nameEt = (EditText) findViewById(R.id.nameET);
		phoneEt = (EditText) findViewById(R.id.phoneET);
		companyEt = (EditText) findViewById(R.id.companyET);
		jfjxContentEt = (EditText) findViewById(R.id.jfjxContentEt);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		contentEt = (EditText) findViewById(R.id.contentEt);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitInfo();
			}
		});
	}
	
	
	private void submitInfo(){
		String name = nameEt.getText().toString(); 
		String phone = phoneEt.getText().toString();
		String company = companyEt.getText().toString();
		String jfjxContent = jfjxContentEt.getText().toString();
		String contentStr = contentEt.getText().toString();
		// Checks run in form order and return at the first empty field, so each tap shows at most
		// one toast.
		if(SysUtils.isEmpty(name)){
			showToast("姓名不能为空.");
			return;
		}
		if(SysUtils.isEmpty(phone)){
			showToast("联系电话不能为空.");
			return;
		}
		if(SysUtils.isEmpty(company)){
			showToast("单位/地址不能为空.");
			return;
		}
		if(SysUtils.isEmpty(jfjxContent)){
			showToast("家风家训内容不能为空.");
			return;
		}
		if(SysUtils.isEmpty(contentStr)){
			showToast("好家风故事不能为空.");
			return;
		}
		RequestParams requestParams = new RequestParams();
		// The server keys differ from the field names: the story goes as "manifesto", the company
		// as "address" and the motto as "family_ins".
		requestParams.add("phone", phone);
		// The user id comes from stored login state, not from the form; LoginActivity opens this
		// screen under the KEY_JFJX flag once login succeeds.
		requestParams.add("userId", SysUtils.getLoginedUserId());
		requestParams.add("manifesto", contentStr);
		requestParams.add("userName", name);
		requestParams.add("address", company);
		requestParams.add("state", "2");
		requestParams.add("family_ins", jfjxContent);
		submitApply(requestParams);
		
	}
}
