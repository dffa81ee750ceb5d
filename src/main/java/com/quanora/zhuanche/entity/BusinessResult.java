package com.quanora.zhuanche.entity;

import java.util.List;

/**
 * Wrapper around the company's special-car businesses.
 */
public class BusinessResult {

    public List<ZcBusiness> companyBusinessVos;

}
