package net.valritor.video.bean;

import java.util.List;

/**
 * Wraps the list of Reply entries of one message; the list is null until setReply is called.
 */
public class MessageDetailBean {

	private List<Reply> reply;

	public List<Reply> getReply() {
		return reply;
	}

	public void setReply(List<Reply> reply) {
		this.reply = reply;
	}
}
