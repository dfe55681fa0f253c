/*
 * Runs posted Runnables, either at once or after a delay, on one daemon thread that starts when
 * the static singleton is created. Pending tasks sit in two insertion-ordered maps keyed by the
 * Runnable itself and guarded by the instance lock. post, postDelayed and cancel change these maps
 * and notify the thread. In each pass the thread drains the due tasks, and it waits only when both
 * maps are empty.
 */
package com.lenovo.pushservice.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LPHandler implements Runnable{

	static private LPHandler sHandler = new LPHandler();
	
	private class Message{
		Message(Runnable runnable){
			this.runnable = runnable;
		}
		
		Message(Runnable mr, long delay){
			this.runnable = mr;
			this.delay = delay;
			this.postTime = System.currentTimeMillis();
		}
		
		Runnable runnable;
		long delay;
		long postTime;
	}
	
	/**
	 * Keyed by the Runnable, so posting the same one again before it runs replaces the earlier
	 * entry; for a delayed task this restarts its delay.
	 */
	private LinkedHashMap<Runnable,Message> mNoDelayMessages = new LinkedHashMap<Runnable, LPHandler.Message>();
	private LinkedHashMap<Runnable,Message> mDelayedMessages = new LinkedHashMap<Runnable, LPHandler.Message>();
	
	private LPHandler(){
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.setName("LPHandler daemon");
		t.start();
	}
	
	static public LPHandler getInstance(){
		return sHandler;
	}
	
	
	public synchronized void post(Runnable mr){
		if(mr != null){
			this.mNoDelayMessages.put(mr, new Message(mr));
			try{
				this.notifyAll();
			}catch(Exception e){
			}
		}
	}
	
	public synchronized void postDelayed(Runnable mr,long delay){
		if(mr != null ){
			if(delay <= 0){
				this.mNoDelayMessages.put(mr, new Message(mr));
			}else{
				this.mDelayedMessages.put(mr, new Message(mr,delay));
			}
			try{
				this.notifyAll();
			}catch(Exception e){
			}
		}
	}
	
	public synchronized void cancel(Runnable mr){
		if(mr != null){
			this.mNoDelayMessages.remove(mr);
			this.mDelayedMessages.remove(mr);
		}
	}

	public void run() {
		while(true){
			// Tasks run while holding this lock, so post and cancel calls from other threads block
			// until they finish; an exception thrown by a task is caught so the thread goes on.
			synchronized(this){
				if(!this.mNoDelayMessages.isEmpty()){
					// Entries are copied out and the map is cleared before running, so a task that
					// posts itself again is queued for the next pass instead of changing the map
					// being iterated.
					ArrayList<Message> tmp = new ArrayList<Message>();
					Set<Map.Entry<Runnable, Message>> es = this.mNoDelayMessages.entrySet();
					for(Map.Entry<Runnable, Message> e:es){
						tmp.add(e.getValue());
					}
					this.mNoDelayMessages.clear();
					for(Message m:tmp){
						try{
							m.runnable.run();
						}catch(RuntimeException e){
						}
					}
				}
				if(!this.mDelayedMessages.isEmpty()){
					long time = System.currentTimeMillis();
					ArrayList<Runnable> tmpKey= new ArrayList<Runnable>();
					ArrayList<Message> tmpValue = new ArrayList<Message>();
					Set<Map.Entry<Runnable, Message>> es = this.mDelayedMessages.entrySet();
					for(Map.Entry<Runnable, Message> e:es){
						Message value = e.getValue();
						// A task is due once at least delay milliseconds have passed since it was
						// posted: posted at 1000 with delay 500, it runs from time 1500 on.
						if((time-value.postTime) >= value.delay){
							tmpKey.add(e.getKey());
							tmpValue.add(value);
						}
					}
					
					for(Runnable rKey:tmpKey){
						this.mDelayedMessages.remove(rKey);
					}
					
					for(Message m:tmpValue){
						try{
							m.runnable.run();
						}catch(RuntimeException e){
						}
					}
				}
				boolean wait = this.mDelayedMessages.isEmpty() && this.mNoDelayMessages.isEmpty();
				if(wait){
					try {
						this.wait();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
