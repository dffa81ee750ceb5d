package com.evterel.personal.entity;

/**
 * A promotion entry with a status and the reason for rejection.
 */
public class PromoteDetail {
    public String remark; //审核不通过原因

    public int status;  //1邀请注册 2累计完成5单 3累计完成10单 4累计完成50单 5累计完成100单
}
