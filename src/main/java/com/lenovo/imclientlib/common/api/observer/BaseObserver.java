/*
 * Observer contract: BaseObservable calls onUpdate only when interest accepts the event.
 */
package com.lenovo.imclientlib.common.api.observer;

import com.lenovo.imsdk.work.ServerEvent;

public interface BaseObserver {	
	boolean interest(ServerEvent event);
	void onUpdate(String id,ServerEvent event,Object obj);
}
