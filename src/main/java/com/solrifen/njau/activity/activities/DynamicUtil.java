/*
 * Turns server JSON for a feed of dynamic events into entity objects, builds the feed request
 * path, and opens detail screens. The two resolveDynamicList methods read each array element's
 * feedType and pass the element to one matching resolver (circle, recommend, nest, message,
 * movement, at, follow or joined-circle). They then convert that resolver's timestamp string
 * through strToLong into the parent entity. timestamp reads the same string back per feedType so
 * appendRequestUrl can page from the last item, which means the feedType groups in the parsers and
 * in timestamp have to be kept in step. Every resolver except resolveDynamicAt maps a null or
 * missing key to an empty string or null list, catches its own exceptions and returns whatever it
 * had filled in by then.
 */
package com.solrifen.njau.activity.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.AtListEntity;
import com.solrifen.njau.activity.entity.CircleEntity;
import com.solrifen.njau.activity.entity.CommentEntity;
import com.solrifen.njau.activity.entity.DynamicAtEntity;
import com.solrifen.njau.activity.entity.DynamicCircleEntity;
import com.solrifen.njau.activity.entity.DynamicFriendRecommendEntity;
import com.solrifen.njau.activity.entity.DynamicMessageEntity;
import com.solrifen.njau.activity.entity.DynamicMovementEntity;
import com.solrifen.njau.activity.entity.DynamicNestEntity;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.entity.PosterEntity;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.usercenter.UserCenterFHIActivity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so no state is shared between calls.
 */
public class DynamicUtil {

	
	/**
	 * 解析动态列表
	 * @param json
	 * @param arrName
	 * @param isClear 是否将数据存入到数据库中
	 * @return
	 */
	public static List<DynamicParentEntity> resolveDynamicList(JSONObject json, String arrName, boolean isClear) {
		// The list is created before the try so a failure still returns the entities parsed so
		// far; an element that throws ends the whole loop, and it and every later element are
		// dropped.
		List<DynamicParentEntity> ldpe = new ArrayList<DynamicParentEntity>();
		try {

			// 读取循环的数组
			JSONArray listArr = json.getJSONArray(arrName);
			for (int i = 0, listArrLength = listArr.length(); i < listArrLength; i++) {
				DynamicParentEntity dpe = new DynamicParentEntity();
				// 设置是否将数据存入到数据库中
				dpe.setClearDB(isClear);
				JSONObject mJson = listArr.getJSONObject(i);
				// getInt also accepts a numeric string such as "101"; a missing or non-numeric
				// feedType throws and ends parsing as described above.
				int feedType = mJson.getInt("feedType");
				dpe.setFeedType(feedType);
				// Each group of codes picks one resolver and fills one slot of the parent entity,
				// and the timestamp string that resolver stored is converted with strToLong, so a
				// missing or non-numeric timestamp becomes 0. A code in none of the groups falls
				// to default and the entity is still added, with no slot and no timestamp set. The
				// same groups appear in the two-argument overload and in timestamp, so a new code
				// must be added in all three places.
				switch (feedType) {
				case 101:
				case 102:
				case 103:
				case 201: //创建互动圈
				case 202:
				case 203:
					dpe.setDynamicCircleEntity(resolveCircle(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicCircleEntity().getTimestamp()));
					break;
				case 104:
				case 204:
					dpe.setDynamicFREntity(resolveRecommend(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicFREntity().getTimestamp()));
					break;
				case 105:
				case 205:
				case 402:
					dpe.setDynamicNestEntity(resloveNest(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicNestEntity().getTimestamp()));
					break;
				case 106:
				case 107:
				case 206:
				case 207:
				case 401:
					dpe.setDynamicMessageEntity(resolveDynamicMessage(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicMessageEntity().getTimestamp()));
					break;
				case 108:
				case 110:
				case 111:
				case 208:
				case 210:
				case 211:
					dpe.setDynamicMovementEntity(resolveMovement(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicMovementEntity().getTimestamp()));
					break;
				case 112:
					// Code 112 is parsed by resolveActention, not resolveRecommend, yet both fill
					// the same FR slot, so code reading that slot sees either set of fields.
					dpe.setDynamicFREntity(resolveActention(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicFREntity().getTimestamp()));
					break;
				case 113: //我加入互动圈的动态事件
					// Code 113 reuses the circle slot but comes from resolveNewCircle, which fills
					// the joined-circle list instead of the circle id, name and icon.
					dpe.setDynamicCircleEntity(resolveNewCircle(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicCircleEntity().getTimestamp()));
					break;
				case 302:
					// Code 302 is parsed with the same nest resolver as 105, 205 and 402 but
					// stored in the comment slot, which is the slot timestamp reads for 302.
					dpe.setDynamicCommentEntity(resloveNest(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicCommentEntity().getTimestamp()));
					break;
				case 403:
				case 404:
					// resolveDynamicAt declares JSONException instead of catching it, so a throw
					// inside it, such as from AtListEntity.getAtList, escapes to the catch below
					// and stops the loop.
					dpe.setDynamicAtEntity(resolveDynamicAt(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicAtEntity().getTimestamp()));
					break;
				default:
					break;
				}
				// Added even when the switch matched no case, so the output has one entry per
				// element read.
				ldpe.add(dpe);
			}

		} catch (Exception e) {
			// Only the stack trace is printed; the caller receives a shorter list and no other
			// signal.
			e.printStackTrace();
		}
		return ldpe;
	}

	private static DynamicAtEntity resolveDynamicAt(JSONObject json) throws JSONException {
		// Builds the entity for codes 403 and 404; absent or null keys become empty strings and
		// atList stays null when absent. With no try/catch here, a throw propagates to
		// resolveDynamicList.
		DynamicAtEntity dae=new DynamicAtEntity();
		dae.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
		dae.setCodeUser(json.isNull("codeUser") ? "" : json.getString("codeUser"));
		dae.setContent(json.isNull("content") ? "" : json.getString("content"));
		dae.setFeedType(json.isNull("feedType") ? "" : json.getString("feedType"));
		dae.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));
		dae.setIconUser(json.isNull("iconUser") ? "" : json.getString("iconUser"));
		dae.setIdObject(json.isNull("idObject") ? "" : json.getString("idObject"));
		dae.setNameObject(json.isNull("nameObject") ? "" : json.getString("nameObject"));
		dae.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
		dae.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
		dae.setNameUser(json.isNull("nameUser") ? "" : json.getString("nameUser"));
		dae.setSource(json.isNull("source") ? "" : json.getString("source"));
		dae.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
		dae.setAtList(json.isNull("atList") ? null : AtListEntity.getAtList(json, "atList"));
		dae.setIconProduct(json.isNull("iconProduct") ? "" : json.getString("iconProduct"));
		return dae;
	}
	
	/**解析动态列表
	 * @param json
	 * @param arrName
	 * @return
	 */
	public static List<DynamicParentEntity> resolveDynamicList(JSONObject json, String arrName) {
		// Same dispatch as the three-argument overload, except that clearDB is never set on the
		// entities, so it keeps the DynamicParentEntity default, and code 113 logs the
		// joined-circle count.
		List<DynamicParentEntity> ldpe = new ArrayList<DynamicParentEntity>();
		try {

			// 读取循环的数组
			JSONArray listArr = json.getJSONArray(arrName);
			int listArrLength = listArr.length();
			for (int i = 0; i < listArrLength; i++) {
				DynamicParentEntity dpe = new DynamicParentEntity();
				JSONObject mJson = listArr.getJSONObject(i);
				int feedType = mJson.getInt("feedType");
				dpe.setFeedType(feedType);
				switch (feedType) {
				case 101:
				case 102:
				case 103:
				case 201: //创建互动圈
				case 202:
				case 203:

					dpe.setDynamicCircleEntity(resolveCircle(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicCircleEntity().getTimestamp()));
					break;
				case 104:
				case 204:
					dpe.setDynamicFREntity(resolveRecommend(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicFREntity().getTimestamp()));
					break;
				case 105:
				case 205:
				case 402:
					dpe.setDynamicNestEntity(resloveNest(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicNestEntity().getTimestamp()));
					break;
				case 106:
				case 107:
				case 206:
				case 207:
				case 401:
					dpe.setDynamicMessageEntity(resolveDynamicMessage(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicMessageEntity().getTimestamp()));
					break;
				case 108:
				case 110:
				case 111:
				case 208:
				case 210:
				case 211:
					dpe.setDynamicMovementEntity(resolveMovement(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicMovementEntity().getTimestamp()));
					break;
				case 403:
				case 404:
					dpe.setDynamicAtEntity(resolveDynamicAt(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicAtEntity().getTimestamp()));
					break;
				case 112:
					dpe.setDynamicFREntity(resolveActention(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicFREntity().getTimestamp()));
					break;
				case 113: //我加入互动圈的动态事件
					dpe.setDynamicCircleEntity(resolveNewCircle(mJson));
					// Reads getLce() right after resolveNewCircle; any throw here is caught below
					// and ends the loop like any other parse failure.
					LogUtil.getLogger().d("dpe.getDynamicCircleEntity().getLce().size()="+dpe.getDynamicCircleEntity().getLce().size());
					dpe.setTimestamp(strToLong(dpe.getDynamicCircleEntity().getTimestamp()));
					break;
				case 302:
					dpe.setDynamicCommentEntity(resloveNest(mJson));
					dpe.setTimestamp(strToLong(dpe.getDynamicCommentEntity().getTimestamp()));
					break;
				default:
					break;
				}
				ldpe.add(dpe);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ldpe;
	}

	public static long strToLong(String str) {
		// Parses a decimal long and returns 0 for anything Long.parseLong rejects: empty text,
		// null, non-digits or a value beyond the long range. Example: "12345" gives 12345, while
		// "" (the resolvers' value for a missing timestamp) gives 0 after a printed stack trace.
		long l = 0;
		try {
			l = Long.parseLong(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return l;
	}

	public static DynamicMessageEntity resolveDynamicMessage(JSONObject json) {
		// Builds the entity for codes 106, 107, 206, 207 and 401. Fields are set in source order
		// inside one try, so if a later step throws (a voteList element that is not an object, for
		// example) the earlier fields stay set, the later ones keep the entity defaults, and the
		// partly filled entity is still returned.
		DynamicMessageEntity dme = new DynamicMessageEntity();
		try {
			dme.setFeedType(json.isNull("feedType") ? "" : json.getString("feedType"));
			dme.setCodeCreator(json.isNull("codeCreator") ? "" : json.getString("codeCreator"));
			dme.setNameCreator(json.isNull("nameCreator") ? "" : json.getString("nameCreator"));
			dme.setIconCreator(json.isNull("iconCreator") ? "" : json.getString("iconCreator"));
			dme.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
			dme.setNameCircle(json.isNull("nameCircle") ? "" : json.getString("nameCircle"));
			dme.setLongitude(json.isNull("longitude") ? "" : json.getString("longitude"));
			dme.setLatitude(json.isNull("latitude") ? "" : json.getString("latitude"));
			dme.setIdCircle(json.isNull("idCircle") ? "" : json.getString("idCircle"));
			// 互动圈成员数量
			dme.setJoinNum(json.isNull("joinNum") ? "" : json.getString("joinNum"));
			// 1表示普通帖子，0表示原始帖子
			dme.setTypePost(json.isNull("typePost") ? "" : json.getString("typePost"));
			// 回复的ID
			dme.setSource(json.isNull("source") ? "" : json.getString("source"));
			// 帖子ID
			dme.setIdPost(json.isNull("idPost") ? "" : json.getString("idPost"));
			dme.setTitlePost(json.isNull("titlePost") ? "" : json.getString("titlePost"));
			dme.setContentPost(json.isNull("contentPost") ? "" : json.getString("contentPost"));
			dme.setAudioPost(json.isNull("audioPost") ? "" : json.getString("audioPost"));
			dme.setPosterNum(json.isNull("posterNum") ? "" : json.getString("posterNum"));
			dme.setPosterMinURI(json.isNull("posterMinURI") ? "" : json.getString("posterMinURI"));
			dme.setVoteType(json.isNull("voteType") ? "" : json.getString("voteType"));
			// 是否有更多的用户参加，1表示有更多人参加，null表示没有
			dme.setMoreJoin(json.isNull("moreJoin") ? "" : json.getString("moreJoin"));
			dme.setIdVote(json.isNull("idVote") ? "" : json.getString("idVote"));
			dme.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			dme.setNameLocation(json.isNull("nameLocation") ? "" : json.getString("nameLocation"));
			dme.setTimeFavorite(json.isNull("timeFavorite") ? "" : json.getString("timeFavorite"));
			dme.setTimeEssence(json.isNull("timeEssence") ? "" : json.getString("timeEssence"));
			dme.setTimeLastspeak(json.isNull("timeLastspeak") ? "" : json.getString("timeLastspeak"));
			dme.setAttachName(json.isNull("attachName") ? "" : json.getString("attachName"));
			dme.setVideoName(json.isNull("videoName") ? "" : json.getString("videoName"));
			dme.setVideoUrl(json.isNull("videoUrl") ? "" : json.getString("videoUrl"));
			// A missing audio length defaults to the text 0:00 rather than an empty string.
			dme.setAudioTime(json.isNull("audioTime") ? "0:00" : json.getString("audioTime"));
			dme.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			dme.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			dme.setIsTop(json.isNull("isTop") ? "" : json.getString("isTop"));
			dme.setIsEssence(json.isNull("isEssence") ? "" : json.getString("isEssence"));
			dme.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));
			dme.setIconProduct(json.isNull("iconProduct") ? "" : json.getString("iconProduct"));
			dme.setAtList(json.isNull("atList") ? null : AtListEntity.getAtList(json, "atList"));
			// When voteList is present, idVote is rewritten from a comma-separated id list into
			// readable text naming the chosen items.
			List<VoteEntity> lve = new ArrayList<VoteEntity>();
			if (!json.isNull("voteList")) {
				JSONArray voteListJsonArr = json.getJSONArray("voteList");
				int voteListJsonArrLen = voteListJsonArr.length();
				// The text starts with the prefix and an opening quote; each matching item's text
				// is appended followed by the enumeration mark.
				String mIdVote = "";
				mIdVote += "投给\"";
				for (int i = 0; i < voteListJsonArrLen; i++) {
					// getIdVote() still returns the original id list inside the loop, because
					// idVote is only overwritten after the loop ends.
					VoteEntity ve = resolveVote(voteListJsonArr.getJSONObject(i));
					// An item counts only when its non-empty id equals one of the comma-separated
					// ids in idVote.
					if (ve.getIdVoteItem().length() > 0
							&& ("," + dme.getIdVote() + ",").indexOf("," + ve.getIdVoteItem() + ",") != -1) {
						mIdVote += ve.getVoteItem();
						mIdVote += "、";
					}
					lve.add(ve);
				}
				// Drops the trailing mark. Example: idVote "3,5" with items 3 A, 4 B and 5 C
				// matches 3 and 5, so the text becomes 投给"A、C" once the closing quote is added.
				if(mIdVote.endsWith("、")){
					mIdVote = mIdVote.substring(0,mIdVote.length()-1);
				}
				mIdVote += "\"";
				// The text replaces idVote only when ids were given; ids that match no item give
				// the prefix followed by two quotes, and with no voteList at all idVote keeps the
				// raw ids.
				if (dme.getIdVote().length() > 0) {
					dme.setIdVote(mIdVote.toString());
				}
			}

			// joinList is optional here; when absent the member list is empty, not null.
			List<UserEntity> lue = new ArrayList<UserEntity>();
			if (!json.isNull("joinList")) {
				JSONArray userListJsonArr = json.getJSONArray("joinList");
				int userListJsonArrLen = userListJsonArr.length();
				for (int i = 0; i < userListJsonArrLen; i++) {
					lue.add(resolveUser(userListJsonArr.getJSONObject(i)));
				}
			}

			// Both lists are set whenever this line is reached, empty if their arrays were absent.
			dme.setVoteList(lve);
			dme.setJoinList(lue);

			// 存放头像列表里面，如果moreJoin不为空，在头像列表里面添加一个more类型的头像
			if (dme.getMoreJoin().length() > 0) {
				UserEntity ue = new UserEntity();
				ue.setCodeUser("");
				ue.setCodeSex("more");
				ue.setUserCertifyUrl("");
				dme.getJoinList().add(ue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dme;
	}

	public static DynamicNestEntity resloveNest(JSONObject json) {
		// Builds the entity for codes 105, 205, 402 and, stored in the comment slot, 302. It reads
		// the same core keys as resolveDynamicMessage plus shareComments, timePost,
		// namePostCreator and commentAtList, but not isTop, isEssence, timeFavorite, timeEssence,
		// timeLastspeak or idVote.
		DynamicNestEntity dne = new DynamicNestEntity();
		try {
			dne.setFeedType(json.isNull("feedType") ? "" : json.getString("feedType"));
			dne.setIconCreator(json.isNull("iconCreator") ? "" : json.getString("iconCreator"));
			dne.setCodeCreator(json.isNull("codeCreator") ? "" : json.getString("codeCreator"));
			dne.setNameCreator(json.isNull("nameCreator") ? "" : json.getString("nameCreator"));
			dne.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
			dne.setNameLocation(json.isNull("nameLocation") ? "" : json.getString("nameLocation"));
			dne.setLongitude(json.isNull("longitude") ? "" : json.getString("longitude"));
			dne.setLatitude(json.isNull("latitude") ? "" : json.getString("latitude"));
			dne.setIdCircle(json.isNull("idCircle") ? "" : json.getString("idCircle"));
			dne.setNameCircle(json.isNull("nameCircle") ? "" : json.getString("nameCircle"));
			// 互动圈成员数量
			dne.setJoinNum(json.isNull("joinNum") ? "" : json.getString("joinNum"));
			// 1表示普通帖子，0表示原始帖子
			dne.setTypePost(json.isNull("typePost") ? "" : json.getString("typePost"));
			// 切换回复(不表示）的ID
			dne.setSource(json.isNull("source") ? "" : json.getString("source"));
			// 分享给好友数量
			dne.setShareComments(json.isNull("shareComments") ? "" : json.getString("shareComments"));
			dne.setIdPost(json.isNull("idPost") ? "" : json.getString("idPost"));
			dne.setTitlePost(json.isNull("titlePost") ? "" : json.getString("titlePost"));
			dne.setContentPost(json.isNull("contentPost") ? "" : json.getString("contentPost"));
			dne.setAudioPost(json.isNull("audioPost") ? "" : json.getString("audioPost"));
			dne.setPosterNum(json.isNull("posterNum") ? "" : json.getString("posterNum"));
			dne.setPosterMinURI(json.isNull("posterMinURI") ? "" : json.getString("posterMinURI"));
			dne.setVoteType(json.isNull("voteType") ? "" : json.getString("voteType"));
			// 是否有更多的用户参加，1表示有更多人参加，null表示没有
			dne.setMoreJoin(json.isNull("moreJoin") ? "" : json.getString("moreJoin"));
			dne.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			dne.setTimePost(json.isNull("timePost") ? "" : json.getString("timePost"));
			dne.setNamePostCreator(json.isNull("namePostCreator") ? "" : json.getString("namePostCreator"));
			dne.setAttachName(json.isNull("attachName") ? "" : json.getString("attachName"));
			dne.setVideoName(json.isNull("videoName") ? "" : json.getString("videoName"));
			dne.setVideoUrl(json.isNull("videoUrl") ? "" : json.getString("videoUrl"));
			dne.setAudioTime(json.isNull("audioTime") ? "0:00" : json.getString("audioTime"));
			dne.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			dne.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			dne.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));
			dne.setIconProduct(json.isNull("iconProduct") ? "" : json.getString("iconProduct"));
			dne.setAtList(json.isNull("atList") ? null : AtListEntity.getAtList(json, "atList"));
			// commentAtList uses the same AtListEntity parser as atList but on its own key; each
			// stays null when its key is absent.
			dne.setCommentAtList(json.isNull("commentAtList") ? null : AtListEntity.getAtList(json, "commentAtList"));

			List<VoteEntity> lve = new ArrayList<VoteEntity>();
			List<UserEntity> lue = new ArrayList<UserEntity>();

			// idVote is cleared instead of read, so no vote text is built for these entries even
			// when voteList is present.
			dne.setIdVote("");
			if (!json.isNull("voteList")) {
				JSONArray voteListJsonArr = json.getJSONArray("voteList");
				int voteListJsonArrLen = voteListJsonArr.length();
				for (int i = 0; i < voteListJsonArrLen; i++) {
					lve.add(resolveVote(voteListJsonArr.getJSONObject(i)));
				}
			}

			// Optional like in resolveDynamicMessage; an absent joinList leaves the list empty.
			if (!json.isNull("joinList")) {
				JSONArray userListJsonArr = json.getJSONArray("joinList");
				int userListJsonArrLen = userListJsonArr.length();
				for (int i = 0; i < userListJsonArrLen; i++) {
					lue.add(resolveUser(userListJsonArr.getJSONObject(i)));
				}
			}

			dne.setVoteList(lve);
			dne.setJoinList(lue);

			// 存放头像列表里面，如果moreJoin不为空，在头像列表里面添加一个more类型的头像
			if (dne.getMoreJoin().length() > 0) {
				UserEntity ue = new UserEntity();
				ue.setCodeUser("");
				ue.setCodeSex("more");
				ue.setUserCertifyUrl("");
				dne.getJoinList().add(ue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dne;
	}

	public static DynamicCircleEntity resolveCircle(JSONObject json) {
		// Builds the entity for codes 101–103 and 201–203 from flat keys only; the JSON key source
		// is stored as circleSrc, and a throw leaves later fields at their defaults.
		DynamicCircleEntity dce = new DynamicCircleEntity();
		try {
			dce.setFeedType(json.isNull("feedType") ? "" : json.getString("feedType"));
			dce.setCodeUser(json.isNull("codeUser") ? "" : json.getString("codeUser"));
			dce.setNameUser(json.isNull("nameUser") ? "" : json.getString("nameUser"));
			dce.setIconUser(json.isNull("iconUser") ? "" : json.getString("iconUser"));
			dce.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
			dce.setIdCircle(json.isNull("idCircle") ? "" : json.getString("idCircle"));
			dce.setNameCircle(json.isNull("nameCircle") ? "" : json.getString("nameCircle"));
			dce.setIconCircle(json.isNull("iconCircle") ? "" : json.getString("iconCircle"));
			dce.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			dce.setCircleSrc(json.isNull("source") ? "" : json.getString("source"));
			dce.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			dce.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			dce.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));
			dce.setIconProduct(json.isNull("iconProduct") ? "" : json.getString("iconProduct"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dce;
	}
	
	/*解析加入互动圈的动态*/
	public static DynamicCircleEntity resolveNewCircle(JSONObject json) {
		// Fills the user fields like resolveCircle but not the circle id, name or icon; the
		// circles come from joinCircleList instead.
		DynamicCircleEntity dce = new DynamicCircleEntity();
		try {
			dce.setFeedType(json.isNull("feedType") ? "" : json.getString("feedType"));
			dce.setCodeUser(json.isNull("codeUser") ? "" : json.getString("codeUser"));
			dce.setNameUser(json.isNull("nameUser") ? "" : json.getString("nameUser"));
			dce.setIconUser(json.isNull("iconUser") ? "" : json.getString("iconUser"));
			dce.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
			dce.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			dce.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			dce.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			dce.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));
			List<CircleEntity> lce = new ArrayList<CircleEntity>();
			// joinCircleList is required: getJSONArray throws when it is missing or null, which is
			// caught below and leaves lce unset while the user fields stay filled.
			JSONArray jsonArr = json.getJSONArray("joinCircleList");
			int size = jsonArr.length();
			for (int i = 0; i < size; i++) {
				lce.add(resolveCircleEntity(jsonArr.getJSONObject(i)));
			}
			dce.setLce(lce);
			LogUtil.getLogger().d("dce.getLce().size()============"+dce.getLce().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dce;
	}
	
	public static CircleEntity resolveCircleEntity(JSONObject json){
		// Maps idCircle and nameCircle to circleId and circleName, each empty when absent.
		CircleEntity ce = new CircleEntity();
		try {
			ce.setCircleId(json.isNull("idCircle") ? "" : json.getString("idCircle"));
			ce.setCircleName(json.isNull("nameCircle") ? "" : json.getString("nameCircle"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ce;
	}

	public static DynamicFriendRecommendEntity resolveRecommend(JSONObject json) {
		// Builds the entity for codes 104 and 204; source is stored as recommendSrc, and a missing
		// newCodeSex defaults to 0 rather than an empty string.
		DynamicFriendRecommendEntity dfre = new DynamicFriendRecommendEntity();
		try {
			dfre.setFeedType(json.isNull("feedType") ? "" : json.getString("feedType"));
			dfre.setCodeUser(json.isNull("codeUser") ? "" : json.getString("codeUser"));
			dfre.setNameUser(json.isNull("nameUser") ? "" : json.getString("nameUser"));
			dfre.setIconUser(json.isNull("iconUser") ? "" : json.getString("iconUser"));
			dfre.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
			dfre.setNewCodeUser(json.isNull("newCodeUser") ? "" : json.getString("newCodeUser"));
			dfre.setNewNameUser(json.isNull("newNameUser") ? "" : json.getString("newNameUser"));
			dfre.setNewCodeSex(json.isNull("newCodeSex") ? "0" : json.getString("newCodeSex"));
			dfre.setNewIconUser(json.isNull("newIconUser") ? "" : json.getString("newIconUser"));
			dfre.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			dfre.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			dfre.setCity(json.isNull("city") ? "" : json.getString("city"));
			dfre.setSchool(json.isNull("school") ? "" : json.getString("school"));
			dfre.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			// more is read from the nested sameFriend object; the || short-circuits so a missing
			// sameFriend never reaches getJSONObject. A sameFriend value that is present but not
			// an object makes getJSONObject throw, which skips everything after this line.
			dfre.setMore(json.isNull("sameFriend") || json.getJSONObject("sameFriend").isNull("more") ? ""
					: json.getJSONObject("sameFriend").getString("more"));
			dfre.setRecommendSrc(json.isNull("source") ? "" : json.getString("source"));
			dfre.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));

			List<UserEntity> lue = new ArrayList<UserEntity>();

			// The mutual-friend list is optional at both levels: no sameFriend or no
			// sameFriend.list leaves lue empty, never null.
			if (!json.isNull("sameFriend")) {
				if (!json.getJSONObject("sameFriend").isNull("list")) {
					JSONArray sameFriendJsonArr = json.getJSONObject("sameFriend").getJSONArray("list");
					int sameFriendListJsonArrLen = sameFriendJsonArr.length();
					for (int i = 0; i < sameFriendListJsonArrLen; i++) {
						lue.add(resolveUser(sameFriendJsonArr.getJSONObject(i)));
					}
				}
			}

			dfre.setLue(lue);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dfre;
	}

	public static DynamicFriendRecommendEntity resolveActention(JSONObject json) {
		// Builds the entity for code 112 in the same type as resolveRecommend but with fewer
		// fields: no new* fields, city, school, more or source; its users come from attentList.
		DynamicFriendRecommendEntity dfre = new DynamicFriendRecommendEntity();
		try {
			dfre.setFeedType(json.isNull("feedType") ? "" : json.getString("feedType"));
			dfre.setCodeUser(json.isNull("codeUser") ? "" : json.getString("codeUser"));
			dfre.setNameUser(json.isNull("nameUser") ? "" : json.getString("nameUser"));
			dfre.setIconUser(json.isNull("iconUser") ? "" : json.getString("iconUser"));
			dfre.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
			dfre.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			dfre.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			dfre.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			dfre.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));

			List<UserEntity> lue = new ArrayList<UserEntity>();

			// attentList is required; without it getJSONArray throws and lue is never set, while
			// the fields above stay filled.
			JSONArray sameFriendJsonArr = json.getJSONArray("attentList");
			int sameFriendListJsonArrLen = sameFriendJsonArr.length();
			for (int i = 0; i < sameFriendListJsonArrLen; i++) {
				lue.add(resolveUser(sameFriendJsonArr.getJSONObject(i)));
			}

			dfre.setLue(lue);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dfre;
	}

	public static DynamicMovementEntity resolveMovement(JSONObject json) {
		// Builds the entity for codes 108, 110, 111, 208, 210 and 211; source is stored as
		// movementSrc.
		DynamicMovementEntity dme = new DynamicMovementEntity();
		try {
			dme.setFeedType(json.isNull("feedType") ? "" : json.getString("feedType"));
			dme.setCodeUser(json.isNull("codeUser") ? "" : json.getString("codeUser"));
			dme.setNameUser(json.isNull("nameUser") ? "" : json.getString("nameUser"));
			dme.setIconUser(json.isNull("iconUser") ? "" : json.getString("iconUser"));
			dme.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
			dme.setIdActivity(json.isNull("idActivity") ? "" : json.getString("idActivity"));
			dme.setNameActivity(json.isNull("nameActivity") ? "" : json.getString("nameActivity"));
			dme.setPoster(json.isNull("poster") ? "" : json.getString("poster"));
			dme.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			dme.setMovementSrc(json.isNull("source") ? "" : json.getString("source"));
			dme.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			dme.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			dme.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dme;
	}

	public static List<UserEntity> resolveAllUser(JSONObject json) {
		// Parses each element of the required list array with resolveUser; a missing array or a
		// non-object element stops parsing and returns the users read so far, possibly none.
		List<UserEntity> lue = new ArrayList<UserEntity>();
		UserEntity ue;
		try {
			JSONArray userListArr = json.getJSONArray("list");
			int arrLen = userListArr.length();
			for (int i = 0; i < arrLen; i++) {
				ue = resolveUser(userListArr.getJSONObject(i));

				lue.add(ue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lue;
	}

	public static UserEntity resolveUser(JSONObject json) {
		// Shared by the join, mutual-friend, follow and list parsers; the JSON key nameSchool is
		// stored through setSchoolName here.
		UserEntity ue = new UserEntity();
		try {
			ue.setCodeUser(json.isNull("codeUser") ? "" : json.getString("codeUser"));
			ue.setNameUser(json.isNull("nameUser") ? "" : json.getString("nameUser"));
			ue.setIconUser(json.isNull("iconUser") ? "" : json.getString("iconUser"));
			ue.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			ue.setSchoolName(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			ue.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			ue.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ue;
	}

	public static VoteEntity resolveVote(JSONObject json) {
		// voteNum is parsed last with Integer.parseInt, so a non-numeric count is caught and
		// leaves only voteNum at its default, with id, text and percent already set; a missing
		// voteNum gives 0.
		VoteEntity ve = new VoteEntity();
		try {
			ve.setIdVoteItem(json.isNull("idVoteItem") ? "" : json.getString("idVoteItem"));
			ve.setVoteItem(json.isNull("voteItem") ? "" : json.getString("voteItem"));
			ve.setVotePercent(json.isNull("votePercent") ? "" : json.getString("votePercent"));
			ve.setVoteNum(json.isNull("voteNum") ? 0 : Integer.parseInt(json.getString("voteNum")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ve;
	}

	/**
	 *  拼接请求地址
	 * 
	 * @param scope
	 *            请求范围
	 * @param action
	 *            0是刷新，1是加载更多
	 * @param dpe
	 *            数据，为了取timestamp的值
	 * @param time
	 *            刷新后的时间戳
	 * @return
	 */
	public static String appendRequestUrl(int scope, int action, DynamicParentEntity dpe, String time) {
		LogUtil.getLogger().d(
				"---appendRequestUrl------scope=" + scope + "----action=" + action + "-----timestamp(dpe)="
						+ timestamp(dpe));
		StringBuffer sb = new StringBuffer();
		// The path depends only on scope: 5 and 4 each have their own service, and every other
		// value, including negatives, goes to the feed list.
		if (scope == 5) {
			sb.append("/sid/circleService/vid/myCirclePosts");
		} else if (scope == 4) {
			sb.append("/sid/recommendPostService/vid/recommendPost");
		} else {
			sb.append("/sid/feedService/vid/fourFeedList");
		}

		// Scopes 0, 1, 2 and 4 send scope and the timestamp of dpe, and 5 sends only the
		// timestamp. Any other scope is sent as scope=0 with the caller's time string, which no
		// other case reads. Example: scope 3, action 0, time 77 gives
		// /sid/feedService/vid/fourFeedList?scope=0&timestamp=77&action=refresh.
		switch (scope) {
		case 0:// 校友广场

			sb.append("?scope=0");
			sb.append("&timestamp=");
			// timestamp(dpe) yields 0 when dpe is null, so a caller with no loaded item can pass
			// null.
			sb.append(timestamp(dpe));

			break;
		case 1:// 热门话题

			sb.append("?scope=" + scope);
			sb.append("&timestamp=");
			sb.append(timestamp(dpe));

			break;
		case 2:// 学科分类

			sb.append("?scope=" + scope);
			sb.append("&timestamp=");
			sb.append(timestamp(dpe));

			break;
		case 4:// 推荐帖子(互动圈列表中的好友推荐tab)
			sb.append("?scope=" + scope);
			sb.append("&timestamp=");
			sb.append(timestamp(dpe));
			break;
		case 5:// 我的互动圈
			sb.append("?timestamp=");
			sb.append(timestamp(dpe));
			break;
		default:
			sb.append("?scope=0");
			sb.append("&timestamp=");
			// time is appended as given; a null becomes the text null in the query.
			sb.append(time);
			break;

		}

		// Any action other than 1 counts as a refresh. Example: scope 0, action 1, dpe null gives
		// /sid/feedService/vid/fourFeedList?scope=0&timestamp=0&action=more. Scope 5, action 0,
		// dpe null gives /sid/circleService/vid/myCirclePosts?timestamp=0&action=pre.
		if (action == 1) {// 加载更多
			sb.append("&action=more");
		} else {// 刷新
			if (scope == 5) {// 我的互动圈
				sb.append("&action=pre");
			} else {
				sb.append("&action=refresh");
			}
		}
		return sb.toString();
	}

	/**获取动态list中的dpe的时间戳
	 * @param dpe
	 * @return
	 */
	public static String timestamp(DynamicParentEntity dpe) {
		// Returns the timestamp string the matching resolver stored, without parsing it, so a
		// missing timestamp comes back as the empty string rather than 0. A null dpe or a code
		// outside every group returns 0.
		String timestamp = "0";
		if (dpe != null) {
			// The groups mirror resolveDynamicList, with 113 read from the circle slot and 112
			// from the FR slot; a code parsed there but omitted here would page with 0.
			switch (dpe.getFeedType()) {
			case 101:
			case 102:
			case 103:
			case 113:
			case 201:
			case 202:
			case 203:

				timestamp = dpe.getDynamicCircleEntity().getTimestamp();
				break;
			case 104:
			case 112:
			case 204:
				timestamp = dpe.getDynamicFREntity().getTimestamp();
				break;
			case 105:
			case 205:
			case 402:
				timestamp = dpe.getDynamicNestEntity().getTimestamp();

				break;
			case 106:
			case 107:
			case 206:
			case 207:
			case 401:
				timestamp = dpe.getDynamicMessageEntity().getTimestamp();
				break;
			case 108:
			case 110:
			case 111:
			case 208:
			case 210:
			case 211:
				timestamp = dpe.getDynamicMovementEntity().getTimestamp();
				break;
			case 302:
				// 302 reads the comment slot, where resolveDynamicList stored the nest-parsed
				// entity.
				timestamp = dpe.getDynamicCommentEntity().getTimestamp();
				break;
			case 403:
			case 404:
				timestamp = dpe.getDynamicAtEntity().getTimestamp();
				break;
			default:
				break;
			}
		}
		return timestamp;
	}

	/**启动UserDetailActivity
	 * @param mContext 上下文
	 * @param codeUser //用户的账号
	 * @param source 	来源
	 * @param idObject 来源对象的id
	 */
	public static void startActivity(Context mContext, String codeUser, String source, String idObject) {
		// Chooses the target by comparing the stored user token with codeUser. A match opens the
		// user's own center with formTab false and none of the other extras; any other value opens
		// the detail screen with codeUser, source and idObject. The application context must be a
		// BaseApplication or the cast throws.
		Intent intent = new Intent();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		BaseApplication base = (BaseApplication) mContext.getApplicationContext();
		if (base.getUserToken().equals(codeUser)) {
			// 进入个人中心
			intent.setClass(mContext, UserCenterFHIActivity.class);
			intent.putExtra("formTab", false);
		} else {
			intent.putExtra("codeUser", codeUser);
			intent.putExtra("source", source);
			intent.putExtra("idObject", idObject);
			intent.setClass(mContext, UserDetailActivity.class);
		}
		// When logged in, the intent is started directly; otherwise the prepared intent and its
		// target class go to ManyUtils.toLoginActivity instead of being started here.
		if (ManyUtils.isLogin(prefs)) {
			mContext.startActivity(intent);
			// The transition has to follow startActivity. A child Activity applies it through its
			// parent, which hosts the visible window, and the cast means mContext must be an
			// Activity on this path.
			if (((Activity) mContext).isChild()) {
				((Activity) mContext).getParent().overridePendingTransition(R.anim.push_in, R.anim.push_out);
			} else {
				((Activity) mContext).overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		} else {
			// Repeats the token comparison to pass the class matching the intent built above; the
			// two checks must stay alike.
			if (base.getUserToken().equals(codeUser)) {
				ManyUtils.toLoginActivity(intent, mContext, UserCenterFHIActivity.class);
			} else {
				ManyUtils.toLoginActivity(intent, mContext, UserDetailActivity.class);
			}
		}
	}
	
	/**启动UserDetailActivity
	 * @param mContext 上下文
	 * @param codeUser //用户的账号
	 */
	public static void startActivity(Context mContext, String codeUser) {
		// Same flow as the four-argument overload, but the detail intent carries only codeUser.
		Intent intent = new Intent();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		BaseApplication base = (BaseApplication) mContext.getApplicationContext();
		if (base.getUserToken().equals(codeUser)) {
			// 进入个人中心
			intent.setClass(mContext, UserCenterFHIActivity.class);
			intent.putExtra("formTab", false);
		} else {
			intent.putExtra("codeUser", codeUser);
			intent.setClass(mContext, UserDetailActivity.class);
		}
		if (ManyUtils.isLogin(prefs)) {
			mContext.startActivity(intent);
			if (((Activity) mContext).isChild()) {
				((Activity) mContext).getParent().overridePendingTransition(R.anim.push_in, R.anim.push_out);
			} else {
				((Activity) mContext).overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		} else {
			if (base.getUserToken().equals(codeUser)) {
				ManyUtils.toLoginActivity(intent, mContext, UserCenterFHIActivity.class);
			} else {
				ManyUtils.toLoginActivity(intent, mContext, UserDetailActivity.class);
			}
		}
	}	

	/**启动GroupDetailActivity
	 * @param mContext
	 * @param idCircle 互动圈的id
	 */
	public static void startCircleActivity(Context mContext, String idCircle) {
		// Opens the circle detail without the login check that startActivity makes; mContext must
		// be an Activity for the transition cast.
		Intent intent = new Intent();
		intent.setClass(mContext, GroupDetailActivity.class);
		intent.putExtra("idCircle", idCircle);
		mContext.startActivity(intent);
		if (((Activity) mContext).isChild()) {
			((Activity) mContext).getParent().overridePendingTransition(R.anim.push_in, R.anim.push_out);
		} else {
			((Activity) mContext).overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
	}

	
	/**启动MovementDetailActivity
	 * @param mContext
	 * @param idMovement
	 */
	public static void startMovementActivity(Context mContext, String idMovement) {
		Intent intent = new Intent();
		intent.setClass(mContext, MovementDetailActivity.class);
		// The id is sent under the key idActivity, the same name the movement entity stores it
		// under.
		intent.putExtra("idActivity", idMovement);
		mContext.startActivity(intent);
		if (((Activity) mContext).isChild()) {
			((Activity) mContext).getParent().overridePendingTransition(R.anim.push_in, R.anim.push_out);
		} else {
			((Activity) mContext).overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
	}
	
	
	/** 启动查看大图的界面GalleryActivity
	 * @param mContext
	 * @param idPost
	 * @param index
	 */
	public static void startPhotoActivity(Context mContext, String idPost ,int index) {
		Intent intent = new Intent();
		intent.setClass(mContext, GalleryActivity.class);
		intent.putExtra("id", idPost);// id
		intent.putExtra("module", "post");
		// index is passed unchanged as the starting picture, together with the post id, module
		// post and the boolean flag.
		intent.putExtra("index", index);
		intent.putExtra("TieziFlag", true);// 判断是否为动态或者帖子的图片
		mContext.startActivity(intent);
		if (((Activity) mContext).isChild()) {
			((Activity) mContext).getParent().overridePendingTransition(R.anim.push_in, R.anim.push_out);
		} else {
			((Activity) mContext).overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
	}
	
	
	/**解析广告实体类
	 * @param json
	 * @return
	 */
	public static ADEntity resolveAD(JSONObject json) {
		// Reads image, desc, type and url as strings, each empty when absent.
		ADEntity ade = new ADEntity();
		try{
			ade.setImage(json.isNull("image") ? "" : json.getString("image"));
			ade.setDesc(json.isNull("desc") ? "" : json.getString("desc"));
			ade.setType(json.isNull("type") ? "" : json.getString("type"));
			ade.setUrl(json.isNull("url") ? "" : json.getString("url"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return ade;
	}
	
	/**解析动态详情的实体
	 * @param json
	 * @return
	 */
	public static DynamicDetailsEntity resolveDynamicDetails(JSONObject json) {
		// Parses one post's detail. The steps run in a fixed order inside one try: scalar fields,
		// comments, votes, the required joinList, the more placeholder, then the required posters
		// array. A throw at any step keeps what came before and skips the rest, so a missing
		// joinList leaves votes, members and posters unset while comments are already stored.
		DynamicDetailsEntity dde = new DynamicDetailsEntity();
		try {
			dde.setIsComment(json.isNull("isComment") ? "0" : json.getString("isComment")); // 0显示赞，1显示评论
			dde.setGrade(json.isNull("grade") ? "" : json.getString("grade")); // 赞的数量
			dde.setCodeCreator(json.isNull("codeCreator") ? "" : json.getString("codeCreator")); // 创建人的codeUser
			dde.setNameCreator(json.isNull("nameCreator") ? "" : json.getString("nameCreator")); // 创建人的名字
			dde.setIconCreator(json.isNull("iconCreator") ? "" : json.getString("iconCreator")); // 创建人的图标
			dde.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex")); // 创建人的性别
			dde.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp")); // 帖子的创建时间
			dde.setNameLocation(json.isNull("nameLocation") ? "" : json.getString("nameLocation")); // 名称的位置
			dde.setLongitude(json.isNull("longitude") ? "" : json.getString("longitude")); // 经度
			dde.setLatitude(json.isNull("latitude") ? "" : json.getString("latitude")); // 纬度
			dde.setIdCircle(json.isNull("idCircle") ? "" : json.getString("idCircle")); // 圈子的id
			dde.setNameCircle(json.isNull("nameCircle") ? "" : json.getString("nameCircle")); // 圈子的名字
			dde.setJoinNum(json.isNull("joinNum") ? "" : json.getString("joinNum")); // 成员数量
			dde.setIsCircleCreator(json.isNull("isCircleCreator") ? "" : json.getString("isCircleCreator"));
			dde.setIsTop(json.isNull("isTop") ? "" : json.getString("isTop"));
			dde.setIsEssence(json.isNull("isEssence") ? "" : json.getString("isEssence"));
			//收藏帖子
			dde.setIsMyFavorite(String.valueOf(json.isNull("isMyFavorite") ? "0" : json.getInt("isMyFavorite")));
			dde.setCanComments(json.isNull("canComments") ? "" : json.getString("canComments"));
			dde.setSource(json.isNull("source") ? "" : json.getString("source")); // 源文件的id
			dde.setTypePost(json.isNull("typePost") ? "" : json.getString("typePost")); // 1切换到普通帖子,0表示切换到转发者的帖子
			dde.setIdPost(json.isNull("idPost") ? "" : json.getString("idPost")); // 帖子的id

			dde.setTitlePost(json.isNull("titlePost") ? "" : json.getString("titlePost")); // 帖子的标题
			dde.setContentPost(json.isNull("contentPost") ? "" : json.getString("contentPost")); // 帖子的内容
			dde.setAudioPost(json.isNull("audioPost") ? "" : json.getString("audioPost")); // 帖子的音频
			dde.setPosterNum(json.isNull("posterNum") ? "" : json.getString("posterNum"));
			// voteType is read from inside the optional voteInfo object; an absent voteInfo or an
			// absent voteType both give an empty string.
			dde.setVoteType(json.isNull("voteInfo") ? "" : ((json.getJSONObject("voteInfo").isNull("voteType")) ? ""
					: json.getJSONObject("voteInfo").getString("voteType"))); // 帖子的投票，0表示单选，1表示多选

			if (!json.isNull("voteInfo")) {
				// 我的投票选项
				dde.setMyVoteItem(json.getJSONObject("voteInfo").isNull("myVoteItem") ? "" : json
						.getJSONObject("voteInfo").getString("myVoteItem"));
			}
			dde.setMoreJoin(json.isNull("moreJoin") ? "" : json.getString("moreJoin")); // 是否有更多人参加
			dde.setCountComments(json.isNull("countComments") ? "" : json.getString("countComments"));
			dde.setMoreComments(json.isNull("moreComments") ? "" : json.getString("moreComments")); // 是否有更多评论 1、表示有更多
			dde.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool")); // 学校名称
			dde.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment")); // 专业名称
			dde.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl")); // 认证标识
			dde.setRangeCircle(json.isNull("rangeCircle") ? "" : json.getString("rangeCircle")); // 是否是圈内帖子
			dde.setIsJoin(json.isNull("isJoin") ? "" : json.getString("isJoin")); // 是否加入了圈子

			dde.setAudioTime(json.isNull("audioTime") ? "0:00" : json.getString("audioTime")); // 音频时间
			dde.setVideoName(json.isNull("videoName") ? "" : json.getString("videoName")); // 视频预览图片名
			dde.setVideoUrl(json.isNull("videoUrl") ? "" : json.getString("videoUrl")); // 视频名
			dde.setAttachName(json.isNull("attachName") ? "" : json.getString("attachName")); // 附件名

			dde.setAtList(json.isNull("atList") ? null : AtListEntity.getAtList(json, "atList"));

			dde.setTimeLastspeak(json.isNull("timeLastspeak") ? "" : json.getString("timeLastspeak"));

			dde.setTimeEssence(json.isNull("timeEssence") ? "" : json.getString("timeEssence"));

			dde.setIconProduct(json.isNull("iconProduct") ? "" : json.getString("iconProduct"));

			// Must come after setIdPost, since each comment takes the post id from dde; a missing
			// commentsList is caught inside resolveCommentList and yields an empty list.
			List<CommentEntity> lce = resolveCommentList(json, dde.getIdPost());

			dde.setLce(lce);

			List<VoteEntity> lve = new ArrayList<VoteEntity>();

			if (!json.isNull("voteInfo")) {
				// When voteInfo is present its voteList is required; without it the throw skips
				// joinList, votes, members and posters.
				JSONArray voteListJsonArr = json.getJSONObject("voteInfo").getJSONArray("voteList");

				int voteListJsonArrLen = voteListJsonArr.length();
				for (int i = 0; i < voteListJsonArrLen; i++) {
					lve.add(resolveVote(voteListJsonArr.getJSONObject(i)));
				}
			}

			// joinList is required here, unlike in resolveDynamicMessage and resloveNest where it
			// is optional.
			JSONArray userListJsonArr = json.getJSONArray("joinList");
			List<UserEntity> lue = new ArrayList<UserEntity>();

			int userListJsonArrLen = userListJsonArr.length();
			for (int i = 0; i < userListJsonArrLen; i++) {
				lue.add(resolveUser(userListJsonArr.getJSONObject(i)));
			}

			dde.setLve(lve);
			dde.setLue(lue);

			// 存放头像列表里面，如果moreJoin不为空，在头像列表里面添加一个more类型的头像
			if (dde.getMoreJoin().length() > 0) {
				UserEntity ue = new UserEntity();
				ue.setCodeUser("");
				ue.setCodeSex("more");
				ue.setUserCertifyUrl("");
				dde.getLue().add(ue);
			}

			// posters is required but parsed last, so its absence only leaves lpe unset.
			List<PosterEntity> lpe = resolvePoster(json.getJSONArray("posters"));
			dde.setLpe(lpe);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dde;
	}

	public static List<PosterEntity> resolvePoster(JSONArray json) {
		// Reads the max and mid URIs from each element, empty when absent; an element that is not
		// an object stops the loop and returns the posters read so far.
		List<PosterEntity> lpe = new ArrayList<PosterEntity>();
		try {
			int size = json.length();
			for (int i = 0; i < size; i++) {
				PosterEntity pe = new PosterEntity();
				pe.setPosterMaxURI(json.getJSONObject(i).isNull("posterMaxURI") ? "" : json.getJSONObject(i).getString(
						"posterMaxURI"));
				pe.setPosterMidURI(json.getJSONObject(i).isNull("posterMidURI") ? "" : json.getJSONObject(i).getString(
						"posterMidURI"));
				lpe.add(pe);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lpe;
	}

	public static List<CommentEntity> resolveCommentList(JSONObject json, String idPost) {
		// Reads the required commentsList array; a missing array gives an empty list and a bad
		// element truncates it at that point.
		List<CommentEntity> lce = new ArrayList<CommentEntity>();
		CommentEntity ce;
		try {
			JSONArray commentArr = json.getJSONArray("commentsList");
			int size = commentArr.length();
			for (int i = 0; i < size; i++) {
				ce = resolveComment(commentArr.getJSONObject(i), idPost);
				lce.add(ce);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lce;
	}

	public static List<CommentEntity> resolveMoreCommentList(JSONObject json, String idPost, List<CommentEntity> mlce) {
		// Reads the list array and appends to the caller's list, returning that same list object;
		// entries parsed before a failure stay appended.
		CommentEntity ce;
		try {
			JSONArray commentArr = json.getJSONArray("list");
			int size = commentArr.length();
			for (int i = 0; i < size; i++) {
				ce = resolveComment(commentArr.getJSONObject(i), idPost);
				mlce.add(ce);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlce;
	}

	public static CommentEntity resolveComment(JSONObject json, String idPost) {
		CommentEntity ce = new CommentEntity();
		try {
			
			// idPost comes from the argument, not the comment's own JSON, so every comment in one
			// call shares it.
			ce.setIdPost(idPost);

			ce.setGrade(json.isNull("grade") ? "" : json.getString("grade"));
			ce.setCodeUser(json.isNull("codeUser") ? "" : json.getString("codeUser"));
			ce.setNameUser(json.isNull("nameUser") ? "" : json.getString("nameUser"));
			ce.setNameSchool(json.isNull("nameSchool") ? "" : json.getString("nameSchool"));
			ce.setNameDepartment(json.isNull("nameDepartment") ? "" : json.getString("nameDepartment"));
			ce.setIconUser(json.isNull("iconUser") ? "" : json.getString("iconUser"));
			ce.setUserCertifyUrl(json.isNull("userCertifyUrl") ? "" : json.getString("userCertifyUrl"));
			ce.setCodeSex(json.isNull("codeSex") ? "" : json.getString("codeSex"));
			ce.setTimestamp(json.isNull("timestamp") ? "" : json.getString("timestamp"));
			ce.setNameLocation(json.isNull("nameLocation") ? "" : json.getString("nameLocation"));
			ce.setLongitude(json.isNull("longitude") ? "" : json.getString("longitude"));
			ce.setLatitude(json.isNull("latitude") ? "" : json.getString("latitude"));
			// Both key spellings feed idComments: when both are present idComment wins because it
			// is applied second, and when neither is, idComments keeps its default.
			if (!json.isNull("idComments")) {
				ce.setIdComments(json.getString("idComments"));
			}
			if (!json.isNull("idComment")) {
				ce.setIdComments(json.getString("idComment"));
			}
			ce.setMinPoster(json.isNull("minPoster") ? "" : json.getString("minPoster"));
			ce.setMaxPoster(json.isNull("maxPoster") ? "" : json.getString("maxPoster"));
			ce.setCommAudio(json.isNull("commAudio") ? "" : json.getString("commAudio"));
			// A missing comment audio length defaults to 0:00, matching the post parsers.
			ce.setCommAudioTime(json.isNull("commAudioTime") ? "0:00" : json.getString("commAudioTime"));

			ce.setReplyCodeUser(json.isNull("replyCodeUser") ? "" : json.getString("replyCodeUser"));
			ce.setReplyNameUser(json.isNull("replyNameUser") ? "" : json.getString("replyNameUser"));
			ce.setAtList(json.isNull("atList") ? null : AtListEntity.getAtList(json, "atList"));

			ce.setCommContent(json.isNull("commContent") ? "" : json.getString("commContent"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ce;
	}

}
