package cn.projcet.hf.securitycenter.rxmvp;

/**
 * The safety centre keeps its subscriptions in the component RxManager.
 */
public class RxManager extends com.evterel.component.rxmvp.RxManager {
}
