package com.lenovo.RPSFeedback.sdk.model.local;

import java.util.List;

/**
 * The files of a message as the server lists them: one data type and one url per file.
 * JsonUtil fills every declared field as a list, so it holds these two fields only.
 */
public class MessageFile {

	private List<FileAttachment.FileType> dataType;
	private List<String> url;

	public List<FileAttachment.FileType> getDataType() {
		return dataType;
	}

	public List<String> getUrl() {
		return url;
	}
}
