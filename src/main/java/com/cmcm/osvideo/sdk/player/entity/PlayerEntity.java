/*
 * Empty base type for the bridge objects that addJsInterface accepts, such as JSCallBack.
 */
package com.cmcm.osvideo.sdk.player.entity;

public class PlayerEntity {
}
