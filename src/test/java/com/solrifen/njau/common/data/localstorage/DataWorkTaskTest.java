/*
 * Exercises the app's local store under Robolectric by sending each request, tagged with a numeric
 * request ID, through LocalDataManager's sub-managers or a new DataWorkTask, with the Host
 * activity as the receiver. Host appends every DataTransmitResponse call to two parallel lists.
 * The helper ask sends one request, waits until exactly one more answer has arrived, checks that
 * it carries the same ID, and returns it, so the requests in a test run strictly one after
 * another. Small builders make chat messages, feed posts, paper planes, circle messages and
 * schools with times offset from T, which keeps the order the store sorts them in predictable.
 * Several tests show that the request ID, and not only the method called, decides what the store
 * does and what it answers.
 */
package com.solrifen.njau.common.data.localstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.entity.DynamicMessageEntity;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;
import com.solrifen.njau.activity.entity.HomePageEntity;
import com.solrifen.njau.activity.entity.MTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkNoReadEntity;
import com.solrifen.njau.activity.entity.NoticeEntity;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.activity.entity.PrivinceSchool;
import com.solrifen.njau.activity.entity.SelectedPoster;
import com.solrifen.njau.common.data.chat.ChatListHeadEntity;
import com.solrifen.njau.common.data.entity.RegisterEntity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The local store requests the screens rest on, sent through LocalDataManager (or DataWorkTask,
 * as SchoolList2Activity does) from a screen that collects the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataWorkTaskTest {

	/** A screen that takes the store's answers. */
	public static class Host extends Activity implements DataTransmit {
		/**
		 * Kept in step with answers: index n of both lists comes from the same callback, which is
		 * how ask pairs an answer with its ID.
		 */
		final List<Integer> ids = new ArrayList<Integer>();
		final List<Serializable> answers = new ArrayList<Serializable>();

		@Override
		public void DataTransmitResponse(Serializable data, int requestID) {
			ids.add(requestID);
			answers.add(data);
		}
	}

	/**
	 * Lets each test hand ask any store call as a lambda that receives the manager and the ID to
	 * send, even one that throws a checked exception.
	 */
	interface Call {
		void send(LocalDataManager m, int requestID) throws Exception;
	}

	/**
	 * ME is the signed-in user's code and FRIEND the chat partner; a conversation's message ID is
	 * FRIEND + ME.
	 */
	private static final String ME = "10001";
	private static final String FRIEND = "10002";
	/**
	 * Base time for every message and post; the tests add small offsets such as T + 1 and T + 2 so
	 * the newest and oldest are known in advance.
	 */
	private static final long T = 1400000000000L;

	private Host host;

	@Before
	public void host() {
		// setup() takes the activity through create, start and resume, so it is a live Context for
		// LocalDataManager.getInstance.
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	// Sends one request and waits for its answer on the main thread
	private Serializable ask(int requestID, Call call) throws Exception {
		// Answers received so far; this request's answer will be the one at index n. For example,
		// after two earlier answers n is 2, the wait ends at size 3, and index 2 is read.
		int n = host.ids.size();
		call.send(LocalDataManager.getInstance(host), requestID);
		TestSupport.waitFor("request " + requestID, () -> host.ids.size() > n);
		// Fails if the next answer to arrive belongs to a different request ID.
		assertEquals(requestID, (int) host.ids.get(n));
		return host.answers.get(n);
	}

	private LocalDataEntity chatList() throws Exception {
		// With an empty talk code and ME as the owner, request 122 returns the whole chat list:
		// the paper-plane header row, the conversation rows and the friend-list timestamp, as the
		// tests read them.
		return (LocalDataEntity) ask(122, (m, id) -> m.getChat().QueryAllChatData(new ChatListHeadEntity("", ME, false), id));
	}

	// Fields that no caller reads back (105/106, 218)
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField only looks at the answer's own runtime class, not its superclasses, and
		// throws NoSuchFieldException when the name is absent; setAccessible lets a private field
		// be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Every message goes to the FRIEND/ME conversation; time and timestamp are the same value, and
	 * only status 0 also sets the send-success flag.
	 */
	private static FriendTalkMsgEntity msg(long time, String text, int status) {
		FriendTalkMsgEntity m = new FriendTalkMsgEntity();
		m.setMessageId(FRIEND + ME);
		m.setType("1");
		m.setMessage(text);
		m.setTime(String.valueOf(time));
		m.setTimestamp(String.valueOf(time));
		m.setMsgSendStatus(status);
		m.setSendsuccessflag(status == 0);
		return m;
	}

	// An incoming chat as chatService stores it (119)
	private void incoming(String from, long time, String text) throws Exception {
		// The incoming conversation's head carries the sender's code and display name, which the
		// chat-list row then shows.
		ChatListHeadEntity head = new ChatListHeadEntity(from, ME, true);
		head.setHasIcon(true);
		head.setTalkName("李四");
		FriendTalkMsgEntity m = msg(time, text, 0);
		LocalDataEntity lde = (LocalDataEntity) ask(119, (mg, id) -> mg.getChat().InsertChatAcceptData(m, head, id));
		// The insert answers with the message it stored.
		assertEquals(text, lde.getFtme().getMessage());
	}

	/**
	 * The creator name in the body is what lets the assertions tell posts apart; clearDB marks a
	 * batch that replaces the cached feed.
	 */
	private static DynamicParentEntity feed(long timestamp, boolean clearDB, String creator) {
		DynamicParentEntity d = new DynamicParentEntity();
		d.setTimestamp(timestamp);
		d.setClearDB(clearDB);
		DynamicMessageEntity body = new DynamicMessageEntity();
		body.setNameCreator(creator);
		d.setDynamicMessageEntity(body);
		return d;
	}

	@Test
	public void feedCacheKeepsPostsNewestFirstAndAClearBatchReplacesThem() throws Exception {
		// Request 103 stores two posts, at T + 1 and T + 2.
		ask(103, (m, id) -> m.getActivities().InsertORUpdateActivitiesData(
				new ArrayList<DynamicParentEntity>(Arrays.asList(feed(T + 1, false, "张三"), feed(T + 2, false, "李四"))), id));
		// Request 104 lists the cached posts newest first, so index 0 is the T + 2 post.
		List<DynamicParentEntity> rows = ((LocalDataEntity) ask(104, (m, id) -> m.getActivities().QueryActivitiesDataAll(id)))
				.getlistDynamicParentEntity();
		assertEquals(2, rows.size());
		assertEquals(T + 2, rows.get(0).getTimestamp());
		assertEquals("李四", rows.get(0).getDynamicMessageEntity().getNameCreator());
		// The same query sent as 105 answers an object holding the newest timestamp (T + 2), and
		// sent as 106 the oldest (T + 1).
		assertEquals(T + 2, field(ask(105, (m, id) -> m.getActivities().QueryActivitiesDataAll(id)), "timestamp"));
		assertEquals(T + 1, field(ask(106, (m, id) -> m.getActivities().QueryActivitiesDataAll(id)), "timestamp"));

		// One post with clearDB set replaces both earlier posts, so only it remains.
		ask(103, (m, id) -> m.getActivities().InsertORUpdateActivitiesData(
				new ArrayList<DynamicParentEntity>(Arrays.asList(feed(T + 3, true, "王五"))), id));
		rows = ((LocalDataEntity) ask(104, (m, id) -> m.getActivities().QueryActivitiesDataAll(id))).getlistDynamicParentEntity();
		assertEquals(1, rows.size());
		assertEquals("王五", rows.get(0).getDynamicMessageEntity().getNameCreator());
	}

	@Test
	public void chatListCountsUnreadAndFollowsSendsAndDeletes() throws Exception {
		// On an empty store the list holds only the default paper-plane header and no
		// conversations.
		LocalDataEntity list = chatList();
		assertEquals("纸飞机", list.gettFriendTalkListEntity().getTalkName());
		assertEquals("找朋友？先来扔只纸飞机吧！", list.gettFriendTalkListEntity().getMessage());
		assertTrue(list.getlistFriendTalkListEntity().isEmpty());

		// Two incoming chats: one row, two unread, the last as preview
		incoming(FRIEND, T + 1, "你好");
		incoming(FRIEND, T + 2, "在吗");
		// Both messages land in one row: unread count 2, with the later message as the preview.
		FriendTalkListEntity row = chatList().getlistFriendTalkListEntity().get(0);
		assertEquals(2, row.getNoReadCount());
		assertEquals("在吗", row.getMessage());
		assertEquals("李四", row.getTalkName());
		// Opening the conversation (124) resets its unread count; the answer itself is ignored.
		ask(124, (m, id) -> m.getChat().QueryWhoseChatData(new ChatListHeadEntity(FRIEND, ME, false), id));
		assertEquals(0, chatList().getlistFriendTalkListEntity().get(0).getNoReadCount());

		// An own chat (120) and a greeting from a user page (220) to someone else
		incoming(FRIEND, T + 3, "人呢");
		// After a third incoming message, the user's own reply (120) resets that row's unread
		// count to 0, as the assertions below show.
		ask(120, (m, id) -> m.getChat().InsertChatSendData(msg(T + 4, "来了", 0), new ChatListHeadEntity(FRIEND, ME, false), id));
		ask(220, (m, id) -> m.getChat().InsertChatSendData(msg(T + 5, "打个招呼", 0), new ChatListHeadEntity("10003", ME, true), id));
		List<FriendTalkListEntity> rows = chatList().getlistFriendTalkListEntity();
		// The FRIEND row is listed first even though the greeting to 10003 is newer.
		assertEquals(2, rows.size());
		assertEquals("来了", rows.get(0).getMessage());
		assertEquals(0, rows.get(0).getNoReadCount());
		assertEquals("打个招呼", rows.get(1).getMessage());

		// Deleting the newest message puts the one before it back as preview (133)
		ChatListHeadEntity one = new ChatListHeadEntity(FRIEND, ME, false);
		// A single message is picked out by its timestamp; here it is the T + 4 reply.
		one.setTimeStamp(String.valueOf(T + 4));
		ask(133, (m, id) -> m.getChat().DeleteWhoseOneChatData(one, id));
		row = chatList().getlistFriendTalkListEntity().get(0);
		assertEquals("人呢", row.getMessage());
		// The preview falls back to the T + 3 message, together with that message's time.
		assertEquals(String.valueOf(T + 3), row.getTime());

		// 121 keeps the row with a blank preview, 128 removes the conversation
		ask(121, (m, id) -> m.getChat().DeleteWhoseChatData(new ChatListHeadEntity(FRIEND, ME, false), id));
		// After 121 the conversation's message list comes back as null, not as an empty list.
		LocalDataEntity mine = (LocalDataEntity) ask(123, (m, id) -> m.getChat().QueryWhoseChatData(new ChatListHeadEntity(FRIEND, ME, false), id));
		assertNull(mine.getlistFriendTalkMsgEntity());
		rows = chatList().getlistFriendTalkListEntity();
		assertEquals(2, rows.size());
		// Row order is not asserted here, so the FRIEND row is found by its talk code; its preview
		// is the empty string.
		assertEquals("", rows.get(rows.get(0).getTalkCode().equals(FRIEND) ? 0 : 1).getMessage());
		ask(128, (m, id) -> m.getChat().DeleteWhoseChatData(new ChatListHeadEntity("10003", ME, false), id));
		// Request 128 removes the 10003 conversation altogether, leaving one row.
		assertEquals(1, chatList().getlistFriendTalkListEntity().size());

		// The friend list from the server (129) and its timestamp
		FriendTalkListEntity friend = new FriendTalkListEntity();
		friend.setMessageId("10004" + ME);
		friend.setFriendCode(ME);
		friend.setTalkCode("10004");
		ChatListHeadEntity head = new ChatListHeadEntity();
		head.setFriendListtimestamp(String.valueOf(T));
		// The answer to 129 lists two rows, the saved friend 10004 and the remaining FRIEND
		// conversation, and the head's timestamp is stored for later chat-list queries.
		LocalDataEntity saved = (LocalDataEntity) ask(129, (m, id) -> m.getChat().UpdateFriendList(
				new ArrayList<FriendTalkListEntity>(Arrays.asList(friend)), head, id));
		assertEquals(2, saved.getlistFriendTalkListEntity().size());
		assertEquals(String.valueOf(T), chatList().getFriendListtimestamp());
	}

	@Test
	public void chatPagesTwentyOlderMessagesMarksUnsentFailedAndTrims() throws Exception {
		// 103 older messages, at T + 0 to T + 102, loaded from the server through request 130.
		ArrayList<FriendTalkMsgEntity> history = new ArrayList<FriendTalkMsgEntity>();
		for (int i = 0; i < 103; i++) {
			history.add(msg(T + i, "第" + i + "条", 0));
		}
		ask(130, (m, id) -> m.getChat().InsertChatFormNet(history, id));
		ChatListHeadEntity head = new ChatListHeadEntity(FRIEND, ME, false);
		// Both own messages start unsent (status 1); 131 then marks the one at T + 103, found by
		// its time only, as sent.
		ask(120, (m, id) -> m.getChat().InsertChatSendData(msg(T + 103, "已送达", 1), head, id));
		ask(120, (m, id) -> m.getChat().InsertChatSendData(msg(T + 104, "没发出", 1), head, id));
		FriendTalkMsgEntity sent = new FriendTalkMsgEntity();
		sent.setTime(String.valueOf(T + 103));
		ask(131, (m, id) -> m.getChat().UpdateOneChatMessageState(sent, head, id));
		// A reply at T + 105 brings the total to 106 messages and sets the unread count to 1.
		incoming(FRIEND, T + 105, "回复");
		assertEquals(1, chatList().getlistFriendTalkListEntity().get(0).getNoReadCount());

		// First page: the newest 20, oldest first; unread cleared
		LocalDataEntity page = (LocalDataEntity) ask(123, (m, id) -> m.getChat().QueryWhoseChatData(head, id));
		List<FriendTalkMsgEntity> msgs = page.getlistFriendTalkMsgEntity();
		assertEquals(20, msgs.size());
		assertEquals(String.valueOf(T + 86), msgs.get(0).getTime());
		assertEquals(0, msgs.get(17).getMsgSendStatus());
		assertEquals(3, msgs.get(18).getMsgSendStatus());
		assertEquals("回复", msgs.get(19).getMessage());
		assertEquals("0", page.getDeleteChatFlag());
		assertEquals(0, chatList().getlistFriendTalkListEntity().get(0).getNoReadCount());

		// Older page (132): the 6 oldest of 106 were trimmed
		head.setTimeStamp(String.valueOf(T + 10));
		msgs = ((LocalDataEntity) ask(132, (m, id) -> m.getChat().QueryWhoseChatData(head, id))).getlistFriendTalkMsgEntity();
		assertEquals(4, msgs.size());
		assertEquals(String.valueOf(T + 6), msgs.get(0).getTime());
	}

	/**
	 * Each plane starts marked "noread".
	 */
	private static PaperFlyEntity plane(String sortTime, String name, String text) {
		PaperFlyEntity p = new PaperFlyEntity();
		p.setSortTime(sortTime);
		p.setNameUser(name);
		p.setMessage(text);
		p.setReadflag("noread");
		return p;
	}

	private List<PaperFlyEntity> planes() throws Exception {
		return ((LocalDataEntity) ask(136, (m, id) -> m.getPaperFly().QueryPaperFlyData(id))).getlistPaperFlyEntity();
	}

	@Test
	public void paperPlanesAreListedReadDeletedAndWiped() throws Exception {
		ask(134, (m, id) -> m.getPaperFly().InsertPaperFlyData(plane(String.valueOf(T + 1), "张三", "你好"), id));
		ask(134, (m, id) -> m.getPaperFly().InsertPaperFlyData(plane(String.valueOf(T + 2), "李四", "嗨"), id));
		// Request 138 answers the newest plane itself rather than a LocalDataEntity.
		PaperFlyEntity newest = (PaperFlyEntity) ask(138, (m, id) -> m.getPaperFly().QueryleastPaperFlyData(id));
		assertEquals("李四", newest.getNameUser());
		// The list is newest first; the newest plane already reads "read" while the older one
		// keeps "noread".
		List<PaperFlyEntity> all = planes();
		assertEquals(2, all.size());
		assertEquals("read", all.get(0).getReadflag());
		assertEquals("noread", all.get(1).getReadflag());
		// Request 146 marks the older plane as read.
		ask(146, (m, id) -> m.getPaperFly().UpdatePaperFlyData(all.get(1), id));
		assertEquals("read", planes().get(1).getReadflag());
		// The chat list's header previews the newest plane as name:message, using its sortTime as
		// the time.
		FriendTalkListEntity row = chatList().gettFriendTalkListEntity();
		assertEquals("李四:嗨", row.getMessage());
		assertEquals(String.valueOf(T + 2), row.getTime());

		// Deleting the newest plane leaves the older one at the head of the list.
		ask(137, (m, id) -> m.getPaperFly().DeletePaperFlyData(all.get(0), id));
		assertEquals("张三", planes().get(0).getNameUser());

		// 125 (sign-out) empties the planes and the rest of the store
		incoming(FRIEND, T + 3, "你好");
		// Sent as 125, the same query method empties the planes and the chat list.
		ask(125, (m, id) -> m.getPaperFly().QueryPaperFlyData(id));
		assertTrue(planes().isEmpty());
		assertTrue(chatList().getlistFriendTalkListEntity().isEmpty());
	}

	/**
	 * All circle messages belong to circle c1, and each one's time doubles as its timestamp, which
	 * is how a single message is identified for update and delete.
	 */
	private static MTalkMsgEntity circleMsg(String time, String text, boolean sent) {
		MTalkMsgEntity m = new MTalkMsgEntity();
		m.setMessageId("c1" + ME);
		m.setIdCircle("c1");
		m.setTime(time);
		m.setTimestamp(time);
		m.setMessage(text);
		m.setSendsuccessflag(sent);
		return m;
	}

	private List<MTalkMsgEntity> circleMsgs(int requestID, String before) throws Exception {
		// An empty time asks for the latest messages; a time asks for those older than it.
		MTalkMsgEntity q = circleMsg(before, "", false);
		return ((LocalDataEntity) ask(requestID, (m, id) -> m.getIMtalk().QueryWhoseMTalkData(q, id))).getLmtle();
	}

	@Test
	public void circleChatKeepsOneRowPerMessageAndItsUnreadDot() throws Exception {
		ask(139, (m, id) -> m.getIMtalk().InsertMTalkAcceptData(circleMsg(String.valueOf(T + 1), "大家好", true), id));
		// Sending the same message twice at one time first stores it unsent, then the second send
		// updates that same row to sent.
		ask(140, (m, id) -> m.getIMtalk().InsertMTalkSendData(circleMsg(String.valueOf(T + 2), "你好", false), id));
		// The resend of the same message succeeds: still one row, now sent
		ask(140, (m, id) -> m.getIMtalk().InsertMTalkSendData(circleMsg(String.valueOf(T + 2), "你好", true), id));
		// Oldest first: the accepted message, then the sent one with its success flag.
		List<MTalkMsgEntity> msgs = circleMsgs(143, "");
		assertEquals(2, msgs.size());
		assertEquals("大家好", msgs.get(0).getMessage());
		assertTrue(msgs.get(1).isSendsuccessflag());
		// Request 145 pages before T + 2, which leaves only the T + 1 message.
		msgs = circleMsgs(145, String.valueOf(T + 2));
		assertEquals(1, msgs.size());
		assertEquals("大家好", msgs.get(0).getMessage());

		// Request 141 deletes the message whose time is T + 1.
		ask(141, (m, id) -> m.getIMtalk().DeleteWhoseOneMTalkData(circleMsg(String.valueOf(T + 1), "", true), id));
		assertEquals("你好", circleMsgs(143, "").get(0).getMessage());
		assertEquals(1, circleMsgs(143, "").size());

		// chatService marks an unseen circle "0"; a circle with no row reads "1"
		MTalkNoReadEntity dot = new MTalkNoReadEntity();
		dot.setIdCircle("c1");
		dot.setNoRead("0");
		ask(144, (m, id) -> m.getIMtalk().InsertNoReadMTalkData(dot, id));
		MTalkNoReadEntity q = new MTalkNoReadEntity();
		q.setCircleIdList(new ArrayList<String>(Arrays.asList("c1", "c2")));
		// The flags come back in the same order as the requested circle IDs: c1 has its stored
		// "0", and c2, which has no row, reads "1".
		MTalkNoReadEntity got = ((LocalDataEntity) ask(142, (m, id) -> m.getIMtalk().QueryNoReadMTalkData(q, id))).getMtne();
		assertEquals(Arrays.asList("0", "1"), got.getCircleNoReadList());
	}

	/**
	 * Every school is saved at district level "2".
	 */
	private static PrivinceSchool school(String code, String name) {
		PrivinceSchool s = new PrivinceSchool();
		s.setCodeDistrict(code);
		s.setNameDistrict(name);
		s.setLevDistrict("2");
		return s;
	}

	@Test
	public void schoolsPostersHomePageAndNoticesAreKept() throws Exception {
		// School list as SchoolList2Activity keeps it (114/115/116)
		assertEquals("0", ((RegisterEntity) ask(115, (m, id) -> new DataWorkTask().start(host, null, id))).getmTimeStamp());
		RegisterEntity re = new RegisterEntity();
		re.setmTimeStamp(String.valueOf(T));
		ask(114, (m, id) -> new DataWorkTask().start(host,
				new ArrayList<PrivinceSchool>(Arrays.asList(school("320000", "江苏"), school("320100", "南京农业大学"))), re, id));
		// A second save that reuses code 320100 renames that school in place, so the list still
		// holds two.
		ask(114, (m, id) -> new DataWorkTask().start(host,
				new ArrayList<PrivinceSchool>(Arrays.asList(school("320100", "南京农大"))), re, id));
		// Request 115 returns the time stamp taken from re at save time.
		assertEquals(String.valueOf(T), ((RegisterEntity) ask(115, (m, id) -> new DataWorkTask().start(host, null, id))).getmTimeStamp());
		List<PrivinceSchool> schools = ((LocalDataEntity) ask(116, (m, id) -> new DataWorkTask().start(host, null, id)))
				.getlistPrivinceSchool();
		assertEquals(2, schools.size());
		assertEquals("南京农大", schools.get(1).getNameDistrict());

		// Posters are replaced as a whole (215/216)
		SelectedPoster parser = new SelectedPoster();
		// Both batches are parsed from JSON arrays under the key "p".
		List<SelectedPoster> first = parser.getPoster(new JSONObject("{\"p\":[{\"title\":\"迎新\"},{\"title\":\"运动会\"}]}"), "p");
		List<SelectedPoster> second = parser.getPoster(new JSONObject("{\"p\":[{\"title\":\"毕业季\",\"posterImgUrl\":\"/a.jpg\"}]}"), "p");
		ask(215, (m, id) -> m.getSelected().InsertSelectedData(first, id));
		// The second insert (215) replaces the first batch as a whole, so only its one poster
		// remains.
		ask(215, (m, id) -> m.getSelected().InsertSelectedData(second, id));
		List<SelectedPoster> posters = ((LocalDataEntity) ask(216, (m, id) -> m.getSelected().QuerySelectedData(id))).getPosterList();
		assertEquals(1, posters.size());
		assertEquals("毕业季", posters.get(0).getTitle());
		assertEquals("/a.jpg", posters.get(0).getPosterImgUrl());

		// The home page is one row (217/218)
		assertNull(ask(218, (m, id) -> m.getSelected().QuerySelectedData(id)));
		for (String text : Arrays.asList("旧公告", "新公告")) {
			HomePageEntity hpe = new HomePageEntity();
			hpe.setLatestAnnouncement(text);
			// Each 217 insert overwrites the single home-page row, so only the last text remains.
			ask(217, (m, id) -> m.getSelected().InsertHomePageData(hpe, id));
		}
		assertEquals("新公告", field(ask(218, (m, id) -> m.getSelected().QuerySelectedData(id)), "latestAnnouncement"));

		// Read notices (219/221)
		for (String idNotice : Arrays.asList("n1", "n2")) {
			NoticeEntity ne = new NoticeEntity();
			ne.setIdNotice(idNotice);
			ask(219, (m, id) -> m.getSelected().InsertNoticeNoRead(ne, id));
		}
		@SuppressWarnings("unchecked")
		List<NoticeEntity> read = (List<NoticeEntity>) ask(221, (m, id) -> m.getSelected().QueryNoticeNoRead(id));
		assertEquals(2, read.size());
		assertEquals("n2", read.get(1).getIdNotice());
	}
}
