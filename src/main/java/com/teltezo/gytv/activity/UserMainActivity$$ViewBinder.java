/*
 * Wires the two audit-comment views of a UserMainActivity: bind looks both up in the inflated
 * layout, stores them in the activity's fields and routes taps on the outer view to
 * openAuditComment, while unbind clears both fields again.
 */
package com.teltezo.gytv.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.teltezo.gytv.R;

public class UserMainActivity$$ViewBinder<T extends UserMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_user_info_audit_comment, "field 'audit_comment' and method 'openAuditComment'");
    target.audit_comment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openAuditComment();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_user_info_audit_comment_text, "field 'audit_comment_text'");
    // The same view is looked up again and passed through castView so it can be stored in the
    // TextView field.
    target.audit_comment_text = finder.castView(view, R.id.tv_user_info_audit_comment_text, "field 'audit_comment_text'");
  }

  @Override public void unbind(T target) {
    target.audit_comment = null;
    target.audit_comment_text = null;
  }
}
