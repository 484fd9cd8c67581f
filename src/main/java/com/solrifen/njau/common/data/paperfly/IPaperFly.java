/*
 * Declares the paper-plane message store operations. The two query methods take only a request ID,
 * while insert, delete and update also take a PaperFlyEntity.
 */
package com.solrifen.njau.common.data.paperfly;

import com.solrifen.njau.activity.entity.PaperFlyEntity;

public interface IPaperFly {
	
	public void QueryPaperFlyData(int requestId);//获取所有的纸飞机消息
	
	public void InsertPaperFlyData(final PaperFlyEntity pfe, int requestId);//在本地添加一条纸飞机消息
	
	public void QueryleastPaperFlyData(int requestId);//获取最后一条纸飞机信息
	
	public void DeletePaperFlyData(final PaperFlyEntity pfe, int requestId);//删除纸飞机消息
	
	public void UpdatePaperFlyData(final PaperFlyEntity pfe,int requestId);//更新纸飞机消息状态

}
