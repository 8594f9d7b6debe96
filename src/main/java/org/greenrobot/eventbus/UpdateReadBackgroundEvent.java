/*
 * Wraps one background image info object from Entity, stored privately. The getter returns exactly
 * what the setter last stored, or null before any set.
 */
package org.greenrobot.eventbus;

import com.nornenix.app.webservice.Entity;

public class UpdateReadBackgroundEvent extends BaseEvent{
	
	private Entity.ReadBackgroundImageInfo readBackgroundImageInfo;

	public Entity.ReadBackgroundImageInfo getReadBackgroundImageInfo() {
		return readBackgroundImageInfo;
	}

	public void setReadBackgroundImageInfo(
			Entity.ReadBackgroundImageInfo readBackgroundImageInfo) {
		this.readBackgroundImageInfo = readBackgroundImageInfo;
	}
}
