/*
 * Declares integer view-type codes for list headers, footers, titles and subtitles, and requires
 * implementers to report their own code through getIType.
 */
package com.quanora.zhuanche.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IType {

    int HEADER = 100000;//头部
    int BOTTOM = 100001;//底部
    int TITLE = 100002;//标题
    int SUBTITLE = 100003;//子标题
    int SUBBOTTOM = 100004;//子底部

    @Retention(RetentionPolicy.SOURCE)
    @interface ITypeDef {

    }

    int getIType();
}
