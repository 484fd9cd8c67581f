/*
 * Declares the home-page store operations, each tagged with a request ID: reading and writing the
 * selected posters, writing home-page data, and reading and writing the notice unread count.
 */
package com.solrifen.njau.common.data.selected;

import com.solrifen.njau.activity.entity.HomePageEntity;
import com.solrifen.njau.activity.entity.NoticeEntity;
import com.solrifen.njau.activity.entity.SelectedPoster;

import java.util.List;

public interface ISelected {
	
    public void QuerySelectedData(int requestID);//读取校内精选信息（主页）
	
	public void InsertSelectedData(final List<SelectedPoster> posterEntity, int requestID);//写入校内精选信息（主页）
	
	public void InsertHomePageData(final HomePageEntity hpe, int requestID);//写入主页信息（我的）
	
	public void QueryNoticeNoRead(int requestID);//读取通知的未读消息数量（我的）
	
	public void InsertNoticeNoRead(final NoticeEntity ne, int requestID);//写入通知的未读消息数量（我的）
	

}
