/*
 * Maps a NewOperationType to the Fragment that shows it: live channels, or VOD, company and unit
 * lists, each built for a Column keyed by a fixed code and titled with the type's description.
 */
package com.teltezo.gytv.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.gytv.module.CompanyUnitFragment;
import com.teltezo.gytv.module.LiveChannelFragment;
import com.teltezo.gytv.module.VodFragment;
import com.teltezo.newmediabaselibs.module.model.Column;

/**
 * 操作类型判断
 */

public class NewOperationJudge {
    /**
     * 通过判断操作请求返回 操作信息的Fragment
     * @param context
     * @param newOperationType 操作请求
     * @return Fragment对象
     * @throws KSystemException
     */
    public static Fragment judge(Context context, NewOperationType newOperationType) throws KSystemException {
        Fragment fragment;
        // Compared with equals in a fixed order; any type not listed falls through to an empty
        // Fragment.
        if(NewOperationType.LIVE.equals(newOperationType)){
            fragment= LiveChannelFragment.newInstance();
        }else if (NewOperationType.VOD.equals(newOperationType)){
            // Each Column uses id 0, a type-specific code and the operation's description as its
            // title.
            fragment= VodFragment.newInstance(new Column(0, "app_column", newOperationType.getDescription()));
        }else if (NewOperationType.COMPANY.equals(newOperationType)){
            fragment= CompanyUnitFragment.newInstance(new Column(0, "app_qiye", newOperationType.getDescription()));
        }else if (NewOperationType.UNIT.equals(newOperationType)){
            fragment= CompanyUnitFragment.newInstance(new Column(0, "app_danwei", newOperationType.getDescription()));
        }else {
            fragment = new Fragment();
        }
        return fragment;
    }
}
