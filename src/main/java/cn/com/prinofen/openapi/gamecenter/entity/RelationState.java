package cn.com.prinofen.openapi.gamecenter.entity;

/**关系类型*/
public enum RelationState
{

	/** 从通讯录或通话记录等中直接获取的联系人，对应的关系状态*/
	state_all_unknown,
	
	/** 仅存在确认关系，包含被删除的好友*/
	state_only_related,
	
	/** 包含以上两种状态*/
	state_all
	
}
