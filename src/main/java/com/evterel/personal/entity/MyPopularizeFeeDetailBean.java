package com.evterel.personal.entity;

/**
 * One commission line of a promoted passenger (推广分润明细); no screen reads its fields yet.
 */
public class MyPopularizeFeeDetailBean {
}
