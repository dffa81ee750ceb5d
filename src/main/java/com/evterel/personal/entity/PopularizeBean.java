package com.evterel.personal.entity;

/**
 * Holds only the cantactWay field, spelled as it stands.
 */
public class PopularizeBean{

    /** cantactWay
     * string	非必须	首次注册时候填写邀请人的手机号/businessNum/banUpMultiple/peerPrice/totalIncome
     */
    public String cantactWay;
}
