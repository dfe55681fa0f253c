package com.lenovo.imsdk.util;

/**
 * Message's what attribute allocator
 * Developer can use the allocator to avoid they using the same what field
 *
 */
public class MessageWhat {
	
	private int mBegin;
	private int mEnd;
	private int mWhat;
	
	public MessageWhat(){
		this(1,65535);
	}
	
	public MessageWhat(int begin,int end){
		this.mBegin = begin;
		this.mEnd = end;
		this.mWhat = this.mBegin;
	}
	
	public synchronized int next() {
		int rst;
		// The range is inclusive: with begin 1 and end 3 the values go 1, 2, 3, 1, ...
		if(this.mWhat == this.mEnd){
			this.mWhat = this.mBegin;
			rst = this.mEnd;
		}else{
			rst = this.mWhat;
			this.mWhat++;
		}
		return rst;
	}
}
