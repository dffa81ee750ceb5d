/*
 * Serializable record of a company's region codes, name, id, phone and coordinates, with modeType
 * kept as a raw integer.
 */
package com.evterel.component.entity;

import java.io.Serializable;

public class CompanyInfo implements Serializable{

    public String adCode;
    public String area;
    public String city;
    public String cityCode;
    public String companyName;
    public long id;
    public double lat;
    public double lon;
    public int modeType;
    public String telephone;
}
