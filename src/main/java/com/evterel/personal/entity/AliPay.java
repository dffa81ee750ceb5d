/*
 * Gson-mapped payment parameters: a status string, one Alipay app URL field, and a group of
 * wx_-prefixed fields.
 */
package com.evterel.personal.entity;

import com.google.gson.annotations.SerializedName;

public class AliPay{
	public String status;
	@SerializedName("ali_app_url")
	public String ali_app_url;
	public String wx_app_id;
	public String wx_mch_id;
	public String wx_pre_id;
	public String wx_app_pkg;
	public String wx_app_nonce;
	public String wx_app_ts;
	public String wx_app_sign;
}
