package com.bellatec.facehub.Event;

/**
 * 强制升级提示
 */
public class ForceUpgradeEvent {
}
