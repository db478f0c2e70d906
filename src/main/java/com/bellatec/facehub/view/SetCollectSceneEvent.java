/*
 * Event carrying a main-activity scene, DEFAULT unless a sender changes it.
 */
package com.bellatec.facehub.view;

import com.bellatec.facehub.utils.RecordOperation;

public class SetCollectSceneEvent {
    public RecordOperation.MainActivityScene scene = RecordOperation.MainActivityScene.DEFAULT; //收藏按键
}
