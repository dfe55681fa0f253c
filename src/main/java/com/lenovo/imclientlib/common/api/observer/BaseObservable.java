/*
 * Keeps a locked set of observers and passes server events to each observer whose interest check
 * accepts the event. Registering and removing lock the set; update copies it under the lock and
 * then calls observers outside the lock, so a callback can register or unregister without a
 * ConcurrentModificationException.
 */
package com.lenovo.imclientlib.common.api.observer;

import com.lenovo.imsdk.work.ServerEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseObservable {
	private Set<BaseObserver> mObservers = new HashSet<BaseObserver>();
	
	public void register(BaseObserver observer){
		synchronized (mObservers) {
			// Null observers are skipped, and a duplicate adds nothing.
			if(observer != null && !mObservers.contains(observer)){
				mObservers.add(observer);
			}
		}
	}
	
	public void unregister(BaseObserver observer){
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}
	
	public void unregisterAll(){
		synchronized (mObservers) {
			mObservers.clear();
		}
	}
	
	public void update(String id,ServerEvent event,Object obj){		
		if(observerCount() == 0){//无监听者
			return;
		}
		
		final Set<BaseObserver> OBSERVERS = new HashSet<BaseObserver>();
		synchronized (mObservers) {
			Iterator<BaseObserver> iterator = mObservers.iterator();
			while(iterator.hasNext()){
				OBSERVERS.add(iterator.next());
			}
		}
		
		for(BaseObserver observer:OBSERVERS){
			if(observer.interest(event)){//如果该监听者对当前的事件有兴趣则通知该监听者
				observer.onUpdate(id,event,obj);
			}
		}
	}
	
	public int observerCount() {
		synchronized (mObservers) {
			return mObservers.size();
		}
	}

}
