package com.evterel.personal.entity;

/**
 * Passenger record returned by the face authentication request.
 */
public class FaceAuth {
    public Long created;

    public Long id;

    public String name;    //乘客姓名

    public String phone;    //乘客手机

    public String headPortrait; //头像

    public Double longitude;   //经度

    public Double latitude;  //纬度

    public String address;    //地址

    public Integer userType; //用户类型

    public boolean authentication;   //是否已认证

}
