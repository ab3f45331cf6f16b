/*
 * Calls RequestManager and the connection layer directly against the server from AppTestSupport
 * and checks the Message each request posts back. A main-looper Handler copies every reply into
 * the replies list with Message.obtain, because Android recycles a Message after dispatch;
 * awaitReply then waits for the first reply. Two tests point the host at a ServerSocket that never
 * calls accept, so the request gets no answer until it is cancelled or times out.
 */
package com.hl95.android.peibanivr.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hl95.android.peibanivr.AppTestSupport;
import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.bean.WelcomeImageBean;
import com.hl95.android.peibanivr.net.ConnectionLogic;
import com.hl95.android.peibanivr.net.ConnectionTask;
import com.hl95.android.peibanivr.net.HttpObservable;
import com.hl95.android.peibanivr.net.Request;
import com.hl95.android.peibanivr.util.FusionCode;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RequestTest extends AppTestSupport {

	private final List<Message> replies = new ArrayList<Message>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	private Message awaitReply() throws InterruptedException {
		waitUntil(() -> !replies.isEmpty());
		return replies.get(0);
	}

	@Test
	public void complaintReachesTheServerAndIsStored() throws Exception {
		// The text holds & and =, so it reaches the server unchanged only if the form value is
		// URL-encoded, and the stored entry must match it exactly.
		RequestManager.getInstance().sendSubmitAgentComplainRequest("1002", "声音太小&杂音=多", MyApplication.uuid,
				MyApplication.uuid, false, handler);
		Message msg = awaitReply();
		// The reply arrives as code 300 with the body in obj, which
		// analysisSubmitAgentComplainData reads as result "0".
		assertEquals(300, msg.what);
		assertEquals("0", RequestManager.getInstance().analysisSubmitAgentComplainData(msg.obj));
		assertEquals(Collections.singletonList("1002: 声音太小&杂音=多"), server.complaints());
	}

	@Test
	public void welcomeImageGivesImageAndLink() throws Exception {
		RequestManager.getInstance().sendWelcomeImageBeanRequest(false, handler);
		WelcomeImageBean bean = RequestManager.getInstance().analysisWelcomeImageBeanData(awaitReply().obj);
		assertEquals(FusionCode.HOST_URL + "img/welcome", bean.getImageurl());
		assertEquals(FusionCode.HOST_URL + "help", bean.getAdurl());
	}

	@Test
	public void aCancelledRequestEndsIn521() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			FusionCode.HOST_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			RequestManager.getInstance().sendAgentStatusRequest("1001", true, handler);
			// The sleep lets the request get under way before notifyHttp(0) cancels it, and the
			// cancellation must post 521.
			Thread.sleep(200);
			HttpObservable.getInstance().notifyHttp(0);
			assertEquals(521, awaitReply().what);
		}
	}

	@Test
	public void aTaskThatOutlivesItsTimeoutEndsIn520() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			Request request = new Request("http://127.0.0.1:" + silent.getLocalPort() + "/");
			request.setHandler(handler);
			// The task is queued by hand here, with the shared timer, the URL and a qtype body set
			// before addRequest.
			ConnectionTask task = new ConnectionTask(request, 300, handler, ConnectionTask.CONNECT_TYPE_JSON, false);
			task.setTimer(FusionCode.timer);
			task.setHttpUrl(request.getUrl());
			task.setDataBuf("qtype=20014".getBytes("UTF-8"));
			ConnectionLogic.getInstance().addRequest(task);
			// The first reply must be 520; sleeping and then draining the main looper would catch
			// any second message from the abandoned connection, and only one reply is allowed.
			assertEquals(520, awaitReply().what);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, replies.size());
		}
	}
}
