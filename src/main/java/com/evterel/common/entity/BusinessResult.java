/*
 * Wraps a list of ZcBusiness entries in a single field.
 */
package com.evterel.common.entity;

import java.util.List;

public class BusinessResult {

    public List<ZcBusiness> companyBusinessVos;

}
