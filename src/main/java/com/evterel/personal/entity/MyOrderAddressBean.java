/*
 * One order address: id, creation time, address text and the type code that the getStartSite and
 * getEndSite scans read.
 */
package com.evterel.personal.entity;

    public class MyOrderAddressBean {
        public long id;
        public long created;
        public int type;  //1起点 3终点
        public String address; //地址
    }
