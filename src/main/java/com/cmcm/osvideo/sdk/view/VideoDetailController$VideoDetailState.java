package com.cmcm.osvideo.sdk.view;

public enum VideoDetailController$VideoDetailState {
	
	/** 迷你播放器 */
	SMALL_PLAYER,
	/** 从详情页返回迷你播放器的过程中 */
	SMALL_PLAYER_ENTER,
	/** 详情页播放 */
	DETAIL_PLAYER,

	/**
	 * Detail page playing a related video; set by playRelatedVideo or setRelatedVideoState.
	 */
	DETAIL_RELATED_VIDEO,
	/** 进入详情页的动画过程中 */
	DETAIL_PLAYER_ENTER,
	/** 播放器不显示 */
	GONE;
	
}
