/*
 * Passenger profile fields added to EmResult: contact, emergency contact, avatar, sex, and
 * promotion, invitation and real-name states stored as integer codes.
 */
package com.evterel.component.entity;

import com.evterel.component.result.EmResult;

public class PassengerInfoResult extends EmResult {
    public String name;
    public String phone;
    public long id;
    public String urgentName;
    public String urgentPhone;
    public int version;
    public String avatar;
    public int sex;

    //是否开通推广 1:为开通，其他数字为状态
    public int isOpenPromote;

    //申请推广审核状态，1：待审核，2：审核成功，3：审核失败
    public int promoteApplyStatus;

    //是否受邀过来的用户 0:不是 1：是
    public int isInvitation;

    // 是否实名制认证供控车门用 （0:未实名 1：已实名 ）
    public int realNameStatus;
}
