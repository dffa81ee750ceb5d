/*
 * Declares integer item-type codes for a header and for content, and a getter that each
 * implementing item uses to report its type.
 */
package com.evterel.personal.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IType {
    int HEADER = 100000;
    int CONTENT = 100001;

    @Retention(RetentionPolicy.SOURCE)
    @interface ITypeDef {
    }

    int getIType();
}
