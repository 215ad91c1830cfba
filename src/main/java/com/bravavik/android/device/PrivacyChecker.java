package com.bravavik.android.device;

/**
 * 隐私合规状态检查接口，用于统一隐私合规状态检查代理，
 * 调用方应实现本接口来实现隐私合规状态检查的逻辑。
 *
 */
public interface PrivacyChecker {

    /**
     * 判断当前隐私合规是否允许访问隐私相关数据或执行隐私行为。
     *
     * @return 目前隐私状态是否允许特定行为
     */
    boolean canAccessPrivacy();
}
