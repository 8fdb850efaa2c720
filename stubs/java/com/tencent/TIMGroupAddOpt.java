// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public enum TIMGroupAddOpt {
    TIM_GROUP_ADD_FORBID, TIM_GROUP_ADD_AUTH, TIM_GROUP_ADD_ANY
}
