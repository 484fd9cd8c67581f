/*
 * Checks the DynamicUtil parsers that turn feed, post, recommendation and ad JSON into entities,
 * and the builder of the feed request paths, without starting the server or any activity. Most
 * JSON is written with single quotes and turned into valid JSON by json; item builds a feed entry
 * whose timestamp string is its type followed by "000". The timestamp checks tie the parsed
 * entries to appendRequestUrl, which takes the entry's timestamp as the anchor for paging
 * requests.
 */
package com.solrifen.njau.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrifen.njau.activity.entity.CommentEntity;
import com.solrifen.njau.activity.entity.DynamicFriendRecommendEntity;
import com.solrifen.njau.activity.entity.DynamicMessageEntity;
import com.solrifen.njau.activity.entity.DynamicNestEntity;
import com.solrifen.njau.activity.entity.DynamicParentEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed and post parsers: what the list, the paging and the cards rest on. */
@RunWith(RobolectricTestRunner.class)
public class DynamicUtilTest {

	/**
	 * The feed types these tests expect both list parsers to accept.
	 */
	private static final int[] TYPES = { 101, 102, 103, 201, 202, 203, 104, 204, 105, 205, 402, 106, 107, 206, 207, 401, 108,
			110, 111, 208, 210, 211, 112, 113, 302, 403, 404 };

	// JSON written with ' for "
	private static JSONObject json(String text) throws Exception {
		// Every apostrophe becomes a double quote, so the text itself can't contain an apostrophe.
		return new JSONObject(text.replace('\'', '"'));
	}

	private static String item(int type, String more) {
		// Type 206 gives timestamp "206000", which is 206000 as a long.
		return "{'feedType':" + type + ",'timestamp':'" + type + "000'" + more + "}";
	}

	@Test
	public void everyFeedTypeKeepsItsTimestampForPaging() throws Exception {
		StringBuilder list = new StringBuilder();
		for (int t : TYPES) {
			// Empty follow and join lists, so types that read them still parse.
			list.append(list.length() > 0 ? "," : "").append(item(t, ",'attentList':[],'joinCircleList':[]"));
		}
		// The trailing entry has type 999, unknown to the parser, and no timestamp.
		JSONObject data = json("{'list':[" + list + ",{'feedType':999}]}");
		for (List<DynamicParentEntity> parsed : List.of(DynamicUtil.resolveDynamicList(data, "list", true),
				DynamicUtil.resolveDynamicList(data, "list"))) {
			// 27 known types plus the unknown one: nothing is dropped.
			assertEquals(TYPES.length + 1, parsed.size());
			for (int k = 0; k < TYPES.length; k++) {
				// The sort key and the anchor of the next request come from the same item
				assertEquals(TYPES[k] * 1000L, parsed.get(k).getTimestamp());
				assertEquals(TYPES[k] + "000", DynamicUtil.timestamp(parsed.get(k)));
			}
			// An unknown type stays in the list and pages from the start
			assertEquals("0", DynamicUtil.timestamp(parsed.get(TYPES.length)));
		}
		// With the flag true, the entry at index 3 (type 201) reports isClearDB.
		assertTrue(DynamicUtil.resolveDynamicList(data, "list", true).get(3).isClearDB());
		assertEquals("0", DynamicUtil.timestamp(null));
	}

	@Test
	public void aBrokenItemEndsTheListAfterTheGoodOnes() throws Exception {
		// No feedType
		assertEquals(1, DynamicUtil.resolveDynamicList(json("{'list':[" + item(106, "") + ",{'timestamp':'1'}," + item(101, "") + "]}"), "list", false).size());
		// An @ card whose atList is not a list
		assertEquals(1, DynamicUtil.resolveDynamicList(json("{'list':[" + item(106, "") + "," + item(403, ",'atList':'x'") + "," + item(101, "") + "]}"), "list", false).size());
		// A post card with the same fault and a circle card without its circles are kept
		List<DynamicParentEntity> kept = DynamicUtil.resolveDynamicList(json("{'list':[" + item(106, ",'atList':'x'") + "," + item(113, "") + ","
				+ item(101, "") + "]}"), "list");
		assertEquals(3, kept.size());
		assertEquals(0, kept.get(1).getDynamicCircleEntity().getLce().size());
		// A missing list key gives an empty list rather than an error.
		assertTrue(DynamicUtil.resolveDynamicList(json("{'other':[]}"), "list", false).isEmpty());
	}

	@Test
	public void postCardsNameTheViewersVotesAndTheMoreTile() throws Exception {
		String votes = ",'voteList':[{'idVoteItem':'3','voteItem':'A','votePercent':'50%','voteNum':'1'},{'idVoteItem':'5','voteItem':'B',"
				+ "'votePercent':'50%','voteNum':'1'},{'idVoteItem':'7','voteItem':'C','votePercent':'0%','voteNum':'x'}]";
		DynamicMessageEntity chosen = DynamicUtil.resolveDynamicMessage(json("{'idVote':'3,5','moreJoin':'/more','joinList':[{'codeUser':'1'}]" + votes + "}"));
		// idVote "3,5" names options A and B, joined by 、 inside the label.
		assertEquals("投给\"A、B\"", chosen.getIdVote());
		assertEquals(3, chosen.getVoteList().size());
		assertEquals(1, chosen.getVoteList().get(0).getVoteNum());
		// A count that is no number counts 0, the option is still shown
		assertEquals(0, chosen.getVoteList().get(2).getVoteNum());
		assertEquals("C", chosen.getVoteList().get(2).getVoteItem());
		// One joiner plus a "more" tile, which has codeSex "more" and an empty codeUser.
		assertEquals(2, chosen.getJoinList().size());
		assertEquals("more", chosen.getJoinList().get(1).getCodeSex());
		assertEquals("", chosen.getJoinList().get(1).getCodeUser());
		// A post without an audio length shows 0:00.
		assertEquals("0:00", chosen.getAudioTime());
		// Not voted: no label; voted for an option no longer there: an empty one
		assertEquals("", DynamicUtil.resolveDynamicMessage(json("{'idVote':''" + votes + "}")).getIdVote());
		// Option 9 no longer exists, so the label names nothing.
		assertEquals("投给\"\"", DynamicUtil.resolveDynamicMessage(json("{'idVote':'9'" + votes + "}")).getIdVote());
		// A shared or commented post never shows a vote label, but its options
		DynamicNestEntity nest = DynamicUtil.resloveNest(json("{'idVote':'3','shareComments':'好','commentAtList':[{'codeUser':'2','nameUser':'b'}]" + votes + "}"));
		assertEquals("", nest.getIdVote());
		assertEquals(3, nest.getVoteList().size());
		assertEquals("b", nest.getCommentAtList().get(0).getNameUser());
		assertEquals(0, nest.getJoinList().size());
	}

	@Test
	public void recommendAndFollowCards() throws Exception {
		DynamicFriendRecommendEntity bare = DynamicUtil.resolveRecommend(json("{'newCodeUser':'7'}"));
		// Missing fields fall back to sex "0", an empty more link and an empty list.
		assertEquals("0", bare.getNewCodeSex());
		assertEquals("", bare.getMore());
		assertEquals(0, bare.getLue().size());
		DynamicFriendRecommendEntity full = DynamicUtil.resolveRecommend(json("{'newCodeSex':'2','source':'s','sameFriend':{'more':'/m',"
				+ "'list':[{'codeUser':'1','nameUser':'a','nameSchool':'南农'},{'codeUser':'2'}]}}"));
		assertEquals("/m", full.getMore());
		assertEquals("a", full.getLue().get(0).getNameUser());
		assertEquals("", full.getLue().get(1).getNameUser());
		assertEquals(2, DynamicUtil.resolveActention(json("{'attentList':[{'codeUser':'1'},{'codeUser':'2'}]}")).getLue().size());
		assertEquals(1, DynamicUtil.resolveAllUser(json("{'list':[{'codeUser':'1'}]}")).size());
	}

	@Test
	public void requestPathsOfTheTabs() throws Exception {
		DynamicParentEntity mine = DynamicUtil.resolveDynamicList(json("{'list':[" + item(206, "") + "]}"), "list", false).get(0);
		// Scope 1 with action 0 and no entry: timestamp 0, action refresh.
		assertEquals("/sid/feedService/vid/fourFeedList?scope=1&timestamp=0&action=refresh", DynamicUtil.appendRequestUrl(1, 0, null, ""));
		// Action 1 pages back from the given entry: its timestamp 206000 with action=more.
		assertEquals("/sid/feedService/vid/fourFeedList?scope=2&timestamp=206000&action=more", DynamicUtil.appendRequestUrl(2, 1, mine, ""));
		assertEquals("/sid/feedService/vid/fourFeedList?scope=1&timestamp=206000&action=refresh", DynamicUtil.appendRequestUrl(1, 2, mine, ""));
		// Scope 5 uses the circle posts path; action 3 is "pre".
		assertEquals("/sid/circleService/vid/myCirclePosts?timestamp=0&action=pre", DynamicUtil.appendRequestUrl(5, 3, null, ""));
		assertEquals("/sid/circleService/vid/myCirclePosts?timestamp=206000&action=more", DynamicUtil.appendRequestUrl(5, 1, mine, ""));
		// A scope without its own path asks for the square from the given time
		assertEquals("/sid/feedService/vid/fourFeedList?scope=0&timestamp=77&action=refresh", DynamicUtil.appendRequestUrl(3, 0, mine, "77"));
	}

	@Test
	public void postDetailsAndComments() throws Exception {
		DynamicDetailsEntity d = DynamicUtil.resolveDynamicDetails(json("{'idPost':'9','isMyFavorite':1,'moreJoin':'/j',"
				+ "'voteInfo':{'voteType':'2','myVoteItem':'4','voteList':[{'idVoteItem':'4','voteItem':'A','votePercent':'100%','voteNum':'2'}]},"
				+ "'joinList':[{'codeUser':'1'}],'posters':[{'posterMaxURI':'http://x/1','posterMidURI':'http://x/1m'}],"
				+ "'commentsList':[{'idComments':'5','idComment':'6','commContent':'好'},{'idComments':'8'}]}"));
		assertEquals("1", d.getIsMyFavorite());
		assertEquals("0", d.getIsComment());
		assertEquals("2", d.getVoteType());
		assertEquals("4", d.getMyVoteItem());
		assertEquals(2, d.getLve().get(0).getVoteNum());
		assertEquals(2, d.getLue().size());
		assertEquals("more", d.getLue().get(1).getCodeSex());
		assertEquals("http://x/1m", d.getLpe().get(0).getPosterMidURI());
		CommentEntity first = d.getLce().get(0);
		// idComment wins over idComments when both are present; the second comment has only
		// idComments and keeps 8.
		assertEquals("6", first.getIdComments());
		// A comment takes its post's id from the details it sits in.
		assertEquals("9", first.getIdPost());
		assertEquals("0:00", first.getCommAudioTime());
		assertEquals("8", d.getLce().get(1).getIdComments());
		assertNull(first.getAtList());
		// More comments are added to the ones shown
		List<CommentEntity> shown = new ArrayList<CommentEntity>(d.getLce());
		// The two comments shown plus one more gives 3.
		assertEquals(3, DynamicUtil.resolveMoreCommentList(json("{'list':[{'idComment':'1'}]}"), "9", shown).size());
		// An ad with no url field gets an empty url.
		assertEquals("", DynamicUtil.resolveAD(json("{'image':'i'}")).getUrl());
	}
}
