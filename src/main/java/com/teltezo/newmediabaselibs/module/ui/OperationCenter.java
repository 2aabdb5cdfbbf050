/*
 * Picks the Fragment that renders a Column from the column's template key, through one lazily
 * created shared instance. moduleTypeFragment maps three known keys to built-in fragments. When a
 * ModuleTypeFragmentListener is registered, it then passes the context, that built-in result (null
 * for an unknown key) and the column to the listener, which may keep, replace or supply the
 * fragment. Without a listener an unknown key fails at once; with one, the call fails only if the
 * listener also returns null.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.Column;

public class OperationCenter {

    private OperationCenter(){}

    /*
        ◆◆◆◆◆ 单例 ◆◆◆◆◆
     */
    static private OperationCenter operationCenter;
    /**
     * Creates the instance on the first call and returns the same object afterwards, so a listener
     * set once applies to every caller.
     */
    static public OperationCenter get(){
        if(operationCenter == null){
            operationCenter = new OperationCenter();
        }
        return operationCenter;
    }

    /*
        ◆◆◆◆◆ 详细页面跳转：post ◆◆◆◆◆
     */
    public void detachedPostType(Context activity, BaseMediaItem post) throws KSystemException {
        //todo 暂时无实现
    }

    /**
     * 获取类型Fragment
     */
    public Fragment moduleTypeFragment(Context context, Column column) throws KSystemException {
        Fragment fragment = null;
        // Throws before any matching when the column's key is null or empty.
        String tplKey = isTplKeyEmpty(column);
        //如果是：列表页
        if("tpl_column_normal".equals(tplKey)){
            fragment = ColumnListModuleFragment.newInstance(context, column);
        } else
        //文章模板直接获取其下第一条信息
        if("tpl_content_only".equals(tplKey)){
            fragment = MediaInfoModuleFragment.newInstance(context, column);
        } else
        //文章模板直接获取其下第一条信息、加上一个分类
        if("tpl_content_plus_column".equals(tplKey)){
            fragment = MediaInfoTabStripModuleFragment.newInstance(context, column);
        } else
        if (null != typeFragmentListener) {
            //此处不拦截，使其继续交给监听器
        } else {
            //否则报错
            throw new KSystemException("不支持类型！");
        }

        //处理类型fragment扩展
        if(typeFragmentListener != null){
            // The listener's result wins, even over a built-in match; e.g. key "tpl_column_normal"
            // yields a list fragment that the listener may return unchanged or swap.
            fragment = typeFragmentListener.moduleTypeFragment(context, fragment, column);
        }

        //全部未实现
        if(fragment == null){
            throw new KSystemException("未实现类型！");
        }
        return fragment;
    }

    /*
        ◆◆◆◆◆ 回调：moduleTypeFragment ◆◆◆◆◆
     */
    public ModuleTypeFragmentListener typeFragmentListener;
    public ModuleTypeFragmentListener getTypeFragmentListener() {
        return typeFragmentListener;
    }
    public void setTypeFragmentListener(ModuleTypeFragmentListener typeFragmentListener) {
        this.typeFragmentListener = typeFragmentListener;
    }
    public interface ModuleTypeFragmentListener {
        Fragment moduleTypeFragment(Context context, Fragment fragment, Column column) throws KSystemException;
    }

    /*
        ◆◆◆◆◆ 全局 ◆◆◆◆◆
     */
    public String isTplKeyEmpty(Column column) throws KSystemException {
        String tplKey = column.getTpl_key();
        if(TextUtils.isEmpty(tplKey)){
            throw new KSystemException("参数错误！", new KSystemException("tplKey is null"));
        }
        return tplKey;
    }
}
