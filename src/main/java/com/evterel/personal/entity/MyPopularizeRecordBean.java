package com.evterel.personal.entity;

/**
 * One settlement record of the promoter (结算记录); no screen reads its fields yet.
 */
public class MyPopularizeRecordBean {
}
