package com.solrifen.njau.common.data.localstorage;

import android.content.Context;

import com.solrifen.njau.common.data.activities.ActivitiesDataManager;
import com.solrifen.njau.common.data.activities.IActivities;
import com.solrifen.njau.common.data.chat.ChatDataManager;
import com.solrifen.njau.common.data.chat.IChat;
import com.solrifen.njau.common.data.mtalk.IMtalk;
import com.solrifen.njau.common.data.mtalk.MTalkDataManager;
import com.solrifen.njau.common.data.paperfly.IPaperFly;
import com.solrifen.njau.common.data.paperfly.PaperFlyDataManager;
import com.solrifen.njau.common.data.selected.ISelected;
import com.solrifen.njau.common.data.selected.SelectedDBManager;

/**
 * Entry to the local store. Each getInstance call takes the caller's Context, and the managers
 * handed out after it start their tasks with that Context, so the results go back to that caller.
 */
public class LocalDataManager {

	private static LocalDataManager instance = null;
	private Context mContext = null;

	private LocalDataManager() {
	}

	public static synchronized LocalDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalDataManager();
		}
		instance.mContext = context;
		return instance;
	}

	// 动态
	public IActivities getActivities() {
		return new ActivitiesDataManager(mContext);
	}

	// 私信
	public IChat getChat() {
		return new ChatDataManager(mContext);
	}

	// 圈子聊天
	public IMtalk getIMtalk() {
		return new MTalkDataManager(mContext);
	}

	// 纸飞机
	public IPaperFly getPaperFly() {
		return new PaperFlyDataManager(mContext);
	}

	// 校内精选（主页）
	public ISelected getSelected() {
		return new SelectedDBManager(mContext);
	}
}
