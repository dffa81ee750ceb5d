package com.evterel.component.network;

import com.evterel.component.result.EmResult2;

/**
 * filter step for EmResult2: failed results are dropped after their message is shown.
 */
public class HttpResultFunc3<T> extends HttpResultFunc<EmResult2<T>> {
}
