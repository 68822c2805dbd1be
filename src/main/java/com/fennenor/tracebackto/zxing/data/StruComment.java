/*
 * Holds one comment read from a JSON object: its text, its id and two timestamps, with formatted
 * views of both timestamps. The constructor reads the four keys in order, so if one read throws,
 * that field and the ones after it keep their empty defaults.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.DateUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class StruComment implements Serializable
{

	public String updatedAt = "";
	public String comment = "";
	public String commentTime = "";
	public String _id = "";

	public StruComment(JSONObject object)
	{
		try {
			updatedAt = (ReadUtil.getString(object, "updatedAt"));
			comment = (ReadUtil.getString(object, "comment"));
			commentTime = (ReadUtil.getString(object, "commentTime"));
			_id = (ReadUtil.getString(object, "_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
	
	/**
	 * Each formatted getter passes the raw stored string to DateUtil.getTimeTZ on every call;
	 * nothing is cached.
	 */
	public String getCommentTimeFormat()
	{
		return DateUtil.getTimeTZ(commentTime);
	}
	public String getUpdatedAtFormat()
	{
		return DateUtil.getTimeTZ(updatedAt);
	}
}
