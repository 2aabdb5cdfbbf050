/*
 * Feedback form: the commit button sends the feedback text and an email field through
 * GytvPortal.idea_return in a background task while a progress dialog is shown. If the response's
 * error is 0, a thank-you toast is shown and the screen goes back. Otherwise the server's errmsg
 * appears in a message box.
 */
package com.teltezo.gytv.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.comm.widget.KPopupDialog;
import com.teltezo.gytv.R;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalMediaListRsp;
import com.teltezo.gytv.util.GytvUtil;

public class IdeaReturnActivity extends KBaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView commit;
    private EditText idea;
    private EditText email;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_idea_return);


        idea = (EditText) findViewById(R.id.idea);
        email = (EditText) findViewById(R.id.email);
        commit = (TextView) findViewById(R.id.commit);
        title = (TextView) findViewById(R.id.title_gy);
        back = (ImageView) findViewById(R.id.back_gy);
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        title.setText("意见反馈");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit:
                String idea_str = idea.getText().toString();
                String email_str = email.getText().toString();
                // Requires text that is not blank; input of only spaces fails the trim check. The
                // email field is not checked and may be empty.
                if(idea_str!=null&&!idea_str.equals("")&&idea_str.trim().length()>0){
                    IdeaReturnTask task = new IdeaReturnTask();
                    // The order matters: the feedback text goes in params[0] and the email in
                    // params[1].
                    task.execute(idea_str, email_str);
                }else {
                    Toast.makeText(this,"请输入您的意见",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.back_gy:
                this.onBackPressed();
        }
    }

    private class IdeaReturnTask extends AsyncTask<String, Integer, PortalMediaListRsp> {
        @Override
        protected PortalMediaListRsp doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }

            return GytvPortal.idea_return(params[0], params[1]);
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts and dismissed first thing in onPostExecute,
            // whatever the result.
            GytvUtil.startProgressDialog(IdeaReturnActivity.this, "请稍候，正在提交...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(PortalMediaListRsp rsp) {
            GytvUtil.stopProgressDialog();
            if (rsp != null) {
                // Success is judged on the error field of PortalMediaListRsp, with 0 meaning
                // accepted.
                if (rsp.error == 0) {
                    Toast.makeText(IdeaReturnActivity.this,"提交成功，感谢您的反馈",Toast.LENGTH_SHORT).show();
                    IdeaReturnActivity.this.onBackPressed();
                } else {
                   KPopupDialog.msgBox(IdeaReturnActivity.this,rsp.errmsg,rsp.errmsg);
                }
            }
            super.onPostExecute(rsp);
        }
    }

}
