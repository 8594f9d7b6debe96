/*
 * Empty parent type that the event classes here extend; it declares no members.
 */
package org.greenrobot.eventbus;

public class BaseEvent {

}
