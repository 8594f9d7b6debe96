/*
 * Adds nothing to the Tangram async card-loading support it extends.
 */
package com.nornenix.bookcity;

import com.tmall.wireless.tangram.support.async.CardLoadSupport;

public class CardLoader extends CardLoadSupport {
}
