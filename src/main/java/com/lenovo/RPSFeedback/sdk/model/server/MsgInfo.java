/*
 * Describes one feedback message. Each new instance gets a fresh random UUID as its message ID,
 * the creation time, the fixed local file name "null", and empty reply and topic IDs. Every field
 * has a setter, so any of these defaults can be overwritten after construction.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import java.util.UUID;

public class MsgInfo
{
	private String dataType; // 指定数据格式类型
	private String localFileName; // Pstore本地文件名
	private String messageID; // MsgID(UUID)
	private String replyToID = ""; // 对应->MsgID(UUID)
	private long saveTime;
	private String topicID = ""; // 指定Topic

	public MsgInfo()
	{
		messageID = generateMsgID();
		// The value is the four-letter text "null", not a null reference.
		setLocalFileName("null"); // 固定值
		replyToID = "";
		// Epoch milliseconds from the system clock at the moment of construction.
		saveTime = System.currentTimeMillis();
		topicID = "";
	}

	/**
	 * 用UUID生成MsgID
	 *
	 * @return 返回字符串格式的UUID
	 */
	private String generateMsgID()
	{
		// A random UUID whose toString gives the 36-character hyphenated form.
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	// get/set方法区
	public String getDataType()
	{
		return dataType;
	}

	public String getLocalFileName()
	{
		return localFileName;
	}

	public String getMessageID()
	{
		return messageID;
	}

	public String getReplyToID()
	{
		return replyToID;
	}

	public long getSaveTime()
	{
		return saveTime;
	}

	public String getTopicID()
	{
		return topicID;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setLocalFileName(String localFileName)
	{
		this.localFileName = localFileName;
	}

	public void setMessageID(String messageID)
	{
		this.messageID = messageID;
	}

	public void setReplyToID(String replyToID)
	{
		this.replyToID = replyToID;
	}

	public void setSaveTime(long saveTime)
	{
		this.saveTime = saveTime;
	}

	public void setTopicID(String topicID)
	{
		this.topicID = topicID;
	}
}
